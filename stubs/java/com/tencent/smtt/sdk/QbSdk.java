/*
 * Stand-in for the X5 browser engine's QbSdk (com.tencent.tbs), a renderer whose core its maker
 * serves at run time. This one has no X5 core: it reports that none was loaded, so the system
 * WebView stays in use.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

import java.util.Map;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static void initTbsSettings(Map<String, Object> settings) {
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
