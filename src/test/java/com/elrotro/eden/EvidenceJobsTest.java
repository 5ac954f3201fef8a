/*
 * Drives the evidence screens of the TC-1001 room through Robolectric. The tests list the trial's
 * files, filter them by party and court and open previews. They also tap a filter before the tab's
 * first answer has come, and they pick, upload and submit a new evidence file. Every view is
 * reached through view(), which searches the fragment manager for a shown fragment of a given
 * class. The upload test runs UploadService by hand and rebuilds the form's view by detaching and
 * attaching its fragment. It then checks the saved folder and the downloaded bytes against the
 * court back end held in standIns.
 */
package com.elrotro.eden;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.fragment.EvidenceNew2Fragment;
import com.elrotro.eden.gdjanusclient.app.fragment.EvidenceShow2Fragment;
import com.elrotro.eden.gdjanusclient.app.utils.SystemConst;
import com.elrotro.eden.gdjanusclient.app.view.FileDisplayActivity;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;
import com.elrotro.eden.gdjanusclient.app.view.TrialWebActivity;
import com.elrotro.eden.host.Console;
import com.elrotro.eden.host.HostTest;
import com.elrotro.eden.host.PickedFiles;

import net.gotev.uploadservice.UploadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;

public class EvidenceJobsTest extends HostTest {

    @Test
    public void j12_listsTheEvidenceFiltersItAndPreviewsFiles() throws Exception {
        JanusActivity room = openEvidence();
        RecyclerView rows = view(room, EvidenceShow2Fragment.class, R.id.recycler_view_evidence);
        // The list fills after the room's answers arrive, so the count is read only once the
        // adapter exists and holds all three rows of the trial tab.
        waitUntil("the files of the trial", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        assertEquals(1, rows.getAdapter().getItemViewType(2)); // two files by a party, then the court's file to sign
        // Position labels are one-based across both view types: row 0 shows "1" and row 2 shows
        // "3".
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(i + 1), ((TextView) item(rows, i).findViewById(R.id.list_poisition_name)).getText().toString());
        }
        // The court filter keeps only the court's file, so the count drops from 3 to 1; the all
        // filter then brings every row back before rows are tapped.
        view(room, EvidenceShow2Fragment.class, R.id.btn_court).performClick();
        assertEquals(1, rows.getAdapter().getItemCount());
        view(room, EvidenceShow2Fragment.class, R.id.btn_all).performClick();
        idle(100);
        item(rows, 0).performClick();
        // The first row opens in TrialWebActivity with a URL carrying the file id and a token
        // parameter, while the docx row opens FileDisplayActivity named by its file name.
        assertTrue(nextStarted(TrialWebActivity.class).getStringExtra(SystemConst.EVIDENCE_IMAGE_URL).contains("id=file-2&tk="));
        item(rows, 1).performClick();
        assertEquals("对账单.docx", nextStarted(FileDisplayActivity.class).getStringExtra("fileName"));
        // The first tab asks for the files before the trial, which come back later as one row.
        view(room, EvidenceShow2Fragment.class, R.id.tab_first).performClick();
        waitUntil("the files before the trial", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
    }

