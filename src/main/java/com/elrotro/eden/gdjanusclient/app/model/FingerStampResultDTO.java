/*
 * Carries a seal number and a seal resource id as two plain strings, with a getter and a setter
 * for each and no checks.
 */
package com.elrotro.eden.gdjanusclient.app.model;

public class FingerStampResultDTO {
    private String sealNum;
    private String sealResourceId;

    public String getSealNum() {
        return sealNum;
    }

    public void setSealNum(String sealNum) {
        this.sealNum = sealNum;
    }

    public String getSealResourceId() {
        return sealResourceId;
    }

    public void setSealResourceId(String sealResourceId) {
        this.sealResourceId = sealResourceId;
    }
}
