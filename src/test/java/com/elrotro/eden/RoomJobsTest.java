/*
 * Exercises the room screen after login. The tests cover trial info and the live-stream join, and
 * joining when the court message fails. They also cover other participants' tiles, pausing video
 * off screen, and the mixed mode. Mute, audio route, camera switch, case details, the speech panel
 * and both orientations are checked too. Rooms are entered by trial code and other participants
 * are added through consoles. The tests then check both the activity's views and what the gateway
 * in standIns records about joins and subscriptions. subscription() finds a gateway handle by
 * participant and feed, and tap() sends a touch to the middle of a list item.
 */
package com.elrotro.eden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Phone.presenter;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.adapter.SpeechAdapter;
import com.elrotro.eden.gdjanusclient.app.model.AlinRecordBean;
import com.elrotro.eden.gdjanusclient.app.model.PersonVideo;
import com.elrotro.eden.gdjanusclient.app.model.VideoMode;
import com.elrotro.eden.gdjanusclient.app.presenter.VideoModePresenter;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;
import com.elrotro.eden.host.Console;
import com.elrotro.eden.host.HostTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.VideoFrame;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.JanusGateway;

public class RoomJobsTest extends HostTest {

    @Test
    public void j04_entersTheRoomWithTrialInfoAndJoinsTheLiveStream() throws Exception {
        JanusActivity room = enterRoom("TC-1001").get();
        String title = ((TextView) room.findViewById(R.id.text_main_waiting_title)).getText().toString();
        assertTrue(title, title.contains("开庭"));
        assertEquals("原告", tile(room, "u-accuser").getDisplayRole());
        ViewGroup content = room.findViewById(android.R.id.content);
        // The watermark must be the topmost child of the content frame; its drawable is compared
        // by simple class name.
        assertEquals("WatermarkDrawable", content.getChildAt(content.getChildCount() - 1).getBackground().getClass().getSimpleName());
        // The live list fills only after the phone's joinfs for the live stream, so it is polled
        // instead of read once.
        waitUntil("joinfs for the live stream", () -> standIns.gateway.room(1001).live().contains("u-accuser"));
    }

    @Test
    public void room_isJoinedWhenTheCourtMessageCannotBeHad() throws Exception {
        // The back end fails on the court message; the rest of the trial loads.
        standIns.court.room("1001").put("courtMessage", new JSONObject(standIns.court.courtMessage("1001")) {
            @Override
            public String toJSONString() {
                throw new IllegalStateException("the court message store is down");
            }
        });
        openRoom("TC-1001");
        waitUntil("the room joined", () -> standIns.gateway.room(1001).has("u-accuser"));
        console(1001, "u-judge");
        waitUntil("the judge's stream subscribed", () -> standIns.gateway.room(1001).subscriptionsOf("u-accuser").size() == 1);
        // A fixed 2 s run lets any rejoin or repeated subscription show; afterwards the user must
        // still be in room 1001 with exactly one subscription.
        long later = System.currentTimeMillis() + 2000;
        waitUntil("the phone running 2 s more", () -> System.currentTimeMillis() > later);
        assertTrue(standIns.gateway.room(1001).has("u-accuser"));
        assertEquals(1, standIns.gateway.room(1001).subscriptionsOf("u-accuser").size());
    }

    @Test
    public void j05_seesOthersTapsATileForTheMainVideoAndLosesItWhenTheyLeave() throws Exception {
        JanusActivity room = enterRoom("TC-1001").get();
        Console accused = console(1001, "u-accused");
        waitUntil("the defendant's tile with its stream", () -> tile(room, "u-accused") != null && tile(room, "u-accused").getVideoTrack() != null);
        idle(300);
        // The tile is tapped at its index in the presenter's own list, which must match its
        // adapter position.
        tap(room.findViewById(R.id.main_recyclerview), presenter(room).getPersonVideos().indexOf(tile(room, "u-accused")));
        assertTrue(tile(room, "u-accused").isMainVideo());
        accused.close();
        waitUntil("the defendant's tile to go", () -> tile(room, "u-accused") == null);
    }

