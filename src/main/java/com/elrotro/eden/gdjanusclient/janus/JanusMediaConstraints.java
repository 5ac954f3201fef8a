package com.elrotro.eden.gdjanusclient.janus;

import com.elrotro.eden.gdjanusclient.webrtc.PeerConnectionParameters;

/**
 * The media a handle's PeerConnection sends and receives. Video is sent only while sendVideo is
 * set and video gives the capture settings; audio starts enabled unless audioEnable is cleared.
 */
public class JanusMediaConstraints {

    private PeerConnectionParameters video = PeerConnectionParameters.getDefaultParameters();
    private boolean recvVideo = true;
    private boolean recvAudio = true;
    private boolean sendVideo = true;
    private boolean sendAudio = true;
    private boolean audioEnable = true;

    public void setVideo(PeerConnectionParameters video) {
        this.video = video;
    }

    public boolean getRecvVideo() {
        return recvVideo;
    }

    public void setRecvVideo(boolean recvVideo) {
        this.recvVideo = recvVideo;
    }

    public boolean getRecvAudio() {
        return recvAudio;
    }

    public void setRecvAudio(boolean recvAudio) {
        this.recvAudio = recvAudio;
    }

    public boolean getSendVideo() {
        return sendVideo && video != null;
    }

    public void setSendVideo(boolean sendVideo) {
        this.sendVideo = sendVideo;
    }

    public boolean getSendAudio() {
        return sendAudio;
    }

    public void setSendAudio(boolean sendAudio) {
        this.sendAudio = sendAudio;
    }

    public boolean getAudioEnable() {
        return audioEnable;
    }

    public void setAudioEnable(boolean audioEnable) {
        this.audioEnable = audioEnable;
    }
}
