/*
 * Lists the participants of a trial, one row per TrialUser, each with a role badge and a display
 * name. The caller's list is used as given, not copied. Each bind picks the badge background from
 * the user's role code through the CaseInfoModel group checks, then fills in the role and name
 * text.
 */
package com.elrotro.eden.gdjanusclient.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.model.CaseInfoModel;
import com.elrotro.eden.gdjanusclient.app.model.TrialUser;

import java.util.List;

public class TrialUserAdapter extends RecyclerView.Adapter<TrialUserAdapter.TrialUserHolder> {

    private Context context;
    /**
     * Shared with the caller and must be non-null, since getItemCount calls size on it directly.
     */
    private List<TrialUser> userList;

    public TrialUserAdapter(Context context, List<TrialUser> userList) {
        this.context = context;
        this.userList = userList;
    }

    @NonNull
    @Override
    public TrialUserHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_trial_user, viewGroup, false);
        return new TrialUserHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TrialUserHolder holder, int i) {
        TrialUser item = userList.get(i);
        String roleCode = item.getRoleCode();
        // The checks run in the order court, accuse, accused, third party, and the first match
        // picks the background. A code in several groups takes the earliest one; a code in none
        // falls back to the court background.
        if(CaseInfoModel.isInCourt(roleCode)){
            holder.itemRole.setBackgroundResource(R.drawable.shape_trialinfo_bk_court);
        }else if(CaseInfoModel.isInAccuse(roleCode)){
            holder.itemRole.setBackgroundResource(R.drawable.shape_trialinfo_bk_accuse);
        }else if(CaseInfoModel.isInAccused(roleCode)){
            holder.itemRole.setBackgroundResource(R.drawable.shape_trialinfo_bk_accused);
        }else if(CaseInfoModel.isInThirdParty(roleCode)){
            holder.itemRole.setBackgroundResource(R.drawable.shape_trialinfo_bk_third);
        }else{
            holder.itemRole.setBackgroundResource(R.drawable.shape_trialinfo_bk_court);
        }
        holder.itemRole.setText(item.getDisplayRole());
        holder.itemName.setText(item.getDisplayName());
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    /**
     * Declared as a non-static inner class, so each holder keeps a reference to its enclosing
     * adapter.
     */
    class TrialUserHolder extends RecyclerView.ViewHolder{
        TextView itemRole;
        TextView itemName;
        public TrialUserHolder(@NonNull View itemView) {
            super(itemView);
            itemRole = itemView.findViewById(R.id.list_item_role);
            itemName = itemView.findViewById(R.id.list_item_name);
        }
    }

}
