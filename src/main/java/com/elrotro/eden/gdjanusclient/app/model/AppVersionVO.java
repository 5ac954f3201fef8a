/*
 * Bean for a version string, a download URL and a forced value.
 */
package com.elrotro.eden.gdjanusclient.app.model;

public class AppVersionVO {

    private String version;
    private String downloadUrl;
    /**
     * An Integer rather than an int, so "not set" stays null and is distinct from 0.
     */
    private Integer forced;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public Integer getForced() {
        return forced;
    }

    public void setForced(Integer forced) {
        this.forced = forced;
    }
}
