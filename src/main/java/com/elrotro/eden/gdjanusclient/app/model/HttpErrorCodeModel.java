/*
 * Holds one shared seven-digit error code as a static string.
 */
package com.elrotro.eden.gdjanusclient.app.model;

public class HttpErrorCodeModel {
    /**
     * 需要验证码错误码
     */
    public static String NEED_CAPTCHA = "0036003";
}
