/*
 * Shows the caller's list of FileVO together with a map from each file to its last reported
 * progress. addItem, refreshProgress, clearItem and the remove button each change the list or the
 * map and then send the matching RecyclerView notification. Binding reads the progress from the
 * map. Lookups in both the list and the map go through FileVO's equals and hashCode.
 */
package com.elrotro.eden.gdjanusclient.app.evidence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.azhon.appupdate.dialog.NumberProgressBar;
import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.model.FileVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The files chosen for a new evidence folder, each with its upload progress and a remove action
 * that tells the listener and takes the file off the list.
 */
public class EvidenceUploadAdapter extends RecyclerView.Adapter<EvidenceUploadAdapter.Holder> {

    private final Context context;
    private final List<FileVO> uploadList;
    /**
     * Last progress value per file, shown on a bar whose maximum is 100; files with no entry show
     * 0.
     */
    private final Map<FileVO, Integer> progress = new HashMap<>();
    private OnRemoveUploadListener onRemoveUploadListener;

    public EvidenceUploadAdapter(Context context, List<FileVO> uploadList) {
        this.context = context;
        this.uploadList = uploadList;
    }

    public void setOnRemoveUploadListener(OnRemoveUploadListener listener) {
        this.onRemoveUploadListener = listener;
    }

    /**
     * After this call, removals still take the row off but tell no one.
     */
    public void clearOnRemoveUploadListener() {
        this.onRemoveUploadListener = null;
    }

    /**
     * Only the new last position is notified, so the list must be added to only at its end.
     */
    public void addItem(FileVO vo) {
        uploadList.add(vo);
        notifyItemInserted(uploadList.size() - 1);
    }

    /**
     * Clears progress along with the list so that no stale values remain for re-added files; every
     * row changes, hence the full refresh.
     */
    public void clearItem() {
        uploadList.clear();
        progress.clear();
        notifyDataSetChanged();
    }

    /**
     * The value is stored even for a file not in the list, but then nothing is redrawn. Example:
     * refreshProgress(vo, 40) for the third file redraws position 2 with the bar at 40.
     */
    public void refreshProgress(FileVO vo, int currentValue) {
        progress.put(vo, currentValue);
        int position = uploadList.indexOf(vo);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.view_evidence_upload_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FileVO vo = uploadList.get(position);
        holder.uploaded.setVisibility(View.VISIBLE);
        holder.name.setText(vo.getFileName());
        Integer value = progress.get(vo);
        holder.progress.setProgress(value == null ? 0 : value);
        // The listener is told before the file is removed, so it still finds the file in the list.
        // The index is looked up at tap time because earlier removals shift rows.
        holder.remove.setOnClickListener(v -> {
            if (onRemoveUploadListener != null) {
                onRemoveUploadListener.removeUpload(vo);
            }
            int index = uploadList.indexOf(vo);
            // A repeated tap on a row that is already gone finds -1 and does nothing.
            if (index >= 0) {
                uploadList.remove(index);
                progress.remove(vo);
                notifyItemRemoved(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return uploadList.size();
    }

    /**
     * Looks the views up once for each inflated row; the remove action is the list_item_reload
     * view.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final View uploaded;
        final TextView name;
        final NumberProgressBar progress;
        final TextView remove;

        Holder(View itemView) {
            super(itemView);
            uploaded = itemView.findViewById(R.id.layout_evidence_uploaded);
            name = itemView.findViewById(R.id.list_item_name);
            progress = itemView.findViewById(R.id.list_item_progress);
            // Setting the maximum to 100 makes the stored progress values read as percentages.
            progress.setMax(100);
            remove = itemView.findViewById(R.id.list_item_reload);
        }
    }
}
