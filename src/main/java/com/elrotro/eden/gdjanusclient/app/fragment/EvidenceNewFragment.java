/*
 * Builds one evidence folder from a name, a source and a list of files, with buttons to add a
 * file, cancel, or confirm the upload. The fragment owns the file list and shares it with
 * EvidenceUploadAdapter. The hosting JanusActivity picks files, adds each one back through
 * addEvidenceItem, and keeps a map from upload ids to files. Progress returns through
 * refreshProgress, keyed by the FileVO itself. Removing a row stops matching uploads through
 * UploadService, and cancel stops every upload after the activity clears its own state.
 */
package com.elrotro.eden.gdjanusclient.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.evidence.EvidenceUploadAdapter;
import com.elrotro.eden.gdjanusclient.app.evidence.OnRemoveUploadListener;
import com.elrotro.eden.gdjanusclient.app.model.FileVO;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.gotev.uploadservice.UploadService;

public class EvidenceNewFragment extends BaseFragment {

    private JanusActivity mActivity;
    /**
     * Created with the fragment, not the view, so its files outlive a rebuilt view; getUploadList
     * hands out this same object.
     */
    private ArrayList<FileVO> uploadList = new ArrayList<>(); // ！！！真正用来添加文件的集合
    private EvidenceUploadAdapter uploadAdapter;
    /**
     * Bound in onCreateView; the confirm handler reads them and clearEvidenceItem empties them.
     */
    private EditText folderNameEdit, folderSourceEdit;

    public EvidenceNewFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is left empty, and onCreate reads nothing from it.
     */
    public static EvidenceNewFragment newInstance() {
        EvidenceNewFragment fragment = new EvidenceNewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_evidence_new, container, false);

        rootView.findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.quitEvidenceNew();
            }
        });

        folderNameEdit = rootView.findViewById(R.id.edit_folder_name);
        folderSourceEdit = rootView.findViewById(R.id.edit_folder_source);

        rootView.findViewById(R.id.button_upload_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No row index is passed, since every picked file joins the one list.
                mActivity.performFileSearch();
            }
        });

        rootView.findViewById(R.id.button_upload_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity's state is cleared first; stopAllUploads then stops every upload
                // the service is running, not only this folder's.
                mActivity.clearEvidence();
                UploadService.stopAllUploads();
            }
        });

        rootView.findViewById(R.id.button_upload_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String folderName = folderNameEdit.getText().toString();
                // Only the name is required: an empty source and an empty file list both pass
                // through to the activity as they are.
                if (TextUtils.isEmpty(folderName)) {
                    mActivity.showToast("请输入证据的名称");
                } else {
                    String folderSource = folderSourceEdit.getText().toString();
                    // 确认上传按钮，执行上传
                    mActivity.performEvidenceConfirmUpload(folderName, folderSource, uploadList);
                }
            }
        });

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view_evidence);
        // A plain vertical list, laid out top to bottom in list order.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        uploadAdapter = new EvidenceUploadAdapter(getActivity(), uploadList);
        recyclerView.setAdapter(uploadAdapter);

        uploadAdapter.setOnRemoveUploadListener(new OnRemoveUploadListener() {
            @Override
            public void removeUpload(FileVO vo) {
                // A null map stops nothing. Otherwise the whole map is scanned without breaking at
                // the first match, so every upload id whose file equals vo is stopped; two ids
                // mapped to the same file both stop. Entries are not removed from the map here.
                Map<String, FileVO> uploadFileMap = mActivity.getUploadFileMap();
                if (uploadFileMap != null) {
                    Iterator<Map.Entry<String, FileVO>> it = uploadFileMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, FileVO> entry = it.next();
                        if (entry.getValue().equals(vo)) {
                            String uploadId = entry.getKey();
                            UploadService.stopUpload(uploadId);
                        }
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Returns the live list shared with the adapter.
     */
    public List<FileVO> getUploadList() {
        return this.uploadList;
    }

    public void addEvidenceItem(FileVO item) {
        // Needs the view, since uploadAdapter is set only in onCreateView.
        uploadAdapter.addItem(item);
    }

    /**
     * Also needs the view. It empties the shared list and the adapter, then resets both text
     * fields; the remove listener stays for files added again on the same view.
     */
    public void clearEvidenceItem() {
        uploadList.clear();
        uploadAdapter.clearItem();
        folderNameEdit.setText("");
        folderSourceEdit.setText("");
    }

    public void refreshProgress(FileVO vo, int currentValue) {
        // The row is found by the FileVO itself, not by a position.
        uploadAdapter.refreshProgress(vo, currentValue);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (JanusActivity) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView builds a new adapter with its own listener, so the old adapter's
        // listener is dropped with the old view.
        uploadAdapter.clearOnRemoveUploadListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // mActivity stays null from here until the next onAttach.
        mActivity = null;
    }
}
