/*
 * Runs one subscription to a Janus video room plugin handle, with subclasses supplying the three
 * signaling message shapes. When the handle attaches (success), it is stored and the subclass's
 * join message is sent. A later "attached" event that carries a remote offer is answered through
 * the handle. The start message goes out with that answer, followed by a pause-style isolation
 * message when the config asks for it. Remote streams are then reported to the event handler: the
 * first video track as a join success, and a missing video or audio track as an error. The plugin
 * handle field is shared by every send path.
 */
package com.elrotro.eden.gdjanusclient.api.impl;

import android.util.Log;

import com.elrotro.eden.gdjanusclient.api.IJanusConfig;
import com.elrotro.eden.gdjanusclient.api.IJanusEngineEventHanlder;
import com.elrotro.eden.gdjanusclient.api.ISendJanusMessage;
import com.elrotro.eden.gdjanusclient.janus.IJanusPluginCallbacks;
import com.elrotro.eden.gdjanusclient.janus.IPluginHandleSendMessageCallbacks;
import com.elrotro.eden.gdjanusclient.janus.IPluginHandleWebRTCCallbacks;
import com.elrotro.eden.gdjanusclient.janus.JanusMediaConstraints;
import com.elrotro.eden.gdjanusclient.janus.JanusPluginHandle;
import com.elrotro.eden.gdjanusclient.janus.JanusSupportedPluginPackages;
import com.elrotro.eden.gdjanusclient.janus.PluginHandleSendMessageCallbacks;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;
import org.webrtc.VideoTrack;

/**
 * janusPluginHandle 回调
 */
public abstract class JanusSubscriberCallbackImpl implements IJanusPluginCallbacks, ISendJanusMessage,ISubscriber {

    /**
     * JSON keys for outgoing bodies: each request is wrapped as {"message": {"request": ...}}.
     */
    public static final String REQUEST = "request";
    public static final String MESSAGE = "message";
    IJanusEngineEventHanlder janusEngineEventHanlder;
    IJanusConfig janusConfig;
    SubscriberInfo currentSubscriberInfo;
    /**
     * Set by onConnection or success; the join, answer and send paths all go through this handle.
     */
    JanusPluginHandle janusPluginHandle;

    public JanusSubscriberCallbackImpl(SubscriberInfo subscriberInfo
            , IJanusEngineEventHanlder janusEngineEventHanlder
            , IJanusConfig janusConfig) {
        this.janusEngineEventHanlder = janusEngineEventHanlder;
        this.currentSubscriberInfo = subscriberInfo;
        this.janusConfig = janusConfig;
    }

    /**
     * Both flags are volatile, so a write made in one callback thread is seen by reads in other
     * threads; isConnect is set on success, isAttached once an attached event with a jsep arrives.
     */
    volatile boolean isConnect = false;
    volatile boolean isAttached = false;

    /**
     * Both subscriber overloads do nothing here; subclasses may override them.
     */
    @Override
    public void subscriber(SubscriberInfo subscriberInfo){
        // to override
    }
    @Override
    public void subscriber(List<SubscriberInfo> subscriberInfos){
        // to override
    }


    @Override
    public void success(JanusPluginHandle janusPluginHandle) {
        //将janusPluginHandle保持下来
        this.janusPluginHandle = janusPluginHandle;
        isConnect = true;
        sendSubscriber(currentSubscriberInfo);
    }

    /**
     * 发送 join 消息
     * @param subscriberInfo
     */
    private void sendSubscriber(SubscriberInfo subscriberInfo) {
        sendJoinSubscriber(subscriberInfo);
    }

    /**
     * 接收janus返回的消息和jsep
     * 注意 jsep可能为空
     * @param data
     * @param remoteJsep
     */
    @Override
    public void onMessage(JSONObject data, JSONObject remoteJsep) {
        // Only a "videoroom" value of "attached" with a non-null jsep is acted on; any other
        // event, or data without a "videoroom" key (getString throws), ends quietly in the catch.
        try {
            String videoRoom = data.getString("videoroom");
            if (videoRoom.equals("attached")) {
                if (remoteJsep != null) {
                    isAttached = true;
                    dealWithJsep(remoteJsep);
                }
            }
        } catch (Exception e) {


        }

    }
    /**
     * Subclass builders: the start message carries the local answer, join asks to subscribe, and
     * the isolation message may be null (V1 returns null).
     */
    abstract JSONObject getStartSigaling(SubscriberInfo subscriberInfo,JSONObject jsep) throws JSONException;

    abstract JSONObject getJoinSigalling(SubscriberInfo subscriberInfo) throws JSONException;

    abstract JSONObject getIsolationSigalling();

