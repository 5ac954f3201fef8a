/*
 * Shows a case's code, title, place, court and schedule, plus a list of trial participants. The
 * CaseInfoModel comes in as a Parcelable argument from newInstance and is read in onCreate. It is
 * written back in onSaveInstanceState and read from the saved state in onViewCreated if still
 * null. onCreateView sets the list layout and fills the text fields through init, and
 * onViewCreated attaches the participant adapter.
 */
package com.elrotro.eden.gdjanusclient.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.adapter.TrialUserAdapter;
import com.elrotro.eden.gdjanusclient.app.model.CaseInfoModel;
import com.elrotro.eden.gdjanusclient.app.utils.StringResourceHelper;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;

/**
 * 法庭参与人信息界面
 * Use the {@link TrialInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class TrialInfoFragment extends BaseFragment {

    // the fragment initialization parameter
    private static final String ARG_PARAM = "param";
    /**
     * Source of every field shown; read from the arguments, with saved state as the fallback.
     */
    private CaseInfoModel caseInfoModel;

    private JanusActivity mActivity;

    private RecyclerView recyclerView;

    public TrialInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param model CaseInfoModel.
     * @return A new instance of fragment TrialInfoFragment.
     */
    public static TrialInfoFragment newInstance(CaseInfoModel model) {
        TrialInfoFragment fragment = new TrialInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM, model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments are kept when the fragment is recreated, so this normally restores the
            // model.
            caseInfoModel = getArguments().getParcelable(ARG_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_trial_info, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_user);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        // init reads caseInfoModel here, before the saved-state fallback in onViewCreated runs, so
        // the model must already be present.
        init(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Used only when the arguments held no model.
        if (caseInfoModel == null) {
            caseInfoModel = savedInstanceState.getParcelable(ARG_PARAM);
        }
        TrialUserAdapter adapter = new TrialUserAdapter(getActivity(), caseInfoModel.getTrialUserList());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key the onViewCreated fallback reads.
        outState.putParcelable(ARG_PARAM, caseInfoModel);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (JanusActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    private void init(View view) {
        TextView caseCode = (TextView) view.findViewById(R.id.text_casecode);
        caseCode.setText(caseInfoModel.getCaseCode());

        TextView caseTitle = (TextView) view.findViewById(R.id.text_casetitle);
        caseTitle.setText(caseInfoModel.getCaseTitle());

        TextView trialAddress = (TextView) view.findViewById(R.id.text_trial_address);
        // Prefers the court name paired with its value, joined by a full-width colon, e.g. "A：B";
        // an empty court name falls back to the plain address.
        if (TextUtils.isEmpty(caseInfoModel.getCourtName())) {
            trialAddress.setText(caseInfoModel.getAddress());
        } else {
            trialAddress.setText(caseInfoModel.getCourtName() + "：" + caseInfoModel.getCourtNameValue());
        }

        TextView trialCourt = (TextView) view.findViewById(R.id.text_trial_court);
        // An empty room name falls back to the court field.
        if (TextUtils.isEmpty(caseInfoModel.getRoomName())) {
            trialCourt.setText(caseInfoModel.getCourt());
        } else {
            trialCourt.setText(caseInfoModel.getRoomName());
        }

        TextView judgeSchedule = (TextView) view.findViewById(R.id.text_judge_schedule);
        judgeSchedule.setText(caseInfoModel.getScheudle());

        // In video-conference mode every field is hidden; the case code uses INVISIBLE so it keeps
        // its space, while the rest use GONE and collapse.
        if (StringResourceHelper.isVideoConference()) {
            caseCode.setVisibility(View.INVISIBLE);
            caseTitle.setVisibility(View.GONE);
            trialAddress.setVisibility(View.GONE);
            trialCourt.setVisibility(View.GONE);
            judgeSchedule.setVisibility(View.GONE);
        }
    }
}
