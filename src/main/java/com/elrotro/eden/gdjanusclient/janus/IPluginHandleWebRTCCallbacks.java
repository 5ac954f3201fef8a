package com.elrotro.eden.gdjanusclient.janus;

import org.json.JSONObject;

/**
 * A WebRTC negotiation of a handle: the media it wants, the remote jsep it answers, and where its
 * own jsep and the ICE states go.
 */
public interface IPluginHandleWebRTCCallbacks {
    /**
     * The local description, as {"type": ..., "sdp": ...}.
     */
    void onSuccess(JSONObject jsep);

    JSONObject getJsep();

    JanusMediaConstraints getMedia();

    Boolean getTrickle();

    /**
     * The ICE connection state, by its name (e.g. "CONNECTED", "FAILED").
     */
    void onIceStatuChanged(String state);

    void onCallbackError(String error);
}
