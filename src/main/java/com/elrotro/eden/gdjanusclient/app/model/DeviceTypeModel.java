/*
 * Holds four device-type string codes for trial hosts, a host extension and the gateway, as public
 * static non-final fields.
 */
package com.elrotro.eden.gdjanusclient.app.model;

public class DeviceTypeModel {
    public static String cloudTrialHost = "cloud_trial_host";   // 云庭审主机
    public static String gdGateway = "gd_gateway";              // 网关
    public static String gdTrialHost = "gd_trial_host";         // 庭审主机
    public static String gdTrialHostExt = "gd_trial_host_ext";  // 庭审主机扩展
}
