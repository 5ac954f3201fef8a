package com.elrotro.eden.host;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static standin.Phone.presenter;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.model.LoginModel;
import com.elrotro.eden.gdjanusclient.app.model.PersonVideo;
import com.elrotro.eden.gdjanusclient.app.presenter.ActivityCollector;
import com.elrotro.eden.gdjanusclient.app.presenter.CapturePresenter;
import com.elrotro.eden.gdjanusclient.app.presenter.LogHelper;
import com.elrotro.eden.gdjanusclient.app.presenter.VideoModePresenter;
import com.elrotro.eden.gdjanusclient.app.utils.NetworkChecker;
import com.elrotro.eden.gdjanusclient.app.utils.ServerCenter;
import com.elrotro.eden.gdjanusclient.app.utils.SystemConst;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;
import com.elrotro.eden.gdjanusclient.app.view.TrialWebActivity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.CourtServer;
import standin.Phone;
import standin.StandIns;

/**
 * The phone and the court around the app: the two stand-in servers (the back end on a free port,
 * the gateway on 8188), the app pointed at the back end, camera and microphone granted, a display
 * that draws a frame every 16 ms, and each app launch starting from fresh singletons as a new
 * process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    protected StandIns standIns;
    protected final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final List<Console> consoles = new ArrayList<>();
    private final List<Runnable> results = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        Phone.likeAPhone();
        for (Object[] singleton : new Object[][]{{VideoModePresenter.class, "_instance"}, {CapturePresenter.class, "_instance"},
                {NetworkChecker.class, "_instance"}, {LogHelper.class, "logHelper"}}) {
            Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        ActivityCollector.finishAll();
        System.setProperty("court.port", "0");
        standIns = StandIns.start();
        ServerCenter.testHost = null;
        ServerCenter.setYasurHost(standIns.court.base());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        app.getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstRun", false).commit();
    }

    @After
    public void stopHost() throws Exception {
        try {
            for (Console console : consoles) {
                console.close();
            }
            for (ActivityController<?> controller : controllers) {
                end(controller);
            }
            idle(200);
        } finally {
            standIns.stop();
            System.clearProperty("webrtc.stub.packetLossPercent");
        }
    }

    private static void end(ActivityController<?> controller) {
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens an activity as the system does for the intent, and keeps it to close after the test. */
    protected <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller;
    }

    /** The login the back end gives a trial code, as LoginPresenter asks for it. */
    protected LoginModel login(String trialCode) throws Exception {
        JSONObject reply = post("/api/core/mobileTrial/exchangeToken", new JSONObject().fluentPut("trialCode", trialCode));
        return reply.getJSONObject("data").toJavaObject(LoginModel.class);
    }

    /** A request to the back end, as one of its pages makes it. */
    protected JSONObject post(String path, JSONObject body) throws Exception {
        Request request = new Request.Builder().url(standIns.court.base() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toJSONString())).build();
        return JSON.parseObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /** Plays a page's part: calls a method of the JavaScript bridge the app registered on the view. */
    protected static void callBridge(WebView view, String name, String method, Object... args) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface(name);
        for (Method candidate : bridge.getClass().getDeclaredMethods()) {
            if (candidate.getName().equals(method)) {
                candidate.setAccessible(true);
                candidate.invoke(bridge, args);
                return;
            }
        }
        throw new AssertionError("no " + method + " on the " + name + " bridge");
    }

    /** Plays the sign page's part: hands in a handwritten seal, then reports the signature done. */
    protected void signOnPage(TrialWebActivity page) throws Exception {
        String target = page.getIntent().getStringExtra(SystemConst.SIGN_TARGET_URL);
        submitSeal(android.net.Uri.parse(target).getQueryParameter("requestToken"));
        callBridge(page.findViewById(R.id.trial_web_view), "android", "postMessage", "{\"type\":\"sign\",\"success\":true}");
    }

    /** Hands in a handwritten seal for the sign request, as the sign page does. */
    protected void submitSeal(String requestToken) throws Exception {
        String seal = "data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(CourtServer.png(java.awt.Color.BLACK, 32));
        post("/api/sign/submitSeal", new JSONObject().fluentPut("requestToken", requestToken).fluentPut("image", seal));
    }

    /** Opens the activity the app started for a result and hands the result back when it ends. */
    protected <T extends Activity> T openForResult(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitUntil("the app to start " + type.getSimpleName() + " for a result", () -> {
            for (ShadowActivity.IntentForResult started; (started = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (started.intent.getComponent() != null && started.intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = started;
                    return true;
                }
            }
            return false;
        });
        T opened = open(type, found[0].intent).get();
        results.add(() -> shadowOf(from).receiveResult(found[0].intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent()));
        return opened;
    }

    /** Hands back the results of the activities opened for one, once they ended. */
    protected void deliverResults() {
        for (Runnable result : results) {
            result.run();
        }
        results.clear();
    }

    /** The next activity the app starts of this type, skipping the system's screens. */
    protected static Intent nextStarted(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        waitUntil("the app to start " + type.getSimpleName(), () -> {
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The video room after a login with this trial code, once the user's own tile shows. */
    protected ActivityController<JanusActivity> enterRoom(String trialCode) throws Exception {
        ActivityController<JanusActivity> controller = openRoom(trialCode);
        awaitOwnTile(controller.get());
        return controller;
    }

    /**
     * The video room as the login opens it. A room still open is ended first, as the process that
     * ran it would be gone: the engine is one per process, and a room left open would keep its
     * session and later ask the next room to rejoin.
     */
    protected ActivityController<JanusActivity> openRoom(String trialCode) throws Exception {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() instanceof JanusActivity) {
                end(controller);
            }
        }
        Intent intent = new Intent(app, JanusActivity.class);
        intent.putExtra("LOGIN_MODEL", login(trialCode));
        intent.putExtra("urlDomain", standIns.court.base());
        return open(JanusActivity.class, intent);
    }

    protected static void awaitOwnTile(JanusActivity room) {
        waitUntil("the user's own tile", () -> Phone.ownTile(room));
    }

    protected Console console(long room, String id) throws InterruptedException {
        Console console = new Console(room, id, true);
        consoles.add(console);
        return console;
    }

    protected static PersonVideo tile(JanusActivity activity, String id) {
        for (PersonVideo video : presenter(activity).getPersonVideos()) {
            if (id.equals(video.getId())) {
                return video;
            }
        }
        return null;
    }

    /** What System.exit would have done: the test's JVM stays, the exit is reported. */
    public static class ExitCalled extends SecurityException {
        ExitCalled(int status) {
            super("System.exit(" + status + ")");
        }
    }

    private static volatile boolean trapExit;

    /** Runs the phone until the app calls System.exit, which is trapped; fails after 20 s. */
    protected static void awaitExit() {
        assertTrue("the app did not exit", exits(() -> waitUntil("the app to exit", () -> false)));
    }

    /** Runs the step with System.exit trapped; true when the app called it. */
    protected static boolean exits(Runnable step) {
        if (!(System.getSecurityManager() instanceof ExitTrap)) {
            System.setSecurityManager(new ExitTrap());
        }
        trapExit = true;
        try {
            step.run();
            return false;
        } catch (RuntimeException e) {
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                if (cause instanceof ExitCalled) {
                    return true;
                }
            }
            throw e;
        } finally {
            trapExit = false;
        }
    }

    private static class ExitTrap extends SecurityManager {
        @Override
        public void checkPermission(java.security.Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            if (trapExit) {
                throw new ExitCalled(status);
            }
        }
    }

    /** The view of a list's item, scrolled into sight. */
    protected static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(100);
        View item = list.getLayoutManager().findViewByPosition(position);
        if (item == null) {
            throw new AssertionError("no item view at " + position + " of " + list.getAdapter().getItemCount());
        }
        return item;
    }

    /** Lets the phone run a moment longer, for replies still on their way. */
    protected static void settle() {
        for (int i = 0; i < 10; i++) {
            idle(50);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the phone run for a while: the main thread's work and the display's frames. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void waitUntil(String what, BooleanSupplier condition) {
        waitUntil(what, condition, 20_000);
    }

    protected static void waitUntil(String what, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
