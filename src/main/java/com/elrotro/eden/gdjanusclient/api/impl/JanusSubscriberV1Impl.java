/*
 * Builds the listener-style signaling. The join joins one feed as a "listener" with the
 * participant id. The start message carries room, participant and the answer jsep. No isolation
 * message is defined.
 */
package com.elrotro.eden.gdjanusclient.api.impl;

import com.elrotro.eden.gdjanusclient.api.IJanusConfig;
import com.elrotro.eden.gdjanusclient.api.IJanusEngineEventHanlder;

import org.json.JSONException;
import org.json.JSONObject;

public class JanusSubscriberV1Impl extends JanusSubscriberCallbackImpl {

    public JanusSubscriberV1Impl(SubscriberInfo subscriberInfo, IJanusEngineEventHanlder janusEngineEventHanlder, IJanusConfig janusConfig) {
        super(subscriberInfo, janusEngineEventHanlder, janusConfig);
    }

    @Override
    JSONObject getStartSigaling(SubscriberInfo subscriberInfo, JSONObject jsep) throws JSONException {
        JSONObject result = new JSONObject();
        JSONObject requestBean=new JSONObject();
        requestBean.put(REQUEST,"start");
        // The room id must parse as a long; otherwise Long.valueOf throws NumberFormatException,
        // which the JSONException catch in getMessage does not catch.
        requestBean.put("room",Long.valueOf(subscriberInfo.getRoomId()));
        requestBean.put("participant",subscriberInfo.getParticipantId());
        result.put(MESSAGE,requestBean);
        result.put("jsep",jsep);
        return result;
    }

    @Override
    JSONObject getJoinSigalling(SubscriberInfo subscriberInfo) throws JSONException {
        JSONObject joinParams = new JSONObject();
        JSONObject informationParams = new JSONObject();
        joinParams.put(REQUEST, "join");
        joinParams.put("room", Long.valueOf(subscriberInfo.getRoomId()));
        joinParams.put("ptype", "listener");
        joinParams.put("feed", subscriberInfo.getSubscriberId());
        joinParams.put("participant", subscriberInfo.getParticipantId());
        informationParams.put(MESSAGE, joinParams);
        return informationParams;
    }

    @Override
    JSONObject getIsolationSigalling() {
        // Returns null, so this variant has no isolation message to send.
        return null;
    }
}
