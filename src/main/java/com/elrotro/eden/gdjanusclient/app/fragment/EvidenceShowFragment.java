/*
 * Shows a trial session's evidence folders in a vertical list, with two tabs: one for every folder
 * and one for only the folders the current user submitted. The host JanusActivity is asked to
 * query evidence when the fragment is created and again each time it is shown. The activity hands
 * the results back through fillEvidences, which builds both lists, the list the adapter displays,
 * and the count labels. Tapping a file resolves its URL, adding the login token to relative paths.
 * Images then open in TrialWebActivity and every other file opens in FileDisplayActivity.
 */
package com.elrotro.eden.gdjanusclient.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.evidence.EvidenceShowAdapter;
import com.elrotro.eden.gdjanusclient.app.evidence.ItemEvidence;
import com.elrotro.eden.gdjanusclient.app.evidence.SubjectEvidence;
import com.elrotro.eden.gdjanusclient.app.model.EvidenceAndFolderVO;
import com.elrotro.eden.gdjanusclient.app.model.FileVO;
import com.elrotro.eden.gdjanusclient.app.model.LoginModel;
import com.elrotro.eden.gdjanusclient.app.utils.ServerCenter;
import com.elrotro.eden.gdjanusclient.app.utils.SystemConst;
import com.elrotro.eden.gdjanusclient.app.view.FileDisplayActivity;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;
import com.elrotro.eden.gdjanusclient.app.view.TrialWebActivity;
import com.elrotro.eden.gdjanusclient.app.widget.TabWidget;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：庭审现场，证据展示
 */

public class EvidenceShowFragment extends BaseFragment {

    private JanusActivity mActivity;

    private TextView evidenceNumTextView;
    private String allEvidenceNum;  // 全部文字
    private String myEvidenceNum;   // 我的文字

    private LoginModel loginModel;

    private RecyclerView recyclerView;
    private EvidenceShowAdapter evidenceShowAdapter;

    /**
     * Raw result of the last fillEvidences call; makeAllEvidence and makeMyEvidence both read it,
     * so it must be set before either runs.
     */
    private List<EvidenceAndFolderVO> evidenceDataList;
    private List<SubjectEvidence> allEvidenceData;
    private List<SubjectEvidence> myEvidenceData;
    /**
     * The list the adapter holds; tab switches rewrite its contents in place so the same adapter
     * only needs to be notified.
     */
    private List<SubjectEvidence> currShowEvidenceData;

    private String evidenceTotalNum;
    private FloatingActionButton evidenceNewBtn;

    private static final String ARG_PARAM = "arg_param";


    public EvidenceShowFragment() {
        // Required empty public constructor
    }

    public static EvidenceShowFragment newInstance(LoginModel loginModel) {
        EvidenceShowFragment fragment = new EvidenceShowFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM, loginModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            loginModel = getArguments().getParcelable(ARG_PARAM);
            // onAttach has already set mActivity at this point, so the query can start before the
            // view exists; results arrive later through fillEvidences.
            mActivity.queryEvidence();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_evidence_show, container, false);

        evidenceNumTextView = rootView.findViewById(R.id.text_evidence_num);
        evidenceTotalNum = getString(R.string.evidence_total_num);

