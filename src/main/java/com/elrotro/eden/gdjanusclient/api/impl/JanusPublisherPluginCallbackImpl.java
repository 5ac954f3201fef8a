/*
 * Drives the publisher side of a Janus video-room session and turns the server's replies into
 * calls on the app's command, notify and engine-event interfaces. success() stores the plugin
 * handle and sends the join request that the subclass builds. A "joined" reply makes processJoined
 * create a send-only offer. Its answer comes back as a jsep in onMessage and is passed to
 * handleRemoteJsep. After "webrtcup" the joins are submitted, and later "event" messages are
 * routed by key; in-room "msg" payloads are parsed a second time and dispatched by their "type".
 */
package com.elrotro.eden.gdjanusclient.api.impl;

import android.text.TextUtils;
import android.util.Log;

import com.elrotro.eden.gdjanusclient.api.IJanusCommand;
import com.elrotro.eden.gdjanusclient.api.IJanusConfig;
import com.elrotro.eden.gdjanusclient.api.IJanusEngineEventHanlder;
import com.elrotro.eden.gdjanusclient.api.INetWorkDetector;
import com.elrotro.eden.gdjanusclient.api.ISendJanusMessage;
import com.elrotro.eden.gdjanusclient.api.ISubscriberNotify;
import com.elrotro.eden.gdjanusclient.api.IVideoConfig;
import com.elrotro.eden.gdjanusclient.app.presenter.LogHelper;
import com.elrotro.eden.gdjanusclient.app.utils.ServerCenter;
import com.elrotro.eden.gdjanusclient.app.utils.SystemConst;
import com.elrotro.eden.gdjanusclient.app.utils.VideoModeHelper;
import com.elrotro.eden.gdjanusclient.janus.IJanusPluginCallbacks;
import com.elrotro.eden.gdjanusclient.janus.IPluginHandleWebRTCCallbacks;
import com.elrotro.eden.gdjanusclient.janus.JanusMediaConstraints;
import com.elrotro.eden.gdjanusclient.janus.JanusPluginHandle;
import com.elrotro.eden.gdjanusclient.janus.JanusSupportedPluginPackages;
import com.elrotro.eden.gdjanusclient.janus.PluginHandleSendMessageCallbacks;
import com.elrotro.eden.gdjanusclient.janus.PluginHandleWebRTCCallbacks;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaStream;

/**
 * Subclasses decide how the join request is built, how publisher entries become SubscriberInfo,
 * when a kick applies to this client and how isolation is requested. All other message routing is
 * shared here.
 */
public abstract class JanusPublisherPluginCallbackImpl implements IJanusPluginCallbacks, ISendJanusMessage {
    /**
     * JSON keys: MESSAGE wraps the request body, REQUEST names the operation and PUBLISHERS holds
     * the array of publishers in server events.
     */
    public static final String MESSAGE = "message";
    public static final String PUBLISHERS = "publishers";
    public static final String REQUEST = "request";

    /**
     * Null until success() runs. joinRoom, sendJanusMessage and onLocalStream check it, but the
     * onMessage paths use it without a check, so they rely on success() having run first.
     */
    JanusPluginHandle janusPluginHandle;

    IJanusConfig janusConfig;

    IJanusCommand janusCommand;

    ISubscriberNotify subscriberNotify;

    IJanusEngineEventHanlder janusEngineEventHanlder;

    /**
     * Is told only about the ICE states FAILED and DISCONNECTED, reported from the offer callbacks
     * in processJoined.
     */
    INetWorkDetector netWorkDetector;

    public JanusPublisherPluginCallbackImpl(IJanusConfig janusConfig, IJanusCommand janusCommand, ISubscriberNotify subscriberNotify, IJanusEngineEventHanlder janusEngineEventHanlder, INetWorkDetector netWorkDetector) {
        this.janusConfig = janusConfig;
        this.janusCommand = janusCommand;
        this.subscriberNotify = subscriberNotify;
        this.janusEngineEventHanlder = janusEngineEventHanlder;
        this.netWorkDetector = netWorkDetector;
    }

