/*
 * Describes one camera source for a trial seat: a display name, the external device's id, name and
 * type, the seat type and the stream id. Values are plain strings, set and read without
 * validation, and toString lists all six for logs.
 */
package com.elrotro.eden.gdjanusclient.app.model;

public class UserCameraBean {

    private String displayName;

    private String extDeviceId;

    private String extDeviceName;

    private String extDeviceType;

    private String seatType;

    /**
     * The display name, external device id and type, seat type and stream id have fields of the
     * same names in UserMicroBean, while extDeviceName exists only here.
     */
    private String streamId;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getExtDeviceId() {
        return extDeviceId;
    }

    public void setExtDeviceId(String extDeviceId) {
        this.extDeviceId = extDeviceId;
    }

    public String getExtDeviceName() {
        return extDeviceName;
    }

    public void setExtDeviceName(String extDeviceName) {
        this.extDeviceName = extDeviceName;
    }

    public String getExtDeviceType() {
        return extDeviceType;
    }

    public void setExtDeviceType(String extDeviceType) {
        this.extDeviceType = extDeviceType;
    }

    public String getSeatType() {
        return seatType;
    }

    public void setSeatType(String seatType) {
        this.seatType = seatType;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }


    @Override
    public String toString() {
        // Each string value is wrapped in single quotes, so a null field prints as 'null'.
        return "UserCameraBean{" +
                "displayName='" + displayName + '\'' +
                ", extDeviceId='" + extDeviceId + '\'' +
                ", extDeviceName='" + extDeviceName + '\'' +
                ", extDeviceType='" + extDeviceType + '\'' +
                ", seatType='" + seatType + '\'' +
                ", streamId='" + streamId + '\'' +
                '}';
    }
}
