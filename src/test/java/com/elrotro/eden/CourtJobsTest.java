/*
 * Robolectric tests of JanusActivity taking court commands: each test enters a room by its code,
 * opens a console as the user u-judge in room 1001, sends commands built with msg, and waits on
 * what the screen, toasts, dialogs, started activities or the standIns gateway and court then
 * show. Waits go through waitUntil and the await helpers, so the asserts hold once the
 * asynchronous room has caught up.
 */
package com.elrotro.eden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.model.LoginModel;
import com.elrotro.eden.gdjanusclient.app.utils.SystemConst;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;
import com.elrotro.eden.gdjanusclient.app.view.TrialWebActivity;
import com.elrotro.eden.host.Console;
import com.elrotro.eden.host.HostTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

import standin.JanusGateway;

/**
 * Robolectric's native graphics, so drawables are really decoded and drawn.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CourtJobsTest extends HostTest {

    /**
     * Takes keys and values in turn: msg("type", "mute", "userId", "u-accuser") gives
     * {"type":"mute","userId":"u-accuser"}; the ordered fastjson object keeps that order, and an
     * odd count throws.
     */
    private static JSONObject msg(Object... pairs) {
        JSONObject msg = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            msg.put((String) pairs[i], pairs[i + 1]);
        }
        return msg;
    }

    @Test
    public void j17_appliesTheCourtsMuteMuteAllNoPlayAndIsolation() throws Exception {
        JanusActivity room = enterRoom("TC-1001").get();
        Console judge = console(1001, "u-judge");
        // Waits until the judge's stream reaches the room, so the commands below act on a room
        // that is live.
        waitUntil("the judge's stream", () -> tile(room, "u-judge").getVideoTrack() != null);
        judge.send(msg("type", "mute", "userId", "u-accuser", "isMute", true));
        // The device user is u-accuser, so a mute aimed at that id marks the own tile.
        waitUntil("the own tile muted", () -> tile(room, "u-accuser").isMute());
        judge.send(msg("type", "muteAll", "content", true, "modifySingle", false));
        // After muteAll, the judge's tile is muted too.
        waitUntil("every tile muted", () -> tile(room, "u-judge").isMute());
        judge.send(msg("type", "noplay", "userId", "u-accuser", "isNoplay", true));
        // noplay both marks the tile and turns off the local video track.
        waitUntil("the own camera off", () -> tile(room, "u-accuser").isNoplay() && !room.getLocalVideoTrack().enabled());
        judge.send(msg("type", "isolation", "userId", "u-accuser", "isIsolation", true));
        waitUntil("the isolation notice", () -> room.findViewById(R.id.isolate_modal_layout).getVisibility() == View.VISIBLE);
        // Isolation is checked at the gateway too: each subscription of u-accuser must be paused
        // there.
        waitUntil("the subscriptions paused", () -> standIns.gateway.room(1001).subscriptionsOf("u-accuser").stream().allMatch(JanusGateway.Handle::paused));
    }

    @Test
    public void j18_showsTheCourtOpenAndAdjournedWithTheLogo() throws Exception {
        JanusActivity room = enterRoom("TC-1001").get();
        // Before the court opens, the waiting overlay shows the logo.
        waitUntil("the court's logo over the waiting room", () -> ((ImageView) room.findViewById(R.id.item_role_main_modal_img)).getDrawable() != null);
        Console judge = console(1001, "u-judge");
        judge.send(msg("type", "isOpenCourt", "content", true));
        // Opening hides the overlay and sets the status text to main_trialing; adjourning shows it
        // again with main_trial_sleep.
        waitUntil("the court open", () -> room.findViewById(R.id.item_role_main_modal).getVisibility() == View.GONE
                && room.getString(R.string.main_trialing).equals(((TextView) room.findViewById(R.id.text_status_trialing)).getText().toString()));
        judge.send(msg("type", "isOpenCourt", "content", false));
        waitUntil("the court adjourned", () -> room.findViewById(R.id.item_role_main_modal).getVisibility() == View.VISIBLE
                && room.getString(R.string.main_trial_sleep).equals(((TextView) room.findViewById(R.id.text_status_trialing)).getText().toString()));
    }

    @Test
    public void j19_checksTheFaceOnRequestAndTellsTheRoom() throws Exception {
        JanusActivity room = enterRoom("TC-1001").get();
        Console judge = console(1001, "u-judge");
        judge.send(msg("type", "checkIdentity", "userId", "u-accuser"));
        Dialog dialog = awaitDialog();
        // The dialog names the party to be checked.
        assertTrue(((TextView) dialog.findViewById(R.id.txt_invite)).getText().toString().contains("王明"));
        dialog.findViewById(R.id.btn_identify_confirm).performClick();
        // Confirming reports identityResult to the judge, and the court keeps the result under
        // checkIdentityList by user id.
        assertEquals("success", judge.awaitMsg("identityResult").getString("result"));
        waitUntil("the result saved", () -> "success".equals(standIns.court.courtMessage("1001").getJSONObject("checkIdentityList").getString("u-accuser")));
    }

    @Test
    public void faceCheck_failsAfterRepeatedMismatchesAndOnTimeout() throws Exception {
        JanusActivity room = enterRoom("TC-1002").get();
        Console judge = console(1001, "u-judge");
        // Without userId the check still starts on this device.
        judge.send(msg("type", "checkIdentity"));
        awaitDialog().findViewById(R.id.btn_identify_confirm).performClick();
        // Room code TC-1002 leads to a failed check.
        assertEquals("fail", judge.awaitMsg("identityResult").getString("result"));
        // The check is over once main_view holds no fragment.
        waitUntil("the face check closed", () -> room.getSupportFragmentManager().findFragmentById(R.id.main_view) == null);
        // Cleared so the assertion below sees only toasts from the second check.
        ShadowToast.reset();
        judge.send(msg("type", "checkIdentity"));
        awaitDialog().findViewById(R.id.btn_identify_confirm).performClick();
        // 40 idle seconds let the second check run out of time.
        idle(40_000);
        // Answers still on their way when the check ends may show their message after it.
        assertTrue(ShadowToast.showedToast("实人认证失败"));
        waitUntil("the face check closed again", () -> room.getSupportFragmentManager().findFragmentById(R.id.main_view) == null);
    }

    @Test
    public void j20_playsTheDisciplineVideoTheCourtAsksFor() throws Exception {
        ActivityController<JanusActivity> controller = enterRoom("TC-1001");
        Console judge = console(1001, "u-judge");
        judge.send(msg("type", "initDisciplineVideo", "value", true, "index", 1));
        Dialog dialog = awaitDialog();
        VideoView video = dialog.findViewById(R.id.video_view);
        // index 1 selects discipline-2.mp4 under the court's static path.
        assertEquals(standIns.court.base() + "/static/discipline-2.mp4", shadowOf(video).getVideoPath());
        // Played for 5 s, then the phone pauses and returns: the video goes on from there.
        video.seekTo(5000);
        controller.pause().resume();
        assertEquals(5000, video.getCurrentPosition());
        judge.send(msg("type", "initDisciplineVideo", "value", false));
        waitUntil("the video closed", () -> !dialog.isShowing());
        // The next video the court asks for starts at its beginning.
        judge.send(msg("type", "initDisciplineVideo", "value", true, "index", 0));
        waitUntil("the next video", dialog::isShowing);
        assertEquals(0, video.getCurrentPosition());
    }

    @Test
    public void j21_opensAndClosesTheFileTheCourtMarks() throws Exception {
        ActivityController<JanusActivity> controller = enterRoom("TC-1001");
        LoginModel login = controller.get().getIntent().getParcelableExtra("LOGIN_MODEL");
        Console judge = console(1001, "u-judge");
        // value is itself a JSON string naming the file and its download path.
        judge.send(msg("type", "evidenceMark", "value", msg("fileName", "送货单.png", "src", "/api/fileOperate/download?id=file-2").toJSONString()));
        Intent viewer = nextStarted(TrialWebActivity.class);
        // The viewer gets the court base, the file's path and "&tk=" plus the login token.
        assertEquals(standIns.court.base() + "/api/fileOperate/download?id=file-2&tk=" + login.getToken(), viewer.getStringExtra(SystemConst.EVIDENCE_IMAGE_URL));
        TrialWebActivity shown = open(TrialWebActivity.class, viewer).get();
        judge.send(msg("type", "evidenceMark", "value", msg("type", "close").toJSONString()));
        // A close mark finishes the viewer.
        waitUntil("the file closed", shown::isFinishing);
    }

    @Test
    public void j25_tellsTheRoomWhenTheAppGoesToTheBackgroundAndReturns() throws Exception {
        ActivityController<JanusActivity> controller = enterRoom("TC-1001");
        Console judge = console(1001, "u-judge");
        // A court event whose msg text holds "focus": false, the notice that the app left the
        // foreground.
        Predicate<JSONObject> away = e -> e.containsKey("msg") && e.getString("msg").contains("\"focus\": false");
        controller.pause().stop();
        // Waits up to 40 seconds for the away notice.
        judge.await(away, 40_000);
        controller.restart().resume();
        judge.await(e -> e.containsKey("msg") && e.getString("msg").contains("\"focus\": true"));
        // Turning the phone recreates the room: the old screen's stop must tell the court nothing.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        awaitOwnTile(controller.get());
        long end = System.currentTimeMillis() + 32_000;
        // Waits 32 seconds, or less if a second away notice turns up, before counting.
        waitUntil("the old screen's notice time", () -> judge.count(away) > 1 || System.currentTimeMillis() > end, 40_000);
        // Only the first background trip may have sent an away notice.
        assertEquals(1, judge.count(away));
    }

    @Test
    public void j26_quitsWhenTheCourtSaysTheCodeIsInUseElsewhere() throws Exception {
        JanusActivity room = enterRoom("TC-1001").get();
        // quitCourt closes the room with a toast naming the reason.
        console(1001, "u-judge").send(msg("type", "quitCourt"));
        awaitExit();
        assertTrue(ShadowToast.showedToast("您的庭审码在其他设备登陆"));
        assertTrue(room.isFinishing());
    }

    @Test
    public void quit_whenKickedAndOnASecondBackPress() throws Exception {
        JanusActivity room = enterRoom("TC-1001").get();
        // A kick request from the console for u-accuser in room 1001 also closes the room.
        console(1001, "u-judge").message(new JSONObject().fluentPut("request", "kick").fluentPut("room", 1001).fluentPut("id", "u-accuser"), null);
        awaitExit();
        assertTrue(room.isFinishing());
        JanusActivity again = enterRoom("TC-1002").get();
        // The first back press only shows the toast; the second exits.
        assertFalse(exits(again::onBackPressed));
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertTrue(exits(again::onBackPressed));
    }

    /**
     * Waits for the latest Robolectric dialog to show and returns it.
     */
    private static Dialog awaitDialog() {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }
}
