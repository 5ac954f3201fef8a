/*
 * Holds the width, height and frame rate that WebrtcManager passes to the capturer's startCapture,
 * on the first capture and on reCapture; the fields are final, so a set stays fixed.
 */
package com.elrotro.eden.gdjanusclient.webrtc;

/**
 * Capture settings of the local camera.
 */
public class PeerConnectionParameters {

    public final int videoWidth;
    public final int videoHeight;
    public final int videoFps;

    public PeerConnectionParameters(int videoWidth, int videoHeight, int videoFps) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFps = videoFps;
    }

    /**
     * 640 x 480 at 15 frames a second.
     */
    public static PeerConnectionParameters getDefaultParameters() {
        return new PeerConnectionParameters(640, 480, 15);
    }
}
