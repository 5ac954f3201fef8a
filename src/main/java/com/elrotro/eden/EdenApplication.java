/*
 * Configures the upload service once at application start. It sets the service namespace to the
 * application ID, gives it an HTTP stack backed by the OkHttp client built below, and sets the
 * retry backoff multiplier. On Android P and later it first uses reflection to set the hidden-API
 * warning flag on the current ActivityThread.
 */
package com.elrotro.eden;

import android.app.Application;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.okhttp.OkHttpStack;

import okhttp3.OkHttpClient;

public class EdenApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    // Any reflection failure is only printed, so startup continues and the upload settings below
    // are still applied.
    disableAPIDialog();
    // 配置Uploader
    UploadService.NAMESPACE = BuildConfig.APPLICATION_ID;
    UploadService.HTTP_STACK = new OkHttpStack(getOkHttpClient());
    // 设置每次尝试之间增加的间隔时间
    UploadService.BACKOFF_MULTIPLIER = 2;
  }

  private OkHttpClient getOkHttpClient(){
    // Redirects and connection retries are enabled, and the response cache is turned off for
    // uploads.
    return new OkHttpClient.Builder()
        .followRedirects(true)
        .followSslRedirects(true)  //https 重定向
        .retryOnConnectionFailure(true) //失败重发
        .connectTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .cache(null)
        .build();
  }

  /**
   * 在 Android P 及以上关闭访问非 SDK 接口时的警告弹窗。
   */
  private void disableAPIDialog() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
    try {
      Class clazz = Class.forName("android.app.ActivityThread");
      Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
      currentActivityThread.setAccessible(true);
      // invoke(null) is used because currentActivityThread is a static method, so no receiver
      // object is needed.
      Object activityThread = currentActivityThread.invoke(null);
      Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
      mHiddenApiWarningShown.setAccessible(true);
      // The flag is set on the instance returned above, not on the class.
      mHiddenApiWarningShown.setBoolean(activityThread, true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
