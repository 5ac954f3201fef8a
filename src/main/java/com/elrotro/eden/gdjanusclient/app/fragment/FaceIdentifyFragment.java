/*
 * Runs face identification over the live camera. onCreateView starts two looping indicator
 * animations, builds a FaceIdentifyPresenter with a FaceViewRenderer around it, and prepares the
 * circular preview with the activity's EGL context. onViewCreated then attaches the activity's
 * local video track and starts the preview. getPresenter gives the host access to the presenter,
 * and both animations are stopped when the view is destroyed.
 */
package com.elrotro.eden.gdjanusclient.app.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.elrotro.eden.gdjanusclient.R;
import com.elrotro.eden.gdjanusclient.app.face.CircleCameraLayout;
import com.elrotro.eden.gdjanusclient.app.face.FaceViewRenderer;
import com.elrotro.eden.gdjanusclient.app.model.LoginModel;
import com.elrotro.eden.gdjanusclient.app.presenter.FaceIdentifyPresenter;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;

import org.webrtc.EglBase;
import org.webrtc.VideoTrack;

/**
 * 人脸身份识别
 */

public class FaceIdentifyFragment extends BaseFragment {

    private JanusActivity mActivity;

    private static final String ARG_PARAM = "arg_param";
    private LoginModel loginModel;

    private CircleCameraLayout mCircleCameraLayout;

    FaceIdentifyPresenter mFaceIdentifyPresenter;

    private VideoTrack localVideoTrack;

    private Animation mIdentifyRoundAni;
    private AnimationDrawable mIdentifyPointAni;

    /**
     * Passed to the presenter only when the view is created, so setForSign must be called before
     * onCreateView to take effect.
     */
    private boolean isForSign;

    public FaceIdentifyFragment() {
        // Required empty public constructor
    }

    public void setForSign(boolean forSign) {
        isForSign = forSign;
    }

    public static FaceIdentifyFragment newInstance(LoginModel loginModel) {
        FaceIdentifyFragment fragment = new FaceIdentifyFragment();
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
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_face_identify, container, false);

        ImageView roundImageView = rootView.findViewById(R.id.identify_round_img);
        mIdentifyRoundAni = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_repeat);
        mIdentifyRoundAni.setInterpolator(new LinearInterpolator());
        roundImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        roundImageView.startAnimation(mIdentifyRoundAni);

        ImageView pointImageView = rootView.findViewById(R.id.identify_point_img);

        pointImageView.setImageResource(R.drawable.ani_frame_repeat);
        // The cast holds only while ani_frame_repeat is an animation-list drawable.
        mIdentifyPointAni = (AnimationDrawable) pointImageView.getDrawable();
        mIdentifyPointAni.start();

        // Uses mActivity and loginModel, so onAttach and onCreate must already have run; each view
        // recreation builds a new presenter.
        mFaceIdentifyPresenter = new FaceIdentifyPresenter(mActivity, loginModel, isForSign);

        FaceViewRenderer faceViewRenderer = new FaceViewRenderer(mActivity, mFaceIdentifyPresenter);

        EglBase eglBase = mActivity.getEglBase();

        mCircleCameraLayout = rootView.findViewById(R.id.activity_camera_layout);
        mCircleCameraLayout.initFaceCameraPreview(faceViewRenderer, eglBase);

        localVideoTrack = mActivity.getLocalVideoTrack();

        return rootView;

    }

    /**
     * Returns null until onCreateView has run.
     */
    public FaceIdentifyPresenter getPresenter(){
        return mFaceIdentifyPresenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        startCamera();
    }

    private void startCamera(){
        // Clears any child views first, then attaches the local track and starts rendering; relies
        // on initFaceCameraPreview having run in onCreateView.
        mCircleCameraLayout.removeAllViews();
        mCircleCameraLayout.setVideoTrack(localVideoTrack);
        mCircleCameraLayout.startView();
    }

    @Override
    public void onDestroyView() {
        // Both animations repeat indefinitely, so they are stopped together with the view.
        mIdentifyRoundAni.cancel();
        mIdentifyPointAni.stop();
        super.onDestroyView();
    }
}
