package com.elrotro.eden.gdjanusclient.janus;

import org.json.JSONObject;
import org.webrtc.MediaStream;

/**
 * The owner of a plugin handle: told when the handle is attached and of everything the plugin
 * sends to it.
 */
public interface IJanusPluginCallbacks {
    /**
     * The handle is attached.
     */
    void success(JanusPluginHandle handle);

    /**
     * An event of the plugin: its data, and the jsep it carries or null.
     */
    void onMessage(JSONObject data, JSONObject jsep);

    void onLocalStream(MediaStream stream);

    void onRemoteStream(MediaStream stream);

    void onDataOpen(Object data);

    void onData(Object data);

    /**
     * The gateway hung up the handle's PeerConnection.
     */
    void onCleanup();

    void onDetached();

    void onConnection(JanusPluginHandle handle);

    JanusSupportedPluginPackages getPlugin();

    void onCallbackError(String error);
}
