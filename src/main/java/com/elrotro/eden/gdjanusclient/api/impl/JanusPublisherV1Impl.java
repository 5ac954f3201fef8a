/*
 * Implements the first publisher protocol. A kick counts only when the server sends "ok", and the
 * join request carries fixed bitrates, with the user id used both as display and as participant.
 * Each publisher entry is reduced to its id, and isolation sends pause or resume straight through
 * the plugin handle.
 */
package com.elrotro.eden.gdjanusclient.api.impl;

import android.text.TextUtils;
import android.util.Log;

import com.elrotro.eden.gdjanusclient.api.IJanusCommand;
import com.elrotro.eden.gdjanusclient.api.IJanusConfig;
import com.elrotro.eden.gdjanusclient.api.IJanusEngineEventHanlder;
import com.elrotro.eden.gdjanusclient.api.INetWorkDetector;
import com.elrotro.eden.gdjanusclient.api.ISubscriberNotify;
import com.elrotro.eden.gdjanusclient.janus.PluginHandleSendMessageCallbacks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JanusPublisherV1Impl extends JanusPublisherPluginCallbackImpl {
    public JanusPublisherV1Impl(IJanusConfig janusConfig, IJanusCommand janusCommand, ISubscriberNotify subscriberNotify, IJanusEngineEventHanlder janusEngineEventHanlder, INetWorkDetector netWorkDetector) {
        super(janusConfig, janusCommand, subscriberNotify, janusEngineEventHanlder, netWorkDetector);
    }

    @Override
    protected void processKicked(JSONObject data) throws JSONException {
        String kicked = data.getString("kicked");
        Log.i("janusclient_biz", "processKicked: " + kicked);

        // Any other kicked value is only logged.
        if (TextUtils.equals(kicked, "ok")) {
            janusCommand.quit();
        }
    }

    @Override
    public JSONObject getJoinAndConfigureSignaling(IJanusConfig janusConfig) throws JSONException {
        JSONObject msg = new JSONObject();
        JSONObject message = new JSONObject();

        msg.put(REQUEST, "joinandconfigure");
        // getRoomId must hold a decimal number that fits in a long, because parseLong converts it.
        msg.put("room", Long.parseLong(janusConfig.getRoomId()));
        msg.put("mtype", "main");
        msg.put("ptype", "publisher");
        msg.put("display", janusConfig.getUserId());
        msg.put("participant", janusConfig.getUserId());
        msg.put("alinip", janusConfig.getAlinIp());
        msg.put("alinport", janusConfig.getAlinPort());
        // The camera bitrate is 512*1024 = 524288 and the screen bitrate is 1000*1024 = 1024000.
        msg.put("bitrate", 512*1024);
        msg.put("isalinreconnect", false);
        msg.put("isreconnect", false);
        msg.put("screen-bitrate", 1000*1024);
        msg.put("yasur_pin", janusConfig.getYasurPin());
        msg.put("useVad", janusConfig.useVad());

        message.put(MESSAGE, msg);

        return message;
    }

    @Override
    public List<SubscriberInfo> getSubscriberInfos(JSONObject data) {
        List<SubscriberInfo> subscriberInfos = new ArrayList<>();
        try {
            // A missing array or a bad entry stops the loop, and the ids gathered before the
            // failure are still returned. Codecs are passed as null.
            JSONArray listParticipaninformation = data.getJSONArray(PUBLISHERS);

            for (int i = 0; i < listParticipaninformation.length(); i++) {
                JSONObject participant = listParticipaninformation.getJSONObject(i);
                String id = participant.getString("id");
                subscriberInfos.add(new SubscriberInfo(id, janusConfig.getUserId(), null, null, janusConfig.getRoomId()));
            }
        } catch (Exception e) {
            Log.e("janusclient_biz", "getSubscriberInfos: 错误" + e.getMessage());
        }

        return subscriberInfos;
    }

    @Override
    public void isoLationMe(boolean isolate) {
        try {
            JSONObject msg = new JSONObject();
            JSONObject message = new JSONObject();

            // Isolation pauses the publisher, and lifting it sends "resume".
            if (isolate) {
                msg.put(REQUEST, "pause");
            } else {
                msg.put(REQUEST, "resume");
            }
            message.put(MESSAGE, msg);

            // Any exception while building or sending this message is discarded.
            janusPluginHandle.sendMessage(new PluginHandleSendMessageCallbacks(message));
        } catch (Exception e) {

        }

    }
}
