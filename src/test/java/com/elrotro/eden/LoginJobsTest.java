package com.elrotro.eden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.model.LoginModel;
import com.elrotro.eden.gdjanusclient.app.view.CaptureActivity;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;
import com.elrotro.eden.gdjanusclient.app.view.LoginH5Activity;
import com.elrotro.eden.host.HostTest;

import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.okhttp.OkHttpStack;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LoginJobsTest extends HostTest {

    @Test
    public void j01_configuresUploadsAndLaunchesTheLogin() {
        assertEquals("com.elrotro.eden", UploadService.NAMESPACE);
        assertTrue(UploadService.HTTP_STACK instanceof OkHttpStack);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginH5Activity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void j02_logsInWithATrialCodeAfterTheUserGrantsCameraAndMicrophone() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoginH5Activity login = open(LoginH5Activity.class, launch.putExtra("trial_code", "TC-1001")).get();
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent room = nextStarted(JanusActivity.class);
        LoginModel model = room.getParcelableExtra("LOGIN_MODEL");
        assertEquals("u-accuser", model.getUserId());
        assertEquals(standIns.court.base(), room.getStringExtra("urlDomain"));
        awaitOwnTile(open(JanusActivity.class, room).get());
    }

    @Test
    public void j03_resumesTheLoginAfterTheCaptchaPage() throws Exception {
        openLogin("TC-CAPTCHA");
        Intent captchaIntent = nextStarted(CaptureActivity.class);
        CaptureActivity captcha = open(CaptureActivity.class, captchaIntent).get();
        WebView page = captcha.findViewById(R.id.capture_activity_webView);
        assertEquals(standIns.court.base() + "/view/captcha?trialCode=TC-CAPTCHA&from=android", shadowOf(page).getLastLoadedUrl());
        JSONObject reply = post("/api/captcha/verify", new JSONObject().fluentPut("trialCode", "TC-CAPTCHA").fluentPut("captcha", "7K2M"));
        callBridge(page, "android", "postMessage", reply.toJSONString());
        assertTrue(captcha.isFinishing());
        assertEquals("u-accuser", nextStarted(JanusActivity.class).<LoginModel>getParcelableExtra("LOGIN_MODEL").getUserId());
    }

    @Test
    public void login_showsWhyACodeIsRefused() {
        openLogin(" ");
        assertEquals("请输入登录码", ShadowToast.getTextOfLatestToast());
        openLogin("TC-EXPIRED");
        waitUntil("the expiry shown", () -> "登录码已经过期".equals(ShadowToast.getTextOfLatestToast()));
        openLogin("TC-NONE");
        waitUntil("the server's message shown", () -> "登录码不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void login_fallsBackToTheRecordCallAndFollowsTheGreyHost() {
        openLogin("TC-LEGACY");
        assertEquals("u-accuser", nextStarted(JanusActivity.class).<LoginModel>getParcelableExtra("LOGIN_MODEL").getUserId());
        openLogin("TC-GREY");
        assertEquals(standIns.court.base().replace("127.0.0.1", "localhost"), nextStarted(JanusActivity.class).getStringExtra("urlDomain"));
    }

    private LoginH5Activity openLogin(String trialCode) {
        return open(LoginH5Activity.class, new Intent(app, LoginH5Activity.class).putExtra("trial_code", trialCode)).get();
    }
}
