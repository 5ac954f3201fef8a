/*
 * Carries four string values (a room id, a file id, a sign type and tk) through plain getters and
 * setters, with no logic. Every field stays null until set, and none is checked or transformed
 * here.
 */
package com.elrotro.eden.gdjanusclient.app.model;

public class QueryRoomSignVO {
    private String securityRoomId;
    private String securityFileId;
    private String signType;
    private String tk;

    public String getTk() {
        return tk;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getSecurityFileId() {
        return securityFileId;
    }

    public void setSecurityFileId(String securityFileId) {
        this.securityFileId = securityFileId;
    }

    public String getSecurityRoomId() {
        return securityRoomId;
    }

    public void setSecurityRoomId(String securityRoomId) {
        this.securityRoomId = securityRoomId;
    }
}
