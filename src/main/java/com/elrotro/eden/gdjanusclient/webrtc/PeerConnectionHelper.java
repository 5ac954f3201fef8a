/*
 * Wraps one WebRTC PeerConnection for a single session. The constructor records which media to
 * send and builds the SDP constraints. init then has to receive the connection so it can attach
 * the local tracks. Offer, answer and description calls are queued on the manager's executor, and
 * each is dropped when no connection is set or the error flag is up. The bitrate, the close flag
 * and the cached remote video track are shared state across these calls, and close runs its work
 * only once.
 */
package com.elrotro.eden.gdjanusclient.webrtc;

import android.util.Log;

import java.util.Collections;
import java.util.List;

import org.webrtc.AudioTrack;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoTrack;

public class PeerConnectionHelper {

    private static final String TAG =
            PeerConnectionHelper.class.getName();

    /**
     * Supplies the local tracks, the executor and the bitrate setter; all work on the connection
     * goes through it.
     */
    private WebrtcManager webrtcManager;

    /**
     * Null until init; queued SDP tasks that run before then return without acting.
     */
    private PeerConnection pc;
    private VideoTrack remoteVideoTrack;

    /**
     * Read by each queued SDP task; while it is true, those tasks do nothing.
     */
    private boolean isError;

    private MediaConstraints sdpMediaConstraints;
    private boolean isInitiator;

    boolean isSendAudio;
    boolean isSendVideo;
    boolean isAudioEnabled;
    boolean isclose=false;

    /**
     * Last requested video bitrate in kbps; 0 means none was requested, so init skips applying it.
     */
    private int currentMaxbitrate = 0;
    /**
     * Filled only through setRemoteStream; getRemoteStreamVideoTrack reads it.
     */
    private MediaStream remoteStream;

    public MediaStream getRemoteStream() {
        return remoteStream;
    }

    public void setRemoteStream(MediaStream remoteStream) {
        this.remoteStream = remoteStream;
    }

    /**
     * Callback invoked once the peer connection has been created.
     */
    public class Observer implements PCCreated{
        @Override
        public void onSuccessful(PeerConnection connection) {
        }
    }

    /**
     * The receive flags are not kept as fields; they only shape the SDP constraints built here,
     * while the send flags wait for init.
     */
    public PeerConnectionHelper(WebrtcManager webrtcManager,
                                boolean isSendVideo,
                                boolean isSendAudio,
                                boolean isReceiveVideo,
                                boolean isReceiveAudio,
                                boolean isAudioEnabled) {
        this.webrtcManager = webrtcManager;
        this.isSendAudio = isSendAudio;
        this.isSendVideo = isSendVideo;
        this.isAudioEnabled = isAudioEnabled;

        createMediaConstraintsInternal(isReceiveAudio, isReceiveVideo);
    }


    /**
     * Both tracks get the same stream label, so the remote side sees them as one stream. For
     * example, with isSendAudio true and isSendVideo false, only the audio track is added.
     */
    public void init(PeerConnection pc) {
        this.pc = pc;

        List<String> mediaStreamLabels = Collections.singletonList("ARDAMS");
        if (isSendAudio) {
            AudioTrack audioTrack = webrtcManager.createAudioTrack(isAudioEnabled);
            pc.addTrack(audioTrack, mediaStreamLabels);
        }
        if (isSendVideo) {
            VideoTrack videoTrack = webrtcManager.createVideoTrack();
            pc.addTrack(videoTrack, mediaStreamLabels);
        }
        // A bitrate set before the connection existed is applied now.
        if (currentMaxbitrate > 0) {
            webrtcManager.setVideoMaxBitrate(pc, currentMaxbitrate);
        }
    }

    public PCCreated getPCCreated(){
        return new PeerConnectionHelper.Observer();
    }

