/*
 * Stand-in for the WebRTC media engine (org.webrtc): a device and a renderer whose Android library
 * cannot load its native code on the JVM. Only the members the project calls, plain; see
 * PeerConnection for what the engine does.
 */
package org.webrtc;

import java.util.Map;

public class RTCStats {
    private final String type;
    private final Map<String, Object> members;

    RTCStats(String type, Map<String, Object> members) {
        this.type = type;
        this.members = members;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getMembers() {
        return members;
    }
}
