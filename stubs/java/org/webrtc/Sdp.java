/*
 * Stand-in for the WebRTC media engine (org.webrtc): a device and a renderer whose Android library
 * cannot load its native code on the JVM. Only the members the project calls, plain; see
 * PeerConnection for what the engine does.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Reads the media lines and the first candidate of a session description. */
final class Sdp {

    private Sdp() {
    }

    /** Per media line: kind, mid, direction and, from a=msid, stream and track. */
    static List<Map<String, String>> sections(String sdp) {
        List<Map<String, String>> sections = new ArrayList<>();
        Map<String, String> section = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                section = new HashMap<>();
                section.put("kind", line.substring(2, line.indexOf(' ')));
                section.put("mid", String.valueOf(sections.size()));
                section.put("direction", "sendrecv");
                sections.add(section);
            } else if (section != null && line.startsWith("a=mid:")) {
                section.put("mid", line.substring(6));
            } else if (section != null && line.matches("a=(sendrecv|sendonly|recvonly|inactive)")) {
                section.put("direction", line.substring(2));
            } else if (section != null && line.startsWith("a=msid:")) {
                String[] ids = line.substring(7).split(" ");
                section.put("stream", ids[0]);
                if (ids.length > 1) {
                    section.put("track", ids[1]);
                }
            }
        }
        return sections;
    }

    /** Address and port of the first a=candidate line, or null when there is none. */
    static String[] candidateAddress(String sdp) {
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("a=candidate:")) {
                String[] parts = line.split(" ");
                return new String[]{parts[4], parts[5]};
            }
        }
        return null;
    }
}
