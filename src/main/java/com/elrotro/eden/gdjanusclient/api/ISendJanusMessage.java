package com.elrotro.eden.gdjanusclient.api;

import org.json.JSONObject;

/**
 * Sends a message, {"message": body}, on a plugin handle.
 */
public interface ISendJanusMessage {
    void sendJanusMessage(JSONObject message);
}
