/*
 * A process-wide singleton that wires a Janus WebRTC session together. initializeEngine builds a
 * network detector, the gateway callbacks, a V1 or V2 publisher handler, a WebrtcManager and a
 * JanusServer. joinRoom then connects, and gateway success attaches the publisher. Each new
 * publisher the server reports is attached as a subscriber and kept in subscriberClients by feed
 * ID. rejoinJanus, cameraErrorDel, reconnectJanus and sendMessage assume initializeEngine has run,
 * while the media toggles and destory check for null instead.
 */
package com.elrotro.eden.gdjanusclient.api.impl;

import android.content.Context;
import android.util.Log;

import com.elrotro.eden.gdjanusclient.api.IJanusCommand;
import com.elrotro.eden.gdjanusclient.api.IJanusConfig;
import com.elrotro.eden.gdjanusclient.api.IJanusEngine;
import com.elrotro.eden.gdjanusclient.api.IJanusEngineEventHanlder;
import com.elrotro.eden.gdjanusclient.api.INetWorkDetector;
import com.elrotro.eden.gdjanusclient.api.IReconnectNotify;
import com.elrotro.eden.gdjanusclient.api.ISendJanusMessage;
import com.elrotro.eden.gdjanusclient.api.ISubscriberNotify;
import com.elrotro.eden.gdjanusclient.app.view.JanusActivity;
import com.elrotro.eden.gdjanusclient.janus.IJanusGatewayCallbacks;
import com.elrotro.eden.gdjanusclient.janus.IJanusGatewayOnSuccessCallback;
import com.elrotro.eden.gdjanusclient.janus.IJanusPluginCallbacks;
import com.elrotro.eden.gdjanusclient.janus.JanusServer;
import com.elrotro.eden.gdjanusclient.webrtc.PeerConnectionParameters;
import com.elrotro.eden.gdjanusclient.webrtc.WebrtcManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class JanusEngine implements IJanusEngine, IReconnectNotify {

    /**
     * Eagerly created, and the constructor is private, so all callers share one instance and its
     * fields. A later initializeEngine call overwrites every component.
     */
    private static final JanusEngine instance = new JanusEngine();

    WebrtcManager webrtcManager;

    JanusServer janusServer;

    JanusActivity janusActivity;

    IJanusGatewayCallbacks janusGatewayCallbacks;

    IJanusPluginCallbacks publisherCallbacker;

    volatile boolean isolationMe = false;

    public static final String MESSAGE = "message";

    public static final String REQUEST = "request";

    IJanusCommand janusCommand;

    IJanusConfig janusConfig;

    IJanusEngineEventHanlder janusEngineEventHanlder;

    INetWorkDetector netWorkDetector;

    /**
     * Maps a feed ID to its subscriber handler. newPublisher adds entries, userLeaving removes
     * them, and isolateMe and toSubscribe iterate them. A concurrent map lets that iteration
     * proceed while entries change, without ConcurrentModificationException.
     */
    ConcurrentHashMap<String, ISendJanusMessage> subscriberClients = new ConcurrentHashMap();

    private JanusEngine() {

    }

    public static JanusEngine getInstance() {
        return instance;
    }

    @Override
    public void initializeEngine(final Context context, final IJanusEngineEventHanlder janusEngineEventHanlder, final IJanusConfig janusConfig, IJanusCommand appInterfaceCallBack) {
        netWorkDetector = new NetWorkDetectorImpl();
        // Registering this engine routes the detector's reconnect request to reconnect() below.
        netWorkDetector.registerNotifyReconnect(this);
        // The success callback reads janusServer and publisherCallbacker when it runs, and both
        // are assigned later in this method, so the gateway must not be connected before
        // initializeEngine returns.
        this.janusGatewayCallbacks = new JanusGatewayCallbackImpl(janusConfig, new IJanusGatewayOnSuccessCallback() {
            /**
             * gataway连接成功
             */
            @Override
            public void onSuccess() {
                janusServer.Attach(publisherCallbacker);
            }

            @Override
            public void OnError(String err) {
                /**
                 * 收到gateway连接异常，通知网络检测
                 */
                netWorkDetector.updateNetworkInfo(INetWorkDetector.TYPE_GATAWAY, "CLOSED");
            }
        });
        ISubscriberNotify subsriberNotify = new ISubscriberNotify() {
            @Override
            public void newPublisher(List<SubscriberInfo> subscribers) {
                // A single try wraps the whole loop, so an exception on one feed skips the
                // remaining feeds in that list, and it is only printed.
                try {
                    for (SubscriberInfo feed : subscribers) {
                        // The feed with ID mixing_hd never gets a subscriber. For example, feeds
                        // a, mixing_hd and b attach only a and b.
                        if (feed.getSubscriberId().equals("mixing_hd")) {
                            continue;
                        }
                        JanusEngine.this.subscriber(feed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void isolateMe(boolean isolate, JSONObject info) {
                // Isolation info is forwarded to every current subscriber only on V2 Janus; on V1
                // this callback does nothing.
                if (janusConfig.isV2Janus()) {
                    for (ISendJanusMessage subscriber : subscriberClients.values()) {
                        subscriber.sendJanusMessage(info);
                    }
                }
            }

            @Override
            public void userLeaving(String subscriber) {
                // Only the map entry is dropped, so later toSubscribe and isolateMe calls no
                // longer reach that feed.
                subscriberClients.remove(subscriber);
            }

            @Override
            public void streamUpdate(JSONObject streams) {
            }

        };
        this.janusCommand = appInterfaceCallBack;
        /**
         * 初始化publisher，获取到publisher 相关消息，发送给subscriber对端
         */
        if (janusConfig.isV2Janus()) {
            // This V1/V2 choice must match the one in subscriber(SubscriberInfo), which reads the
            // same isV2Janus flag.
            publisherCallbacker = new JanusPublisherV2Impl(janusConfig, appInterfaceCallBack, subsriberNotify, janusEngineEventHanlder, netWorkDetector);
        } else {
            publisherCallbacker = new JanusPublisherV1Impl(janusConfig, appInterfaceCallBack, subsriberNotify, janusEngineEventHanlder, netWorkDetector);
        }
        // The WebrtcManager is built before the server because JanusServer takes it as a
        // constructor argument.
        this.webrtcManager = new WebrtcManager(context, janusConfig.getEglBase(), PeerConnectionParameters.getDefaultParameters(),
                janusConfig.isV2Janus(), janusConfig.isUseTrialHost());
        this.janusServer = new JanusServer(janusGatewayCallbacks, this.webrtcManager);
        janusServer.initializeMediaContext();
        // These two fields are assigned last, yet subscriber(SubscriberInfo) reads them. Publisher
        // events must therefore not arrive before this method returns.
        this.janusEngineEventHanlder = janusEngineEventHanlder;
        this.janusConfig = janusConfig;
    }

    @Override
    public void initializeCamera() {
    }

    /**
     * Only opens the gateway connection. Attaching the publisher happens later, in the onSuccess
     * callback registered in initializeEngine.
     */
    @Override
    public void joinRoom() {
        /**
         * 连接janus服务
         */
        this.janusServer.connect();
    }

    /**
     * Media is closed before the server is destroyed, and each step is skipped if initializeEngine
     * never ran. subscriberClients keeps its entries.
     */
    @Override
    public void destory() {
        if (webrtcManager != null) {
            this.webrtcManager.close();
        }
        if (janusServer != null) {
            this.janusServer.destroy();
        }

    }


    /**
     * The publisher handler is cast to ISendJanusMessage, so both publisher implementations must
     * implement that interface or this call throws ClassCastException.
     */
    @Override
    public void sendMessage(JSONObject message) {
        ((ISendJanusMessage) this.publisherCallbacker).sendJanusMessage(message);
    }

    @Override
    public void enableAudio(boolean enable) {
        if (this.webrtcManager != null) {
            this.webrtcManager.setAudioEnabled(enable);
        }
    }

    @Override
    public void enableVideo(boolean enable) {
        if (this.webrtcManager != null) {
            this.webrtcManager.setVideoEnabled(enable);
        }
    }

    /**
     * Only stores the flag; no message is sent from here.
     */
    @Override
    public void isolationMe(boolean isolation) {
        this.isolationMe = isolation;
    }


    @Override
    public void rejoinJanus() {
        // reconnectClear runs before connect. Neither call checks for null, so initializeEngine
        // must have run.
        webrtcManager.reconnectClear();
        joinRoom();
    }

    @Override
    public void cameraErrorDel() {
        webrtcManager.reconnectClear();
    }

    @Override
    public void swtichCamera() {
        if (this.webrtcManager != null) {
            this.webrtcManager.switchVideoCamera();
        }
    }

    @Override
    public void subscriber(String subscriberId) {
    }


    /**
     * The handler is attached to the server before it is stored. A repeated feed ID replaces the
     * earlier map entry.
     */
    private void subscriber(SubscriberInfo info) {
        if (janusConfig.isV2Janus()) {
            JanusSubscriberV2Impl subscriber = new JanusSubscriberV2Impl(info, janusEngineEventHanlder, janusConfig);
            this.janusServer.Attach(subscriber);
            subscriberClients.put(info.getSubscriberId(), subscriber);
        } else {
            JanusSubscriberV1Impl subscriber = new JanusSubscriberV1Impl(info, janusEngineEventHanlder, janusConfig);
            this.janusServer.Attach(subscriber);
            subscriberClients.put(info.getSubscriberId(), subscriber);
        }
    }

    @Override
    public void reconnect() {
        if (janusEngineEventHanlder != null) {
            janusEngineEventHanlder.onNetWorkConnectError("网络重连");
        }
    }

    /**
     * Unlike rejoinJanus, this calls janusServer.reconnect rather than a fresh connect.
     */
    public void reconnectJanus() {
        webrtcManager.reconnectClear();
        janusServer.reconnect();
    }

    public void reCaptureCamera() {
        if (this.webrtcManager != null) {
            this.webrtcManager.reCapture();
        }
    }

    /**
     * Example: with feedIds "a,b", subscribe "subscribe" and subscriberClients holding a and c,
     * only a gets resume_video. IDs missing from the map are ignored, and the split does not trim,
     * so "a, b" would not match b.
     */
    @Override
    public void toSubscribe(String feedIds, String subscribe) {
        // Matches are copied into a local map first, so the sends run over a fixed set even if
        // subscriberClients changes meanwhile.
        Map<String, ISendJanusMessage> subscribeMaps = new HashMap<>();
        List<String> feedList = Arrays.asList(feedIds.split(","));
        /**筛选出需要操作的订阅*/
        for (Map.Entry<String, ISendJanusMessage> connect : subscriberClients.entrySet()) {
            String key = connect.getKey();
            if (!feedList.contains(key)) {
                continue;
            }
            subscribeMaps.put(key, connect.getValue());
        }
        Log.i("TAG", "toSubscribe: " + subscribeMaps);
        for (Map.Entry<String, ISendJanusMessage> send : subscribeMaps.entrySet()) {
            send.getValue().sendJanusMessage(toSubscribeMsg(subscribe, send.getKey()));
        }
    }

    /**
     * Builds {"message": {"request": ..., "feed": feedId}}. Any action other than exactly
     * "subscribe" produces pause_video. A null action throws inside the try and is swallowed,
     * which returns an empty object.
     */
    public JSONObject toSubscribeMsg(String action, String feedId) {
        JSONObject request = new JSONObject();
        JSONObject message = new JSONObject();
        try {
            if (action.equals("subscribe")) {
                request.put(REQUEST, "resume_video");
            } else {
                request.put(REQUEST, "pause_video");
            }
            request.put("feed", feedId);
            message.put(MESSAGE, request);
        } catch (Exception e) {

        }
        return message;
    }
}
