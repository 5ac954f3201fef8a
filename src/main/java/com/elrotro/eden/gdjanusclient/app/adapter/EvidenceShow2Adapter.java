/*
 * Shows a list of evidence folders, one row per folder, built only from the first file in each
 * folder. getItemViewType picks the row type. A folder whose first file has a signature security
 * id gets the sign layout. Every other folder gets the normal layout. Both types show a row
 * number, the file name, the submitter and the submit time, and open the file's details on a row
 * tap. Sign rows also show a signed or pending status, with an action that either opens the
 * signature or starts signing. Clicks reach the caller through the single OnItemClickListener.
 */
package com.elrotro.eden.gdjanusclient.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.model.FileVO;
import com.elrotro.eden.gdjanusclient.app.model.FolderQueryVO;

import java.util.List;

public class EvidenceShow2Adapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is stored as is, not copied, so the caller's changes show once the adapter
     * is notified.
     */
    private List<FolderQueryVO> dataList;
    private Context context;
    /**
     * One buffer is reused for every label. Each label clears it with setLength(0) first, so no
     * text from an earlier label or row carries over.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * May be null. Every click handler checks it when the click happens, so it can be set before
     * or after rows are bound.
     */
    private OnItemClickListener onItemClickListener;


    /**
     * The ordinals serve as the view type ints: NORMAL is 0 and SIGN is 1.
     */
    private enum ITEM_TYPE {
        ITEM_TYPE_NORMAL,
        ITEM_TYPE_SIGN
    }

    public EvidenceShow2Adapter(Context context, List<FolderQueryVO> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onDetailItemClick(String displayFileName, String url);

        public void onCheckItemClick(String signObjectSecurityId);

        public void onSignItemClick(FolderQueryVO content);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Any view type other than the normal ordinal gets the sign layout. getItemViewType only
        // returns these two values.
        if (viewType == ITEM_TYPE.ITEM_TYPE_NORMAL.ordinal()) {
            return new EvidenceViewNormalHolder(LayoutInflater.from(context).inflate(
                    R.layout.view_evidence_item2, parent, false));
        } else {
            return new EvidenceViewSignHolder(LayoutInflater.from(context).inflate(
                    R.layout.view_evidence_sign_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if(viewHolder instanceof EvidenceViewNormalHolder){
            EvidenceViewNormalHolder holder = (EvidenceViewNormalHolder) viewHolder;
            // Only the first file of the folder is shown. Binding reads it directly, so every
            // folder reaching this point must have a non-empty file list.
            final FolderQueryVO content = dataList.get(position);
            final FileVO fileVO = content.getFileList().get(0);
            // Rows are numbered from 1, so position 0 shows "1".
            holder.itemPositionName.setText(String.valueOf(position + 1));
            holder.itemName.setText(fileVO.getFileName());

            sb.setLength(0);
            sb.append("提交人：").append(content.getOwnerName());
            holder.itemSource.setText(sb.toString());

            holder.itemDesc.setVisibility(View.GONE);

            sb.setLength(0);
            // With no submit time the label keeps just its prefix. Appending a null object to a
            // StringBuilder would otherwise show the text "null".
            if (content.getSubmitTime() != null) {
                sb.append("提交时间：").append(content.getSubmitTime());
            } else {
                sb.append("提交时间：").append("");
            }
            holder.submitTime.setText(sb.toString());

            // The listener is replaced on every bind, so a recycled row always opens the file of
            // the folder it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EvidenceShow2Adapter.this.onItemClickListener != null) {
                        EvidenceShow2Adapter.this.onItemClickListener.onDetailItemClick(fileVO.getFileName(), fileVO.getUrl());
                    }
                }
            });
        } else if(viewHolder instanceof EvidenceViewSignHolder){
            EvidenceViewSignHolder holder = (EvidenceViewSignHolder) viewHolder;
            final FolderQueryVO content = dataList.get(position);
            final FileVO fileVO = content.getFileList().get(0);
            holder.itemPositionName.setText(String.valueOf(position + 1));
            holder.itemName.setText(fileVO.getFileName());

            sb.setLength(0);
            sb.append("提交人：").append(content.getOwnerName());
            holder.itemSource.setText(sb.toString());

            holder.itemDesc.setVisibility(View.GONE);

            sb.setLength(0);
            if (content.getSubmitTime() != null) {
                sb.append("提交时间：").append(content.getSubmitTime());
            } else {
                sb.append("提交时间：").append("");
            }
            // This holder allows a layout without a submit time view, because findViewById then
            // leaves the field null.
            if (holder.submitTime != null) {
                holder.submitTime.setText(sb.toString());
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EvidenceShow2Adapter.this.onItemClickListener != null) {
                        EvidenceShow2Adapter.this.onItemClickListener.onDetailItemClick(fileVO.getFileName(), fileVO.getUrl());
                    }
                }
            });
            // TextUtils.equals is null-safe, so a signed flag that is null, or anything other than
            // "y", falls to the pending branch.
            if (TextUtils.equals(fileVO.getIsSigned(), "y")) {
                holder.itemStatus.setText("已签名");
                holder.itemStatus.setTextColor(context.getResources()
                        .getColor(R.color.sign_green));
                holder.itemAction.setText("查看签名");
                // A signed file's action opens its signature by its security id. The pending
                // branch instead passes the whole folder to start signing.
                holder.itemAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (EvidenceShow2Adapter.this.onItemClickListener != null) {
                            EvidenceShow2Adapter.this.onItemClickListener.onCheckItemClick(fileVO.getSignObjectSecurityId());
                        }
                    }
                });
            } else {
                holder.itemStatus.setText("待签名");
                holder.itemStatus.setTextColor(context.getResources()
                        .getColor(R.color.sign_red));
                holder.itemAction.setText("前往签名");
                holder.itemAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (EvidenceShow2Adapter.this.onItemClickListener != null) {
                            EvidenceShow2Adapter.this.onItemClickListener.onSignItemClick(content);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        FolderQueryVO vo = dataList.get(position);
        List<FileVO> fileList = vo.getFileList();
        //首个文件带签名对象时返回签名证据展示页面，否则返回普通证据展示页面
        if (fileList != null && !fileList.isEmpty()) {
            FileVO fileVO = fileList.get(0);
            if (!TextUtils.isEmpty(fileVO.getSignObjectSecurityId())) {
                return ITEM_TYPE.ITEM_TYPE_SIGN.ordinal();
            }
        }
        // A null or empty file list, or a first file without a security id, gives the normal type.
        return ITEM_TYPE.ITEM_TYPE_NORMAL.ordinal();
    }

    @Override
    public int getItemCount() {
        // Counts folders, not files, because each folder is one row.
        return dataList.size();
    }

    /**
     * Looks up the normal layout's views once, when the holder is created, so binding only sets
     * their content.
     */
    static class EvidenceViewNormalHolder extends RecyclerView.ViewHolder {
        ImageView itemIcon;
        TextView itemPositionName;
        TextView itemSource;
        TextView itemName;
        TextView itemDesc;
        TextView submitTime;

        public EvidenceViewNormalHolder(View itemView) {
            super(itemView);
            itemIcon = (ImageView) itemView.findViewById(R.id.list_item_icon);
            itemPositionName = (TextView) itemView.findViewById(R.id.list_poisition_name);
            itemName = (TextView) itemView.findViewById(R.id.list_item_name);
            itemSource = (TextView) itemView.findViewById(R.id.list_item_source);
            itemDesc = (TextView) itemView.findViewById(R.id.list_item_desc);
            submitTime = (TextView) itemView.findViewById(R.id.list_item_submit_time);
        }
    }

    /**
     * Holds the sign layout's views, including the status text and action button that binding sets
     * from the signed flag.
     */
    static class EvidenceViewSignHolder extends RecyclerView.ViewHolder {
        TextView itemName;
        TextView itemPositionName;
        TextView itemSource;
        TextView itemDesc;
        TextView submitTime;
        ImageView itemIcon;
        TextView itemStatus;

        TextView itemAction;

        public EvidenceViewSignHolder(View itemView) {
            super(itemView);
            itemIcon = (ImageView) itemView.findViewById(R.id.list_item_icon);
            itemName = (TextView) itemView.findViewById(R.id.list_item_name);
            itemPositionName = (TextView) itemView.findViewById(R.id.list_poisition_name);
            itemSource = (TextView) itemView.findViewById(R.id.list_item_source);
            itemDesc = (TextView) itemView.findViewById(R.id.list_item_desc);
            itemStatus = (TextView) itemView.findViewById(R.id.list_item_status);
            itemAction = (TextView) itemView.findViewById(R.id.list_item_action);
            submitTime = (TextView) itemView.findViewById(R.id.list_item_submit_time);
        }
    }
}
