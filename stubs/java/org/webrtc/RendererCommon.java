/*
 * Stand-in for the WebRTC media engine (org.webrtc): a device and a renderer whose Android library
 * cannot load its native code on the JVM. Only the members the project calls, plain; see
 * PeerConnection for what the engine does.
 */
package org.webrtc;

public class RendererCommon {

    public enum ScalingType {SCALE_ASPECT_FIT}

    public interface RendererEvents {
    }
}
