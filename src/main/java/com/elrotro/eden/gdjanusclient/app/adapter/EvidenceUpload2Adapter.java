/*
 * Lists folders for evidence upload. Each folder's row shows either an empty upload area or a
 * column of file rows built in code. Upload events arrive as Bundle payloads through
 * notifyItemChanged. showEvidenceUpload announces a file, refreshProgress reports "name/percent",
 * syncUploadedFileName renames a row, and refreshCompleteStatus counts one finished file. The
 * payload bind handles all of these. They share adapter-wide state: one progress dialog, the
 * per-file progress map, and counters of announced and completed files. When the completions reach
 * the number of announced files, the state is reset. Tapping a row's delete icon removes that file
 * from the folder's lists and may stop its upload.
 */
package com.elrotro.eden.gdjanusclient.app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.azhon.appupdate.dialog.NumberProgressBar;
import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.evidence.OnDoUploadListener;
import com.elrotro.eden.gdjanusclient.app.model.FileVO;
import com.elrotro.eden.gdjanusclient.app.model.FolderQueryVO;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.gotev.uploadservice.UploadService;

public class EvidenceUpload2Adapter extends
        RecyclerView.Adapter<EvidenceUpload2Adapter.UploadHolder> {
    private static final String TAG = "EvidenceUpload2Adapter";
    private List<FolderQueryVO> uploadList;
    private Context context;
    private JanusActivity mActivity;
    private OnDoUploadListener onDoUploadListener;
    /**
     * Created in the first onCreateViewHolder and shared by every row. Payload binds show it, and
     * the completion that finishes a batch dismisses it.
     */
    Dialog progressDialog;
    /**
     * Number of files announced by "fileName" payloads since the last full completion. It is the
     * divisor for the shown percentage and the target that completeNum must reach.
     */
    private int fileNum;
    /**
     * Sum of all per-file percentages in progressMap, recomputed from zero on each "number"
     * payload.
     */
    private int percentSum;
    /**
     * Counts "complete" payloads. When it equals fileNum, all counters reset.
     */
    private int completeNum;
    /**
     * Latest progress per file name. parseProgressString merges into this same map, so a file
     * keeps its last value until the batch completes and the map is cleared.
     */
    Map<String, String> progressMap = new HashMap<>();

    public EvidenceUpload2Adapter(Context context, List<FolderQueryVO> uploadList, JanusActivity mActivity) {
        this.context = context;
        this.uploadList = uploadList;
        this.mActivity = mActivity;
    }

    public void setOnDoUploadListener(OnDoUploadListener listener) {
        this.onDoUploadListener = listener;
    }

    /**
     * With no listener, the row's action clicks do nothing.
     */
    public void clearOnDoUploadListener() {
        this.onDoUploadListener = null;
    }

    @Override
    public UploadHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        UploadHolder holder = new UploadHolder(LayoutInflater.from(context).inflate(
                R.layout.view_evidence_upload2, parent, false));
        // One dialog and one completion count serve every holder, so a holder created during an
        // upload leaves both as they are.
        if (progressDialog == null) {
            completeNum=0;
            progressDialog = new Dialog(context);
            progressDialog.setContentView(R.layout.progress_dialog);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(UploadHolder holder,
                                 final int position) {
        final FolderQueryVO content = uploadList.get(position);
        // Passes the adapter position captured at bind time. removeItem re-binds the later rows,
        // so this value follows the shift.
        holder.itemAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EvidenceUpload2Adapter.this.onDoUploadListener != null) {
                    EvidenceUpload2Adapter.this.onDoUploadListener.doUpload(position);
                }
            }
        });
        // A holder may have shown another folder: its rows and layouts are set from this folder.
        holder.uploadedLayout.removeAllViews();
        // A first file with an empty name marks a folder with nothing uploaded yet, which shows
        // the upload area. Every other case, including a null or empty file list, shows the
        // uploaded rows.
        if (content.getFileList() != null && !content.getFileList().isEmpty()
                && TextUtils.isEmpty(content.getFileList().get(0).getFileName())) {
            holder.uploadLayout.setVisibility(View.VISIBLE);
            holder.uploadedLayout.setVisibility(View.GONE);
        } else {
            holder.uploadLayout.setVisibility(View.GONE);
            holder.uploadedLayout.setVisibility(View.VISIBLE);
            // Rows are rebuilt from newFileList, each tagged with its upload id so later renames
            // and deletes can find it.
            if (content.getNewFileList() != null) {
                for (FileVO file : content.getNewFileList()) {
                    holder.uploadedLayout.addView(createUploadedFileRow(holder, position, file.getUploadId(), file.getFileName()));
                }
            }
        }
    }


    @Override
    public void onBindViewHolder(UploadHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Any payload shows the dialog, including a rename or a completion. Only the
            // completion that finishes the batch dismisses it.
            if(progressDialog!=null){
                progressDialog.show();
            }
            // RecyclerView may merge several pending payloads for one row into this list, so each
            // bundle is handled in turn.
            for (int i = 0; i < payloads.size(); i++) {
                Bundle bundle = (Bundle) payloads.get(i);
                // Keys with no case, such as "uploadId" next to "fileName" or "syncName", are
                // skipped.
                for (String key : bundle.keySet()) {
                    switch (key) {
                        case "number":
                            // Progress that arrives before any file is announced is ignored, which
                            // also keeps the division below from dividing by zero.
                            if (fileNum != 0) {
                                progressMap = parseProgressString(bundle.getString(key));
                                percentSum = 0;
                                for (Map.Entry<String, String> entry : progressMap.entrySet()) {
                                    String progressStr = entry.getValue();
                                    try {
                                        // A non-numeric value is logged and adds nothing to the
                                        // sum.
                                        percentSum += Integer.parseInt(progressStr);
                                    } catch (NumberFormatException e) {
                                        Log.w(TAG, "invalid progress: " + progressStr);
                                    }
                                    TextView progressValueText = progressDialog.findViewById(R.id.progress_text);
                                    if (progressValueText != null) {
                                        // Integer average across announced files. For example,
                                        // fileNum 2 with values 100 and 50 gives percentSum 150,
                                        // and the text shows 75%. The text is rewritten for each
                                        // entry, so the last write holds the full sum.
                                        progressValueText.setText(String.valueOf(percentSum / fileNum) + "%");
                                    }
                                }
                            }
                            break;
                        case "fileName":
                            // A file announced marks the activity as not uploaded. Only the final
                            // "complete" sets it back to true.
                            mActivity.isUploaded(false);
                            // Each announced file raises the divisor, so a newly announced file
                            // lowers the shown percentage until its own progress arrives.
                            fileNum = fileNum + 1;
                            holder.uploadedLayout.setVisibility(View.VISIBLE);
                            // The row is added directly rather than rebuilding the folder, so rows
                            // already in the layout stay as they are.
                            holder.uploadedLayout.addView(createUploadedFileRow(holder, position, bundle.getString("uploadId"), bundle.getString("fileName")));
                            break;
                        case "complete":
                            // The pre-increment counts this completion before the comparison. With
                            // 3 files announced, the third "complete" reaches 3 and resets
                            // everything.
                            if (++completeNum == fileNum) {
                                mActivity.isUploaded(true);
                                completeNum = 0;
                                fileNum = 0;
                                percentSum = 0;
                                progressDialog.dismiss();
                                // Clearing the map keeps this batch's percentages out of the next
                                // batch's sum.
                                progressMap.clear();
                            }
                            break;
                        case "syncName":
                            String pendingId = bundle.getString("uploadId");
                            String actualName = bundle.getString("syncName");
                            // Renames the row made for the pending upload id once the final file
                            // name is known.
                            updateUploadedFileRowName(holder.uploadedLayout, pendingId, actualName);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds one file row: a file icon on the left, a delete icon on the right, and a tag holding
     * the folder position and upload id for later lookups.
     */
    private TextView createUploadedFileRow(UploadHolder holder, int position, @Nullable String uploadId, String fileName) {
        TextView textView = new TextView(context);
        Drawable deleteDrawable = ContextCompat.getDrawable(context, R.drawable.file_delete);
        Drawable fileDrawable = ContextCompat.getDrawable(context, R.drawable.file_img);
        // Icon bounds are raw pixels, not scaled by density. isDeleteIconTouched reads the width
        // back from these bounds.
        int iconSize = 50;
        if (fileDrawable != null) {
            fileDrawable.setBounds(0, 0, iconSize, iconSize);
        }
        if (deleteDrawable != null) {
            deleteDrawable.setBounds(0, 0, iconSize, iconSize);
        }
        textView.setCompoundDrawables(fileDrawable, null, deleteDrawable, null);
        // The tag's folder position takes precedence over the captured position parameter when the
        // row is deleted.
        textView.setTag(new UploadRowTag(position, uploadId));
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press event is tested. Returning true consumes it so the row does not
                // also react, while false lets other touches pass through.
                if (event.getAction() == MotionEvent.ACTION_DOWN && isDeleteIconTouched(textView, event)) {
                    UploadRowTag tag = getUploadRowTag(textView);
                    String rowUploadId = tag != null ? tag.uploadId : null;
                    int folderPosition = tag != null ? tag.folderPosition : position;
                    String uploadedName = textView.getText() != null ? textView.getText().toString() : "";
                    // The model is updated before the row view is removed. The row's current text,
                    // possibly a synced name, is the fallback key.
                    removeUploadedFileByUploadId(folderPosition, rowUploadId, uploadedName);
                    holder.uploadedLayout.removeView(textView);
                    return true;
                }
                return false;
            }
        });
        textView.setCompoundDrawablePadding(20);
        textView.setText(fileName);
        textView.setTextColor(Color.argb(255, 51, 51, 51));
        textView.setTextSize(14);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 10, 0, 10);

        float[] cornerRadii = {4, 4, 4, 4, 4, 4, 4, 4};
        RoundRectShape roundRectShape = new RoundRectShape(cornerRadii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        // Once set as the background, this drawable's padding becomes the row's padding, so the
        // right padding of 30 feeds the delete icon hit test.
        shapeDrawable.setPadding(15, 22, 30, 22);
        shapeDrawable.getPaint().setColor(Color.parseColor("#1682E6"));
        // An alpha of 25 out of 255 leaves the tint about 10% opaque.
        shapeDrawable.getPaint().setAlpha(25);
        textView.setBackground(shapeDrawable);
        // Overrides the left and right margins from setMargins above. The vertical margins stay at
        // 10.
        layoutParams.leftMargin = 58;
        layoutParams.rightMargin = 58;
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    private boolean isDeleteIconTouched(TextView textView, MotionEvent event) {
        // Index 2 of the compound drawables is the right-hand one, the delete icon.
        Drawable deleteDrawable = textView.getCompoundDrawables()[2];
        if (deleteDrawable == null) {
            return false;
        }

        int iconWidth = deleteDrawable.getBounds().width();
        // Allows 24 dp of slop on each side, converted to pixels by screen density.
        int touchSlop = (int) (24 * textView.getResources().getDisplayMetrics().density);
        float x = event.getX();
        float y = event.getY();
        int iconRight = textView.getWidth() - textView.getPaddingRight();
        int iconLeft = iconRight - iconWidth - textView.getCompoundDrawablePadding();
        // Example: width 600, paddingRight 30, icon 50 and drawable padding 20 give iconRight 570
        // and iconLeft 500. At density 2 the slop is 48, so any x from 452 to 618 counts as a hit,
        // at any y within the row.
        return x >= iconLeft - touchSlop && x <= iconRight + touchSlop && y >= 0 && y <= textView.getHeight();
    }

    private void updateUploadedFileRowName(LinearLayout uploadedLayout, @Nullable String pendingId, String actualName) {
        // A missing id or name leaves the rows unchanged.
        if (uploadedLayout == null || TextUtils.isEmpty(pendingId) || TextUtils.isEmpty(actualName)) {
            return;
        }
        // Only the first row with a matching upload id is renamed.
        for (int i = 0; i < uploadedLayout.getChildCount(); i++) {
            View childView = uploadedLayout.getChildAt(i);
            if (!(childView instanceof TextView)) {
                continue;
            }
            UploadRowTag tag = getUploadRowTag(childView);
            if (tag == null || !TextUtils.equals(pendingId, tag.uploadId)) {
                continue;
            }
            ((TextView) childView).setText(actualName);
            return;
        }
    }

    /**
     * Returns null for views without an UploadRowTag, so callers must handle a missing tag.
     */
    @Nullable
    private UploadRowTag getUploadRowTag(View view) {
        Object tag = view.getTag();
        if (tag instanceof UploadRowTag) {
            return (UploadRowTag) tag;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return uploadList.size();
    }

    static class UploadHolder extends RecyclerView.ViewHolder {

        RelativeLayout uploadLayout;
        NumberProgressBar itemProgress;
        TextView itemAction;
        LinearLayout uploadedLayout;

        UploadHolder(View itemView) {
            super(itemView);
            uploadLayout = (RelativeLayout) itemView.findViewById(R.id.layout_evidence_upload);
            itemAction = (TextView) itemView.findViewById(R.id.list_item_action);
            uploadedLayout = (LinearLayout) itemView.findViewById(R.id.layout_evidence_uploaded);
        }

    }

    /**
     * Encodes progress as "name/percent". The payload bind splits it back and keys progressMap by
     * file name.
     */
    public void refreshProgress(int position, int progress, String fileName) {
        Bundle bundle = new Bundle();
        bundle.putString("number", (fileName + "/" + progress));
        notifyItemChanged(position, bundle);
    }

    /**
     * Appends at the end, then also marks that row changed.
     */
    public void addItem(FolderQueryVO vo) {
        uploadList.add(vo);
        notifyItemInserted(getItemCount() - 1);
        notifyItemChanged(getItemCount() - 1);
    }

    public void removeItem(int position) {
        // A folder with an upload id has that upload stopped before its row is removed.
        if (!TextUtils.isEmpty(uploadList.get(position).getUploadId())) {
            UploadService.stopUpload(uploadList.get(position).getUploadId());
        }
        uploadList.remove(position);
        notifyItemRemoved(position);
        // Re-binds every row after the removed one so their captured positions and row tags match
        // the shifted list. For example, removing position 2 of 5 leaves 4 rows and re-binds
        // positions 2 and 3.
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    /**
     * Removes a file from the folder's model in order of preference: first by upload id in
     * newFileList, then by display name. Failing both, it stops the upload by id. It then blanks
     * any matching entries in fileList.
     */
    private void removeUploadedFileByUploadId(int position, @Nullable String uploadId, String displayName) {
        if (position < 0 || position >= uploadList.size()) {
            Log.w(TAG, "removeUploadedFile: invalid folderPosition=" + position);
            return;
        }
        FolderQueryVO folder = uploadList.get(position);
        if (folder == null) {
            return;
        }
        boolean removed = false;
        List<FileVO> newFileList = folder.getNewFileList();
        // Every entry with that id is removed, not just the first. The iterator allows removal
        // while looping.
        if (newFileList != null && !TextUtils.isEmpty(uploadId)) {
            Iterator<FileVO> iterator = newFileList.iterator();
            while (iterator.hasNext()) {
                FileVO next = iterator.next();
                if (TextUtils.equals(uploadId, next.getUploadId())) {
                    iterator.remove();
                    removed = true;
                }
            }
        }
        // A match by name is only tried when no id match removed anything.
        if (!removed && newFileList != null && !TextUtils.isEmpty(displayName)) {
            Iterator<FileVO> iterator = newFileList.iterator();
            while (iterator.hasNext()) {
                FileVO next = iterator.next();
                if (TextUtils.equals(displayName, next.getFileName())) {
                    iterator.remove();
                    removed = true;
                }
            }
        }
        // With nothing matched in the list, an upload id still names an upload, which is stopped
        // and counted as removed.
        if (!removed) {
            if (!TextUtils.isEmpty(uploadId)) {
                UploadService.stopUpload(uploadId);
                removed = true;
            }
        }
        List<FileVO> fileList = folder.getFileList();
        if (fileList != null) {
            for (int i = 0; i < fileList.size(); i++) {
                FileVO file = fileList.get(i);
                //将匹配上传标识或文件名的元素替换为空文件
                boolean needErase = (!TextUtils.isEmpty(uploadId) && TextUtils.equals(uploadId, file.getUploadId()))
                        || TextUtils.equals(displayName, file.getFileName());
                // The entry is replaced in place by an empty FileVO, so the list keeps its size
                // and the other files keep their indices.
                if (needErase) {
                    fileList.remove(i);
                    fileList.add(i, new FileVO());
                }
            }
        }
        if (!removed) {
            Log.w(TAG, "removeUploadedFile: no data removed uploadId=" + uploadId + " name=" + displayName);
        }
        // This may disable the confirm button but never enables it.
        updateConfirmButtonStatus(folder);
    }

    private void updateConfirmButtonStatus(FolderQueryVO folder) {
        List<FileVO> newFileList = folder.getNewFileList();
        // Disables the button once the folder has no new files left. Otherwise the button's state
        // is left alone.
        if (newFileList == null || newFileList.isEmpty()) {
            mActivity.setButtonStatus(false);
        }
    }

    /**
     * Merges comma-separated "name/percent" pairs into progressMap and returns that same map. Null
     * or empty input returns it unchanged.
     */
    private Map<String, String> parseProgressString(String progressString) {
        if (progressString == null || progressString.isEmpty()) {
            return progressMap;
        }
        String[] pairs = progressString.split(",");
        for (String pair : pairs) {
            String[] keyValue = pair.split("/");
            // A pair that does not split into exactly two parts, such as a name containing "/", is
            // skipped. A repeated name keeps its last value.
            if (keyValue.length == 2) {
                String key = keyValue[0];
                String value = keyValue[1];
                progressMap.put(key, value);
            }
        }
        return progressMap;
    }


    /**
     * Clears the caller's list itself and re-binds everything.
     */
    public void clearItem() {
        uploadList.clear();
        notifyDataSetChanged();
    }

    /**
     * Announces a new file for a folder row. The payload bind adds its row and counts it in
     * fileNum.
     */
    public void showEvidenceUpload(int index, String displayName, String uploadId) {
        Bundle bundle = new Bundle();
        bundle.putString("fileName", displayName);
        bundle.putString("uploadId", uploadId);
        notifyItemChanged(index, bundle);
    }

    /**
     * Replaces the shown name of the row tagged with uploadId.
     */
    public void syncUploadedFileName(int index, String uploadId, String displayFileName) {
        Bundle bundle = new Bundle();
        bundle.putString("syncName", displayFileName);
        bundle.putString("uploadId", uploadId);
        notifyItemChanged(index, bundle);
    }

    /**
     * Only the key matters. The payload bind counts it as one completed file.
     */
    public void refreshCompleteStatus(int folderPosition) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("complete", true);
        notifyItemChanged(folderPosition, bundle);
    }

    static final class UploadRowTag {
        /**
         * The position when the row was built. Rows are rebuilt on every full bind, which keeps it
         * in step.
         */
        final int folderPosition;
        final String uploadId;

        UploadRowTag(int folderPosition, @Nullable String uploadId) {
            this.folderPosition = folderPosition;
            this.uploadId = uploadId;
        }
    }
}
