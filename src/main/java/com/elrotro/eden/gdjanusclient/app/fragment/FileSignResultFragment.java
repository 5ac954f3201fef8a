/*
 * Shows who signed a file. On creation it asks the host JanusActivity to look up the signer, and
 * the activity passes the result to setFileSignInfo. That method fills in the name and ID card
 * number and asks the activity to download the seal image. setFileSignImg then loads those bytes
 * into the image view, and the back icon tells the activity to leave this screen.
 */
package com.elrotro.eden.gdjanusclient.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.model.SignUserVO;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;

/**
 * 文件签署结果显示
 */

public class FileSignResultFragment extends BaseFragment {

    private JanusActivity mActivity;

    private TextView nameTextView;
    private TextView idCardTextView;
    private ImageView signImageView;

    private SignUserVO signUserVO;

    public FileSignResultFragment() {
        // Required empty public constructor
    }

    public static FileSignResultFragment newInstance() {
        FileSignResultFragment fragment = new FileSignResultFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance always sets an argument bundle, so the lookup runs whenever the fragment was
        // created through it; onAttach has already set mActivity.
        if (getArguments() != null) {
            mActivity.doGetUserSignInfoBySignObject();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_file_sign_result, container, false);
        rootView.findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.quitFileSignResult();
            }
        });

        nameTextView = rootView.findViewById(R.id.list_item_name);
        idCardTextView = rootView.findViewById(R.id.list_item_status);
        signImageView = rootView.findViewById(R.id.list_item_sign_img);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Needs the views from onCreateView. The seal resource is fetched by the activity and comes
     * back as bytes through setFileSignImg.
     */
    public void setFileSignInfo(SignUserVO signUserVO){
        nameTextView.setText(signUserVO.getSignName());
        idCardTextView.setText(signUserVO.getSignCardNum());
        mActivity.doDownLoadSignFile(signUserVO.getSignSealResource());
    }

    public void setFileSignImg(byte[] picData){
        // Glide decodes the raw bytes into the seal image view, with the request bound to the host
        // activity's lifecycle.
        Glide.with(mActivity).load(picData).into(signImageView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a JanusActivity or the cast throws; onDetach clears the reference.
        mActivity = (JanusActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }
}