        TabWidget tabWidget = rootView.findViewById(R.id.tab_evidence);
        tabWidget.setOnTabSelectedListener(new TabWidget.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                switch (index){
                    case 0:
                        // Still null before fillEvidences has run; in that case a tab switch only
                        // sets the label, which is also still null.
                        if(currShowEvidenceData != null) {
                            currShowEvidenceData.clear();
                            currShowEvidenceData.addAll(allEvidenceData);
                        }
                        evidenceNumTextView.setText(allEvidenceNum);
                        break;
                    case 1:
                        if(currShowEvidenceData != null) {
                            currShowEvidenceData.clear();
                            currShowEvidenceData.addAll(myEvidenceData);
                        }
                        evidenceNumTextView.setText(myEvidenceNum);
                        break;
                    default:
                        break;
                }
                if(null != evidenceShowAdapter){
                    evidenceShowAdapter.notifyDataSetChanged();
                }
            }
        });

        recyclerView = rootView.findViewById(R.id.recycler_view_evidence);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false));

        evidenceNewBtn = rootView.findViewById(R.id.btn_new_evidence);
        evidenceNewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.showEvidenceNew();
            }
        });

        return rootView;
    }

    /**
     * Must run after onCreateView, because it writes to the list, count label and button found
     * there. ownerSecurityId selects the folders for the second tab. The new-evidence button is
     * shown only when isOpenner is true, and nothing here hides it again.
     */
    public void fillEvidences(List<EvidenceAndFolderVO> dataList, String ownerSecurityId, boolean isOpenner){
        evidenceDataList = dataList;
        allEvidenceData = makeAllEvidence();
        myEvidenceData = makeMyEvidence(ownerSecurityId);
        initAdapterData();
        if(isOpenner){
            evidenceNewBtn.show();
        }
    }

    private void initAdapterData(){
        // Built as a separate list rather than reusing allEvidenceData, because tab switches clear
        // and refill this list and would otherwise empty the source of the first tab.
        currShowEvidenceData = makeAllEvidence();
        evidenceShowAdapter = new EvidenceShowAdapter(currShowEvidenceData);
        recyclerView.setAdapter(evidenceShowAdapter);

        evidenceShowAdapter.setOnChildViewClickListener(new EvidenceShowAdapter.OnChildViewClickListener() {
            @Override
            public void onChildClick(View view, int position, String name, String evidenceUrl) {

                StringBuilder uri = new StringBuilder();
                // Server base URI, then the path, then &tk= and the login token; e.g. "/file?id=7"
                // with token "abc" gives base + "/file?id=7&tk=abc".
                uri.append(ServerCenter.getBaseUri()).append(evidenceUrl).append("&tk=").append(loginModel.getToken());

                // Only URLs not already starting with http, in any case and including https, are
                // replaced by the built one.
                if(!evidenceUrl.toLowerCase().startsWith("http")){
                    evidenceUrl = uri.toString();
                }

                name = name.trim();
                // The extension decides the viewer: png, jpg, jpeg and bmp go to the image viewer,
                // anything else to the file viewer.
                String format = parseFormat(name);
                if(TextUtils.equals(format, "png") || TextUtils.equals(format, "jpg")
                        || TextUtils.equals(format, "jpeg") || TextUtils.equals(format, "bmp")){
                    startTrialWebActivity(evidenceUrl, name, SystemConst.EVIDENCE_TYPE_IMAGE);
                }else{
                    startFileDisplayActivity(evidenceUrl, name);
                }
            }
        });

        // The same resource format string receives each list's size as text; e.g. 5 folders
        // overall and 2 of the user's give two labels that differ only in the number.
        allEvidenceNum = String.format(evidenceTotalNum, String.valueOf(allEvidenceData.size()));
        myEvidenceNum = String.format(evidenceTotalNum, String.valueOf(myEvidenceData.size()));

        evidenceNumTextView.setText(allEvidenceNum);
    }

    /**
     * One SubjectEvidence per folder: the folder name as title, a line with the submitter name and
     * file source, and the folder's files as children. The shared builder is cleared after each
     * use so the lines do not accumulate.
     */
    private List<SubjectEvidence> makeAllEvidence(){
        StringBuilder sb = new StringBuilder();
        List<SubjectEvidence> data = new ArrayList<>();
        for(EvidenceAndFolderVO vo : evidenceDataList){
            sb.append("提交人：").append(vo.getOwnerName()).append("  来源：").append(vo.getFileSource());
            data.add(new SubjectEvidence(vo.getFolderName(), sb.toString(), makeItemEvidence(vo.getFileList())));
            sb.setLength(0);
        }

        return data;
    }

    /**
     * Same mapping as makeAllEvidence, limited to folders whose owner security id matches.
     * TextUtils.equals treats two nulls as equal, so a null id matches folders that have no owner
     * id.
     */
    private List<SubjectEvidence> makeMyEvidence(String ownerSecurityId){
        StringBuilder sb = new StringBuilder();
        List<SubjectEvidence> data = new ArrayList<>();
        for(EvidenceAndFolderVO vo : evidenceDataList){
            if(TextUtils.equals(vo.getOwnerSecurityId(), ownerSecurityId)) {
                sb.append("提交人：").append(vo.getOwnerName()).append("  来源：").append(vo.getFileSource());
                data.add(new SubjectEvidence(vo.getFolderName(), sb.toString(), makeItemEvidence(vo.getFileList())));
                sb.setLength(0);
            }
        }

        return data;
    }

    private String parseFormat(String filename){
        // With no dot, lastIndexOf returns -1 and the whole name becomes the format, e.g. "README"
        // gives "readme". "a.b.PNG" gives "png".
        int pos = filename.lastIndexOf(".");
        return filename.substring(pos + 1).trim().toLowerCase();
    }

    private List<ItemEvidence> makeItemEvidence(List<FileVO> data){

        List<ItemEvidence> itemData = new ArrayList<>();
        // Each file keeps only its name and preview URL.
        for(FileVO vo : data){
            itemData.add(new ItemEvidence(vo.getFileName(), vo.getPriviewUrl()));
        }

        return itemData;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a JanusActivity or the cast throws; onDetach clears the reference
        // again.
        mActivity = (JanusActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            // Refreshes evidence whenever the fragment becomes visible again through show/hide
            // transactions.
            mActivity.queryEvidence();
        }
    }

    // type 10: image, type 20: office document
    private void startTrialWebActivity(String url, String name, int type) {
        Bundle bundle = new Bundle();
        // The type chooses the extra key that holds the URL; an unknown type adds no URL, only the
        // name.
        switch (type) {
            case SystemConst.EVIDENCE_TYPE_IMAGE:
                bundle.putString(SystemConst.EVIDENCE_IMAGE_URL, url);
                break;
            case SystemConst.EVIDENCE_TYPE_OFFICE:
                bundle.putString(SystemConst.EVIDENCE_OFFICE_URL, url);
                break;
            default:
                break;
        }
        bundle.putString(SystemConst.EVIDENCE_NAME, name);
        Intent intent = new Intent(getActivity(), TrialWebActivity.class);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    private void startFileDisplayActivity(String url, String name){
        Intent intent = new Intent(getActivity(), FileDisplayActivity.class);
        // FileDisplayActivity receives the URL and name under these literal keys.
        intent.putExtra("fileUrl", url);
        intent.putExtra("fileName", name);
        mActivity.startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