    @Test
    public void j05_subscribesOnAV1Gateway() throws Exception {
        JanusActivity room = enterRoom("TC-3001").get();
        // The judge joins room 3003 while the phone entered with TC-3001; the judge's stream must
        // still reach the judge's tile, which is marked present.
        console(3003, "u-judge");
        waitUntil("the judge's stream in the judge's tile", () -> tile(room, "u-judge").getVideoTrack() != null);
        assertTrue(tile(room, "u-judge").isPresent());
    }

    @Test
    public void j06_pausesTheVideoOfTilesOffScreenAndResumesItWhenScrolledTo() throws Exception {
        JanusActivity room = enterRoom("TC-1001").get();
        console(1001, "u-accused");
        console(1001, "u-agent");
        waitUntil("four tiles", () -> tile(room, "u-agent") != null && tile(room, "u-accused") != null);
        RecyclerView tiles = room.findViewById(R.id.main_recyclerview);
        idle(300);
        // A 1 px scroll fires the list's scroll handling, which must pause the gateway
        // subscription of the agent's tile while it is off screen; the 1000 px scroll brings it on
        // screen and must resume it.
        tiles.scrollBy(1, 0);
        waitUntil("the off-screen tile paused", () -> subscription("u-accuser", "u-agent").videoPaused());
        tiles.scrollBy(1000, 0);
        waitUntil("the tile resumed once on screen", () -> !subscription("u-accuser", "u-agent").videoPaused());
    }

