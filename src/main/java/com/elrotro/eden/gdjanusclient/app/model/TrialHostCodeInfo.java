/*
 * Holds the details of one trial host code: a type, a host address, a WeChat app id, extra text
 * and a flag. toString prints all five for logging.
 */
package com.elrotro.eden.gdjanusclient.app.model;

/**
 * 庭审Host码信息
 */
public class TrialHostCodeInfo {
    private String type;
    private String hostAddr;
    private String wechatAppId;
    /**
     * extInfo is kept as free text; nothing here parses it.
     */
    private String extInfo;
    /**
     * Boxed Boolean, so it has three states: true, false, and null when never set. Unboxing it
     * directly into a boolean throws NullPointerException when it is null.
     */
    private Boolean belongsToGdv;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHostAddr() {
        return hostAddr;
    }

    public void setHostAddr(String hostAddr) {
        this.hostAddr = hostAddr;
    }

    public String getWechatAppId() {
        return wechatAppId;
    }

    public void setWechatAppId(String wechatAppId) {
        this.wechatAppId = wechatAppId;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public Boolean getBelongsToGdv() {
        return belongsToGdv;
    }

    public void setBelongsToGdv(Boolean belongsToGdv) {
        this.belongsToGdv = belongsToGdv;
    }

    @Override
    public String toString() {
        return "TrialHostCodeInfo{" +
                "type='" + type + '\'' +
                ", hostAddr='" + hostAddr + '\'' +
                ", wechatAppId='" + wechatAppId + '\'' +
                ", extInfo='" + extInfo + '\'' +
                ", belongsToGdv=" + belongsToGdv +
                '}';
    }
}
