/*
 * Updates rows for evidence file uploads through partial-bind payloads. Each payload is a Bundle
 * whose keys name the part of the row to change: the file name, the progress number, or
 * completion. The holder caches the uploaded-file layout, the name label, the progress bar and the
 * reload label. The progress bar's range is fixed at 100, so the number payload works as a
 * percentage.
 */
package com.elrotro.eden.gdjanusclient.app.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.azhon.appupdate.dialog.NumberProgressBar;
import com.elrotro.eden.gdjanusclient.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadFileAdapter extends RecyclerView.Adapter<UploadFileAdapter.UploadFileHolder> {

    private List<Object> uploadList;
    private List<File> mFiles = new ArrayList<>();

    public UploadFileAdapter(List<Object> uploadList) {
        this.uploadList = uploadList;
    }

    @Override
    public UploadFileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_evidence_upload_item, parent, false);
        return new UploadFileHolder(view);
    }

    @Override
    public void onBindViewHolder(UploadFileHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(UploadFileHolder holder, int position, List<Object> payloads) {
        // With no payload the full bind runs. Otherwise only the first payload is read, and it
        // must be a Bundle, because the cast throws ClassCastException for any other type; any
        // later payloads are ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Bundle bundle = (Bundle) payloads.get(0);
            // Each key in the Bundle applies its own change, so one Bundle can carry several
            // updates at once. Unknown keys reach default and are skipped.
            for (String key : bundle.keySet()) {
                switch (key) {
                    // A file name makes the uploaded layout visible and puts the name into its
                    // label.
                    case "fileName": {
                        holder.uploadedLayout.setVisibility(View.VISIBLE);
                        holder.itemName.setText(bundle.getString(key));
                    }
                    break;
                    case "number": {
                        // Read against the maximum of 100 set in the holder, so a value of 45
                        // fills 45 percent of the bar.
                        int progress = bundle.getInt(key);
                        holder.itemProgress.setProgress(progress);
                    }
                    break;
                    case "complete": {
                        // Completion swaps the progress bar for the reload label. GONE also
                        // removes the bar from layout, so it takes up no space.
                        holder.itemReload.setVisibility(View.VISIBLE);
                        holder.itemProgress.setVisibility(View.GONE);
                    }
                    break;
                    default:
                        break;
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public static class UploadFileHolder extends RecyclerView.ViewHolder {
        RelativeLayout uploadedLayout;
        TextView itemName;
        NumberProgressBar itemProgress;
        TextView itemReload;
        RecyclerView recyclerUploadItemView;
        TextView itemAction;
        RelativeLayout uploadLayout;

        public UploadFileHolder(@NonNull View v) {
            super(v);
            uploadedLayout = (RelativeLayout) v.findViewById(R.id.layout_evidence_uploaded);
            itemName = (TextView) v.findViewById(R.id.list_item_name);
            itemProgress = (NumberProgressBar) v.findViewById(R.id.list_item_progress);
            itemReload = (TextView) v.findViewById(R.id.list_item_reload);
            // The range is set once per holder, so every later number payload is measured from 0
            // to 100.
            itemProgress.setMax(100);
        }
    }
}
