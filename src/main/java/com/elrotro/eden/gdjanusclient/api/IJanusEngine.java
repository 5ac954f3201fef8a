/*
 * Defines the engine lifecycle. initializeEngine must run first, because it builds the WebRTC and
 * server objects that joinRoom, rejoinJanus, the media toggles and the subscription calls use.
 */
package com.elrotro.eden.gdjanusclient.api;

import android.content.Context;

import org.json.JSONObject;

public interface IJanusEngine {

    public void initializeEngine(Context context, IJanusEngineEventHanlder janusEngineEventHanlder, IJanusConfig janusConfig, IJanusCommand appInterfaceCallBack);

    public void initializeCamera();

    public void enableAudio(boolean enable);

    public void enableVideo(boolean enable);

    public void swtichCamera();

    public void destory();

    public void joinRoom();

    public void rejoinJanus();

    public void cameraErrorDel();

    public void subscriber(String userId);

    public void sendMessage(JSONObject message);

    public void isolationMe(boolean isolation);

    public void toSubscribe(String feedIds, String subscribe);
}
