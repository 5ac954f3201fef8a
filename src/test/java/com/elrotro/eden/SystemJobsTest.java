package com.elrotro.eden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.model.VideoMode;
import com.elrotro.eden.gdjanusclient.app.presenter.VideoModePresenter;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;
import com.elrotro.eden.gdjanusclient.app.view.PolicyActivity;
import com.elrotro.eden.gdjanusclient.app.view.ViewSetActivity;
import com.elrotro.eden.host.HostTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SystemJobsTest extends HostTest {

    @Test
    public void j23_explainsThePermissionsOnFirstRunWarnsWhenRefusedAndOpensTheSettings() throws Exception {
        // Camera and microphone are denied and the first-run flag is set, so the permission
        // explanation dialog is the latest dialog.
        JanusActivity room = openFirstRunWithoutPermissions();
        // The negative button refuses; the 200 ms idle lets the click's handlers run on the main
        // looper before the views are checked.
        explanation().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(200);
        assertEquals(View.VISIBLE, room.findViewById(R.id.view_show_warning).getVisibility());
        assertEquals("麦克风已关", ((TextView) room.findViewById(R.id.view_voice_disable_text)).getText().toString());
        // The warning's click target must start the system's app-details screen; the data URI
        // carries the application id, which differs from the package of the R class.
        room.findViewById(R.id.view_show_warning_click).performClick();
        Intent settings = shadowOf(room).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.elrotro.eden", settings.getDataString());
    }

    @Test
    public void permissions_grantedAfterTheExplanationLetTheUserJoin() throws Exception {
        JanusActivity room = openFirstRunWithoutPermissions();
        // The positive button makes the app ask for the permissions; the short idle lets that
        // request reach the shadow activity.
        explanation().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        ShadowActivity.PermissionsRequest request = shadowOf(room).getLastRequestedPermission();
        // Granting in the shadow first means the permission state matches the result delivered on
        // the next line.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // The two grant codes assume the request named exactly two permissions, camera and
        // microphone.
        room.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        awaitOwnTile(room);
    }

    @Test
    public void j24_rejoinsTheGatewayAfterLosingIt() throws Exception {
        JanusActivity room = enterRoom("TC-1001").get();
        standIns.gateway.stop(1000);
        // This is a wall-clock wait, but waitUntil keeps idling the main looper, so the app sees
        // the gateway gone for about 2 s.
        long back = System.currentTimeMillis() + 2000;
        waitUntil("the gateway down for 2 s", () -> System.currentTimeMillis() > back);
        standIns.restartGateway();
        // Joining again is checked on the gateway's side before the phone's tile is awaited.
        waitUntil("the room joined again", () -> standIns.gateway.room(1001).has("u-accuser"));
        awaitOwnTile(room);
    }

    @Test
    public void network_poorConnectionIsToldAndATrialHostFallsBackToTheMixedPicture() throws Exception {
        // The webrtc stub reads this property; stopHost clears it in its finally block, so later
        // tests are not affected.
        System.setProperty("webrtc.stub.packetLossPercent", "30");
        enterRoom("TC-1001");
        waitUntil("the poor network notice", () -> ShadowToast.showedToast("您的网络可能存在问题，请切换网络重试"));
        // Entering again ends the first room, because openRoom destroys any open JanusActivity
        // before it opens a new one.
        enterRoom("TC-2001");
        waitUntil("the mixed picture", () -> VideoModePresenter.getInstance().getMode() == VideoMode.mix);
    }

    @Test
    public void network_aLostConnectionShowsTheErrorDialog() throws Exception {
        enterRoom("TC-1001");
        standIns.gateway.stop(1000);
        // The instanceof check comes first, so a null or non-AlertDialog latest dialog never
        // reaches the cast or findViewById.
        waitUntil("the network error dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "网络异常".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString()));
    }

    @Test
    public void j27_showsTheVersionAndThePrivacyPolicy() throws Exception {
        JanusActivity room = enterRoom("TC-1001").get();
        room.findViewById(R.id.view_set).performClick();
        // nextStarted skips other started intents until it finds one for ViewSetActivity.
        ViewSetActivity settings = open(ViewSetActivity.class, nextStarted(ViewSetActivity.class)).get();
        ListView items = settings.findViewById(R.id.view_set_list);
        shadowOf(items).performItemClick(0);
        // The exact version text ties this assertion to the app's version name.
        assertEquals("版本号：2.6.7", ShadowToast.getTextOfLatestToast());
        shadowOf(items).performItemClick(1);
        PolicyActivity policy = open(PolicyActivity.class, nextStarted(PolicyActivity.class)).get();
        // Only non-empty text is checked, not its content.
        assertTrue(((TextView) policy.findViewById(R.id.policy_text)).getText().length() > 0);
    }

    /** The room on the first run without camera and microphone, once the trial has loaded. */
    private JanusActivity openFirstRunWithoutPermissions() throws Exception {
        // This overrides the grant that startHost makes for both permissions.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // commit writes synchronously, so the flag is stored before the activity reads it; it
        // replaces the false value set by startHost.
        app.getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstRun", true).commit();
        // openRoom is used rather than enterRoom, which would wait for the user's own tile.
        JanusActivity room = openRoom("TC-1001").get();
        waitUntil("the trial loaded", () -> room.findViewById(R.id.main_view_waiting).getVisibility() == View.VISIBLE);
        // settle gives the explanation dialog time to appear before explanation() reads the latest
        // dialog.
        settle();
        return room;
    }

    private static AlertDialog explanation() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title check makes a different latest dialog fail here, rather than at a button
        // click.
        assertEquals("权限说明", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        return dialog;
    }
}
