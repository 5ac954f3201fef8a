/*
 * Implements the second publisher protocol, which identifies the client by id, role and token. A
 * kick applies only when it names this user, and the join request adds role naming and gateway
 * flags. Each publisher entry yields a SubscriberInfo with optional codecs and a stream list
 * filtered by the current video mode. Isolation builds pause or start and hands it, together with
 * the flag, to the subscriber notifier instead of sending it.
 */
package com.elrotro.eden.gdjanusclient.api.impl;

import android.text.TextUtils;
import android.util.Log;

import com.elrotro.eden.gdjanusclient.api.IJanusCommand;
import com.elrotro.eden.gdjanusclient.api.IJanusConfig;
import com.elrotro.eden.gdjanusclient.api.IJanusEngineEventHanlder;
import com.elrotro.eden.gdjanusclient.api.INetWorkDetector;
import com.elrotro.eden.gdjanusclient.api.ISubscriberNotify;
import com.elrotro.eden.gdjanusclient.app.model.VideoMode;
import com.elrotro.eden.gdjanusclient.app.presenter.LogHelper;
import com.elrotro.eden.gdjanusclient.app.presenter.VideoModePresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JanusPublisherV2Impl extends JanusPublisherPluginCallbackImpl {

    public JanusPublisherV2Impl(IJanusConfig janusConfig, IJanusCommand janusCommand, ISubscriberNotify subscriberNotify, IJanusEngineEventHanlder janusEngineEventHanlder, INetWorkDetector netWorkDetector) {
        super(janusConfig, janusCommand, subscriberNotify, janusEngineEventHanlder, netWorkDetector);
    }

    @Override
    protected void processKicked(JSONObject data) throws JSONException {
        String kicked = data.getString("kicked");
        Log.i("janusclient_biz", "processKicked: " + kicked);

        // Kicks aimed at other users are only logged.
        if (TextUtils.equals(kicked, janusConfig.getUserId())) {
            janusCommand.quit();
        }
    }

    @Override
    public JSONObject getJoinAndConfigureSignaling(IJanusConfig janusConfig) throws JSONException {
        JSONObject msg = new JSONObject();
        JSONObject message = new JSONObject();

        msg.put(REQUEST, "joinandconfigure");
        msg.put("room", Long.parseLong(janusConfig.getRoomId()));
        msg.put("ptype", "publisher");
        msg.put("alinip", janusConfig.getAlinIp());
        msg.put("display_role", janusConfig.getDisplayRole());
        // The scene name is used when it is non-empty. Otherwise the role and role name are
        // joined, so role "A" and name "B" give "AB".
        String displayRoleName = janusConfig.getDisplayRoleScene();
        if (displayRoleName.isEmpty())
            displayRoleName = janusConfig.getDisplayRole() + janusConfig.getDisplayRoleName();
        msg.put("display_role_name", displayRoleName);
        msg.put("alinport", janusConfig.getAlinPort());
        // 512*1024 = 524288. This form sends no screen bitrate and no reconnect flags.
        msg.put("bitrate", 512*1024);
        msg.put("id", janusConfig.getUserId());
        msg.put("display", janusConfig.getUserId());
        msg.put("token", janusConfig.getToken());
        msg.put("yasur_pin", janusConfig.getYasurPin());
        msg.put("useVad", janusConfig.useVad());
        msg.put("room_gateway_mode", janusConfig.isGdGateWay());
        msg.put("third_host_mode", janusConfig.isTrialHostExt());

        message.put(MESSAGE, msg);

        return message;
    }

    @Override
    public List<SubscriberInfo> getSubscriberInfos(JSONObject data) {
        List<SubscriberInfo> subscriberInfos = new ArrayList<>();
        try {
            JSONArray listParticipaninformation = data.getJSONArray(PUBLISHERS);

            for (int i = 0; i < listParticipaninformation.length(); i++) {
                JSONObject participant = listParticipaninformation.getJSONObject(i);
                String id = participant.getString("id");
                // Codecs stay null when the entry does not carry them.
                String audioCodec = null;
                String videoCodec = null;
                String streams = null;

                if(participant.has("audio_codec")) {
                    audioCodec = participant.getString("audio_codec");
                }

                if(participant.has("video_codec")) {
                    videoCodec = participant.getString("video_codec");
                }

                if(participant.has("streams")) {
                    // 模式区分，mix去掉座位IPC视频流，normal去掉混合视频流
                    VideoMode videoMode = VideoModePresenter.getInstance().videoMode.getValue();
                    if(videoMode == VideoMode.mix && !id.startsWith("seat")) {
                        streams = participant.getJSONArray("streams").toString();
                    } else if(videoMode == VideoMode.normal && !(id.equals("mixing") || id.equals("seat_remote_trial_mcu"))) {
                        streams = participant.getJSONArray("streams").toString();
                    }
                }

                // Logged once per publisher entry, with this client's role name rather than the
                // publisher's.
                LogHelper.getInstance().logUpdate(janusConfig.getToken(), "info","userStreamCheck", janusConfig.getDisplayRoleName() + "视频流进入", janusConfig.getUserId());
                SubscriberInfo info = new SubscriberInfo(id, janusConfig.getUserId(),  audioCodec, videoCodec, janusConfig.getRoomId());
                info.setStreams(streams);
                subscriberInfos.add(info);
            }
        } catch (JSONException e) {
            // Only JSONException is caught here, so a JSON failure returns the entries parsed so
            // far.
            Log.e("janusclient_biz", "getSubscriberInfos v2: 错误 " + e.getMessage());
        }

        return subscriberInfos;
    }

    @Override
    public void isoLationMe(boolean isolate) {
        try {
            JSONObject msg = new JSONObject();
            JSONObject message = new JSONObject();

            // A pause is undone with "start" rather than "resume". The message goes to
            // subscriberNotify together with the flag, not to the plugin handle.
            if (isolate) {
                msg.put(REQUEST, "pause");
            } else {
                msg.put(REQUEST, "start");
            }
            message.put(MESSAGE, msg);

            subscriberNotify.isolateMe(isolate, message);
        } catch (Exception e) {

        }

    }
}