    @Test
    public void j07_switchesATrialHostToTheMixedModeAndRejoins() throws Exception {
        org.robolectric.android.controller.ActivityController<JanusActivity> controller = enterRoom("TC-2001");
        // The phone was turned first: only the room on screen takes the switch.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        JanusActivity room = controller.get();
        awaitOwnTile(room);
        View button = room.findViewById(R.id.video_setting);
        waitUntil("the mode button", () -> button.getVisibility() == View.VISIBLE);
        // The toast count is taken first, so exactly one toast must come from the click, naming
        // the mixed mode.
        int toasts = ShadowToast.shownToastCount();
        button.performClick();
        assertEquals(VideoMode.mix, VideoModePresenter.getInstance().getMode());
        assertEquals(VideoMode.mix.toString(), ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // After the switch the phone rejoins: a mixed tile appears, the own tile gets video again
        // and the user is in room 2002.
        waitUntil("the mixed picture and the own tile again", () -> tile(room, "mixing") != null
                && tile(room, "u-host-party") != null && tile(room, "u-host-party").getVideoTrack() != null);
        assertTrue(standIns.gateway.room(2002).has("u-host-party"));
    }

    @Test
    public void j08_mutesTheOwnMicrophoneTellsTheRoomAndSavesIt() throws Exception {
        JanusActivity room = enterRoom("TC-1001").get();
        Console judge = console(1001, "u-judge");
        room.findViewById(R.id.view_voice_disable).performClick();
        // The judge's console must get a mute message naming the user with isMute true.
        JSONObject mute = judge.awaitMsg("mute");
        assertEquals("u-accuser", mute.getString("userId"));
        assertTrue(mute.getBooleanValue("isMute"));
        // The mute is also kept in the court message's muteList, keyed by user id.
        waitUntil("the mute saved", () -> standIns.court.courtMessage("1001").getJSONObject("muteList").getBooleanValue("u-accuser"));
        idle(200);
        assertEquals("麦克风已关", ((TextView) room.findViewById(R.id.view_voice_disable_text)).getText().toString());
    }

    @Test
    public void j09_switchesBetweenLoudspeakerAndEarpiece() throws Exception {
        JanusActivity room = enterRoom("TC-1001").get();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The room starts on the loudspeaker, and one tap moves the audio to the earpiece and
        // changes the label.
        assertTrue(audio.isSpeakerphoneOn());
        room.findViewById(R.id.view_voice_change).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals("已切换听筒", ((TextView) room.findViewById(R.id.view_voice_change_text)).getText().toString());
    }

    @Test
    public void j10_switchesTheCameraAndCapturesAgainOnResume() throws Exception {
        org.robolectric.android.controller.ActivityController<JanusActivity> controller = enterRoom("TC-1001");
        JanusActivity room = controller.get();
        AtomicInteger luma = new AtomicInteger();
        // The sink keeps the first Y byte of each frame as an unsigned value (masked with 0xff);
        // the waits expect 200 for frames of the front camera and 60 for the back one.
        room.getLocalVideoTrack().addSink(frame -> luma.set(frame.getBuffer().toI420().getDataY().get(0) & 0xff));
        waitUntil("a frame of the front camera", () -> luma.get() == 200);
        room.findViewById(R.id.view_swtich_camera).performClick();
        waitUntil("a frame of the back camera", () -> luma.get() == 60);
        controller.pause().stop();
        controller.restart().resume();
        // Resetting to 0 means only a frame captured after the resume can bring the value back to
        // 60.
        luma.set(0);
        waitUntil("frames again after the camera is captured again", () -> luma.get() == 60);
    }

    @Test
    public void j11_showsTheCaseAndItsParticipants() throws Exception {
        JanusActivity room = enterRoom("TC-1001").get();
        room.findViewById(R.id.button_trial_info).performClick();
        idle(300);
        assertEquals("(2026)京0105民初1001号", ((TextView) room.findViewById(R.id.text_casecode)).getText().toString());
        RecyclerView users = room.findViewById(R.id.recycler_view_user);
        // The participant list must hold five rows.
        assertEquals(5, users.getAdapter().getItemCount());
    }

    @Test
    public void j28_fillsTheSpeechPanelAndReplacesASentenceByItsLaterText() throws Exception {
        JanusActivity room = enterRoom("TC-1001").get();
        room.findViewById(R.id.button_voice).performClick();
        idle(100);
        RecyclerView speech = room.findViewById(R.id.speech_recyclerview);
        // The adapter's own list is read inside the wait, so the check sees the sentence replaced
        // in place instead of a fourth one added.
        List<AlinRecordBean> records = ((SpeechAdapter) speech.getAdapter()).getmAlinRecordBeans();
        waitUntil("three sentences, the second in its later text", () -> records.size() == 3 && "现在开庭。".equals(records.get(1).getText()));
    }

    @Test
    public void screens_openInBothOrientationsWithTheirFragments() throws Exception {
        // Storage permission is granted first so the evidence screen can open in both
        // orientations.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String orientation : new String[]{"port", "land"}) {
            // The orientation is set before the room is entered, so each activity is created in
            // it; each orientation uses its own trial code.
            RuntimeEnvironment.setQualifiers("+" + orientation);
            JanusActivity room = enterRoom(orientation.equals("port") ? "TC-1001" : "TC-1002").get();
            for (int button : new int[]{R.id.button_trial_info, R.id.button_evidence, R.id.button_voice, R.id.button_record}) {
                room.findViewById(button).performClick();
                idle(100);
            }
            // After the four buttons, four fragments must have views, one for each screen opened.
            assertEquals(4, room.getSupportFragmentManager().getFragments().stream().filter(f -> f.getView() != null).count());
        }
    }

    private JanusGateway.Handle subscription(String participant, String feed) {
        // Searches only room 1001 and fails when the participant holds no handle for that feed.
        for (JanusGateway.Handle handle : standIns.gateway.room(1001).subscriptionsOf(participant)) {
            if (feed.equals(handle.feed())) {
                return handle;
            }
        }
        throw new AssertionError("no subscription of " + participant + " to " + feed);
    }

    static void tap(RecyclerView list, int position) {
        View item = item(list, position);
        // getLeft and getTop are relative to the list, so x and y are the item's centre in the
        // list's own coordinates, as dispatchTouchEvent expects.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, at the same spot, so it reads as a tap; the
        // idle then lets the click be handled.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(50);
    }
}
