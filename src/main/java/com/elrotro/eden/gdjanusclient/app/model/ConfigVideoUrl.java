/*
 * Bean holding one mediaUrl string.
 */
package com.elrotro.eden.gdjanusclient.app.model;

public class ConfigVideoUrl {

    private String mediaUrl;

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }
}
