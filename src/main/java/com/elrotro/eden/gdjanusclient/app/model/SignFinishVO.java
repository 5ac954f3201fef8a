/*
 * Carries six string values, among them tk, a sign-object security id, a QR code token and seal
 * data, through plain getters and setters with no logic. userSignType is package-private, unlike
 * the others, so classes in this package can read or assign it directly without its accessors. All
 * fields stay null until set.
 */
package com.elrotro.eden.gdjanusclient.app.model;

public class SignFinishVO {
    private String tk;
    private  String signObjectSecurityId;
    private String qrCodeToken;
    private  String sealNum;
    private String sealResource;
    String userSignType;


    public String getTk() {
        return tk;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }

    public String getSignObjectSecurityId() {
        return signObjectSecurityId;
    }

    public void setSignObjectSecurityId(String signObjectSecurityId) {
        this.signObjectSecurityId = signObjectSecurityId;
    }

    public String getQrCodeToken() {
        return qrCodeToken;
    }

    public void setQrCodeToken(String qrCodeToken) {
        this.qrCodeToken = qrCodeToken;
    }

    public String getSealNum() {
        return sealNum;
    }

    public void setSealNum(String sealNum) {
        this.sealNum = sealNum;
    }

    public String getSealResource() {
        return sealResource;
    }

    public void setSealResource(String sealResource) {
        this.sealResource = sealResource;
    }

    public String getUserSignType() {
        return userSignType;
    }

    public void setUserSignType(String userSignType) {
        this.userSignType = userSignType;
    }
}
