/*
 * Receives engine events: initialization, per-user errors, a joined user's video track, and
 * network errors.
 */
package com.elrotro.eden.gdjanusclient.api;

import org.webrtc.VideoTrack;

public interface IJanusEngineEventHanlder {

    public void onInitSuccessful();

    public void onError(String userId, String errorMsg);

    public void onJoinSuccess(String userId, VideoTrack videoTrack);

    public void onNetWorkConnectError(String errorMsg);
}
