/*
 * Groups the values sent to ask for a token in public fields, which the constructor sets once.
 */
package com.elrotro.eden.gdjanusclient.app.model;

public class GetTokenModel {

    public String source;
    public String trialCode;
    public String appVersion;
    public String deviceInfo;
    public String extendInfo;

    /**
     * source is the last parameter but the first field assigned, so callers must pass it after
     * extendInfo.
     */
    public GetTokenModel(String trialCode, String appVersion, String deviceInfo, String extendInfo, String source) {
        this.source = source;
        this.trialCode = trialCode;
        this.appVersion = appVersion;
        this.deviceInfo = deviceInfo;
        this.extendInfo = extendInfo;
    }

}
