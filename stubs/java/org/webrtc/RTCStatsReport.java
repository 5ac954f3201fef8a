/*
 * Stand-in for the WebRTC media engine (org.webrtc): a device and a renderer whose Android library
 * cannot load its native code on the JVM. Only the members the project calls, plain; see
 * PeerConnection for what the engine does.
 */
package org.webrtc;

import java.util.Map;

public class RTCStatsReport {
    private final Map<String, RTCStats> stats;

    RTCStatsReport(Map<String, RTCStats> stats) {
        this.stats = stats;
    }

    public Map<String, RTCStats> getStatsMap() {
        return stats;
    }
}
