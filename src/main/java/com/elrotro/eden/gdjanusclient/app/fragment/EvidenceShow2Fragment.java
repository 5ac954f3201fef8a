/*
 * Shows a case's trial materials under three top tabs (before trial, during trial, sign-off), with
 * an all/party/court filter row, and opens a file preview when a row is tapped. Selecting a tab or
 * calling showMySignFile stores the tab index in currentIndex and asks the hosting JanusActivity
 * to query that tab's files. fillEvidences takes a folder list and flattens it into one row per
 * file. Depending on currentIndex it then rebuilds either the court and party subsets or the
 * unsigned badge, and installs a fresh adapter over a copy of all rows. The filter buttons swap
 * the contents of that shown list in place, so currentIndex must be set before each query for the
 * fill to take the matching branch.
 */
package com.elrotro.eden.gdjanusclient.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.adapter.EvidenceShow2Adapter;
import com.elrotro.eden.gdjanusclient.app.model.FileTabVO;
import com.elrotro.eden.gdjanusclient.app.model.FileVO;
import com.elrotro.eden.gdjanusclient.app.model.FolderQueryVO;
import com.elrotro.eden.gdjanusclient.app.model.LoginModel;
import com.elrotro.eden.gdjanusclient.app.model.MultiLangConfigBean;
import com.elrotro.eden.gdjanusclient.app.utils.ServerCenter;
import com.elrotro.eden.gdjanusclient.app.utils.SystemConst;
import com.elrotro.eden.gdjanusclient.app.view.FileDisplayActivity;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;
import com.elrotro.eden.gdjanusclient.app.view.TrialWebActivity;
import com.elrotro.eden.gdjanusclient.app.widget.BadgeView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 案件 开庭页面 Table : 开庭前 庭审中 材料签收
 */
public class EvidenceShow2Fragment extends BaseFragment {

    /**
     * Argument keys: newInstance writes and onCreate reads under the same names, so both must
     * change together. ARG_PARAM carries the language bean.
     */
    private static final String ARG_PARAM = "param";
    private static final String PARAM_LOGIN = "paramLogin";
    private static final String PARAM_MAIN_TAB = "paramMainTab";
    private static final String PARAM_SUB_TAB = "paramSubTab";

    private LoginModel loginModel;
    private MultiLangConfigBean multiLangConfigBean;
    /**
     * Badge drawn on the third tab, showing how many rows are still unsigned.
     */
    private BadgeView badgeView;
    /**
     * Host activity, set in onAttach and cleared in onDetach. Every query, dialog and activity
     * start goes through it, so it is only usable while the fragment is attached.
     */
    private JanusActivity mActivity;

    private ArrayList<FileTabVO> fileMainTab; // 开庭前 开庭中 材料签收
    private ArrayList<FileTabVO> fileSubTab; // 全部 当事人 法庭上传

    private LinearLayout groupLayout;
    private LinearLayout firstTab;
    private TextView firstTabText;
    private View firstFocusView;
    private LinearLayout secondTab;
    private TextView secondTabText;
    private View secondFocusView;
    private LinearLayout thirdTab;
    private TextView thirdTabText;
    private View thirdFocusView;

    private Button firstButton; // 全部
    private Button secondButton; // 当事人
    private Button thirdButton; // 法院

    /**
     * evidenceDataList holds the flattened rows. The official and party lists are subsets of it,
     * empty until a fill off tab 2, and currShowEvidenceData is what the adapter shows.
     */
    private List<FolderQueryVO> evidenceDataList;
    private List<FolderQueryVO> officialEvidenceData = new ArrayList<>();
    private List<FolderQueryVO> partiesEvidenceData = new ArrayList<>();
    private List<FolderQueryVO> currShowEvidenceData;

    private FloatingActionButton evidenceNewBtn;

    private RecyclerView recyclerView;
    private EvidenceShow2Adapter evidenceShowAdapter;

    private int currentIndex=1; // 0-开庭前，1-开庭中, 2-材料签收

