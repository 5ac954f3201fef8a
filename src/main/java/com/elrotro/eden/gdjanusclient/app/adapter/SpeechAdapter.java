/*
 * Shows a list of transcribed speech records. Each row gives the speaker's role and name, a clock
 * time and the spoken text. The records live in one list that the adapter owns.
 * setmAlinRecordBeans replaces the list's contents, and onBindViewHolder reads a record by
 * position to fill a SpeechHolder. The holder looks up its three text views once, when the row is
 * inflated.
 */
package com.elrotro.eden.gdjanusclient.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.model.AlinRecordBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SpeechAdapter extends RecyclerView.Adapter<SpeechAdapter.SpeechHolder> {

    private Context mContext;
    private List<AlinRecordBean> mAlinRecordBeans;


    public SpeechAdapter(Context context){
        this.mContext = context;
        mAlinRecordBeans = new ArrayList<>();
    }

    @Override
    public SpeechHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.speech_item,parent,false);
        return new SpeechHolder(view);
    }

    @Override
    public void onBindViewHolder(SpeechHolder holder, int position) {
        AlinRecordBean item = mAlinRecordBeans.get(position);
        //设置角色
        String role = item.getRole() + "(" + item.getName() + ")";
        // Joins the two parts as role(name): role "Clerk" and name "Ann" give "Clerk(Ann)". A null
        // part prints as the word null, by Java string concatenation.
        holder.textName.setText(role);
        //设置时间
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        // The time is read as epoch milliseconds and formatted in the device time zone; for
        // example, 3725000 ms shows as 01:02:05 when the zone is UTC.
        Date time = new Date(item.getAlinTime());
        String timeStr = simpleDateFormat.format(time);
        holder.textTime.setText(timeStr);
        //设置文本
        holder.textContext.setText(item.getText());
    }

    @Override
    public int getItemCount() {
        return mAlinRecordBeans == null ? 0 : mAlinRecordBeans.size();
    }

    /**
     * Returns the live internal list, not a copy, so changes made through it appear at the next
     * bind.
     */
    public List<AlinRecordBean> getmAlinRecordBeans() {
        return mAlinRecordBeans;
    }

    /**
     * Copies the given records into the internal list without notifying the adapter, so the caller
     * must start the redraw. The argument must not be the list returned by getmAlinRecordBeans,
     * because clear would empty it before addAll runs.
     */
    public void setmAlinRecordBeans(List<AlinRecordBean> mAlinRecordBeans) {
        this.mAlinRecordBeans.clear();
        this.mAlinRecordBeans.addAll(mAlinRecordBeans);
    }

    static class SpeechHolder extends RecyclerView.ViewHolder{
        TextView textName;
        TextView textTime;
        TextView textContext;

        SpeechHolder(View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.text_speech_name);
            textTime = itemView.findViewById(R.id.text_speech_time);
            textContext = itemView.findViewById(R.id.text_speech_content);
        }
    }
}
