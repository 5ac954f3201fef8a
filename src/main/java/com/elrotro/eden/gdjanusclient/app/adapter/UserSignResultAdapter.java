/*
 * Shows each signer's name, signing status with a done or undone icon, and the signature image,
 * which Glide decodes from raw bytes. The list is handed over with setSignResultList and is only
 * drawn after refreshSignResult calls notifyDataSetChanged, so callers make those two calls in
 * that order. Each holder builds its two status icons once, and setIconStatus switches between
 * them on every bind.
 */
package com.elrotro.eden.gdjanusclient.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.model.UserSignResultVO;

import java.util.List;

public class UserSignResultAdapter extends RecyclerView.Adapter<UserSignResultAdapter.SignResultHolder> {

    private Context context;
    private List<UserSignResultVO> signResultList;

    /**
     * Stores the caller's list by reference and does not redraw. A null list gives an item count
     * of zero.
     */
    public void setSignResultList(List<UserSignResultVO> signResultList) {
        this.signResultList = signResultList;
    }

    public UserSignResultAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public SignResultHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_sign_result_item, viewGroup, false);
        return new SignResultHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SignResultHolder holder, int position) {
        // Guards against a null or empty list; in both of those cases getItemCount is zero, so no
        // rows are bound anyway.
        if(signResultList != null && !signResultList.isEmpty()){
            //设置姓名
            String name = signResultList.get(position).getName();
            holder.itemName.setText(name);
            //设置签名状态
            String status = signResultList.get(position).getStatus();
            holder.itemStatus.setText(status);
            // TextUtils.equals is null-safe, so a null status shows the undone icon, just like any
            // status other than the completed one.
            holder.setIconStatus(TextUtils.equals(status, "已完成"));
            //显示签名图片
            byte[] imgByteData = signResultList.get(position).getImgByteData();
            // Glide decodes the byte array in the background and sets the image when it is ready.
            // Loading into the same view replaces any load still pending from the row's earlier
            // position.
            Glide.with(context).load(imgByteData).into(holder.itemSignImg);
        }
    }

    @Override
    public int getItemCount() {
        return signResultList == null ? 0 : signResultList.size();
    }

    public void refreshSignResult() {
        notifyDataSetChanged();
    }

    static class SignResultHolder extends RecyclerView.ViewHolder{
        TextView itemName;
        TextView itemStatus;
        ImageView itemSignImg;

        Drawable iconDone;
        Drawable iconUndone;
         SignResultHolder(@NonNull View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.list_item_name);
            itemStatus = itemView.findViewById(R.id.list_item_status);
            itemSignImg = itemView.findViewById(R.id.list_item_sign_img);

             // Padding and bounds are in pixels. setCompoundDrawables draws a drawable only if its
             // bounds are already set, which is why both icons are given 16 by 16 here before use.
             itemStatus.setCompoundDrawablePadding(8);
             iconDone = itemView.getContext().getDrawable(R.drawable.ic_sign_done);
             iconUndone = itemView.getContext().getDrawable(R.drawable.ic_sign_undone);
             iconDone.setBounds(0,0,16,16);
             iconUndone.setBounds(0,0,16,16);
        }

         void setIconStatus(boolean isDone){
             if(isDone){
                 itemStatus.setCompoundDrawables(iconDone,null,null,null);
             }else{
                 itemStatus.setCompoundDrawables(iconUndone,null,null,null);
             }
         }
    }
}
