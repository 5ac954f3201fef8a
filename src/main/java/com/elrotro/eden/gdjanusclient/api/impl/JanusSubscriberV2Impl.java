/*
 * Builds multistream subscriber signaling. The join joins as a "subscriber" and passes a streams
 * array derived from the subscriber's JSON streams string. The start message carries only the room
 * and the answer jsep. The isolation message is a "pause" request. Each message is wrapped under
 * the inherited MESSAGE key with the request name under REQUEST.
 */
package com.elrotro.eden.gdjanusclient.api.impl;

import android.util.Log;

import com.elrotro.eden.gdjanusclient.api.IJanusConfig;
import com.elrotro.eden.gdjanusclient.api.IJanusEngineEventHanlder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JanusSubscriberV2Impl extends JanusSubscriberCallbackImpl {

    public JanusSubscriberV2Impl(SubscriberInfo subscriberInfo, IJanusEngineEventHanlder janusEngineEventHanlder, IJanusConfig janusConfig) {
        super(subscriberInfo, janusEngineEventHanlder, janusConfig);
    }

    @Override
    JSONObject getStartSigaling(SubscriberInfo subscriberInfo, JSONObject jsep) throws JSONException {
        JSONObject result=new JSONObject();
        JSONObject requestBean = new JSONObject();
        requestBean.put(REQUEST, "start");
        requestBean.put("room", Long.valueOf(subscriberInfo.getRoomId()));
        // Unlike V1, no participant id is sent with start.
        result.put(MESSAGE, requestBean);
        result.put("jsep", jsep);
        return result;
    }

    @Override
    JSONObject getJoinSigalling(SubscriberInfo subscriberInfo) throws JSONException {
        // Empty when the subscriber has no streams string, so the join then asks for no streams.
        JSONArray feedsArray = getFeedString(subscriberInfo);
        JSONObject joinParams = new JSONObject();
        JSONObject informationParams = new JSONObject();
        joinParams.put(REQUEST, "join");
        joinParams.put("room", Long.valueOf(subscriberInfo.getRoomId()));
        joinParams.put("ptype", "subscriber");
        joinParams.put("streams", feedsArray);
        informationParams.put(MESSAGE, joinParams);

        return informationParams;
    }

    @Override
    JSONObject getIsolationSigalling() {
        // Produces {"message": {"request": "pause"}}; null only if building the JSON fails.
        JSONObject pauseParams = new JSONObject();
        JSONObject informationParams = new JSONObject();
        try {
            pauseParams.put(REQUEST,"pause");
            informationParams.put(MESSAGE,pauseParams);
            return informationParams;
        } catch (Exception e) {
            Log.i("janus","getIsolationSigalling: "+e.getMessage());
         }
        return  null;
    }



    /**
     * info to streams
     * @param subscriberInfo
     * @return
     * @throws JSONException
     */
    private JSONArray getFeedString(SubscriberInfo subscriberInfo) throws JSONException {
        // Parses the streams string as a JSON array and pairs each entry's "mid" with the
        // subscriber id; e.g. streams "[{\"mid\":\"0\"},{\"mid\":\"1\"}]" for id "a" gives
        // [{"feed":"a","mid":"0"},{"feed":"a","mid":"1"}].
        JSONArray result = new JSONArray();
        String streams = subscriberInfo.getStreams();
        JSONArray streamsArray = null;
        if (streams != null) {
            // Invalid JSON, or an entry without "mid", throws JSONException up through
            // getJoinSigalling to the caller.
            streamsArray = new JSONArray(streams);
        }
        if (streamsArray != null) {
            for (int i = 0; i < streamsArray.length(); i++) {
                JSONObject feeds = new JSONObject();
                feeds.put("feed", subscriberInfo.getSubscriberId());

                feeds.put("mid", streamsArray.getJSONObject(i).getString("mid"));
                result.put(feeds);
            }
        }
        return result;
    }

}
