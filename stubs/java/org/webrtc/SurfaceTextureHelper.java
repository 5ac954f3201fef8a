/*
 * Stand-in for the WebRTC media engine (org.webrtc): a device and a renderer whose Android library
 * cannot load its native code on the JVM. Only the members the project calls, plain; see
 * PeerConnection for what the engine does.
 */
package org.webrtc;

/** The texture a camera writes into; here only a name. */
public class SurfaceTextureHelper {
    private SurfaceTextureHelper() {
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}
