/*
 * Stand-in for the WebRTC media engine (org.webrtc): a device and a renderer whose Android library
 * cannot load its native code on the JVM. Only the members the project calls, plain.
 *
 * What this engine does: an offer or answer is SDP text built from the added tracks and the
 * constraints; a remote description yields a MediaStream with a track per sending media line
 * (onAddStream). ICE reaches CONNECTED once both descriptions are set and the remote candidate
 * answers a connection check (a TCP connect to its address, every second); a check that fails
 * gives DISCONNECTED, six in a row FAILED; close() gives CLOSED. Stats count a packet per frame
 * of the sending video track; the simulated network loses the share of them that the system
 * property webrtc.stub.packetLossPercent gives (0 unless set), and all of them while ICE is not
 * connected.
 */
package org.webrtc;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PeerConnection {

    public enum IceConnectionState {NEW, CHECKING, CONNECTED, FAILED, DISCONNECTED, CLOSED}

    public enum IceGatheringState {GATHERING, COMPLETE}

    public enum SignalingState {STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED}

    public enum SdpSemantics {PLAN_B, UNIFIED_PLAN}

    public static class IceServer {
        public final List<String> urls;

        private IceServer(List<String> urls) {
            this.urls = urls;
        }

        public static Builder builder(List<String> urls) {
            return new Builder(urls);
        }

        public static class Builder {
            private final List<String> urls;

            private Builder(List<String> urls) {
                this.urls = urls;
            }

            public IceServer createIceServer() {
                return new IceServer(urls);
            }
        }
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onIceConnectionChange(IceConnectionState newState);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);
    }

    private static final AtomicInteger ids = new AtomicInteger();
    private static final int FAILED_AFTER_CHECKS = 6;

    private final Observer observer;
    private final int id = ids.incrementAndGet();
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "pc-" + id);
        thread.setDaemon(true);
        return thread;
    });
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile IceConnectionState iceState = IceConnectionState.NEW;
    private ScheduledFuture<?> checks;
    private int failedChecks;
    private long framesCounted = -1;
    private long packetsSent;
    private long packetsLost;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        RtpSender sender = new RtpSender(track);
        synchronized (transceivers) {
            transceivers.add(new RtpTransceiver(track.kind(), sender));
        }
        return sender;
    }

    public List<RtpTransceiver> getTransceivers() {
        synchronized (transceivers) {
            return new ArrayList<>(transceivers);
        }
    }

    public List<RtpSender> getSenders() {
        List<RtpSender> senders = new ArrayList<>();
        for (RtpTransceiver transceiver : getTransceivers()) {
            if (transceiver.sender != null) {
                senders.add(transceiver.sender);
            }
        }
        return senders;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        worker.execute(() -> {
            synchronized (transceivers) {
                for (String kind : new String[]{MediaStreamTrack.AUDIO_TRACK_KIND, MediaStreamTrack.VIDEO_TRACK_KIND}) {
                    boolean receive = "true".equals(constraints.get(kind.equals("audio") ? "OfferToReceiveAudio" : "OfferToReceiveVideo"));
                    boolean hasLine = false;
                    for (RtpTransceiver transceiver : transceivers) {
                        if (transceiver.kind.equals(kind)) {
                            hasLine = true;
                            transceiver.direction = transceiver.sender == null ? "recvonly" : receive ? "sendrecv" : "sendonly";
                        }
                    }
                    if (!hasLine && receive) {
                        RtpTransceiver transceiver = new RtpTransceiver(kind, null);
                        transceiver.direction = "recvonly";
                        transceivers.add(transceiver);
                    }
                }
                for (int i = 0; i < transceivers.size(); i++) {
                    transceivers.get(i).mid = String.valueOf(i);
                }
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, describe()));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        worker.execute(() -> {
            if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("no remote offer to answer");
                return;
            }
            synchronized (transceivers) {
                for (RtpTransceiver transceiver : transceivers) {
                    boolean remoteSends = transceiver.direction.startsWith("send");
                    boolean localSends = transceiver.sender != null;
                    transceiver.direction = remoteSends ? (localSends ? "sendrecv" : "recvonly") : (localSends ? "sendonly" : "inactive");
                }
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describe()));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        worker.execute(() -> {
            localDescription = sdp;
            signalingState = sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE;
            sdpObserver.onSetSuccess();
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            // Real WebRTC gathers candidates from the device's interfaces and ICE servers; this
            // stub reports exactly one loopback host candidate, port 40000 plus this connection's
            // id (the third connection gives 40003), and completes gathering at once.
            observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 " + (40000 + id) + " typ host"));
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            startChecks();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        worker.execute(() -> {
            remoteDescription = sdp;
            Map<String, MediaStream> streams = new LinkedHashMap<>();
            List<Map<String, String>> sections = Sdp.sections(sdp.description);
            synchronized (transceivers) {
                for (int i = 0; i < sections.size(); i++) {
                    Map<String, String> section = sections.get(i);
                    String kind = section.get("kind");
                    String direction = section.get("direction");
                    RtpTransceiver transceiver;
                    if (sdp.type == SessionDescription.Type.OFFER) {
                        transceiver = i < transceivers.size() ? transceivers.get(i) : addReceiving(kind);
                        transceiver.mid = section.get("mid");
                        transceiver.direction = direction;
                    } else if (i < transceivers.size()) {
                        transceiver = transceivers.get(i);
                    } else {
                        continue;
                    }
                    if (!direction.startsWith("send")) {
                        continue;
                    }
                    String streamId = section.getOrDefault("stream", "default");
                    String trackId = section.getOrDefault("track", kind + section.get("mid"));
                    MediaStream stream = streams.computeIfAbsent(streamId, id -> new MediaStream());
                    if (kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND)) {
                        AudioTrack track = new AudioTrack(trackId);
                        stream.addTrack(track);
                        transceiver.receiver = new RtpReceiver(track);
                    } else {
                        VideoTrack track = new VideoTrack(trackId);
                        stream.addTrack(track);
                        transceiver.receiver = new RtpReceiver(track);
                    }
                }
            }
            signalingState = sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE;
            for (MediaStream stream : streams.values()) {
                observer.onAddStream(stream);
            }
            // Unlike real WebRTC, which rejects malformed SDP through onSetFailure, this stub
            // never validates the text and never reports failure.
            sdpObserver.onSetSuccess();
            startChecks();
        });
    }

    private RtpTransceiver addReceiving(String kind) {
        RtpTransceiver transceiver = new RtpTransceiver(kind, null);
        transceivers.add(transceiver);
        return transceiver;
    }

    public void getStats(RTCStatsCollectorCallback callback) {
        worker.execute(() -> {
            VideoTrack video = null;
            for (RtpSender sender : getSenders()) {
                if (sender.track() instanceof VideoTrack) {
                    video = (VideoTrack) sender.track();
                }
            }
            Map<String, RTCStats> stats = new HashMap<>();
            if (video != null) {
                long frames = video.frames.get();
                // The first getStats call only records the frame count as a baseline, so its delta
                // is 0.
                long delta = framesCounted < 0 ? 0 : frames - framesCounted;
                framesCounted = frames;
                packetsSent += delta;
                boolean connected = iceState == IceConnectionState.CONNECTED;
                // Real counts come from RTP and RTCP; here each new frame is one packet. While
                // connected, loss is delta times the percent property over 100, in integer
                // division (30 frames at 10 gives 3). Otherwise the whole delta is lost.
                packetsLost += connected ? delta * Integer.getInteger("webrtc.stub.packetLossPercent", 0) / 100 : delta;
                Map<String, Object> outbound = new HashMap<>();
                outbound.put("kind", "video");
                outbound.put("packetsSent", packetsSent);
                stats.put("OT" + id, new RTCStats("outbound-rtp", outbound));
                Map<String, Object> remoteInbound = new HashMap<>();
                remoteInbound.put("kind", "video");
                remoteInbound.put("packetsLost", (int) packetsLost);
                stats.put("RI" + id, new RTCStats("remote-inbound-rtp", remoteInbound));
            }
            callback.onStatsDelivered(new RTCStatsReport(stats));
        });
    }

    /** Closing again does nothing, as with the real connection. */
    public void close() {
        if (worker.isShutdown()) {
            return;
        }
        signalingState = SignalingState.CLOSED;
        // Real close() tears the connection down before returning; here CLOSED ICE state and
        // worker shutdown follow later on the worker thread.
        worker.execute(() -> {
            if (checks != null) {
                checks.cancel(false);
            }
            setIceState(IceConnectionState.CLOSED);
            worker.shutdown();
        });
    }

    /** Once both descriptions are set, checks the remote candidate every second. */
    private void startChecks() {
        if (localDescription == null || remoteDescription == null || checks != null || signalingState == SignalingState.CLOSED) {
            return;
        }
        setIceState(IceConnectionState.CHECKING);
        String[] candidate = Sdp.candidateAddress(remoteDescription.description);
        // Real ICE sends STUN checks over UDP. This stub tries one TCP connect per second with a
        // 500 ms timeout, and counts a remote description without a candidate address as
        // connected.
        checks = worker.scheduleWithFixedDelay(() -> {
            if (candidate == null || reachable(candidate[0], Integer.parseInt(candidate[1]))) {
                failedChecks = 0;
                setIceState(IceConnectionState.CONNECTED);
            } else if (++failedChecks >= FAILED_AFTER_CHECKS) {
                setIceState(IceConnectionState.FAILED);
            } else if (iceState == IceConnectionState.CONNECTED) {
                setIceState(IceConnectionState.DISCONNECTED);
            }
        }, 0, 1, TimeUnit.SECONDS);
    }

    private static boolean reachable(String host, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void setIceState(IceConnectionState state) {
        if (iceState != state && iceState != IceConnectionState.CLOSED) {
            iceState = state;
            observer.onIceConnectionChange(state);
        }
    }

    /** This side's description: a media line per transceiver, in their order. */
    private String describe() {
        // Real descriptions also carry ICE credentials and a DTLS fingerprint. These hold only
        // media lines, mids, directions, one codec per kind, an optional b=AS in kbit/s (500000
        // bps gives b=AS:500) and the track's msid.
        StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(1000 + id).append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        synchronized (transceivers) {
            for (RtpTransceiver transceiver : transceivers) {
                boolean audio = transceiver.kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND);
                sdp.append("m=").append(transceiver.kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(audio ? "111" : "96").append("\r\n")
                        .append("c=IN IP4 0.0.0.0\r\na=mid:").append(transceiver.mid).append("\r\n")
                        .append("a=").append(transceiver.direction).append("\r\n")
                        .append(audio ? "a=rtpmap:111 opus/48000/2\r\n" : "a=rtpmap:96 VP8/90000\r\n");
                if (transceiver.sender != null) {
                    Integer bitrate = transceiver.sender.getParameters().encodings.get(0).maxBitrateBps;
                    if (bitrate != null) {
                        sdp.append("b=AS:").append(bitrate / 1000).append("\r\n");
                    }
                    sdp.append("a=msid:ARDAMS ").append(transceiver.sender.track().id()).append("\r\n");
                }
            }
        }
        return sdp.toString();
    }
}
