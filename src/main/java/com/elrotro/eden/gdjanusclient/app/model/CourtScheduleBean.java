/*
 * Holds how a court's stream can be reached: a Janus pull-stream URL and a gateway pull-stream
 * URL, flags for remote-trial and document-camera support, and the current trial device type. All
 * are plain strings with getters and setters and no checks.
 */
package com.elrotro.eden.gdjanusclient.app.model;

public class CourtScheduleBean {

    //JANUS拉流地址
    private String janusPullStreamUrl;
    // GATEWAY拉流地址 网关
    private String gatewayPullStreamUrl;
    //是否支持远程庭审
    private String isRemoteTrialSupported;
    // 是否支持文档摄像机
    private String isDocumentCameraSupported;
    // 当前庭审设备类型
    private String trialDeviceType;

    public String getJanusPullStreamUrl() {
        return janusPullStreamUrl;
    }

    public void setJanusPullStreamUrl(String janusPullStreamUrl) {
        this.janusPullStreamUrl = janusPullStreamUrl;
    }

    public String getGatewayPullStreamUrl() {
        return gatewayPullStreamUrl;
    }

    public void setGatewayPullStreamUrl(String gatewayPullStreamUrl) {
        this.gatewayPullStreamUrl = gatewayPullStreamUrl;
    }

    public String getIsDocumentCameraSupported() {
        return isDocumentCameraSupported;
    }

    public void setIsDocumentCameraSupported(String isDocumentCameraSupported) {
        this.isDocumentCameraSupported = isDocumentCameraSupported;
    }

    /**
     * The support flags are strings, not booleans, and their accessors keep the Is prefix. By
     * JavaBeans naming, the properties are therefore isRemoteTrialSupported and
     * isDocumentCameraSupported.
     */
    public String getIsRemoteTrialSupported() {
        return isRemoteTrialSupported;
    }

    public void setIsRemoteTrialSupported(String isRemoteTrialSupported) {
        this.isRemoteTrialSupported = isRemoteTrialSupported;
    }

    public String getTrialDeviceType() {
        return trialDeviceType;
    }

    public void setTrialDeviceType(String trialDeviceType) {
        this.trialDeviceType = trialDeviceType;
    }

}
