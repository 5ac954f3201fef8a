/*
 * Bean of five text fields: tk, a name, an idCardNum, a cardType and a securitySignObjectId. Each
 * field is stored as given, with no format check, so callers must supply valid values themselves.
 */
package com.elrotro.eden.gdjanusclient.app.model;

public class QrCodeVO {

    private String tk;
    private String name;
    private String idCardNum;
    private String cardType;
    private String securitySignObjectId;

    public String getTk() {
        return tk;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCardNum() {
        return idCardNum;
    }

    public void setIdCardNum(String idCardNum) {
        this.idCardNum = idCardNum;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getSecuritySignObjectId() {
        return securitySignObjectId;
    }

    public void setSecuritySignObjectId(String securitySignObjectId) {
        this.securitySignObjectId = securitySignObjectId;
    }
}
