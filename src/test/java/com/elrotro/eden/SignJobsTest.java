/*
 * End-to-end sign jobs run through the room activity against standIns.court: signing a file from
 * the evidence tab, viewing a signed file's seal, confirming the trial record after a face check,
 * a record confirmation that gives up and is tried again, a customised court's sign tip, and the
 * sign-in bar and table. Most jobs follow one path: enter the room, open a tab, fill and confirm
 * the signer form, sign on the TrialWebActivity opened for result, deliver that result back to the
 * room, then check the signer record held in standIns.court and the messages the judge's console
 * receives. Rooms, helpers and the court come from HostTest.
 */
package com.elrotro.eden;

import static com.elrotro.eden.EvidenceJobsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.fragment.EvidenceShow2Fragment;
import com.elrotro.eden.gdjanusclient.app.fragment.FileSignResultFragment;
import com.elrotro.eden.gdjanusclient.app.fragment.SignAgreementFragment;
import com.elrotro.eden.gdjanusclient.app.fragment.SignConfirmFragment;
import com.elrotro.eden.gdjanusclient.app.fragment.SignResultFragment;
import com.elrotro.eden.gdjanusclient.app.fragment.TrialRecordFragment;
import com.elrotro.eden.gdjanusclient.app.model.LoginModel;
import com.elrotro.eden.gdjanusclient.app.utils.SystemConst;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;
import com.elrotro.eden.gdjanusclient.app.view.TrialWebActivity;
import com.elrotro.eden.host.Console;
import com.elrotro.eden.host.HostTest;