    /**
     * Called for an "event" that carries "kicked". Each subclass decides whether the value refers
     * to this client and whether to quit.
     */
    protected abstract void processKicked(JSONObject data) throws JSONException;

    /**
     * Entry point once the plugin is attached. The handle must be stored before joinRoom, because
     * joinRoom does nothing while it is null.
     */
    @Override
    public void success(final JanusPluginHandle handle) {
        this.janusPluginHandle = handle;

        joinRoom();
    }

    /**
     * Every message must carry "videoroom"; otherwise getString throws and the outer catch only
     * logs, so nothing is processed, the jsep included. The jsep is handled after the switch, so a
     * jsep that comes with any reply reaches the peer connection.
     */
    @Override
    public void onMessage(JSONObject data, JSONObject jsep) {
        try {
            String videoRoom = data.getString("videoroom");
            LogHelper.getInstance().logUpdate(janusConfig.getToken(), "info", "janusMessage", data.toString());
            // Unknown "videoroom" values match no case, but the jsep is still handled after the
            // switch.
            switch (videoRoom) {
                // A joined reply starts the offer. Publishers already in the room may come in the
                // same reply, and they are announced at once.
                case "joined":
                    processJoined(data);

                    if (data.has(PUBLISHERS)) {
                        processPublisher(data);
                    }
                    break;
                case "destoryed":
                    processDestoryed(data);
                    break;
                case "webrtcup":
                    //webrtc已经连通

                    janusCommand.submitJoins();
                    
                    // When the config asks for isolation from the start, it is requested here,
                    // after submitJoins.
                    if (janusConfig.needIsolateMe()) {
                        isoLationMe(true);
                    }
                    // falls through to the event handling
                case "event":
                    // The checks exclude each other and run in this order, so a message with both
                    // "msg" and "publishers" is handled only as msg.
                    if (data.has("msg")) {
                        processEvent(data);
                    } else if (data.has(PUBLISHERS)) {
                        processPublisher(data);
                    } else if (data.has("leaving")) {
                        processLeaving(data);
                    } else if (data.has("kicked")) {
                        processKicked(data);
                    } else if (data.has("unpublished")) {
                        processUnpublished(data);
                    } else if(data.has("error") && data.has("error_code")) {
                        try {
                            int errorCode = data.getInt("error_code");
                            // Code 425 shows the person-already-present messages and returns, so a
                            // jsep in the same message is not handled. Other codes only report the
                            // number. A missing or non-integer code ends in the inner catch with a
                            // warning.
                            if(errorCode == 425) {
                                janusEngineEventHanlder.onError(janusConfig.getUserId(), "人员已存在，请确认后再进行尝试");
                                janusCommand.showErrorMessage("人员已存在", "请检查当事人是否电话接入中，挂断后可重试。");
                                return;
                            } else {
                                janusEngineEventHanlder.onError(janusConfig.getUserId(), "进入错误, code: "+ errorCode);
                            }
                        } catch (Exception e) {
                            Log.w(SystemConst.LOG_TAG, "read error code faild ");
                        }
                    }
                    break;
                case "updated":
                    subscriberNotify.streamUpdate(data);
                    break;
            }
            if (jsep != null) {
                janusPluginHandle.handleRemoteJsep(new PluginHandleWebRTCCallbacks(null, jsep, false));
            }
        } catch (Exception e) {
            Log.e("janusclient_biz", e.getMessage(), e);
        }

    }

    private void processRefreshFolderList() {
        janusCommand.refreshFolderList();
    }

    /**
     * Leaving and unpublishing take the same path. The id is dropped through janusCommand and
     * then, if a notifier is set, reported to it.
     */
    private void processLeaving(JSONObject data) throws JSONException {
        String id = data.getString("leaving");

        janusCommand.leving(id);

        if (subscriberNotify != null) {
            subscriberNotify.userLeaving(id);
        }

    }

