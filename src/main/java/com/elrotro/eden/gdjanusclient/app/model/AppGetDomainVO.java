/*
 * Holds a formal URL, a grey URL and a needGrey flag, with plain accessors only; any choice
 * between the two URLs is made by callers.
 */
package com.elrotro.eden.gdjanusclient.app.model;

public class AppGetDomainVO {
    private String formalUrl;
    private String greyUrl;
    private boolean needGrey;

    public String getFormalUrl() {
        return formalUrl;
    }

    public void setFormalUrl(String formalUrl) {
        this.formalUrl = formalUrl;
    }

    public String getGreyUrl() {
        return greyUrl;
    }

    public void setGreyUrl(String greyUrl) {
        this.greyUrl = greyUrl;
    }

    public boolean isNeedGrey() {
        return needGrey;
    }

    public void setNeedGrey(boolean needGrey) {
        this.needGrey = needGrey;
    }
}
