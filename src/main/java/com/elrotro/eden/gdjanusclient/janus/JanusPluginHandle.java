/*
 * JanusServer creates the handle and routes plugin events, hangups and detaches to it, which it
 * passes on to the owner's IJanusPluginCallbacks; messages and trickles go back out through the
 * server. createOffer or createAnswer builds a new PeerConnectionHelper and asks WebrtcManager for
 * a PeerConnection. Once that arrives, the SDP steps run as a chain of SdpObserver callbacks that
 * ends with the jsep handed to the negotiation's callbacks. The fields a negotiation replaces are
 * volatile because the PeerConnection's callbacks read them.
 */
package com.elrotro.eden.gdjanusclient.janus;

import android.util.Log;

import com.elrotro.eden.gdjanusclient.app.utils.NetworkChecker;
import com.elrotro.eden.gdjanusclient.webrtc.PeerConnectionHelper;
import com.elrotro.eden.gdjanusclient.webrtc.WebrtcManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * A handle attached to a gateway plugin, with the PeerConnection it negotiates through
 * PeerConnectionHelper. Its ICE candidates are trickled to the gateway, and the ICE states of a
 * sending connection reach NetworkChecker.
 */
public class JanusPluginHandle {

    private static final String TAG = "janusclient_biz";

    /**
     * Assigned by JanusServer at creation, and logged with every ICE state change.
     */
    final long id;
    private final JanusServer server;
    private final WebrtcManager webrtcManager;
    private final IJanusPluginCallbacks callbacks;
    private final List<PeerConnection.IceServer> iceServers;
    /**
     * Replaced on each negotiation and null until the first one. Until then, handleRemoteJsep,
     * changeVideoMaxbitrate and close do nothing.
     */
    private volatile PeerConnectionHelper peerConnectionHelper;
    private volatile IPluginHandleWebRTCCallbacks webRTCCallbacks;
    /**
     * True when the latest negotiation sends audio or video. Only then is the local stream
     * reported and ICE states passed on to NetworkChecker.
     */
    private volatile boolean sending;

    JanusPluginHandle(JanusServer server, WebrtcManager webrtcManager, long id, IJanusPluginCallbacks callbacks, List<PeerConnection.IceServer> iceServers) {
        this.server = server;
        this.webrtcManager = webrtcManager;
        this.id = id;
        this.callbacks = callbacks;
        this.iceServers = iceServers;
    }

    public void sendMessage(IPluginHandleSendMessageCallbacks messageCallbacks) {
        server.sendMessage(this, messageCallbacks);
    }

    public void createOffer(IPluginHandleWebRTCCallbacks callbacks) {
        negotiate(callbacks, true);
    }

    /**
     * Answers the offer that callbacks.getJsep() holds.
     */
    public void createAnswer(IPluginHandleWebRTCCallbacks callbacks) {
        negotiate(callbacks, false);
    }

    /**
     * Applies a remote answer (or offer) to the handle's PeerConnection.
     */
    public void handleRemoteJsep(IPluginHandleWebRTCCallbacks callbacks) {
        JSONObject jsep = callbacks.getJsep();
        // With no PeerConnection yet, or no jsep, the call is ignored without any callback.
        if (peerConnectionHelper == null || jsep == null) {
            return;
        }
        try {
            // An Sdp with no helper only reports failures; a successful set leads to nothing
            // further.
            peerConnectionHelper.setRemoteDescription(new Sdp(callbacks, null), toDescription(jsep));
        } catch (JSONException e) {
            callbacks.onCallbackError(e.getMessage());
        }
    }

    public void changeVideoMaxbitrate(int maxBitrateKbps) {
        if (peerConnectionHelper != null) {
            peerConnectionHelper.setVideoMaxBitrate(maxBitrateKbps);
        }
    }

    public void close() {
        if (peerConnectionHelper != null) {
            peerConnectionHelper.close();
        }
    }

    public PeerConnectionHelper getPeerConnectionHelper() {
        return peerConnectionHelper;
    }

    void onMessage(JSONObject data, JSONObject jsep) {
        callbacks.onMessage(data, jsep);
    }

    void onHangup() {
        callbacks.onCleanup();
    }

    void onDetached() {
        callbacks.onDetached();
    }

