/*
 * Stand-in for the WebRTC media engine (org.webrtc): a device and a renderer whose Android library
 * cannot load its native code on the JVM. Only the members the project calls, plain; see
 * PeerConnection for what the engine does.
 */
package org.webrtc;

import java.util.Locale;

public class SessionDescription {

    public enum Type {
        OFFER, ANSWER;

        public String canonicalForm() {
            return name().toLowerCase(Locale.US);
        }

        public static Type fromCanonicalForm(String canonical) {
            return Type.valueOf(canonical.toUpperCase(Locale.US));
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