    /**
     * Answers the remote offer: the handle creates an answer from getJsep and getMedia, then
     * onSuccess sends the start message holding that answer, and only after that send succeeds are
     * isolation messages sent.
     */
    private void dealWithJsep(JSONObject jsep) {
        janusPluginHandle.createAnswer(new IPluginHandleWebRTCCallbacks() {
            @Override
            public void onSuccess(JSONObject jsepAnswer) {
                try {
                    janusPluginHandle.sendMessage(new IPluginHandleSendMessageCallbacks() {
                        @Override
                        public JSONObject getMessage() {
                            try {
                                // If the start message cannot be built, getMessage returns null.
                                return getStartSigaling(currentSubscriberInfo,jsepAnswer);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        public void onSuccesAsynchronous() {
                            // The two checks are independent, so when both hold the isolation
                            // message is sent twice.
                            if(janusConfig.isObserver()&&!janusConfig.isOpenCourt()){
                                janusPluginHandle.sendMessage(new PluginHandleSendMessageCallbacks(getIsolationSigalling()));
                            }
                            if(janusConfig.needIsolateMe()){
                                janusPluginHandle.sendMessage(new PluginHandleSendMessageCallbacks(getIsolationSigalling()));
                            }
                        }

                        @Override
                        public void onSuccessSynchronous(JSONObject result) {

                        }

                        @Override
                        public void onCallbackError(String error) {

                        }
                    });


                } catch (Exception e) {
                }
            }

            @Override
            public JSONObject getJsep() {
                // The remote offer received in onMessage is the one being answered.
                return jsep;
            }

            @Override
            public Boolean getTrickle() {
                return true;
            }


            @Override
            public void onIceStatuChanged(String state) {

            }

            @Override
            public void onCallbackError(String error) {

            }

            @Override
            public JanusMediaConstraints getMedia() {
                // Receive-only audio: audio and video are received, audio is not sent, and the
                // video setting is left null.
                JanusMediaConstraints janusMediaConstraints = new JanusMediaConstraints();
                janusMediaConstraints.setVideo(null);
                janusMediaConstraints.setRecvAudio(true);
                janusMediaConstraints.setRecvVideo(true);
                janusMediaConstraints.setSendAudio(false);
                return janusMediaConstraints;
            }
        });
    }

    @Override
    public void onLocalStream(MediaStream stream) {


    }

    @Override
    public void onRemoteStream(MediaStream mediaStream) {
        //为远程流
        if (janusEngineEventHanlder != null) {
            // Runs only when an event handler exists; errors are suppressed when the config uses a
            // trial host.
            List<VideoTrack> videoTrackList = mediaStream.videoTracks;
            if (videoTrackList.size() < 1) {
                if(!janusConfig.isUseTrialHost()){
                    janusEngineEventHanlder.onError(currentSubscriberInfo.getSubscriberId(), "视频输入异常，获取该视频失败");
                }
            } else {
                // Only the first video track is handed on; e.g. a stream with two video tracks
                // reports just index 0.
                janusEngineEventHanlder.onJoinSuccess(currentSubscriberInfo.getSubscriberId(), videoTrackList.get(0));
            }
            // For the feed whose id is "mixing", every remote audio track is muted; muted tracks
            // still count for the audio check below.
            if(currentSubscriberInfo.getSubscriberId().equals("mixing")){
                for (AudioTrack audioTrack:mediaStream.audioTracks ) {
                    audioTrack.setEnabled(false);
                }
            }
            // This check does not depend on the video result, so a stream with no tracks at all
            // raises two errors.
            if (mediaStream.audioTracks.size() < 1) {
                if(!janusConfig.isUseTrialHost()) {
                    janusEngineEventHanlder.onError(currentSubscriberInfo.getSubscriberId(), "声音输入异常，获取该视频失败");
                }
            }

        }
    }

    @Override
    public void onDataOpen(Object data) {

    }

    @Override
    public void onData(Object data) {

    }

    @Override
    public void onDetached() {
        Log.d("janusclient_biz", "onDetached: .");
        janusPluginHandle.close();
    }

    @Override
    public void onConnection(JanusPluginHandle janusPluginHandle) {
        // Stores the handle as soon as it exists, before success is called.
        this.janusPluginHandle = janusPluginHandle;
    }

    @Override
    public JanusSupportedPluginPackages getPlugin() {
        return JanusSupportedPluginPackages.JANUS_VIDEO_ROOM;
    }

    @Override
    public void onCallbackError(String error) {
        Log.d("janusclient_biz", "onCallbackError: " + error);
    }

    @Override
    public void onCleanup() {

    }



    private void sendJoinSubscriber(SubscriberInfo subscriberInfo) {
        try {

            // Builder failures, such as a room id that Long.valueOf cannot parse, are logged and
            // no join is sent.
            janusPluginHandle.sendMessage(new PluginHandleSendMessageCallbacks(getJoinSigalling(subscriberInfo)));
        } catch (Exception e) {
            Log.d("janusclient_biz", "sendSubscriber: " + e.getMessage());
        }
    }

    /**
     * Sends {"message": {"request": "subscribe", "streams": streams}} with the given streams
     * value.
     */
    private void sendSubscriber(String streams) {
        JSONObject subscribeParams = new JSONObject();
        JSONObject informationParams = new JSONObject();
        try {
            subscribeParams.put(REQUEST, "subscribe");
            subscribeParams.put("streams", streams);

            informationParams.put(MESSAGE, subscribeParams);
            janusPluginHandle.sendMessage(new PluginHandleSendMessageCallbacks(informationParams));
        } catch (JSONException e) {
            Log.d("janusclient_biz", "sendSubscriber: " + e.getMessage());
        }
    }


    private JSONArray getFeedsString(Collection<SubscriberInfo> subscriberInfoCollection) throws JSONException {
        // An empty collection yields an empty array.
        JSONArray result = new JSONArray();
        for (SubscriberInfo subscriberInfo : subscriberInfoCollection) {
            JSONObject nodeVideo = new JSONObject();
            nodeVideo.put("feed", subscriberInfo.getSubscriberId());
            nodeVideo.put("mid", "0");

            JSONObject nodeAudio = new JSONObject();
            nodeAudio.put("feed", subscriberInfo.getSubscriberId());
            nodeAudio.put("mid", "1");
            result.put(nodeAudio);

            result.put(nodeAudio);
        }
        return result;
    }

    @Override
    public void sendJanusMessage(JSONObject jsonObjectMessage) {
        // Messages sent before a handle is stored are dropped without notice.
        if(janusPluginHandle!=null){
            janusPluginHandle.sendMessage(new PluginHandleSendMessageCallbacks(jsonObjectMessage));
        }
    }
}