    /**
     * Packs login, both tab lists and the language config into the fragment arguments, which the
     * framework keeps when it recreates the fragment.
     */
    public static EvidenceShow2Fragment newInstance(LoginModel loginModel, ArrayList<FileTabVO> fileTab,
                                             ArrayList<FileTabVO> fileSubTab, MultiLangConfigBean langBean) {
        EvidenceShow2Fragment fragment = new EvidenceShow2Fragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_LOGIN, loginModel);
        args.putParcelableArrayList(PARAM_MAIN_TAB, fileTab);
        args.putParcelableArrayList(PARAM_SUB_TAB, fileSubTab);
        args.putParcelable(ARG_PARAM, langBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            loginModel = getArguments().getParcelable(PARAM_LOGIN);
            fileMainTab = getArguments().getParcelableArrayList(PARAM_MAIN_TAB);
            fileSubTab = getArguments().getParcelableArrayList(PARAM_SUB_TAB);
            multiLangConfigBean = getArguments().getParcelable(ARG_PARAM);

            // onAttach has already run, so mActivity is set here. The tab-1 query is sent only
            // once the presenter reports ready, and onCreateView repeats the same check.
            if (mActivity.isPresenterReady()) {
                mActivity.queryTrialFile(1);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_evidence_show2, container, false);

        firstTab = (LinearLayout) view.findViewById(R.id.tab_first);
        secondTab = (LinearLayout) view.findViewById(R.id.tab_second);
        thirdTab = (LinearLayout) view.findViewById(R.id.tab_third);

        groupLayout = (LinearLayout) view.findViewById(R.id.layout_filter_group);

        firstTab.setOnClickListener(tabClickListener);
        secondTab.setOnClickListener(tabClickListener);
        thirdTab.setOnClickListener(tabClickListener);

        firstTabText = (TextView) view.findViewById(R.id.text_first);
        secondTabText = (TextView) view.findViewById(R.id.text_second);
        thirdTabText = (TextView) view.findViewById(R.id.text_third);

        firstFocusView = view.findViewById(R.id.first_focus);
        secondFocusView = view.findViewById(R.id.second_focus); // 默认在中间Tab
        thirdFocusView = view.findViewById(R.id.third_focus);

        firstButton = (Button) view.findViewById(R.id.btn_all);
        secondButton = (Button) view.findViewById(R.id.btn_user);
        thirdButton = (Button) view.findViewById(R.id.btn_court);

        firstButton.setOnClickListener(groupClickListener);
        secondButton.setOnClickListener(groupClickListener);
        thirdButton.setOnClickListener(groupClickListener);

        // Anchored to the third tab so the unsigned count sits on the sign-off tab.
        badgeView = new BadgeView(mActivity, thirdTab);

        recyclerView  = (RecyclerView) view.findViewById(R.id.recycler_view_evidence);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        evidenceNewBtn = (FloatingActionButton) view.findViewById(R.id.btn_new_evidence);
        evidenceNewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.showEvidenceNew();
            }
        });

        // Titles come from the server tab list only when it has exactly three entries; otherwise
        // the layout's own texts stay. The language bean then overrides the first two titles when
        // its before-trial text exists, and the third title stays as given.
        if(fileMainTab != null && fileMainTab.size()==3) {
            firstTabText.setText(fileMainTab.get(0).getTab_title());
            secondTabText.setText(fileMainTab.get(1).getTab_title());
            thirdTabText.setText(fileMainTab.get(2).getTab_title());

            if(multiLangConfigBean != null && multiLangConfigBean.getPanelMaterialBeforeTrial() != null) { // 重置国际化标题
                firstTabText.setText(multiLangConfigBean.getPanelMaterialBeforeTrial()); // 开庭前
                secondTabText.setText(multiLangConfigBean.getPanelMaterialTrialing()); // 开庭中
            }else {
                firstTabText.setText(fileMainTab.get(0).getTab_title());
                secondTabText.setText(fileMainTab.get(1).getTab_title());
            }
        }

        // Same rule for the filter buttons: three entries are required, and the language bean
        // overrides only the court button.
        if(fileSubTab != null && fileSubTab.size()==3) {
            firstButton.setText(fileSubTab.get(0).getTab_title());
            secondButton.setText(fileSubTab.get(1).getTab_title());
            thirdButton.setText(fileSubTab.get(2).getTab_title());

            if(multiLangConfigBean != null && multiLangConfigBean.getPanelMaterialCourt() != null) { // 重置国际化标题
                thirdButton.setText(multiLangConfigBean.getPanelMaterialCourt()); // 法庭上传
            }else {
                thirdButton.setText(fileSubTab.get(2).getTab_title());
            }
        }

        if (mActivity.isPresenterReady()) {
            mActivity.queryTrialFile(1);
        }

        // The initial state highlights the middle tab, matching currentIndex = 1 and the tab-1
        // query above.
        firstTabText.setTextColor(getResources().getColor(R.color.gray_hint));
        secondTabText.setTextColor(getResources().getColor(R.color.text_black));
        thirdTabText.setTextColor(getResources().getColor(R.color.gray_hint));
        firstFocusView.setVisibility(View.GONE);
        secondFocusView.setVisibility(View.VISIBLE);
        thirdFocusView.setVisibility(View.GONE);
        currentIndex = 1;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    public void fillEvidences(List<FolderQueryVO> evidenceList, List<String> userabbrIds, boolean signAuth) {

        // Each fill replaces the previous rows, and each row holds exactly one file.
        evidenceDataList = makeRealDataList(evidenceList);

        // On the sign-off tab only the badge is refreshed. The court and party subsets keep
        // whatever the last fill on another tab built, and the filter row is hidden on this tab.
        if(currentIndex == 2) { // 案卷材料签收
            int unsignedCount=0;
            for(FolderQueryVO folderQueryVO : evidenceDataList) {
                // get(0) relies on every flattened row holding exactly one file. A row counts only
                // when its flag equals "n" exactly. For example, rows flagged n, y, n give a badge
                // of 2, and a count of 0 hides the badge.
                if(TextUtils.equals(folderQueryVO.getFileList().get(0).getIsSigned(), "n"))
                    unsignedCount++;
            }
            if(unsignedCount>0) {
                badgeView.setText(String.valueOf(unsignedCount));
                badgeView.show();
            }else
                badgeView.hide();
        }else { // 默认
            officialEvidenceData = makeOfficialEvidence(userabbrIds);
            partiesEvidenceData = makePartiesEvidence(userabbrIds);
        }

        // The add button appears only on the during-trial tab and only when signAuth is true.
        // Every other case hides it, including tab 1 without that authority.
        if(currentIndex == 1 && signAuth) { // 在开庭中才显示新增
            evidenceNewBtn.show();
        }else {
            evidenceNewBtn.hide();
        }

        // Rebuilding the adapter resets the shown list to all rows, which matches the "all" button
        // that a tab click highlights.
        initAdapterData();
    }

    /**
     * Flattens folders into one row per file, copying the folder fields onto each row. A folder
     * with 3 files gives 3 rows with file indexes 1, 2 and 3. A single-file folder gives one row
     * with no index set. A folder with an empty or missing file list gives no row.
     */
    private List<FolderQueryVO> makeRealDataList(List<FolderQueryVO> originData) {
        List<FolderQueryVO> finalDataList = new ArrayList<>();
        for(FolderQueryVO data : originData) {
            List<FileVO> fileVOList = data.getFileList();
            // The null check sits in the loop condition, so a folder without a file list is
            // skipped instead of throwing.
            for(int i=0; fileVOList != null && i<fileVOList.size(); i++) {
                FileVO fileVO = fileVOList.get(i);
                FolderQueryVO vo = new FolderQueryVO();
                vo.setSecurityId(data.getSecurityId());
                vo.setFolderName(data.getFolderName());
                vo.setOwnerName(data.getOwnerName());
                vo.setOwnerSecurityId(data.getOwnerSecurityId());
                vo.setFileSource(data.getFileSource());
                vo.setFileDesc(data.getFileDesc());
                if (fileVOList.size() > 1) // 多个文件时设置序号
                    vo.setFileIndex(i+1);
                vo.setUploadId(data.getUploadId());
                vo.setSubmitTime(data.getSubmitTime());
                vo.setCommitterStatus(data.getCommitterStatus());
                // Each row gets its own one-element list, so later reads of getFileList().get(0)
                // see exactly this file.
                List<FileVO> voList = new ArrayList<>();
                voList.add(fileVO);
                vo.setFileList(voList);

                finalDataList.add(vo);
            }
        }

        return finalDataList;
    }

    private void initAdapterData() {
        // A separate list goes to the adapter so the filter buttons can clear and refill it
        // without touching evidenceDataList.
        currShowEvidenceData = new ArrayList<>();
        currShowEvidenceData.addAll(evidenceDataList);

        evidenceShowAdapter = new EvidenceShow2Adapter(mActivity, currShowEvidenceData);
        recyclerView.setAdapter(evidenceShowAdapter);
        evidenceShowAdapter.setOnItemClickListener(new EvidenceShow2Adapter.OnItemClickListener() {
            @Override
            public void onDetailItemClick(String fileName, String fileUrl) {
                // Example: with fileUrl "/f?id=5" this becomes the base URI + "/f?id=5&tk=" +
                // token. The string is built even when it goes unused, so loginModel must be
                // non-null here.
                String url = ServerCenter.getBaseUri() + fileUrl + "&tk=" + loginModel.getToken();
                String name = fileName.trim();
                String format=parseFormat(name);

                if(!fileUrl.toLowerCase().startsWith("http")) { // 不是http全路径，需要拼接
                    fileUrl = url;
                }

                // The format is the trimmed name's extension, lower-cased. "Scan.JPG" gives "jpg"
                // and opens as an image in TrialWebActivity. "brief.pdf", or a name without a dot,
                // goes to FileDisplayActivity.
                if(TextUtils.equals(format, "png") || TextUtils.equals(format, "jpg")
                        || TextUtils.equals(format, "jpeg")
                        || TextUtils.equals(format, "bmp")
                        || TextUtils.equals(format, "webp"))
                    startTrialWebActivity(fileUrl, name, SystemConst.EVIDENCE_TYPE_IMAGE);
                else
                    startFileDisplayActivity(fileUrl, name);
            }

            @Override
            public void onSignItemClick(FolderQueryVO vo) {
                // Signing and viewing sign results are both handed to the host activity.
                mActivity.showFileSignConfirm(vo);
            }

            @Override
            public void onCheckItemClick(String signObjectSecurityId) {
                mActivity.showFileSignResult(signObjectSecurityId);
            }
        });
    }

    /**
     * Keeps rows whose committer status is exactly "COURT". Rows with a null or any other status
     * appear only under "all".
     */
    private List<FolderQueryVO> makeOfficialEvidence(List<String> userAbbrIds) { // 法院上传的材料
        List<FolderQueryVO> resultList = new ArrayList<>();
        for(FolderQueryVO folderQueryVO : evidenceDataList) {
            if(folderQueryVO.getCommitterStatus() != null
                    && folderQueryVO.getCommitterStatus().equals("COURT")) {
                resultList.add(folderQueryVO);
            }
        }
        return resultList;
    }

    /**
     * Same filter for "LITIGANT"; its result feeds the party button.
     */
    private List<FolderQueryVO> makePartiesEvidence(List<String> userAbbrIds) { // 当事人提交的材料
        List<FolderQueryVO> resultList = new ArrayList<>();
        for(FolderQueryVO folderQueryVO : evidenceDataList) {
            if(folderQueryVO.getCommitterStatus() != null
                    && folderQueryVO.getCommitterStatus().equals("LITIGANT")) {
                resultList.add(folderQueryVO);
            }
        }

        return resultList;
    }

    private String parseFormat(String fileName) { // 获取文件扩展名，如 png
        // lastIndexOf gives -1 when there is no dot, so substring(0) returns the whole name:
        // "scan" yields "scan", and "a.tar.GZ" yields "gz".
        int index = fileName.lastIndexOf(".");
        String format = fileName.substring(index+1);
        return format.trim().toLowerCase();
    }

    /**
     * Switches to the sign-off tab with a given count. The badge is set first, then the tab bar is
     * restyled. currentIndex becomes 2 before the query, so the next fill takes the badge branch.
     */
    public void showMySignFile(int count){
        if(count>0) {
            badgeView.setText(String.valueOf(count));
            badgeView.show();
        }else
            badgeView.hide();

        // resetTabTextView makes the first underline visible, so the three visibility calls below
        // must come after it.
        resetTabTextView();

        // The filter row is hidden on the sign-off tab, since that tab builds no court or party
        // subsets.
        groupLayout.setVisibility(View.GONE);
        thirdTabText.setTextColor(getResources().getColor(R.color.text_black));
        currentIndex = 2;
        firstFocusView.setVisibility(View.GONE);
        secondFocusView.setVisibility(View.GONE);
        thirdFocusView.setVisibility(View.VISIBLE);

        mActivity.queryTrialFile(currentIndex);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a JanusActivity; any other context fails this cast.
        mActivity = (JanusActivity) context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    // fileType: 10-图片, 20-Office 文件
    private void startTrialWebActivity(String url, String fileName, int fileType) {
        Bundle bundle = new Bundle();
        // An image type stores the URL under the image key and an office type under the office
        // key. Any other type sends only the name.
        if(fileType == SystemConst.EVIDENCE_TYPE_IMAGE)
            bundle.putString(SystemConst.EVIDENCE_IMAGE_URL, url);
        else if(fileType == SystemConst.EVIDENCE_TYPE_OFFICE)
            bundle.putString(SystemConst.EVIDENCE_OFFICE_URL, url);
        bundle.putString(SystemConst.EVIDENCE_NAME, fileName);

        Intent intent = new Intent(getActivity(), TrialWebActivity.class);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    private void startFileDisplayActivity(String url, String fileName) {
        Intent intent = new Intent(getActivity(), FileDisplayActivity.class);
        intent.putExtra("fileUrl", url);
        intent.putExtra("fileName", fileName);

        mActivity.startActivity(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, anything that reaches mActivity, such as a late click, would hit null.
        mActivity = null;
    }

    /**
     * Reports which tab the next fill belongs to: 0, 1 or 2.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Greys all three titles and shows only the first underline. Callers then darken and underline
     * the chosen tab themselves.
     */
    private void resetTabTextView() {
        firstTabText.setTextColor(getResources().getColor(R.color.gray_hint));
        secondTabText.setTextColor(getResources().getColor(R.color.gray_hint));
        thirdTabText.setTextColor(getResources().getColor(R.color.gray_hint));
        firstFocusView.setVisibility(View.VISIBLE);
        secondFocusView.setVisibility(View.GONE);
        thirdFocusView.setVisibility(View.GONE);
    }

    /**
     * Puts all three filter buttons into the unpressed style before one of them is marked pressed.
     */
    private void resetGroupButtonView() {
        firstButton.setBackground(getResources().getDrawable(R.drawable.shape_btn_tab_normal));
        secondButton.setBackground(getResources().getDrawable(R.drawable.shape_btn_tab_normal));
        thirdButton.setBackground(getResources().getDrawable(R.drawable.shape_btn_tab_normal));

        firstButton.setTextColor(getResources().getColor(R.color.black_overlay));
        secondButton.setTextColor(getResources().getColor(R.color.black_overlay));
        thirdButton.setTextColor(getResources().getColor(R.color.black_overlay));
    }

    /**
     * Marks "all" as pressed and shows the filter row, matching the full list that the next fill
     * installs.
     */
    private void initGroupButtonView() {
        firstButton.setBackground(getResources().getDrawable(R.drawable.shape_btn_tab_pressed));
        secondButton.setBackground(getResources().getDrawable(R.drawable.shape_btn_tab_normal));
        thirdButton.setBackground(getResources().getDrawable(R.drawable.shape_btn_tab_normal));

        firstButton.setTextColor(getResources().getColor(R.color.white));
        secondButton.setTextColor(getResources().getColor(R.color.black_overlay));
        thirdButton.setTextColor(getResources().getColor(R.color.black_overlay));

        groupLayout.setVisibility(View.VISIBLE);
    }

    // region Listeners
    private View.OnClickListener groupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing all three styles first keeps exactly one button pressed.
            resetGroupButtonView();
            if(v == firstButton) {
                firstButton.setTextColor(getResources().getColor(R.color.white));
                firstButton.setBackground(getResources().getDrawable(R.drawable.shape_btn_tab_pressed));
                // Before the first fill currShowEvidenceData is null, so a click only restyles the
                // buttons. On tab 2 the party and court lists hold data from an earlier fill on
                // another tab, or stay empty if there was none.
                if(currShowEvidenceData != null) {
                    currShowEvidenceData.clear();
                    currShowEvidenceData.addAll(evidenceDataList);
                }
            }else if(v == secondButton){
                secondButton.setTextColor(getResources().getColor(R.color.white));
                secondButton.setBackground(getResources().getDrawable(R.drawable.shape_btn_tab_pressed));
                if(currShowEvidenceData != null) {
                    currShowEvidenceData.clear();
                    currShowEvidenceData.addAll(partiesEvidenceData);
                }
            }else if(v == thirdButton) { // third
                thirdButton.setTextColor(getResources().getColor(R.color.white));
                thirdButton.setBackground(getResources().getDrawable(R.drawable.shape_btn_tab_pressed));
                if(currShowEvidenceData != null) {
                    currShowEvidenceData.clear();
                    currShowEvidenceData.addAll(officialEvidenceData);
                }
            }

            // The adapter holds currShowEvidenceData itself, so changing its contents and
            // notifying is enough to refresh it.
            if(evidenceShowAdapter != null) evidenceShowAdapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The old rows are cleared at once, so the previous tab's data is not shown while the
            // new query runs.
            if(currShowEvidenceData != null) {
                currShowEvidenceData.clear();
                if(evidenceShowAdapter != null) evidenceShowAdapter.notifyDataSetChanged();
            }

            resetTabTextView();
            initGroupButtonView();

            if(v == firstTab) {
                firstTabText.setTextColor(getResources().getColor(R.color.text_black));
                currentIndex = 0;
                firstFocusView.setVisibility(View.VISIBLE);
                secondFocusView.setVisibility(View.GONE);
                thirdFocusView.setVisibility(View.GONE);

            }else if(v == secondTab) {
                secondTabText.setTextColor(getResources().getColor(R.color.text_black));
                currentIndex = 1;
                firstFocusView.setVisibility(View.GONE);
                secondFocusView.setVisibility(View.VISIBLE);
                thirdFocusView.setVisibility(View.GONE);
            }else if(v == thirdTab) {
                // Only the sign-off tab hides the filter row that initGroupButtonView just showed.
                groupLayout.setVisibility(View.GONE);
                thirdTabText.setTextColor(getResources().getColor(R.color.text_black));
                currentIndex = 2;
                firstFocusView.setVisibility(View.GONE);
                secondFocusView.setVisibility(View.GONE);
                thirdFocusView.setVisibility(View.VISIBLE);
            }

            // currentIndex is set above before this call because fillEvidences branches on it.
            mActivity.queryTrialFile(currentIndex);
        }
    };
    // endregion
}
