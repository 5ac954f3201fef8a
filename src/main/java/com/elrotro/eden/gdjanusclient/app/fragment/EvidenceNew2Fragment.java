/*
 * Shows a list of evidence folders to be uploaded. The list comes in through the fragment
 * arguments and goes to an EvidenceUpload2Adapter, which draws and edits it in place. The hosting
 * JanusActivity, captured in onAttach, does the work: back and cancel both call quitEvidenceNew,
 * confirm hands it the whole list, and each row's upload button asks it to pick a file for that
 * row. Progress, names and completion come back through the public forwarding methods, which reach
 * the adapter and so need onCreateView to have run first.
 */
package com.elrotro.eden.gdjanusclient.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.adapter.EvidenceUpload2Adapter;
import com.elrotro.eden.gdjanusclient.app.evidence.OnDoUploadListener;
import com.elrotro.eden.gdjanusclient.app.model.FileVO;
import com.elrotro.eden.gdjanusclient.app.model.FolderQueryVO;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;

import java.util.ArrayList;

public class EvidenceNew2Fragment extends BaseFragment {

    /**
     * Set in onAttach and cleared in onDetach; every click handler and the file-pick callback call
     * the activity through it.
     */
    private JanusActivity mActivity;
    /**
     * The fragment, the adapter and the confirm call all use this one list object, so folders the
     * adapter fills in are exactly what gets sent for upload.
     */
    private ArrayList<FolderQueryVO> uploadList; // ！！！真正用来添加文件的集合
    private EvidenceUpload2Adapter uploadAdapter;

    public EvidenceNew2Fragment() {
        // Required empty public constructor
    }

    /**
     * The list travels as a parcelable array list under the key "uploadList", and onCreate reads
     * it back under the same key.
     */
    public static EvidenceNew2Fragment newInstance(ArrayList<FolderQueryVO> uploadList) {
        EvidenceNew2Fragment fragment = new EvidenceNew2Fragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("uploadList", uploadList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before any view exists, so onCreateView finds uploadList
        // already set when the fragment came from newInstance.
        if (getArguments() != null) {
            uploadList = getArguments().getParcelableArrayList("uploadList");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_evidence_new2, container, false);

        rootView.findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.quitEvidenceNew();
            }
        });

        rootView.findViewById(R.id.button_upload_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.quitEvidenceNew();
            }
        });

        rootView.findViewById(R.id.button_upload_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list is rejected first. Otherwise only the first folder's new-file list
                // is checked, so a first folder with one new file lets the upload go ahead
                // whatever the later folders hold.
                if (uploadList.isEmpty()) {
                    mActivity.showError("新增材料为空，请添加");
                } else {
                    if (uploadList.get(0).getNewFileList() == null || uploadList.get(0).getNewFileList().size() == 0) {
                        mActivity.showError("请上传新增材料的附件");
                    } else {
                        mActivity.performEvidenceConfirmUpload(uploadList);
                    }
                }
            }
        });

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view_evidence);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // With stack-from-end, a list shorter than the screen sits against the bottom edge.
        linearLayoutManager.setStackFromEnd(true); // 列表内容从底部开始排列
        recyclerView.setLayoutManager(linearLayoutManager);

        // Appends one blank folder holding a single empty FileVO so there is a row to fill. The
        // list outlives the view, so a rebuilt view keeps the folders already there.
        FolderQueryVO evidenceVO = new FolderQueryVO();
        ArrayList<FileVO> fileList = new ArrayList<>();
        fileList.add(new FileVO());
        evidenceVO.setFileList(fileList);
        // The placeholder is built every time but added only to an empty list, so a list that
        // arrives with two folders still shows exactly two rows.
        if (uploadList.isEmpty()) {
            uploadList.add(evidenceVO);
        }
        // The adapter gets the activity as well as the list, besides the listener set below.
        uploadAdapter = new EvidenceUpload2Adapter(getActivity(), uploadList, mActivity);
        recyclerView.setAdapter(uploadAdapter);

        uploadAdapter.setOnDoUploadListener(new OnDoUploadListener() {
            @Override
            public void doUpload(int pos) {
                // pos is the row of the folder being filled, passed to the activity unchanged.
                mActivity.performFileSearch(pos);
            }
        });

        return rootView;
    }

    /**
     * Clears the shared list, then the adapter's items, then the upload listener, so row upload
     * buttons no longer reach the activity.
     */
    public void clearEvidenceItem() {
        uploadList.clear();
        uploadAdapter.clearItem();
        uploadAdapter.clearOnDoUploadListener();
    }

    /**
     * This and the next three methods forward unchanged to the adapter; they need a created view,
     * since uploadAdapter is only set in onCreateView.
     */
    public void refreshProgress(int position, int currentValue, String fileName) {
        uploadAdapter.refreshProgress(position, currentValue, fileName);
    }

    public void showEvidenceUpload(int pos, String displayName, String uploadId) {
        uploadAdapter.showEvidenceUpload(pos, displayName, uploadId);
    }

    public void syncUploadedFileName(int pos, String uploadId, String newName) {
        uploadAdapter.syncUploadedFileName(pos, uploadId, newName);
    }

    public void refreshCompleteStatus(int pos) {
        uploadAdapter.refreshCompleteStatus(pos);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that is not a JanusActivity fails here with a ClassCastException.
        mActivity = (JanusActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }
}
