/*
 * Bean pairing a tk string with faceData, which is held as text.
 */
package com.elrotro.eden.gdjanusclient.app.model;

public class RealPersonVO {

    private String tk;
    private String faceData;

    public String getTk() {
        return tk;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }

    public String getFaceData() {
        return faceData;
    }

    public void setFaceData(String faceData) {
        this.faceData = faceData;
    }
}
