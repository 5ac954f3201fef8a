/*
 * Maps a flat row position onto a list of folders, where each folder takes one header row followed
 * by one row per file. rowAt walks the folders to turn a position into a folder or a file, and
 * getItemViewType and onBindViewHolder both rely on it. getItemCount sums the same row counts, so
 * rowAt and getItemCount must keep counting rows the same way. Header rows use the app's layout
 * with name and source texts, while file rows use the platform's single-line layout.
 */
package com.elrotro.eden.gdjanusclient.app.evidence;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.eden.gdjanusclient.R;

import java.util.List;

/**
 * Lists the folders, each a row with its title and submitter, followed by a row per file; a tap on
 * a file row tells the listener the file's name and URL. The list is read live, so a caller may
 * change it and notify.
 */
public class EvidenceShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the adapter position at tap time together with the tapped file's name and URL.
     */
    public interface OnChildViewClickListener {
        void onChildClick(View view, int position, String name, String evidenceUrl);
    }

    /**
     * View types chosen from the class of the row that rowAt returns.
     */
    private static final int TYPE_SUBJECT = 0;
    private static final int TYPE_ITEM = 1;

    private final List<SubjectEvidence> subjects;
    /**
     * Optional; taps made while it is unset are dropped.
     */
    private OnChildViewClickListener listener;

    public EvidenceShowAdapter(List<SubjectEvidence> subjects) {
        this.subjects = subjects;
    }

    public void setOnChildViewClickListener(OnChildViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * The folder at a row, or the file when the row is one.
     */
    private Object rowAt(int position) {
        // Each folder consumes one row for its header and then one row per file. Example with
        // folders A (2 files) and B (1 file): position 4 drops to 3 after A's header, is not below
        // 2, drops to 1 after A's files, then to 0 after B's header, so it lands on B's file at
        // index 0.
        for (SubjectEvidence subject : subjects) {
            if (position == 0) {
                return subject;
            }
            position--;
            if (position < subject.getItems().size()) {
                return subject.getItems().get(position);
            }
            position -= subject.getItems().size();
        }
        // Reached when the position is not below getItemCount().
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemViewType(int position) {
        // Walks the folder list on every call, so the cost grows with the number of folders before
        // the row.
        return rowAt(position) instanceof SubjectEvidence ? TYPE_SUBJECT : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The file layout is the platform's, which is why binding looks its text up by
        // android.R.id.text1.
        int layout = viewType == TYPE_SUBJECT ? R.layout.view_evidence_item2 : android.R.layout.simple_list_item_1;
        // An anonymous subclass, because RecyclerView.ViewHolder is abstract; it caches no views,
        // so each bind looks them up again.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rowAt(position);
        if (row instanceof SubjectEvidence) {
            SubjectEvidence subject = (SubjectEvidence) row;
            ((TextView) holder.itemView.findViewById(R.id.list_item_name)).setText(subject.getTitle());
            ((TextView) holder.itemView.findViewById(R.id.list_item_source)).setText(subject.getSubtitle());
            // Folder rows do not respond to taps.
            holder.itemView.setOnClickListener(null);
            return;
        }
        ItemEvidence item = (ItemEvidence) row;
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item.getName());
        // The position is read when the row is tapped rather than captured at bind time, so rows
        // that have shifted since binding still report their current place.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChildClick(v, holder.getAdapterPosition(), item.getName(), item.getUrl());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Every folder adds its header row even when it has no files. The list is read on each
        // call, so changes show once the caller notifies.
        int count = 0;
        for (SubjectEvidence subject : subjects) {
            count += 1 + subject.getItems().size();
        }
        return count;
    }
}
