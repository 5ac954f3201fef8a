/*
 * Holds the backend host and builds request URLs from it; a non-empty testHost replaces the host
 * in getBaseUri, and setYasurHost changes the host for later calls.
 */
package com.elrotro.eden.gdjanusclient.app.utils;

import android.text.TextUtils;

import com.elrotro.eden.gdjanusclient.app.service.YasurService;

/**
 * 项目服务中心，通过此类访问各个项目后台服务接口
 */
public final class ServerCenter {

    public static final String HTTPS = "https";

    public static final String HTTPS_SCHEMA = "https://";

    public  static  String YASUR_HOST =  "https://server.example";

    private YasurService yasurService;

   /**
    * Computed once when the class initializes, so later setYasurHost or testHost changes do not
    * reach this URL.
    */
   public final static String LOGIN_URL = ServerCenter.getBaseUri() +"/view/mobile/index";

    public static final String DEFAULT_SOURCE = "default";

    /**
     * for dev-test
     */
    public static String testHost = null;

    public static String getYasurHost() {
        return YASUR_HOST;
    }

    public static void setYasurHost(String host) {
        YASUR_HOST = host;
    }

    public static String getBaseUri() {
        if (TextUtils.isEmpty(testHost)) {
            return YASUR_HOST;
        }
        return testHost;
    }

    public static String getUploadFileUrl(){
        return  getBaseUri()+ "/api/fileOperate/uploadFile";
    }
}
