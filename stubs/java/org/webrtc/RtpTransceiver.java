/*
 * Stand-in for the WebRTC media engine (org.webrtc): a device and a renderer whose Android library
 * cannot load its native code on the JVM. Only the members the project calls, plain; see
 * PeerConnection for what the engine does.
 */
package org.webrtc;

/** One media line of a connection: what it sends (the sender's track, if any) and receives. */
public class RtpTransceiver {
    final String kind;
    String mid;
    /** The direction this side takes in the description, e.g. "sendonly" or "recvonly". */
    String direction;
    final RtpSender sender;
    RtpReceiver receiver;

    RtpTransceiver(String kind, RtpSender sender) {
        this.kind = kind;
        this.sender = sender;
        this.receiver = new RtpReceiver(null);
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }
}
