package com.elrotro.eden.gdjanusclient.janus;

/**
 * The values of the "janus" field of gateway messages, requests and replies alike.
 */
public enum JanusMessageType {
    create, attach, message, trickle, keepalive, detach, destroy,
    success, ack, error, event, webrtcup, hangup, detached, media, slowlink, timeout;

    /**
     * Null for a value the gateway has no type for.
     */
    public static JanusMessageType fromString(String value) {
        for (JanusMessageType type : values()) {
            if (type.name().equals(value)) {
                return type;
            }
        }
        return null;
    }
}
