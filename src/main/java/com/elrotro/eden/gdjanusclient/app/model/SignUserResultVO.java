/*
 * Holds six string values, each with a plain getter and setter, and declares the fields partly
 * before and partly after the accessors. needSign and isSigned are kept as text rather than
 * booleans, so callers compare their strings, and nothing here parses them. All fields are
 * package-private and stay null until set.
 */
package com.elrotro.eden.gdjanusclient.app.model;

public class SignUserResultVO {

    String historyResourceId;

    public String getHistoryResourceId() {
        return historyResourceId;
    }

    public void setHistoryResourceId(String historyResourceId) {
        this.historyResourceId = historyResourceId;
    }

    public String getSignNum() {
        return signNum;
    }

    public void setSignNum(String signNum) {
        this.signNum = signNum;
    }

    public String getSignObjectSecurityId() {
        return signObjectSecurityId;
    }

    public void setSignObjectSecurityId(String signObjectSecurityId) {
        this.signObjectSecurityId = signObjectSecurityId;
    }

    public String getSignObjectType() {
        return signObjectType;
    }

    public void setSignObjectType(String signObjectType) {
        this.signObjectType = signObjectType;
    }

    public String getNeedSign() {
        return needSign;
    }

    public void setNeedSign(String needSign) {
        this.needSign = needSign;
    }

    /**
     * The getter keeps the is prefix in its name, getIsSigned, so bean-style property tools see a
     * property called isSigned.
     */
    public String getIsSigned() {
        return isSigned;
    }

    public void setIsSigned(String isSigned) {
        this.isSigned = isSigned;
    }

    String signNum;
    String signObjectSecurityId;
    String signObjectType;
    String needSign;
    String isSigned;
}
