package com.elrotro.eden.gdjanusclient.api;

import org.webrtc.VideoTrack;

public interface IJanusEngineEventHanlder {

    public void onInitSuccessful();

    public void onError(String errorCode, String errorMsg);

    public void onJoinSuccess(String userName, VideoTrack videoTrack);

    public void onNetWorkConnectError(String errorMsg);
}
