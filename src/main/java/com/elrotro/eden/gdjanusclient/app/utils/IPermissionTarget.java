package com.elrotro.eden.gdjanusclient.app.utils;

import android.app.Activity;

/**
 * 面向Fragment或Activity的抽象
 */
public interface IPermissionTarget {
    /**
     * 拿到当前控制类所属的Activity
     */
    Activity getTargetActivity();

    /**
     * 首次允许权限后的操作
     */
    void firstAllowPermission();

    /**
     * 允许权限后的操作
     */
    void allowPermission();

    /**
     * 展示权限被拒绝后的操作
     */
    void deniedPermission();

    /**
     * 展示检测警示
     *
     * @param allowCheck 是否继续检测
     */
    void showCheckWarning(boolean allowCheck);

    /**
     * 展示文件检测警示
     *
     * @param allowCheck 是否继续检测
     */
    void showCheckWarningFile(boolean allowCheck);

    /**
     * 展示权限受限的操作
     *
     * @param limitName 受限的权限名
     */
    void showLimit(String limitName);
}
