/*
 * Shows the current user's signing status and signature image for a room. onCreate asks the
 * activity to query the room's sign info, and the refresh button repeats that query. The activity
 * answers through setSignUserListData, which keeps only the rows for the given user and may
 * request signature downloads; their bytes come back through setUserSignImg. Both callbacks post
 * their changes to the RecyclerView so the adapter is updated from the view's queue. A static
 * handler loops a message every four seconds from onViewCreated until onDetach clears it.
 */
package com.elrotro.eden.gdjanusclient.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.adapter.UserSignResultAdapter;
import com.elrotro.eden.gdjanusclient.app.model.LoginModel;
import com.elrotro.eden.gdjanusclient.app.model.SignUserVO;
import com.elrotro.eden.gdjanusclient.app.model.UserSignResultVO;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;

import java.util.ArrayList;
import java.util.List;

// 签名结果界面

public class SignResultFragment extends BaseFragment {

    /**
     * Static, so it outlives each instance; each message with what 0 reschedules itself 4000 ms
     * later and does nothing else.
     */
    private static final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                handler.sendEmptyMessageDelayed(0, 4000);
            }
        }
    };

    private JanusActivity mActivity;
    private LoginModel loginModel;

    private RecyclerView mRecyclerView;
    private UserSignResultAdapter signResultAdapter;
    /**
     * Replaced whole on each setSignUserListData call; the adapter is given this same list object.
     */
    private ArrayList<UserSignResultVO> signResultList; //签章完成状态列表

    public static SignResultFragment newInstance() {
        SignResultFragment fragment = new SignResultFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SignResultFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onAttach has run by now, so mActivity is set.
            mActivity.doQuerySignInfoByRoom();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_result, container, false);

        view.findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.quitSignResult();
            }
        });

        view.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.doQuerySignInfoByRoom();
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_sign_user);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        signResultAdapter = new UserSignResultAdapter(getActivity());
        mRecyclerView.setAdapter(signResultAdapter);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the four-second loop; each new view sends another message, which starts its own
        // chain, until onDetach removes them all.
        handler.sendEmptyMessage(0);
    }

    /**
     * Builds one row for each signer whose security id equals userId. A signer counts as
     * done only when isSigned is exactly "y". userId must be non-null.
     */
    public void setSignUserListData(List<SignUserVO> signUserList, String userId) {
        signResultList = new ArrayList<>();

        for (int i = 0; i < signUserList.size(); i++) {
            UserSignResultVO signResult = new UserSignResultVO();
            String signRole = signUserList.get(i).getDisplayRole();
            // The row title is the role and name joined by a space; for example, role "R" and name
            // "N" give "R N".
            signResult.setName(signRole + " " + signUserList.get(i).getSignName());
            boolean isSigned = TextUtils.equals(signUserList.get(i).getIsSigned(), "y");
            signResult.setStatus(isSigned ? "已完成" : "未处理");
            if (userId.equals(signUserList.get(i).getUserSecurityId())) { //是当前用户
                signResultList.add(signResult);
                if (isSigned && !TextUtils.isEmpty(signUserList.get(i).getSignSealResource())) { //下载签名图片
                    // Passes i, the position in signUserList, along with the seal resource to
                    // download.
                    mActivity.doDownLoadSignFile(i, signUserList.get(i).getSignSealResource());
                }
            }
        }

        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                signResultAdapter.setSignResultList(signResultList);
                signResultAdapter.refreshSignResult();
            }
        });
    }

    public void setUserSignImg(int index, byte[] bytes) {
        // Returns early when no rows have been built yet, so image results that arrive before the
        // list are dropped.
        if (signResultList == null || signResultList.isEmpty()) {
            return;
        }

        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                signResultList.get(0).setImgByteData(bytes);
                signResultAdapter.refreshSignResult();
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (JanusActivity) context;
    }

    @Override
    public void onDetach() {
        // Removes every pending message and stops the loop; because the handler is static, this
        // also cancels messages queued by other instances.
        handler.removeCallbacksAndMessages(null);
        super.onDetach();
        mActivity = null;
    }
}
