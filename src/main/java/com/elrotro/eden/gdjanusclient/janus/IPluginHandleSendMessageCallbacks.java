package com.elrotro.eden.gdjanusclient.janus;

import org.json.JSONObject;

/**
 * A message to a plugin, {"message": body, "jsep": jsep}, and the answers to it.
 */
public interface IPluginHandleSendMessageCallbacks {
    JSONObject getMessage();

    /**
     * The plugin took the request and answers it later with an event.
     */
    void onSuccesAsynchronous();

    /**
     * The plugin answered at once with this data.
     */
    void onSuccessSynchronous(JSONObject result);

    void onCallbackError(String error);
}