import org.angmarch.views.NiceSpinner;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics let the seal images decode into drawables that the jobs check for.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignJobsTest extends HostTest {

    @Test
    public void j14_signsAFileAndTellsTheRoom() throws Exception {
        // The file tab must be open with one file to sign before the row's action starts the sign
        // form.
        JanusActivity room = openSignOffTab();
        // The judge's console is opened before signing, so it can later wait for the messages the
        // room sends.
        Console judge = console(1001, "u-judge");
        RecyclerView rows = view(room, EvidenceShow2Fragment.class, R.id.recycler_view_evidence);
        item(rows, 0).findViewById(R.id.list_item_action).performClick();
        idle(100);
        // The spinner shows its first card type once the types have loaded.
        waitUntil("the card types", () -> "居民身份证".equals(((TextView) view(room, SignConfirmFragment.class, R.id.nice_spinner)).getText().toString()));
        // Another card type chosen, then the first one again: the first one is sent.
        NiceSpinner cardTypes = view(room, SignConfirmFragment.class, R.id.nice_spinner);
        for (int position : new int[]{1, 0}) {
            cardTypes.performClick();
            ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(position);
        }
        confirmSigner(room);
        signOnPage(openForResult(room, TrialWebActivity.class));
        // The seal handed in is the signature: the list the app reloads next must show it.
        assertEquals("y", signer("so-file-4").getString("isSigned"));
        assertEquals("idcard", signer("so-file-4").getString("signCardType"));
        deliverResults();
        // The confirm message must carry a seal resource id, and the file sign confirmation
        // follows it.
        assertNotNull(judge.awaitMsg("confirm").getString("sealResourceId"));
        judge.awaitMsg("confirmFileSign");
        waitUntil("the file marked signed", () -> {
            View row = rows.getLayoutManager().findViewByPosition(0);
            return row != null && "查看签名".equals(((TextView) row.findViewById(R.id.list_item_action)).getText().toString());
        });
    }

    @Test
    public void j15_showsAFilesSignatureWithTheSeal() throws Exception {
        LoginModel login = login("TC-1001");
        // Signs so-file-4 through the API before the room opens, so the list starts with the file
        // already signed.
        JSONObject qr = post("/api/sign/genQrCode", new JSONObject().fluentPut("tk", login.getToken()).fluentPut("name", "李华")
                .fluentPut("idCardNum", "110105199001011234").fluentPut("cardType", "idcard").fluentPut("securitySignObjectId", "so-file-4")).getJSONObject("data");
        submitSeal(qr.getString("requestToken"));
        // Finishes the sign with the same request token and a finger sign type.
        post("/api/sign/finishSign", new JSONObject().fluentPut("tk", login.getToken()).fluentPut("signObjectSecurityId", "so-file-4")
                .fluentPut("qrCodeToken", qr.getString("requestToken")).fluentPut("userSignType", "finger"));
        JanusActivity room = openSignOffTab();
        RecyclerView rows = view(room, EvidenceShow2Fragment.class, R.id.recycler_view_evidence);
        TextView action = item(rows, 0).findViewById(R.id.list_item_action);
        assertEquals("查看签名", action.getText().toString());
        action.performClick();
        idle(100);
        // The result view needs both the signer's name and the seal image loaded.
        waitUntil("the signer and the seal", () -> "李华".equals(((TextView) view(room, FileSignResultFragment.class, R.id.list_item_name)).getText().toString())
                && ((ImageView) view(room, FileSignResultFragment.class, R.id.list_item_sign_img)).getDrawable() != null);
    }

    @Test
    public void j16_confirmsTheRecordAfterAFaceCheckSignsItAndShowsTheSeals() throws Exception {
        JanusActivity room = enterRoom("TC-1001").get();
        Console judge = console(1001, "u-judge");
        room.findViewById(R.id.button_record).performClick();
        idle(100);
        waitUntil("the record to confirm", () -> view(room, TrialRecordFragment.class, R.id.layout_record_no_confirmed).getVisibility() == View.VISIBLE);
        WebView record = view(room, TrialRecordFragment.class, R.id.record_webview);
        // The record page is loaded for android with union=0 and the user's token.
        assertTrue(shadowOf(record).getLastLoadedUrl().contains("/view/h5/record?src=android&union=0&tk="));
        // The page's bridge message is sent before the confirm controls are used.
        callBridge(record, "android", "postMessage");
        RadioButton agree = view(room, TrialRecordFragment.class, R.id.radio_confirm);
        agree.setChecked(true);
        view(room, TrialRecordFragment.class, R.id.btn_confirm).performClick();
        // With needSignRealPerson left as set, confirming first asks for the face check in a
        // dialog.
        Dialog face = ShadowDialog.getLatestDialog();
        assertEquals("笔录签名前需要完成实人认证", ((TextView) face.findViewById(R.id.txt_invite)).getText().toString());
        face.findViewById(R.id.btn_identify_confirm).performClick();
        waitUntil("the sign form after the face check", () -> ShadowToast.showedToast("实人认证成功") && shown(room, SignConfirmFragment.class));
        confirmSigner(room);
        signOnPage(openForResult(room, TrialWebActivity.class));
        deliverResults();
        judge.awaitMsg("confirmRecordSign");
        waitUntil("the record confirmed", () -> view(room, TrialRecordFragment.class, R.id.layout_record_confirmed).getVisibility() == View.VISIBLE);
        // The confirmed text holds a clickable span that opens the signers' results.
        clickSpan(view(room, TrialRecordFragment.class, R.id.text_record_confirmed));
        idle(100);
        RecyclerView signers = view(room, SignResultFragment.class, R.id.recycler_view_sign_user);
        waitUntil("the own signature with its seal", () -> signers.getAdapter().getItemCount() == 1
                && ((ImageView) item(signers, 0).findViewById(R.id.list_item_sign_img)).getDrawable() != null);
        // The only signer listed is the user, with the seal and a finished status.
        assertEquals("已完成", ((TextView) item(signers, 0).findViewById(R.id.list_item_status)).getText().toString());
        room.onBackPressed();
        // The agree button's text also holds a span, which opens the agreement.
        clickSpan(agree);
        idle(100);
        assertTrue(shown(room, SignAgreementFragment.class));
    }

    @Test
    public void record_aConfirmationAfterOneThatGaveUpIsRetriedAgain() throws Exception {
        // With the face check off, confirming goes straight to the sign form.
        standIns.court.room("1001").getJSONObject("courtConfig").put("needSignRealPerson", false);
        JanusActivity room = enterRoom("TC-1001").get();
        Console judge = console(1001, "u-judge");
        room.findViewById(R.id.button_record).performClick();
        idle(100);
        waitUntil("the record to confirm", () -> view(room, TrialRecordFragment.class, R.id.layout_record_no_confirmed).getVisibility() == View.VISIBLE);
        ((RadioButton) view(room, TrialRecordFragment.class, R.id.radio_confirm)).setChecked(true);
        view(room, TrialRecordFragment.class, R.id.btn_confirm).performClick();
        // The sign page reports success, but no signature reaches the court: the app gives up.
        waitUntil("the sign form", () -> shown(room, SignConfirmFragment.class));
        confirmSigner(room);
        TrialWebActivity page = openForResult(room, TrialWebActivity.class);
        // Reports success without any seal submitted, so the court has no signature.
        callBridge(page.findViewById(R.id.trial_web_view), "android", "postMessage", "{\"type\":\"sign\",\"success\":true}");
        deliverResults();
        waitUntil("the confirmation given up", () -> ShadowToast.showedToast("确认笔录失败，请重新确认并签名"));
        // Signed again, the signature reaching the court just after the page's report: it is
        // asked for again until it is there.
        idle(3000);
        confirmSigner(room);
        TrialWebActivity again = openForResult(room, TrialWebActivity.class);
        // The request token is read from the second sign page's URL so the seal can be submitted
        // for that very sign.
        String token = android.net.Uri.parse(again.getIntent().getStringExtra(SystemConst.SIGN_TARGET_URL)).getQueryParameter("requestToken");
        callBridge(again.findViewById(R.id.trial_web_view), "android", "postMessage", "{\"type\":\"sign\",\"success\":true}");
        deliverResults();
        // The seal arrives 500 ms after the result has been delivered, so the app has to keep
        // asking until it appears.
        Thread.sleep(500);
        submitSeal(token);
        judge.awaitMsg("confirmRecordSign");
    }

    @Test
    public void record_theCustomisedCourtHidesTheSignTipWhenThePageIsReady() throws Exception {
        // Marks the room's court with the customised "shangGZ" config.
        standIns.court.room("1001").getJSONObject("courtConfig").put("customizeConfig", "shangGZ");
        JanusActivity room = enterRoom("TC-1001").get();
        room.findViewById(R.id.button_record).performClick();
        idle(100);
        // Switching to the trial info and back shows the record a second time.
        room.findViewById(R.id.button_trial_info).performClick();
        idle(100);
        // Shown again, the record asks for its sign object, which the user has not signed.
        room.findViewById(R.id.button_record).performClick();
        settle();
        WebView record = view(room, TrialRecordFragment.class, R.id.record_webview);
        // The unconfirmed controls stay invisible for this court.
        assertEquals(View.INVISIBLE, view(room, TrialRecordFragment.class, R.id.layout_record_no_confirmed).getVisibility());
        callBridge(record, "android", "postMessage");
        idle(100);
        // After the page's bridge message the app tells the page to hide its sign tip.
        assertEquals("javascript:window.android.postData({type: 'showSignTip', value: false})", shadowOf(record).getLastEvaluatedJavascript());
    }

    @Test
    public void j22_showsTheSignInBarAndTable() throws Exception {
        JanusActivity room = enterRoom("TC-1001").get();
        // The token in the table URL comes from the login model the room was opened with.
        LoginModel login = room.getIntent().getParcelableExtra("LOGIN_MODEL");
        // The judge's sgzCourtSignUrl message makes the room show the sign-in bar.
        console(1001, "u-judge").send(new JSONObject().fluentPut("type", "sgzCourtSignUrl"));
        View bar = room.findViewById(R.id.sign_info_bar);
        waitUntil("the sign-in bar", () -> bar.getVisibility() == View.VISIBLE);
        settle();
        bar.performClick();
        WebView table = room.findViewById(R.id.webview_sign);
        assertEquals(View.VISIBLE, table.getVisibility());
        assertEquals(standIns.court.base() + "/view/h5/signTable?signObject=so-table-1001&tk=" + login.getToken() + "&from=android", shadowOf(table).getLastLoadedUrl());
        // Signs the table through the API, then the page's hideSignTable message closes it.
        post("/api/sign/signTable", new JSONObject().fluentPut("tk", login.getToken()).fluentPut("signObject", "so-table-1001"));
        callBridge(table, "android", "postMessage", "{\"type\":\"hideSignTable\"}");
        idle(100);
        assertEquals(View.GONE, table.getVisibility());
        // The signer record for so-table-1001 reads signed.
        assertEquals("y", signer("so-table-1001").getString("isSigned"));
    }

    private JanusActivity openSignOffTab() throws Exception {
        // Grants the storage permission before the room opens and the evidence tab is used.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JanusActivity room = enterRoom("TC-1001").get();
        room.findViewById(R.id.button_evidence).performClick();
        idle(100);
        RecyclerView trialing = view(room, EvidenceShow2Fragment.class, R.id.recycler_view_evidence);
        // The first tab must show the trial's three files before the third tab is chosen.
        waitUntil("the files of the trial", () -> trialing.getAdapter() != null && trialing.getAdapter().getItemCount() == 3);
        settle();
        view(room, EvidenceShow2Fragment.class, R.id.tab_third).performClick();
        RecyclerView rows = view(room, EvidenceShow2Fragment.class, R.id.recycler_view_evidence);
        // The third tab holds the single file to sign.
        waitUntil("the file to sign", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        return room;
    }

    /** The signer's form is filled from the user's identity; the signer confirms it. */
    private void confirmSigner(JanusActivity room) {
        idle(100);
        // Waits until the form shows the user's name, then ticks the confirm button and submits.
        waitUntil("the form filled in", () -> "李华".equals(((TextView) view(room, SignConfirmFragment.class, R.id.edit_id_name)).getText().toString()));
        ((RadioButton) view(room, SignConfirmFragment.class, R.id.radio_confirm)).setChecked(true);
        view(room, SignConfirmFragment.class, R.id.btn_confirm).performClick();
    }

    /**
     * Finds the sign object by securityId in room 1001 and returns the entry for u-accuser, the
     * user these jobs sign as; an unknown id fails with that id.
     */
    private JSONObject signer(String signObject) {
        for (Object object : standIns.court.room("1001").getJSONArray("signObjects")) {
            if (((JSONObject) object).getString("securityId").equals(signObject)) {
                return ((JSONObject) object).getJSONObject("signers").getJSONObject("u-accuser");
            }
        }
        throw new AssertionError(signObject);
    }

    private static boolean shown(JanusActivity room, Class<?> type) {
        // True when any fragment of the given type is currently visible.
        return room.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.isVisible());
    }

    private static void clickSpan(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        // Calls the first ClickableSpan directly; text with no span fails with an index error.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
    }
}
