/*
 * Wraps a message built elsewhere for sendMessage; the ack, synchronous-result and error callbacks
 * are empty, so nothing reaches the caller from the reply itself.
 */
package com.elrotro.eden.gdjanusclient.janus;

import org.json.JSONObject;

/**
 * A message that expects nothing back but the plugin's events.
 */
public class PluginHandleSendMessageCallbacks implements IPluginHandleSendMessageCallbacks {

    private final JSONObject message;

    public PluginHandleSendMessageCallbacks(JSONObject message) {
        this.message = message;
    }

    @Override
    public JSONObject getMessage() {
        return message;
    }

    @Override
    public void onSuccesAsynchronous() {
    }

    @Override
    public void onSuccessSynchronous(JSONObject result) {
    }

    @Override
    public void onCallbackError(String error) {
    }
}
