/*
 * Robolectric tests that each check one rule of the client in isolation: building the test host
 * URL, reading the court's status message, video mode bitrates and the mode toggle, watermark
 * templates, click throttling, permission checks, network loss and reconnect handling, the badge
 * view, the video renderers, the sign page's result and the audio route. Most tests build their
 * own objects from the application context. The network checker test works on the
 * VideoModePresenter singleton and switches its mode change off again at the end. Native graphics
 * mode gives captured bitmaps real pixels, which the renderer test reads back.
 */
package com.elrotro.eden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.api.IReconnectNotify;
import com.elrotro.eden.gdjanusclient.api.impl.NetWorkDetectorImpl;
import com.elrotro.eden.gdjanusclient.app.face.FaceViewRenderer;
import com.elrotro.eden.gdjanusclient.app.model.ConfigBean;
import com.elrotro.eden.gdjanusclient.app.model.CourtMessageBean;
import com.elrotro.eden.gdjanusclient.app.model.LoginModel;
import com.elrotro.eden.gdjanusclient.app.model.VideoMode;
import com.elrotro.eden.gdjanusclient.app.model.WaterMarkModel;
import com.elrotro.eden.gdjanusclient.app.presenter.VideoModePresenter;
import com.elrotro.eden.gdjanusclient.app.utils.ClickProxy;
import com.elrotro.eden.gdjanusclient.app.utils.NetworkChecker;
import com.elrotro.eden.gdjanusclient.app.utils.PermissionUtils;
import com.elrotro.eden.gdjanusclient.app.utils.SystemConst;
import com.elrotro.eden.gdjanusclient.app.utils.VideoModeHelper;
import com.elrotro.eden.gdjanusclient.app.view.TextureViewRenderer;
import com.elrotro.eden.gdjanusclient.app.view.TrialWebActivity;
import com.elrotro.eden.gdjanusclient.app.webrtc.AppRTCAudioManager;
import com.elrotro.eden.gdjanusclient.app.widget.BadgeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The rules the jobs rest on, each checked on its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    /**
     * The Robolectric application, shared by the tests for views, broadcasts, permissions and the
     * camera.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loginModel_turnsABareAddressIntoTheTestHostAndKeepsAUrl() {
        LoginModel model = new LoginModel();
        // A bare address gets a scheme and port 7001; a value that already is a URL comes back
        // unchanged.
        model.setTestIp("192.168.1.20");
        assertEquals("http://192.168.1.20:7001", model.getTestUrl());
        model.setTestIp("http://court.test:8080/app");
        assertEquals("http://court.test:8080/app", model.getTestUrl());
        // With an octet above 255 the value is not taken as an address, so no scheme or port is
        // added.
        model.setTestIp("999.1.1.1");
        assertEquals("999.1.1.1", model.getTestUrl());
    }

    @Test
    public void courtMessage_readsTheServersTextPerParticipant() {
        // isOpenCourt null gives the waiting status; u2 is only in noplayList, so it is not muted
        // but is not played; isIsolate is asked with a null second argument.
        CourtMessageBean waiting = JSON.parseObject("{\"isOpenCourt\":null,\"muteAll\":false,\"muteList\":{\"u1\":true},"
                + "\"noplayList\":{\"u2\":true},\"isolationList\":{\"u3\":true},\"openTime\":[]}", CourtMessageBean.class);
        assertTrue(waiting.isMute("u1"));
        assertFalse(waiting.isMute("u2"));
        assertTrue(waiting.isNoPlay("u2"));
        assertTrue(waiting.isIsolate("u3", null));
        assertEquals(CourtMessageBean.STATUS_WAITING, waiting.getCourtStatus());
        // muteAll overrides the per-user list, so any id reads as muted.
        CourtMessageBean open = JSON.parseObject("{\"isOpenCourt\":true,\"muteAll\":true,\"openTime\":["
                + "{\"type\":\"start\",\"time\":0},{\"type\":\"stop\",\"time\":3725000}]}", CourtMessageBean.class);
        assertTrue(open.isMute("anyone"));
        assertEquals(CourtMessageBean.STATUS_TRIALING, open.getCourtStatus());
        // The stop entry at 3725000 ms after a start at 0 is 3725 s, that is 1 h 2 min 5 s,
        // printed as 01:02:05.
        assertEquals("01:02:05", open.getOpenTimeStr());
    }

    @Test
    public void videoMode_bitratesAndTheToggle() {
        assertEquals(2048, VideoModeHelper.modeToBitrate("hd"));
        assertEquals(300, VideoModeHelper.modeToBitrate("FL"));
        // An unknown mode falls back to the same 2048 as "hd".
        assertEquals(2048, VideoModeHelper.modeToBitrate("unknown"));
        VideoModePresenter modes = new VideoModePresenter();
        // Two switches return to the starting mode, so the toggle moves between normal and mix
        // only.
        modes.switchVideoMode();
        assertEquals(VideoMode.mix, modes.getMode());
        modes.switchVideoMode();
        assertEquals(VideoMode.normal, modes.getMode());
    }

    @Test
    public void waterMark_fillsTheTemplateAndSplitsTheLines() {
        // The Java literal yields a backslash and an n in the JSON text, which parses to those two
        // characters, so the template is split on the literal text rather than on a newline
        // character.
        WaterMarkModel model = JSON.parseObject("{\"content\":\"${displayRole} ${displayName}\\\\n${tenantName}内部使用\"}", WaterMarkModel.class);
        List<String> lines = model.getContentWithTemplate(new WaterMarkModel.WaterMarkTemplate("原告", "李华", "朝阳法院"), 15);
        assertEquals(List.of("原告 李华", "朝阳法院内部使用"), lines);
        // A court config whose watermark text is in braces but not JSON, and whose platform list
        // is left blank, still shows the default watermark on this platform.
        ConfigBean config = JSON.parseObject("{\"useWaterMark\":true,\"waterMarkApply\":\"\",\"waterMarkConfig\":\"{内部资料}\"}", ConfigBean.class);
        // A fresh WaterMarkModel holds the default text, which the config falls back to.
        assertEquals(new WaterMarkModel().getContent(), config.getWaterMarkConfig().getContent());
        assertTrue(config.isUseWaterMark());
    }

    @Test
    public void clickProxy_letsOneClickThroughPerInterval() {
        AtomicInteger clicks = new AtomicInteger();
        // Clicks are passed on at most once per 1000 ms; the second click made at once is dropped.
        ClickProxy proxy = new ClickProxy(v -> clicks.incrementAndGet(), 1000);
        View view = new View(context);
        proxy.onClick(view);
        proxy.onClick(view);
        assertEquals(1, clicks.get());
        // idleFor moves Robolectric's clock on by the whole interval, so the next click passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        proxy.onClick(view);
        assertEquals(2, clicks.get());
    }

    @Test
    public void permissions_allMustBeGranted() {
        // With no results at all the check is false: an empty list does not count as all granted.
        assertFalse(PermissionUtils.verifyPermissions());
        assertFalse(PermissionUtils.verifyPermissions(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED));
        assertTrue(PermissionUtils.verifyPermissions(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        // One denied permission out of two is enough to make the check fail.
        assertFalse(PermissionUtils.hasSelfPermissions(context, android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void networkDetector_reconnectsOnlyOnceGatewayAndIceAreAllLost() {
        AtomicInteger reconnects = new AtomicInteger();
        NetWorkDetectorImpl detector = new NetWorkDetectorImpl();
        detector.registerNotifyReconnect((IReconnectNotify) reconnects::incrementAndGet);
        // ICE failures alone, even repeated, do not ask for a reconnect.
        detector.updateNetworkInfo("ice_state", "DISCONNECTED");
        detector.updateNetworkInfo("ice_state", "FAILED");
        detector.updateNetworkInfo("ice_state", "FAILED");
        assertEquals(0, reconnects.get());
        // The gateway key is spelled "gataway" as the detector expects; its CLOSED state, on top
        // of the failed ICE, triggers the single reconnect.
        detector.updateNetworkInfo("gataway", "CLOSED");
        assertEquals(1, reconnects.get());
        // A repeated CLOSED does not trigger again, so reconnects are not stacked.
        detector.updateNetworkInfo("gataway", "CLOSED");
        assertEquals(1, reconnects.get());
    }

    @Test
    public void networkChecker_poorLossSwitchesANormalTrialHostToMixOrTellsPoorNetworkOrDisconnect() {
        NetworkChecker checker = new NetworkChecker();
        List<String> told = new ArrayList<>();
        checker.poorNetWork.subscribe(value -> told.add("poor"));
        checker.addSubscriber(disconnected -> told.add("disconnected " + disconnected));
        // The checker acts on the shared presenter, so the test sets its mode and allows mode
        // changes first.
        VideoModePresenter.getInstance().setMode(VideoMode.normal);
        VideoModePresenter.getInstance().setEnableModeChange(true);
        // 9.9 and then 12: the higher loss moves a normal host to mix without any poor network
        // notice.
        checker.setPacketsLostRate(9.9);
        checker.setPacketsLostRate(12);
        assertEquals(VideoMode.mix, VideoModePresenter.getInstance().getMode());
        assertTrue(told.isEmpty());
        // Once already in mix there is no mode left to fall back to, so the same loss now reports
        // a poor network.
        checker.setPacketsLostRate(12);
        assertEquals(List.of("poor"), told);
        // Loss while ICE is disconnected reports a disconnect instead, and loss counting is
        // switched off afterwards.
        checker.setIceState(org.webrtc.PeerConnection.IceConnectionState.DISCONNECTED);
        checker.setPacketsLostRate(50);
        assertEquals(List.of("poor", "disconnected true"), told);
        assertFalse(checker.calcPacketLost.getValue());
        // Resets the singleton so later tests do not inherit mode changes.
        VideoModePresenter.getInstance().setEnableModeChange(false);
    }

    @Test
    public void badge_showsTheCountOnItsTarget() {
        LinearLayout tabs = new LinearLayout(context);
        View tab = new View(context);
        tabs.addView(tab);
        // The badge starts hidden and puts its target inside a FrameLayout in the target's old
        // parent slot.
        BadgeView badge = new BadgeView(context, tab);
        assertEquals(View.GONE, badge.getVisibility());
        badge.setText("3");
        badge.show();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        assertTrue(tabs.getChildAt(0) instanceof FrameLayout);
        assertEquals(tab, ((FrameLayout) tabs.getChildAt(0)).getChildAt(0));
        badge.hide();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void renderers_tileTakesTheBoundTrackUntilReleasedAndFaceViewHandsOnBitmaps() throws Exception {
        VideoTrack track = camera();
        AtomicInteger tileFrames = new AtomicInteger();
        // Counts the frames that reach the tile before passing each on to the renderer.
        TextureViewRenderer tile = new TextureViewRenderer(context, null) {
            @Override
            public void onFrame(VideoFrame frame) {
                tileFrames.incrementAndGet();
                super.onFrame(frame);
            }
        };
        track.addSink(tile);
        tile.setCurrenVieoTrack(track);
        awaitTrue(() -> tileFrames.get() > 0);
        // Unlinking must stop frames although the track still has the tile as a sink; the first
        // sleep lets frames already under way arrive before the count is taken.
        tile.unLinkVieoTrack();
        Thread.sleep(200);
        int afterRelease = tileFrames.get();
        Thread.sleep(300);
        assertEquals(afterRelease, tileFrames.get());

        List<Bitmap> captured = new ArrayList<>();
        // Captured bitmaps are handed to the list.
        FaceViewRenderer face = new FaceViewRenderer(context, captured::add);
        track.addSink(face);
        awaitTrue(() -> {
            // Each poll runs the main looper, so anything the renderer posts there is carried out.
            shadowOf(Looper.getMainLooper()).idle();
            return !captured.isEmpty();
        });
        // After more frames have gone by the list still holds one bitmap: the renderer hands on
        // only the first.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, captured.size());
        Bitmap bitmap = captured.get(0);
        // The bitmap has the capture size set in camera(); the red channel may differ from 214 by
        // up to 2.
        assertEquals(640, bitmap.getWidth());
        assertEquals(480, bitmap.getHeight());
        assertEquals(214, Color.red(bitmap.getPixel(10, 10)), 2);
    }

    @Test
    public void signPage_endsWithTheSignResultTheSignPageReports() throws Exception {
        // A true success flag ends the page with "success", false with "fail".
        assertEquals("success", signPageResult("{\"type\":\"sign\",\"success\":true}"));
        assertEquals("fail", signPageResult("{\"type\":\"sign\",\"success\":false}"));
        // Given an evidence image URL instead of a sign URL, the page loads that URL.
        Intent evidence = new Intent(context, TrialWebActivity.class).putExtra(SystemConst.EVIDENCE_IMAGE_URL, "http://127.0.0.1/f.png").putExtra(SystemConst.EVIDENCE_NAME, "f.png");
        TrialWebActivity shown = Robolectric.buildActivity(TrialWebActivity.class, evidence).setup().get();
        assertEquals("http://127.0.0.1/f.png", shadowOf((WebView) shown.findViewById(R.id.trial_web_view)).getLastLoadedUrl());
    }

    @Test
    public void audioRoute_followsAWiredHeadset() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        List<AppRTCAudioManager.AudioDevice> routes = new ArrayList<>();
        AppRTCAudioManager manager = AppRTCAudioManager.create(context);
        // The callback records the selected device on each change of route.
        manager.start((selected, available) -> routes.add(selected));
        // state 1 is a plugged headset; idling the main looper delivers the broadcast to the
        // manager's receiver.
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audio.isSpeakerphoneOn());
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The route starts on the speaker, moves to the headset and returns to the speaker on
        // unplug.
        assertEquals(List.of(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE, AppRTCAudioManager.AudioDevice.WIRED_HEADSET,
                AppRTCAudioManager.AudioDevice.SPEAKER_PHONE), routes);
        manager.stop();
    }

    /**
     * Opens the sign page, passes the message through its JavaScript bridge named "android" and
     * returns the signResult the page finishes with; both results end with RESULT_OK.
     */
    private String signPageResult(String message) throws Exception {
        Intent sign = new Intent(context, TrialWebActivity.class).putExtra(SystemConst.SIGN_TARGET_URL, "http://127.0.0.1/view/h5/sign?requestToken=t");
        TrialWebActivity page = Robolectric.buildActivity(TrialWebActivity.class, sign).setup().get();
        Object bridge = shadowOf((WebView) page.findViewById(R.id.trial_web_view)).getJavascriptInterface("android");
        // The bridge method is looked up and made accessible by reflection, so it is called as the
        // page script would call it without depending on its visibility.
        java.lang.reflect.Method post = bridge.getClass().getDeclaredMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(bridge, message);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        return shadowOf(page).getResultIntent().getStringExtra("signResult");
    }

    /** The front camera's track, as the app's media engine makes it. */
    private VideoTrack camera() {
        // Builds a factory with default options and a non-screencast source for the capturer's
        // frames.
        PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        VideoSource source = factory.createVideoSource(false);
        // Camera1Enumerator(false) captures into byte buffers rather than textures, and no
        // SurfaceTextureHelper is given.
        CameraVideoCapturer capturer = new Camera1Enumerator(false).createCapturer("front", null);
        capturer.initialize(null, context, source.getCapturerObserver());
        // 640x480 at 15 frames per second, the size the face renderer test later checks.
        capturer.startCapture(640, 480, 15);
        VideoTrack track = factory.createVideoTrack("test", source);
        assertNotNull(track);
        return track;
    }

    /**
     * Polls the condition every 20 ms and fails with "timed out" once 10 seconds pass.
     */
    private static void awaitTrue(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
