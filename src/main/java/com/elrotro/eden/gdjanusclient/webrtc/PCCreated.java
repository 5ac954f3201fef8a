package com.elrotro.eden.gdjanusclient.webrtc;

import org.webrtc.PeerConnection;

/**
 * Told the PeerConnection once it exists.
 */
public interface PCCreated {
    void onSuccessful(PeerConnection connection);
}
