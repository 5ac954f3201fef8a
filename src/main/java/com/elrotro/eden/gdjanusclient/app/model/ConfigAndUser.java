/*
 * Bean pairing a tk string with a securityRoomId, both kept as text.
 */
package com.elrotro.eden.gdjanusclient.app.model;

public class ConfigAndUser {

    private String tk;
    private String securityRoomId;

    public String getTk() {
        return tk;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }

    public String getSecurityRoomId() {
        return securityRoomId;
    }

    public void setSecurityRoomId(String securityRoomId) {
        this.securityRoomId = securityRoomId;
    }
}
