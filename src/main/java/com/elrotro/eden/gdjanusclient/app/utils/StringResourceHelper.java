/*
 * Loads a properties asset once into static state and serves string lookups from it;
 * initVideoConferenceProperties has to run before getString returns real values.
 */
package com.elrotro.eden.gdjanusclient.app.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 应用程序资源帮助类
 */
public class StringResourceHelper {
    private static boolean isVideoConference;

    private static Properties props;

    /**
     * 初始化会议名称多语言资源文件
     */
    public static void initVideoConferenceProperties(Context context) {
        try (InputStream inputStream = context.getAssets().open("video_conference_string.properties")) {
            props = new Properties();
            props.load(new BufferedReader(new InputStreamReader(inputStream)));
            // Set only after a successful load; on an IOException the flag stays false, though
            // props may already be an empty object.
            isVideoConference = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否加载了自定义的多语言资源
     */
    public static boolean isVideoConference() {
        return isVideoConference;
    }

    /**
     * 读取多语言资源
     *
     * @param key 键值
     * @return 值
     */
    public static String getString(String key) {
        // Before initialization this yields an empty string, but after it a missing key yields
        // null from getProperty.
        if (props == null) {
            return "";
        }

        return props.getProperty(key);
    }
}