    public void createMediaConstraintsInternal(
            boolean isReceiveAudio,
            boolean isReceiveVideo) {
        // Create SDP constraints.
        sdpMediaConstraints = new MediaConstraints();
        // These constraints are shared by createOffer and createAnswer. The flags become strings,
        // so isReceiveVideo false gives OfferToReceiveVideo "false".
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "OfferToReceiveAudio", Boolean.toString(isReceiveAudio)));
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "OfferToReceiveVideo", Boolean.toString(isReceiveVideo)));
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "maxHeight", "480"));
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "maxWidth", "320"));
    }


    public void createOffer( SdpObserver sdpObserver){
        // The null and error check runs when the task executes, not when it is queued, so it sees
        // the state at that moment.
        webrtcManager.getExecutor().execute(() -> {
            if (this.pc == null || isError) {
                return;
            }
            Log.d(TAG, "PC create ANSWER");
            isInitiator = false;
            pc.createOffer(sdpObserver, sdpMediaConstraints);
        });
    }
    public void createAnswer( SdpObserver sdpObserver){
        webrtcManager.getExecutor().execute(() -> {
            if (this.pc == null || isError) {
                return;
            }
            Log.d(TAG, "PC create ANSWER");
            isInitiator = false;
            pc.createAnswer(sdpObserver, sdpMediaConstraints);
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver,final SessionDescription sdp) {
        webrtcManager.getExecutor().execute(() -> {
            if (this.pc == null || isError) {
                return;
            }
            Log.d(TAG, "Set remote SDP.");
            pc.setRemoteDescription(sdpObserver, sdp);
        });
    }

    public void setLocalDescription( SdpObserver sdpObserver,
                                     final SessionDescription sdp) {
        webrtcManager.getExecutor().execute(() -> {
            if (this.pc == null || isError) {
                return;
            }
            Log.d(TAG, "Set local SDP from " + sdp.type);
            pc.setLocalDescription(sdpObserver, sdp);
        });
    }


    /**
     * Example: setVideoMaxBitrate(500) before init only stores 500, and init later passes 500 to
     * the manager for the new connection.
     */
    public void setVideoMaxBitrate(int maxBitrateKbps) {
        Log.i(TAG, "change bitrate: " + maxBitrateKbps);
        if (pc != null) {
            webrtcManager.setVideoMaxBitrate(pc,maxBitrateKbps);
        }
        // The value is recorded even when no connection exists yet; init applies it to the
        // connection.
        currentMaxbitrate = maxBitrateKbps;
    }

    /**
     * Walks the transceivers in order and returns the first receiver track that is video, or null
     * if there is none; pc must be non-null.
     */
    private VideoTrack getRemoteVideoTrack() {
        for (RtpTransceiver transceiver : pc.getTransceivers()) {
            MediaStreamTrack track = transceiver.getReceiver().track();
            if (track instanceof VideoTrack) {
                return (VideoTrack) track;
            }
        }
        return null;
    }

    /**
     * The isclose flag makes repeated calls return at once. pc is cleared only when its signaling
     * state was not already CLOSED.
     */
    public void close(){
        if (isclose){
            return;
        }
        if (pc != null) {
            if (!(pc.signalingState() == PeerConnection.SignalingState.CLOSED)) {
                pc.close();
                pc =null;
            }
        }
        isclose = true;
    }

    public SessionDescription getLocalDescription() {
        // Returns null before init, and after close has cleared the connection.
        if (pc==null){
            return null;
        }
        return pc.getLocalDescription();
    }

    public VideoTrack getLocalVideoTrack(){
        return webrtcManager.getLocalVideoTrack();
    }

    /**
     * The first received video track, looked up from the connection's receivers once there is one.
     */
    public VideoTrack getReceiveVideoTrack() {
        if (remoteVideoTrack == null && pc != null) {
            remoteVideoTrack = getRemoteVideoTrack();
        }
        return remoteVideoTrack;
    }

    /**
     * Returns the first video track of the stored remote stream, or null when no stream is set or
     * it has no video tracks.
     */
    public VideoTrack getRemoteStreamVideoTrack(){
        if (remoteStream == null){
            return null;
        }
        if (remoteStream.videoTracks.size()>0){
            return remoteStream.videoTracks.get(0);
        }else {
            return null;
        }
    }
}