    private void negotiate(IPluginHandleWebRTCCallbacks webRTC, boolean offer) {
        JanusMediaConstraints media = webRTC.getMedia();
        webRTCCallbacks = webRTC;
        // Set before the PeerConnection exists, so the Observer's very first ICE change already
        // sees it.
        sending = media.getSendAudio() || media.getSendVideo();
        PeerConnectionHelper helper = new PeerConnectionHelper(webrtcManager, media.getSendVideo(), media.getSendAudio(),
                media.getRecvVideo(), media.getRecvAudio(), media.getAudioEnable());
        peerConnectionHelper = helper;
        // The lambda runs once WebrtcManager has the PeerConnection. It works on the local helper,
        // so a later negotiation that replaces the field does not redirect this chain.
        webrtcManager.createPeerConnection(iceServers, new Observer(), pc -> {
            helper.init(pc);
            if (sending) {
                // The local stream is reported before any SDP work starts.
                callbacks.onLocalStream(webrtcManager.getLocalStream());
            }
            Sdp local = new Sdp(webRTC, helper);
            if (offer) {
                // Offer path: create the offer, then the Sdp observer sets it as local and hands
                // its jsep to webRTC.onSuccess.
                helper.createOffer(local);
                return;
            }
            try {
                // Answer path: the remote offer is set first, and the answer is created only in
                // that set's onSetSuccess, because WebRTC cannot create an answer without a remote
                // description.
                helper.setRemoteDescription(new Sdp(webRTC, null) {
                    @Override
                    public void onSetSuccess() {
                        helper.createAnswer(local);
                    }
                }, toDescription(webRTC.getJsep()));
            } catch (JSONException e) {
                webRTC.onCallbackError(e.getMessage());
            }
        });
    }

    private static SessionDescription toDescription(JSONObject jsep) throws JSONException {
        // For example, {"type":"answer","sdp":...} becomes a SessionDescription of type ANSWER; a
        // missing key throws JSONException.
        return new SessionDescription(SessionDescription.Type.fromCanonicalForm(jsep.getString("type")), jsep.getString("sdp"));
    }

    /**
     * Sets a created description as the local one and hands it to the callbacks as a jsep. With
     * no helper, only reports failures.
     */
    private static class Sdp implements SdpObserver {
        private final IPluginHandleWebRTCCallbacks callbacks;
        private final PeerConnectionHelper helper;

        Sdp(IPluginHandleWebRTCCallbacks callbacks, PeerConnectionHelper helper) {
            this.callbacks = callbacks;
            this.helper = helper;
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // The created description is set as local before it is sent out, and the jsep is built
            // only in that set's onSetSuccess. A failure to set reaches onCallbackError through
            // the inner Sdp.
            helper.setLocalDescription(new Sdp(callbacks, null) {
                @Override
                public void onSetSuccess() {
                    try {
                        JSONObject jsep = new JSONObject();
                        // canonicalForm gives the lowercase type name, for example "offer" or
                        // "answer".
                        jsep.put("type", sdp.type.canonicalForm());
                        jsep.put("sdp", sdp.description);
                        callbacks.onSuccess(jsep);
                    } catch (JSONException e) {
                        callbacks.onCallbackError(e.getMessage());
                    }
                }
            }, sdp);
        }

        /**
         * Nothing to do here: the remote set of the answer path overrides this method, and local
         * sets use the subclass in onCreateSuccess.
         */
        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            callbacks.onCallbackError(error);
        }

        @Override
        public void onSetFailure(String error) {
            callbacks.onCallbackError(error);
        }
    }

    /**
     * One Observer is made per PeerConnection in negotiate. It reads the handle's current fields,
     * not those of the negotiation that created it.
     */
    private class Observer implements PeerConnection.Observer {
        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
            Log.d(TAG, "handle " + id + " ice " + state);
            // Only a connection that sends media feeds the shared NetworkChecker, so receive-only
            // handles leave its state alone.
            if (sending) {
                NetworkChecker.getInstance().setIceState(state);
            }
            // Read once into a local, so a negotiation that swaps the field cannot make the null
            // check and the call see different objects.
            IPluginHandleWebRTCCallbacks webRTC = webRTCCallbacks;
            if (webRTC != null) {
                webRTC.onIceStatuChanged(state.name());
            }
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
            // The end of gathering is sent as a trickle of {"completed": true}, telling the
            // gateway that no more candidates follow.
            if (state == PeerConnection.IceGatheringState.COMPLETE) {
                try {
                    server.sendTrickle(JanusPluginHandle.this, new JSONObject().put("completed", true));
                } catch (JSONException e) {
                    Log.e(TAG, "trickle completed", e);
                }
            }
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            try {
                JSONObject json = new JSONObject();
                // Each candidate is sent as soon as it is found, as {candidate, sdpMid,
                // sdpMLineIndex}; for example, sdpMLineIndex 0 is the first m-line.
                json.put("candidate", candidate.sdp);
                json.put("sdpMid", candidate.sdpMid);
                json.put("sdpMLineIndex", candidate.sdpMLineIndex);
                server.sendTrickle(JanusPluginHandle.this, json);
            } catch (JSONException e) {
                Log.e(TAG, "trickle", e);
            }
        }

        @Override
        public void onAddStream(MediaStream stream) {
            // The stream is stored on whichever helper is current when it arrives, and then
            // reported to the owner.
            peerConnectionHelper.setRemoteStream(stream);
            callbacks.onRemoteStream(stream);
        }
    }
}
