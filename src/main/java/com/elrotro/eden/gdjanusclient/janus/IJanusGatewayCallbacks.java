package com.elrotro.eden.gdjanusclient.janus;

import java.util.List;

import org.webrtc.PeerConnection;

/**
 * What the session with the gateway asks of its owner and tells it.
 */
public interface IJanusGatewayCallbacks {
    /**
     * The gateway session is created.
     */
    void onSuccess();

    void onDestroy();

    String getServerUri();

    List<PeerConnection.IceServer> getIceServers();

    Boolean getIpv6Support();

    Integer getMaxPollEvents();

    /**
     * The gateway refused a request of the session, or the connection to it is lost.
     */
    void onCallbackError(String error);
}