    private void processUnpublished(JSONObject data) throws JSONException {
        String id = data.getString("unpublished");

        janusCommand.leving(id);

        if (subscriberNotify != null) {
            subscriberNotify.userLeaving(id);
        }
    }

    /**
     * Parsing is left to the subclass, and the resulting list is passed on unchanged, even when it
     * is empty.
     */
    private void processPublisher(JSONObject data) {
        subscriberNotify.newPublisher(getSubscriberInfos(data));

    }

    public abstract List<SubscriberInfo> getSubscriberInfos(JSONObject data);

    /**
     * The "msg" value is itself a JSON string, so it is parsed again. A parse error or a missing
     * required field in any branch ends in the catch below with only a stack trace. Unknown types
     * are ignored.
     */
    private void processEvent(JSONObject data) {
        if (data.has("msg")) {
            try {
                JSONObject msg = new JSONObject(data.getString("msg"));

                if (msg.has("type")) {
                    String type = msg.getString("type");

                    // 录音消息, 不做处理
                    if (TextUtils.equals(type, "record")) {

                    }
                    // 相对人可看到法官笔录中签字图片
                    else if (TextUtils.equals(type, "syncUnoinCaseSecurityId")) {
                        janusCommand.submitRecordSign(true);
                    }
                    // 证据标记
                    else if (TextUtils.equals(type, "evidenceMark")) {
                        // The mark value is a nested JSON string as well. With "src", the file is
                        // shown at the server base URI with src appended. With type "close", a
                        // call with empty name and URL carries "close". Both calls can happen for
                        // one mark.
                        JSONObject mark = new JSONObject(msg.getString("value"));
                        if (mark.has("src")) {
                            String fileName = mark.getString("fileName");
                            String src = mark.getString("src");
                            janusCommand.evidenceMarkShow(fileName, ServerCenter.getBaseUri() + src, "");
                        }

                        if (mark.has("type")) {
                            String markType = mark.getString("type");
                            if (markType.equals("close")) {
                                janusCommand.evidenceMarkShow("", "", markType);
                            }
                        }
                    }
                    // 提交笔录
                    else if (TextUtils.equals(type, "submitRecordSign")) {
                        // In this mode the record type is forwarded only when the target is empty
                        // or this user. For example, an empty userId with no recordType sends
                        // "records", while another user's id clears it so nothing is sent. The
                        // return skips the submitRecordSign(false) default.
                        if (janusConfig.isShangGZCustomize()) {
                            String userId = msg.optString("userId", "");
                            String recordType = msg.optString("recordType", "");
                            if (TextUtils.isEmpty(userId) || TextUtils.equals(userId, janusConfig.getUserId())) {
                                if (TextUtils.isEmpty(recordType)) {
                                    recordType = "records";
                                }
                            } else {
                                recordType = "";
                            }
                            if (!TextUtils.isEmpty(recordType)) {
                                janusCommand.submitRecordSign(recordType);
                            }

                            return;
                        }

                        janusCommand.submitRecordSign(false);
                    }
                    //主持人提交相对人签字按钮
                    else if (TextUtils.equals(type, "sgzCourtSignUrl")) {
                        if (janusConfig.canShowSignTableInfoBar()) {
                            janusCommand.showSignTableInfoBar();
                        }
                    }
                    // 提交签字文件
                    else if (TextUtils.equals(type, "submitFileSign")) {
                        janusCommand.submitFileSign();
                    }
                    // 笔录修改
                    else if (TextUtils.equals(type, "editRecordNumChange")) {
                        int count = msg.getInt("value");
                        janusCommand.editRecordNumChange(count);
                    }
                    // 不播放
                    else if (TextUtils.equals(type, "noplay")) {
                        boolean isNoplay = msg.getBoolean("isNoplay");
                        String userId = msg.getString("userId");

                        janusCommand.noPlay(userId, isNoplay);
                    }
                    // 退出庭审
                    else if (TextUtils.equals(type, "quitCourt")) {
                        janusCommand.quit();
                    }
                    // 开庭或闭庭
                    else if (TextUtils.equals(type, "isOpenCourt")) {
                        boolean isOpen = msg.getBoolean("content");
                        janusCommand.openCourt(isOpen);
                    }
                    // 隔离
                    else if (TextUtils.equals(type, "isolation")) {
                        boolean isIsolation = msg.getBoolean("isIsolation");
                        String userId = msg.getString("userId");

                        // An "observer" target on an observer client only isolates it locally.
                        // Otherwise the client isolates itself when the id equals its own, and the
                        // id is always forwarded to janusCommand, including "observer" on a client
                        // that is not an observer.
                        if (userId.equals("observer") && janusConfig.isObserver()) {
                            isoLationMe(isIsolation);
                        } else {
                            if (userId.equals(janusConfig.getUserId())) {
                                isoLationMe(isIsolation);
                            }
                            janusCommand.isolation(userId, isIsolation);
                        }

                    }
                    // 播放引导视频
                    else if (TextUtils.equals(type, "initDisciplineVideo")) {

                        // Trial hosts ignore this message entirely, and "value" is not even read.
                        if (janusConfig.isTrialHost()) return;

                        boolean play = msg.getBoolean("value");
                        // An index of 2 plays entry 2. A negative index, a missing one or one that
                        // is not an int falls back to -1.
                        try {
                            int index = msg.getInt("index");
                            if(index>=0) {
                                janusCommand.playDisciplineVideo(play, index);
                            } else {
                                janusCommand.playDisciplineVideo(play, -1);
                            }
                        } catch(Exception e) {
                            janusCommand.playDisciplineVideo(play, -1);
                        }
                    }
                    // 静音
                    else if (TextUtils.equals(type, "mute")) {
                        boolean isMute = msg.getBoolean("isMute");
                        String userId = msg.getString("userId");

                        janusCommand.mute(userId, isMute);
                    }
                    // 全员静音
                    else if (TextUtils.equals(type, "muteAll")) {
                        boolean isMuteAll = msg.getBoolean("content");
                        // modifySingle is required: if it is absent, getBoolean throws and the
                        // whole message is skipped. When it is true, muteAll is not called.
                        boolean isSingleModify = msg.getBoolean("modifySingle");

                        if (!isSingleModify) {
                            janusCommand.muteAll(isMuteAll);
                        }
                    }
                    // 发起人脸识别
                    else if (TextUtils.equals(type, "checkIdentity")) {
                        // Without a userId, the face check runs on every client that receives the
                        // message. With one, it runs only on the client whose user id matches.
                        String userId = null;
                        if (msg.has("userId")) {
                            userId = msg.getString("userId");
                        }

                        if (userId != null) {
                            if (janusConfig.getUserId().equals(userId)) {
                                janusCommand.faceIdentify();
                            }
                        } else {
                            janusCommand.faceIdentify();
                        }
                    }
                    // 视频模式切换
                    else if (TextUtils.equals(type, "videoMode")) {
                        // Only the sending bitrate ceiling changes here; VideoModeHelper maps the
                        // mode name to that value.
                        String videoMode = msg.getString("videoMode");
                        janusPluginHandle.changeVideoMaxbitrate(VideoModeHelper.modeToBitrate(videoMode));
                    } else if (TextUtils.equals(type, "refreshFolderList")) {
                        processRefreshFolderList();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void processDestoryed(JSONObject data) {
        Log.d("janusclient_biz", "processDestoryed: " + data.toString());
    }

    private void processJoined(JSONObject data) {

        // Creates a send-only offer: receiving is off, an observer sends neither audio nor video,
        // and audio starts disabled when the config says muted. On success the local jsep goes out
        // in a configure request, and the server's answer comes back later through onMessage.
        janusPluginHandle.createOffer(new IPluginHandleWebRTCCallbacks() {
            @Override
            public void onCallbackError(String error) {

            }

            @Override
            public void onSuccess(JSONObject jsep) {
                try {
                    janusPluginHandle.sendMessage(new PluginHandleSendMessageCallbacks(getConfigureSignaling(jsep)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public JanusMediaConstraints getMedia() {
                JanusMediaConstraints mediaConstraints = new JanusMediaConstraints();
                mediaConstraints.setRecvAudio(false);
                mediaConstraints.setRecvVideo(false);
                mediaConstraints.setSendAudio(!janusConfig.isObserver());
                mediaConstraints.setSendVideo(!janusConfig.isObserver());
                mediaConstraints.setAudioEnable(!janusConfig.getIsMute());
                return mediaConstraints;
            }

            @Override
            public JSONObject getJsep() {
                return null;
            }

            // Trickle is on, so ICE candidates are sent separately from the offer.
            @Override
            public Boolean getTrickle() {
                return true;
            }

            @Override
            public void onIceStatuChanged(String state) {
                // Only these two failure states reach the network detector. Every other ICE state
                // is dropped.
                if ("FAILED".equals(state) || "DISCONNECTED".equals(state)) {
                    netWorkDetector.updateNetworkInfo(INetWorkDetector.TYPE_ICE_STATE, state);
                }
            }
        });
    }

    /**
     * Audio and video are always requested as true here. The observer and mute limits are applied
     * through the media constraints in getMedia instead.
     */
    private JSONObject getConfigureSignaling(JSONObject jsep) throws JSONException {

        // Builds {"message":{"request":"configure","audio":true,"video":true},"jsep":jsep}.
        JSONObject message = new JSONObject();
        JSONObject msg = new JSONObject();
        msg.put(REQUEST, "configure");
        msg.put("audio", true);
        msg.put("video", true);
        message.put(MESSAGE, msg);
        message.put("jsep", jsep);

        return message;
    }

    @Override
    public void onLocalStream(MediaStream mediaStream) {
        if (janusPluginHandle != null) {
            janusEngineEventHanlder.onJoinSuccess(janusConfig.getUserId(), janusPluginHandle.getPeerConnectionHelper().getLocalVideoTrack());
        }

        janusConfig.getVideoMode(new IVideoConfig() {

            @Override
            public void setVideoMode(String videoMode) {
                if (janusPluginHandle != null) {
                    janusPluginHandle.changeVideoMaxbitrate(VideoModeHelper.modeToBitrate(videoMode));
                }
            }
        });
    }

    /**
     * These plugin callbacks take no action for the publisher handle; remote media and data
     * channels are not handled here.
     */
    @Override
    public void onDetached() {

    }

    @Override
    public void onConnection(JanusPluginHandle handle) {

    }

    @Override
    public void onRemoteStream(MediaStream stream) {

    }

    @Override
    public void onData(Object userData) {

    }

    @Override
    public void onDataOpen(Object userData) {

    }

    @Override
    public void onCleanup() {

    }

    @Override
    public void onCallbackError(String error) {

    }

    public abstract void isoLationMe(boolean isolate);

    @Override
    public JanusSupportedPluginPackages getPlugin() {
        return JanusSupportedPluginPackages.JANUS_VIDEO_ROOM;
    }

    /**
     * Sends the join request that the subclass builds. A JSONException while building it is only
     * logged, which leaves the client unjoined with no error event.
     */
    private void joinRoom() {
        if (janusPluginHandle != null) {
            try {

                janusPluginHandle.sendMessage(new PluginHandleSendMessageCallbacks(getJoinAndConfigureSignaling(janusConfig)));

            } catch (JSONException e) {
                Log.d("janusclient_biz", "joinRoom: " + e.getMessage());
            }
        }

    }

    /**
     * Must return the full envelope with the request under MESSAGE, because it is sent without
     * change.
     */
    public abstract JSONObject getJoinAndConfigureSignaling(IJanusConfig janusConfig) throws JSONException;

    @Override
    public void sendJanusMessage(JSONObject msg) {
        if (janusPluginHandle != null) {
            janusPluginHandle.sendMessage(new PluginHandleSendMessageCallbacks(msg));
        }
    }
}
