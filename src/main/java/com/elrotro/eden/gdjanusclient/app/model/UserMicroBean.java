/*
 * Describes one microphone source for a trial: display name, security id, a tk string, external
 * device id and type, seat type, secure room and user ids, stream id and a seat number. It is a
 * getter/setter holder with no validation, and toString prints every field for logging.
 */
package com.elrotro.eden.gdjanusclient.app.model;

public class UserMicroBean {

    private String displayName;

    private String securityId;

    private String tk;

    private String extDeviceId;

    private String extDeviceType;

    private String seatType;

    /**
     * securityRoomId and securityUserId sit alongside securityId as three separate strings;
     * nothing here links them or checks them against each other.
     */
    private String securityRoomId;

    private String securityUserId;

    private String streamId;

    /**
     * Declared as Number rather than a fixed type, so it can hold an Integer, Long, Double or any
     * other Number subclass the producer supplies. Read it through intValue or longValue rather
     * than by casting, because the concrete class is not fixed here.
     */
    private Number seatNum;

    public String getSecurityId() {
        return securityId;
    }

    public void setSecurityId(String securityId) {
        this.securityId = securityId;
    }

    public String getTk() {
        return tk;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }

    public String getExtDeviceId() {
        return extDeviceId;
    }

    public void setExtDeviceId(String extDeviceId) {
        this.extDeviceId = extDeviceId;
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

    public String getSecurityRoomId() {
        return securityRoomId;
    }

    public void setSecurityRoomId(String securityRoomId) {
        this.securityRoomId = securityRoomId;
    }

    public String getSecurityUserId() {
        return securityUserId;
    }

    public void setSecurityUserId(String securityUserId) {
        this.securityUserId = securityUserId;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public Number getSeatNum() {
        return seatNum;
    }

    public void setSeatNum(Number seatNum) {
        this.seatNum = seatNum;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        // Includes all ten fields, tk among them, so anything that logs this object writes every
        // value out.
        return "UserMicroBean{" +
                "displayName='" + displayName + '\'' +
                ", securityId='" + securityId + '\'' +
                ", tk='" + tk + '\'' +
                ", extDeviceId='" + extDeviceId + '\'' +
                ", extDeviceType='" + extDeviceType + '\'' +
                ", seatType='" + seatType + '\'' +
                ", securityRoomId='" + securityRoomId + '\'' +
                ", securityUserId='" + securityUserId + '\'' +
                ", streamId='" + streamId + '\'' +
                ", seatNum=" + seatNum +
                '}';
    }
}
