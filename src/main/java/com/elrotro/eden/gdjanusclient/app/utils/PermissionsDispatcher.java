/*
 * Checks and requests camera, microphone and storage permissions on behalf of an
 * IPermissionTarget, whose activity hosts the system dialogs and whose callbacks receive the
 * outcome. A caller starts with allowPermissionWithCheck or allowPermissionWithCheckFile, and when
 * a system request is made the activity must pass the result on to onRequestPermissionsResult.
 * Both kinds of request use the same request code, so the result handler decides by re-reading the
 * current permission state rather than by the code. Once camera and microphone are granted, initX5
 * prepares the QbSdk web engine.
 */
package com.elrotro.eden.gdjanusclient.app.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.elrotro.eden.gdjanusclient.app.view.PermissionPageManagement;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;

public final class PermissionsDispatcher {

    /**
     * Shared by the camera/microphone request and the storage request, so a result with code 0 may
     * come from either.
     */
    private static final int REQUEST_ALLOWPERMISSION = 0;

    /**
     * Checked as a pair: the camera/microphone checks pass only when both are held.
     */
    private static final String[] PERMISSION_ALLOWPERMISSION = new String[]{
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO"};

    private static final String[] PERMISSION_ALLOWAUDIO = new String[]{
            "android.permission.RECORD_AUDIO"};

    private static final String[] PERMISSION_ALLOWPERMISSION_FILE = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    private PermissionsDispatcher() {
    }
    public static boolean allowBooleanCheck(IPermissionTarget target) {
        // 摄像头 + 麦克风
        return PermissionUtils.hasSelfPermissions(target.getTargetActivity(), PERMISSION_ALLOWPERMISSION);

    }

    public static boolean allowBooleanCheckFile(IPermissionTarget target) {
        // On Android 11 and above for this one manufacturer, storage access means all-files access
        // granted in system settings instead of the WRITE_EXTERNAL_STORAGE runtime permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Build.MANUFACTURER.equals("HUAWEI")) {
            return Environment.isExternalStorageManager();
        }else {
            // 所有文件的读写权限
            return PermissionUtils.hasSelfPermissions(target.getTargetActivity(), PERMISSION_ALLOWPERMISSION_FILE);
        }

    }

    public static boolean allowBooleanCheckAudio(IPermissionTarget target) {
        return PermissionUtils.hasSelfPermissions(target.getTargetActivity(), PERMISSION_ALLOWAUDIO);

    }

    public static void allowPermissionWithCheck(IPermissionTarget target) {

        Log.i("TAG", "onStart: " + PermissionUtils.hasSelfPermissions(target.getTargetActivity(), PERMISSION_ALLOWPERMISSION));
        // With both already granted the target proceeds at once; otherwise the system dialog opens
        // and the outcome arrives later through onRequestPermissionsResult.
        if (PermissionUtils.hasSelfPermissions(target.getTargetActivity(), PERMISSION_ALLOWPERMISSION)) {
            initX5(target.getTargetActivity());
            target.allowPermission();
        } else {
            ActivityCompat.requestPermissions(target.getTargetActivity(), PERMISSION_ALLOWPERMISSION, REQUEST_ALLOWPERMISSION);
        }

    }

    public static void allowPermissionWithCheckFile(IPermissionTarget target) {

        // Below Android 10, and for other manufacturers, the runtime permission is requested; for
        // the matched manufacturer on Android 10 and above a dialog points to settings instead,
        // because all-files access cannot be granted by a runtime request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
            if (!Build.MANUFACTURER.equals("HUAWEI")){
                if (!allowBooleanCheckFile(target)) {
                    ActivityCompat.requestPermissions(target.getTargetActivity(), PERMISSION_ALLOWPERMISSION_FILE, REQUEST_ALLOWPERMISSION);
                }
            }else {
                if (!allowBooleanCheckFile(target)) {
                    new AlertDialog.Builder(target.getTargetActivity())
                            .setTitle("存储权限请求")
                            .setMessage("为了正常使用本应用的电子材料上传和预览功能，我们需要您的授权来访问设备存储空间。\n请前往系统设置授予“所有文件访问权限”。")
                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Leaving for settings produces no permission result, so
                                    // nothing reaches onRequestPermissionsResult from this path;
                                    // storage can be re-read with allowBooleanCheckFile.
                                    PermissionPageManagement.goToSetting(target.getTargetActivity());
                                }
                            })
                            .setNegativeButton("取消", (dialog, which) -> {
                                // 取消
                                dialog.dismiss();
                            })
                            .create().show();
                }
            }
        }else {
            if (!allowBooleanCheckFile(target)) {
                ActivityCompat.requestPermissions(target.getTargetActivity(), PERMISSION_ALLOWPERMISSION_FILE, REQUEST_ALLOWPERMISSION);
            }
        }

    }

    public static void onRequestPermissionsResult(IPermissionTarget target, int requestCode, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_ALLOWPERMISSION: {
                // For apps targeting below Android 6 the grant array is not relied on, and missing
                // camera or microphone there ends in deniedPermission.
                if (PermissionUtils.getTargetSdkVersion(target.getTargetActivity()) < Build.VERSION_CODES.M &&
                        !PermissionUtils.hasSelfPermissions(target.getTargetActivity(), PERMISSION_ALLOWPERMISSION)) {
                    target.deniedPermission();
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                      // Both branches re-check camera and microphone, so a granted storage request
                      // while either is still missing calls neither; with both held, the storage
                      // state picks the part or all limit.
                      if (PermissionUtils.hasSelfPermissions(target.getTargetActivity(), PERMISSION_ALLOWPERMISSION ) && !allowBooleanCheckFile(target)){
                          initX5(target.getTargetActivity());
                          target.firstAllowPermission();
                          target.showLimit("part");
                      }
                      if (PermissionUtils.hasSelfPermissions(target.getTargetActivity(), PERMISSION_ALLOWPERMISSION )&&  allowBooleanCheckFile(target)){
                          target.showCheckWarning(false);
                          target.showLimit("all");
                      }
                } else {
                    // Reached when the grant results do not verify, whichever of the two requests
                    // produced them.
                    target.showCheckWarning(true);
                }

            }
            break;
        }
    }

    private static void initX5(Activity activity) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("use_private_classloader", true);
        // The settings map is applied before the environment is initialized, and the SDK receives
        // the application context rather than the activity; the callback only logs whether the X5
        // core loaded.
        QbSdk.initTbsSettings(map);
        QbSdk.initX5Environment(activity.getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                //x5内核初始化完成的回调，为true表示x5内核加载成功
                Log.e("@@", "加载内核是否成功:" + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {
            }
        });

    }
}