    @Test
    public void evidence_aFilterTappedBeforeTheTabHasAnsweredShowsNoRowsUntilItDoes() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JanusActivity room = enterRoom("TC-1001").get();
        room.findViewById(R.id.button_evidence).performClick();
        // Running the pending transactions makes the evidence fragment's view exist without idling
        // the looper, so the tab tap below happens before any list answer can land.
        room.getSupportFragmentManager().executePendingTransactions();
        // The sign-off tab is chosen before any answer, so the first answers fill that tab.
        view(room, EvidenceShow2Fragment.class, R.id.tab_third).performClick();
        RecyclerView rows = view(room, EvidenceShow2Fragment.class, R.id.recycler_view_evidence);
        waitUntil("the first answer", () -> rows.getAdapter() != null);
        settle();
        view(room, EvidenceShow2Fragment.class, R.id.tab_first).performClick();
        view(room, EvidenceShow2Fragment.class, R.id.btn_user).performClick();
        // Right after the tab switch and the party filter the list must be empty: rows fetched for
        // the sign-off tab may not show under the first tab, and its single row appears only with
        // its own answer.
        assertEquals(0, rows.getAdapter().getItemCount());
        waitUntil("the files before the trial", () -> rows.getAdapter().getItemCount() == 1);
    }

    @Test
    public void j13_uploadsAPickedFileAndSubmitsItAsNewEvidence() throws Exception {
        JanusActivity room = openEvidence();
        // The judge's console is opened before the form so it is in the room to receive the
        // refresh message the submission sends.
        Console judge = console(1001, "u-judge");
        view(room, EvidenceShow2Fragment.class, R.id.btn_new_evidence).performClick();
        idle(100);
        RecyclerView folders = view(room, EvidenceNew2Fragment.class, R.id.recycler_view_evidence);
        idle(100);
        // Tapping the first folder's action must start the document picker for a result, which the
        // test answers itself.
        item(folders, 0).findViewById(R.id.list_item_action).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // The provider behind PickedFiles is registered before the result is delivered, so the app
        // can read the returned URI.
        Robolectric.setupContentProvider(PickedFiles.class, PickedFiles.AUTHORITY);
        byte[] content = "%PDF-1.4 补充证据".getBytes(StandardCharsets.UTF_8);
        shadowOf(room).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(PickedFiles.add("补充证据.pdf", content)));
        Intent upload = shadowOf(app).getNextStartedService();
        // Robolectric only records the started service intent, so the test builds UploadService
        // from that intent and runs its command itself.
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        waitUntil("the upload done", () -> room.isUpload);
        // The form's view is built again, as when it comes back: the one folder keeps its uploaded
        // file, and the upload stays done.
        Fragment form = room.getSupportFragmentManager().findFragmentById(R.id.main_view);
        // Detaching and attaching with commitNow destroys and recreates the fragment's view at
        // once while the fragment object stays, which is what the checks below rely on.
        room.getSupportFragmentManager().beginTransaction().detach(form).commitNow();
        room.getSupportFragmentManager().beginTransaction().attach(form).commitNow();
        RecyclerView rebuilt = view(room, EvidenceNew2Fragment.class, R.id.recycler_view_evidence);
        idle(100);
        assertEquals(1, rebuilt.getAdapter().getItemCount());
        LinearLayout files = item(rebuilt, 0).findViewById(R.id.layout_evidence_uploaded);
        assertEquals("补充证据.pdf", ((TextView) files.getChildAt(0)).getText().toString());
        assertTrue(room.isUpload);
        view(room, EvidenceNew2Fragment.class, R.id.button_upload_confirm).performClick();
        
        judge.awaitMsg("refreshFolderList");
        // saved is read once here and polled below, so the new folder must be appended to this
        // same array; it is expected at index 3, the last of four.
        JSONArray saved = standIns.court.room("1001").getJSONArray("folders");
        // The activity tells the room to refresh as soon as the save is sent, before it is answered.
        waitUntil("the folder saved", () -> saved.size() == 4);
        JSONObject folder = saved.getJSONObject(3);
        assertEquals("补充证据.pdf", folder.getString("folderName"));
        JSONObject uploaded = folder.getJSONArray("files").getJSONObject(0);
        // The uploaded file is fetched back by its securityId and must match the picked bytes
        // exactly.
        assertArrayEquals(content, download(uploaded.getString("securityId")));
    }

    /**
     * Grants storage permission before the room is entered, enters TC-1001, opens the evidence
     * screen and idles so its fragment has a view.
     */
    private JanusActivity openEvidence() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JanusActivity room = enterRoom("TC-1001").get();
        room.findViewById(R.id.button_evidence).performClick();
        idle(100);
        return room;
    }

    /**
     * Reads the whole body of the court back end's download endpoint for the given id with a fresh
     * OkHttp client.
     */
    private byte[] download(String id) throws Exception {
        return new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(standIns.court.base() + "/api/fileOperate/download?id=" + id).build()).execute().body().bytes();
    }

    /**
     * The cast to T is unchecked, so a wrong target type fails with ClassCastException at the
     * caller, and a wrong id gives null.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T view(JanusActivity room, Class<? extends Fragment> type, int id) {
        for (Fragment fragment : room.getSupportFragmentManager().getFragments()) {
            // Fragments without a view, such as a detached one, are skipped, so only a shown
            // fragment of the class is searched; the first match wins.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return (T) fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }
}
