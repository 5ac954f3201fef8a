/*
 * Covers the login path from launcher to room. It checks the upload settings and the launcher
 * entry, a trial-code login once camera and microphone are granted, and the captcha page. It also
 * covers going on when the domain lookup fails, refused codes, and the legacy and grey-host
 * logins. Each login opens LoginH5Activity with a trial_code extra, and the test then reads the
 * JanusActivity intent the login starts, above all its LOGIN_MODEL and urlDomain extras. The trial
 * codes pick different answers from the court back end in standIns, and one test puts a local
 * forwarder in front of it to make a single path fail.
 */
package com.elrotro.eden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.model.LoginModel;
import com.elrotro.eden.gdjanusclient.app.utils.ServerCenter;
import com.elrotro.eden.gdjanusclient.app.view.CaptureActivity;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;
import com.elrotro.eden.gdjanusclient.app.view.LoginH5Activity;
import com.elrotro.eden.host.HostTest;

import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.okhttp.OkHttpStack;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LoginJobsTest extends HostTest {

    @Test
    public void j01_configuresUploadsAndLaunchesTheLogin() {
        // Both values are set before any test code runs, so they show what the app configured for
        // UploadService at start-up.
        assertEquals("com.elrotro.eden", UploadService.NAMESPACE);
        assertTrue(UploadService.HTTP_STACK instanceof OkHttpStack);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginH5Activity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void j02_logsInWithATrialCodeAfterTheUserGrantsCameraAndMicrophone() {
        // Denying both permissions first forces the login screen to request them, which the test
        // answers below.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoginH5Activity login = open(LoginH5Activity.class, launch.putExtra("trial_code", "TC-1001")).get();
        assertEquals(ServerCenter.LOGIN_URL, shadowOf((WebView) login.findViewById(R.id.login_web_view)).getLastLoadedUrl());
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Robolectric does not deliver permission results itself, so the test grants the requested
        // permissions and passes two grant results, one for each denied permission.
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent room = nextStarted(JanusActivity.class);
        LoginModel model = room.getParcelableExtra("LOGIN_MODEL");
        assertEquals("u-accuser", model.getUserId());
        assertEquals(standIns.court.base(), room.getStringExtra("urlDomain"));
        // The room opened from the started intent must come up with the user's own tile.
        awaitOwnTile(open(JanusActivity.class, room).get());
    }

    @Test
    public void j03_resumesTheLoginAfterTheCaptchaPage() throws Exception {
        // A login screen the user left before: it takes no part in the captcha that follows.
        ActivityController<LoginH5Activity> left = open(LoginH5Activity.class,
                new Intent(app, LoginH5Activity.class).putExtra("trial_code", "TC-CAPTCHA"));
        // The first login screen starts its own captcha page; that intent is consumed here and the
        // screen is destroyed, so the captcha checked below belongs to the second login.
        nextStarted(CaptureActivity.class);
        left.pause().stop().destroy();
        openLogin("TC-CAPTCHA");
        Intent captchaIntent = nextStarted(CaptureActivity.class);
        ActivityController<CaptureActivity> shown = open(CaptureActivity.class, captchaIntent);
        CaptureActivity captcha = shown.get();
        WebView page = captcha.findViewById(R.id.capture_activity_webView);
        assertEquals(standIns.court.base() + "/view/captcha?trialCode=TC-CAPTCHA&from=android", shadowOf(page).getLastLoadedUrl());
        // The page is redirected once while loading, and loads again before it answers.
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Two starts and one finish must leave no dialog showing: the dialog state must not stack
        // up across a redirect.
        client.onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        client.onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        client.onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        client.onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        // The verification is posted to the back end directly, and its reply reaches the page
        // through the bridge object named android, as the page would send it.
        JSONObject reply = post("/api/captcha/verify", new JSONObject().fluentPut("trialCode", "TC-CAPTCHA").fluentPut("captcha", "7K2M"));
        callBridge(page, "android", "postMessage", reply.toJSONString());
        assertTrue(captcha.isFinishing());
        shown.pause().stop().destroy();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Only one room may start: the loop drains every other started activity and fails if the
        // destroyed first login also opened one.
        assertEquals("u-accuser", nextStarted(JanusActivity.class).<LoginModel>getParcelableExtra("LOGIN_MODEL").getUserId());
        settle();
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse("a second room", started.getComponent().getClassName().equals(JanusActivity.class.getName()));
        }
    }

    @Test
    public void login_goesOnAtTheCourtHostWhenTheGreyLookupFails() throws Exception {
        // The lookup answers with an error status and no body, then its connection breaks.
        for (boolean answers : new boolean[]{true, false}) {
            // Each pass builds its own forwarder: the first answers the lookup with an error
            // status and the second drops its connection.
            HttpServer lookupFails = forwarder("/api/greypublish/getDomainUrl", answers);
            try {
                // Every back-end call now goes through the forwarder, and after a failed lookup
                // the room must use this same host as its urlDomain.
                ServerCenter.setYasurHost("http://127.0.0.1:" + lookupFails.getAddress().getPort());
                openLogin("TC-1001");
                assertEquals(ServerCenter.getYasurHost(), nextStarted(JanusActivity.class).getStringExtra("urlDomain"));
            } finally {
                lookupFails.stop(0);
            }
        }
    }

    /** The back end as the app reaches it, but for the one path, which answers 500 or drops the connection. */
    private HttpServer forwarder(String failing, boolean answers) throws IOException {
        // Port 0 lets the system pick a free port, which the caller reads back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        OkHttpClient client = new OkHttpClient();
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals(failing)) {
                // A length of -1 sends the status with no body; when answers is false nothing is
                // sent before closing, so the client sees a broken connection.
                if (answers) {
                    exchange.sendResponseHeaders(500, -1);
                }
                exchange.close();
                return;
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Any other request goes to the court back end with the same path and query; only POST
            // carries the body, and every other method goes out as a GET.
            Request.Builder request = new Request.Builder().url(standIns.court.base() + exchange.getRequestURI());
            if (exchange.getRequestMethod().equals("POST")) {
                request.post(RequestBody.create(type == null ? null : MediaType.parse(type), body));
            }
            try (Response response = client.newCall(request.build()).execute()) {
                byte[] reply = response.body().bytes();
                // The upstream Content-Type is copied, defaulting to application/json when the
                // back end sends none.
                exchange.getResponseHeaders().set("Content-Type", response.header("Content-Type", "application/json"));
                exchange.sendResponseHeaders(response.code(), reply.length);
                exchange.getResponseBody().write(reply);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void login_showsWhyACodeIsRefused() {
        // A blank code is refused without a request, so its toast is checked at once, while the
        // other two messages wait for the back end's answer.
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
