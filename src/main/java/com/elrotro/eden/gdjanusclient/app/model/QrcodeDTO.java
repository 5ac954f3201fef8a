/*
 * Carries four values through plain getters and setters, with no logic: a request time, a request
 * token, a target URL and image data kept as Base64 text. Nothing here validates, decodes or
 * copies them, so the Date object is the same one the caller set.
 */
package com.elrotro.eden.gdjanusclient.app.model;

import java.util.Date;

public class QrcodeDTO {
    private Date requestTime;
    private String requestToken;
    private String targetUrl;
    private String imageBase64;

    public Date getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(Date requestTime) {
        this.requestTime = requestTime;
    }

    public String getRequestToken() {
        return requestToken;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }
}
