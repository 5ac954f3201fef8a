/*
 * Stand-in for the court's Janus gateway (a server that can't be had: stock Janus does not speak
 * the court's dialect and cannot finish ICE with the stand-in media engine). A WebSocket server
 * (default 127.0.0.1:8188) with the Janus session API (create, attach, message, trickle,
 * keepalive, destroy) and the court's videoroom:
 *  - joinandconfigure as publisher, with the court's fields (V1: participant and mtype, V2: id);
 *    an id already in the room is refused with error_code 425;
 *  - configure with an offer: answered with the mirror of the offer, then announced to the room
 *    as a publisher with its streams, then webrtcup;
 *  - join as V1 "listener" with a feed or V2 "subscriber" with streams: "attached" with an offer
 *    built from that publisher's SDP; start with the answer, then webrtcup;
 *  - pause/resume/start (isolation), pause_video/resume_video (per feed), joinfs (live), msg
 *    (relayed to the other participants of the room), kick;
 *  - a participant that is kicked, destroys its session or disconnects leaves the room ("leaving").
 * Every answer is computed from the room's state. The SDP of each handle names a host candidate of
 * that handle's own: a port opened for it, closed when it leaves the room, its session ends or the
 * gateway stops. The stand-in media engine's connection checks to it keep ICE up, so a restarted
 * gateway answers no check of an old session.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Mimics a Janus gateway over WebSocket: a create request on a socket makes a Session, attach adds
 * Handles to it, and any other request must carry that session's id or gets error 458. onMessage
 * handles each request under the server's lock and passes videoroom bodies to message, which keeps
 * Rooms (publishers by participant id, subscriptions, the live list) and answers from that state.
 * Sdp reads a publisher's offer into kind, mid and direction per media line. The offer is
 * answered, announced to the room's other publishers and followed by webrtcup, and a subscriber's
 * offer is built from the sending lines of its feed's stored SDP. Each handle gets its own
 * listening port as its SDP candidate, and leave closes that port, drops the handle from its room
 * and tells the remaining publishers it is leaving.
 */
public class JanusGateway extends WebSocketServer {

    private static final String VIDEOROOM = "janus.plugin.videoroom";

    /** A participant's connection to the plugin. */
    public static class Handle {
        final long id;
        final Session session;
        Room room;
        /** "publisher" or "subscriber", once joined. */
        String role;
        /** The participant's id for a publisher, the feed for a subscriber. */
        String feed;
        String display;
        boolean v1;
        /** The publisher's offer. */
        String sdp;
        boolean paused;
        boolean videoPaused;
        boolean up;
        /** The port of the handle's own candidate, while it is open. */
        ServerSocket media;

        Handle(long id, Session session) {
            this.id = id;
            this.session = session;
        }

        public String feed() {
            return feed;
        }

        public boolean paused() {
            return paused;
        }

        public boolean videoPaused() {
            return videoPaused;
        }
    }

    static class Session {
        final long id;
        final WebSocket socket;
        final Map<Long, Handle> handles = new ConcurrentHashMap<>();

        Session(long id, WebSocket socket) {
            this.id = id;
            this.socket = socket;
        }
    }

    /** A videoroom: its publishers by participant id, its subscriptions, who is live. */
    public static class Room {
        final long id;
        final Map<String, Handle> publishers = Collections.synchronizedMap(new LinkedHashMap<>());
        final List<Handle> subscribers = new CopyOnWriteArrayList<>();
        final CopyOnWriteArrayList<String> live = new CopyOnWriteArrayList<>();

        Room(long id) {
            this.id = id;
        }

        /** The subscriptions of a participant (those its session holds). */
        public List<Handle> subscriptionsOf(String participant) {
            Handle publisher = publishers.get(participant);
            List<Handle> result = new ArrayList<>();
            for (Handle handle : subscribers) {
                if (publisher != null && handle.session == publisher.session) {
                    result.add(handle);
                }
            }
            return result;
        }

        public List<String> live() {
            return live;
        }

        public boolean has(String participant) {
            return publishers.containsKey(participant);
        }
    }

    private final java.util.concurrent.CountDownLatch started = new java.util.concurrent.CountDownLatch(1);
    /**
     * Session and handle ids come from this one counter, so the first create gets 1001 and later
     * sessions and handles follow in order, unlike Janus, which draws random ids.
     */
    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<WebSocket, Session> sessions = new ConcurrentHashMap<>();
    private final Map<Long, Room> rooms = new ConcurrentHashMap<>();

    public JanusGateway(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
    }

    public Room room(long id) {
        return rooms.computeIfAbsent(id, Room::new);
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        Session session = sessions.remove(socket);
        if (session != null) {
            for (Handle handle : session.handles.values()) {
                leave(handle);
            }
        }
    }

    @Override
    public void onError(WebSocket socket, Exception ex) {
        System.err.println("gateway: " + ex);
    }

    @Override
    public void onStart() {
        System.out.println("Janus gateway stand-in on ws://" + getAddress().getHostString() + ":" + getPort());
        started.countDown();
    }

    /** Starts the server and waits until it listens. */
    public void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, java.util.concurrent.TimeUnit.SECONDS)) {
            throw new IllegalStateException("gateway did not start");
        }
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        JSONObject request = JSON.parseObject(text);
        if (Boolean.getBoolean("gateway.trace")) {
            System.out.println("gateway <- " + text);
        }
        String janus = request.getString("janus");
        String transaction = request.getString("transaction");
        Session session = sessions.get(socket);
        synchronized (this) {
            if ("create".equals(janus)) {
                session = new Session(ids.incrementAndGet(), socket);
                sessions.put(socket, session);
                reply(socket, "success", transaction, new JSONObject().fluentPut("data", new JSONObject().fluentPut("id", session.id)));
                return;
            }
            if (session == null || session.id != request.getLongValue("session_id")) {
                error(socket, transaction, 458, "No such session");
                return;
            }
            Handle handle = session.handles.get(request.getLongValue("handle_id"));
            switch (janus) {
                // Keepalives and trickled candidates are only acknowledged: the candidate is
                // ignored and no idle session is ever timed out here, unlike Janus, which passes
                // trickled candidates to its ICE agent and destroys sessions idle past its session
                // timeout.
                case "keepalive":
                case "trickle":
                    reply(socket, "ack", transaction, null);
                    break;
                case "attach":
                    if (!VIDEOROOM.equals(request.getString("plugin"))) {
                        error(socket, transaction, 460, "No such plugin");
                        break;
                    }
                    Handle attached = new Handle(ids.incrementAndGet(), session);
                    session.handles.put(attached.id, attached);
                    reply(socket, "success", transaction, new JSONObject().fluentPut("data", new JSONObject().fluentPut("id", attached.id)));
                    break;
                case "message":
                    if (handle == null) {
                        error(socket, transaction, 459, "No such handle");
                    } else {
                        message(handle, transaction, request.getJSONObject("body"), request.getJSONObject("jsep"));
                    }
                    break;
                case "destroy":
                    for (Handle each : session.handles.values()) {
                        leave(each);
                    }
                    session.handles.clear();
                    sessions.remove(socket);
                    reply(socket, "success", transaction, null);
                    break;
                default:
                    error(socket, transaction, 453, "Unknown request '" + janus + "'");
            }
        }
    }

    private void message(Handle handle, String transaction, JSONObject body, JSONObject jsep) {
        String request = body.getString("request");
        Room room = handle.room != null ? handle.room : body.containsKey("room") ? room(body.getLongValue("room")) : null;
        switch (request) {
            case "joinandconfigure":
            case "join":
                if (room == null) {
                    event(handle, transaction, error(427, "Missing room"), null);
                } else if ("publisher".equals(body.getString("ptype"))) {
                    joinPublisher(handle, transaction, room, body, jsep);
                } else {
                    joinSubscriber(handle, transaction, room, body);
                }
                break;
            case "configure":
                ack(handle, transaction);
                if (jsep != null && "publisher".equals(handle.role)) {
                    publish(handle, transaction, jsep);
                } else {
                    event(handle, transaction, videoroom("event").fluentPut("configured", "ok"), null);
                }
                break;
            case "start":
                ack(handle, transaction);
                handle.paused = false;
                event(handle, transaction, videoroom("event").fluentPut("started", "ok"), null);
                if (jsep != null && !handle.up) {
                    webrtcUp(handle);
                }
                break;
            case "pause":
            case "resume":
                ack(handle, transaction);
                pause(handle, "pause".equals(request));
                event(handle, transaction, videoroom("event").fluentPut("pause".equals(request) ? "paused" : "started", "ok"), null);
                break;
            case "pause_video":
            case "resume_video":
                ack(handle, transaction);
                handle.videoPaused = "pause_video".equals(request);
                event(handle, transaction, videoroom("event").fluentPut("video", handle.videoPaused ? "paused" : "resumed").fluentPut("feed", body.getString("feed")), null);
                break;
            case "joinfs":
                if (body.getBooleanValue("join")) {
                    room.live.addIfAbsent(body.getString("participant"));
                } else {
                    room.live.remove(body.getString("participant"));
                }
                success(handle, transaction, videoroom("success").fluentPut("joinfs", body.getBooleanValue("join")));
                break;
            case "msg":
                success(handle, transaction, videoroom("success"));
                for (Handle other : publishersOf(room)) {
                    if (other != handle) {
                        event(other, null, videoroom("event").fluentPut("room", room.id).fluentPut("msg", body.getString("msg")), null);
                    }
                }
                break;
            case "kick":
                Handle kicked = room.publishers.get(body.getString("id"));
                if (kicked == null) {
                    success(handle, transaction, error(428, "No such user"));
                    break;
                }
                success(handle, transaction, videoroom("success"));
                event(kicked, null, videoroom("event").fluentPut("room", room.id).fluentPut("kicked", kicked.v1 ? "ok" : kicked.feed), null);
                leave(kicked);
                break;
            default:
                event(handle, transaction, error(499, "Unknown request '" + request + "'"), null);
        }
    }

    private void joinPublisher(Handle handle, String transaction, Room room, JSONObject body, JSONObject jsep) {
        String id = body.containsKey("id") ? body.getString("id") : body.getString("participant");
        if (id == null) {
            id = body.getString("display");
        }
        Handle existing = room.publishers.get(id);
        if (existing != null && existing != handle) {
            event(handle, transaction, error(425, "User ID already exists"), null);
            return;
        }
        ack(handle, transaction);
        handle.room = room;
        handle.role = "publisher";
        handle.feed = id;
        handle.display = body.getString("display");
        handle.v1 = !body.containsKey("id");
        room.publishers.put(id, handle);
        JSONArray publishers = new JSONArray();
        for (Handle other : publishersOf(room)) {
            if (other != handle && other.sdp != null) {
                publishers.add(describe(other));
            }
        }
        event(handle, transaction, videoroom("joined").fluentPut("room", room.id).fluentPut("id", id)
                .fluentPut("private_id", handle.id).fluentPut("publishers", publishers), null);
        if (jsep != null) {
            publish(handle, transaction, jsep);
        }
    }

    /** Answers the publisher's offer, announces it with its streams, then reports its media up. */
    private void publish(Handle handle, String transaction, JSONObject offer) {
        handle.sdp = offer.getString("sdp");
        List<String[]> sections = Sdp.sections(handle.sdp);
        StringBuilder answer = Sdp.header(handle.id);
        for (String[] section : sections) {
            // The answer always lists opus on payload 111 and VP8 on payload 96, whatever codecs
            // the offer names, and carries no ICE credentials or DTLS fingerprint, unlike Janus,
            // which negotiates codecs from the offer and includes both in its SDP.
            Sdp.media(answer, section[0], section[1], Sdp.receiving(section[2]), null);
        }
        Sdp.candidate(answer, candidate(handle));
        event(handle, transaction, videoroom("event").fluentPut("room", handle.room.id).fluentPut("configured", "ok"),
                new JSONObject().fluentPut("type", "answer").fluentPut("sdp", answer.toString()));
        JSONObject publisher = describe(handle);
        if (!publisher.getJSONArray("streams").isEmpty()) {
            for (Handle other : publishersOf(handle.room)) {
                if (other != handle) {
                    JSONArray list = new JSONArray();
                    list.add(publisher);
                    event(other, null, videoroom("event").fluentPut("room", handle.room.id).fluentPut("publishers", list), null);
                }
            }
        }
        // webrtcup goes out right after the answer, unlike Janus, which sends it only once ICE and
        // DTLS have completed on the handle.
        webrtcUp(handle);
    }

    private void joinSubscriber(Handle handle, String transaction, Room room, JSONObject body) {
        List<String> mids = new ArrayList<>();
        String feed = body.getString("feed");
        JSONArray streams = body.getJSONArray("streams");
        if (streams != null) {
            for (int i = 0; i < streams.size(); i++) {
                feed = streams.getJSONObject(i).getString("feed");
                mids.add(streams.getJSONObject(i).getString("mid"));
            }
        }
        Handle publisher = feed == null ? null : room.publishers.get(feed);
        if (publisher == null || publisher.sdp == null || (streams != null && mids.isEmpty())) {
            event(handle, transaction, error(428, "No such feed (" + feed + ")"), null);
            return;
        }
        ack(handle, transaction);
        handle.room = room;
        handle.role = "subscriber";
        handle.feed = feed;
        room.subscribers.add(handle);
        StringBuilder offer = Sdp.header(handle.id);
        JSONArray offered = new JSONArray();
        for (String[] section : Sdp.sections(publisher.sdp)) {
            if (section[2].startsWith("send") && (streams == null || mids.contains(section[1]))) {
                Sdp.media(offer, section[0], section[1], "sendonly", feed);
                offered.add(new JSONObject().fluentPut("type", section[0]).fluentPut("mid", section[1]).fluentPut("feed_id", feed));
            }
        }
        Sdp.candidate(offer, candidate(handle));
        event(handle, transaction, videoroom("attached").fluentPut("room", room.id).fluentPut("id", feed)
                        .fluentPut("display", publisher.display).fluentPut("streams", offered),
                new JSONObject().fluentPut("type", "offer").fluentPut("sdp", offer.toString()));
    }

    /** Pausing a publisher's handle (V1 isolation) pauses every subscription of its participant. */
    private void pause(Handle handle, boolean pause) {
        if ("publisher".equals(handle.role)) {
            for (Handle subscription : handle.room.subscriptionsOf(handle.feed)) {
                subscription.paused = pause;
            }
        }
        handle.paused = pause;
    }

    /**
     * The handle's own candidate address: a port opened for it on the gateway's host that answers
     * each connection check until it is closed.
     */
    private InetSocketAddress candidate(Handle handle) {
        if (handle.media == null) {
            try {
                ServerSocket media = new ServerSocket(0, 50, getAddress().getAddress());
                Thread answering = new Thread(() -> {
                    while (true) {
                        try (Socket check = media.accept()) {
                            // The connect itself is the answer.
                        } catch (IOException closed) {
                            return;
                        }
                    }
                }, "gateway-media-" + handle.id);
                answering.setDaemon(true);
                answering.start();
                handle.media = media;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return (InetSocketAddress) handle.media.getLocalSocketAddress();
    }

    private void leave(Handle handle) {
        if (handle.media != null) {
            try {
                handle.media.close();
            } catch (IOException ignored) {
                // Closed either way.
            }
            handle.media = null;
        }
        Room room = handle.room;
        if (room == null) {
            return;
        }
        handle.room = null;
        if ("publisher".equals(handle.role) && room.publishers.get(handle.feed) == handle) {
            room.publishers.remove(handle.feed);
            room.live.remove(handle.feed);
            for (Handle other : publishersOf(room)) {
                event(other, null, videoroom("event").fluentPut("room", room.id).fluentPut("leaving", handle.feed), null);
            }
        } else {
            room.subscribers.remove(handle);
        }
    }

    private void webrtcUp(Handle handle) {
        handle.up = true;
        send(handle.session, new JSONObject().fluentPut("janus", "webrtcup").fluentPut("sender", handle.id));
    }

    private static List<Handle> publishersOf(Room room) {
        synchronized (room.publishers) {
            return new ArrayList<>(room.publishers.values());
        }
    }

    private static JSONObject describe(Handle publisher) {
        JSONArray streams = new JSONArray();
        for (String[] section : Sdp.sections(publisher.sdp)) {
            if (section[2].startsWith("send")) {
                streams.add(new JSONObject().fluentPut("type", section[0]).fluentPut("mid", section[1])
                        .fluentPut("codec", section[0].equals("audio") ? "opus" : "vp8"));
            }
        }
        return new JSONObject().fluentPut("id", publisher.feed).fluentPut("display", publisher.display)
                .fluentPut("audio_codec", "opus").fluentPut("video_codec", "vp8").fluentPut("streams", streams);
    }

    private static JSONObject videoroom(String kind) {
        return new JSONObject().fluentPut("videoroom", kind);
    }

    private static JSONObject error(int code, String text) {
        return videoroom("event").fluentPut("error_code", code).fluentPut("error", text);
    }

    private void ack(Handle handle, String transaction) {
        reply(handle.session.socket, "ack", transaction, null);
    }

    private void success(Handle handle, String transaction, JSONObject data) {
        send(handle.session, new JSONObject().fluentPut("janus", "success").fluentPut("transaction", transaction)
                .fluentPut("sender", handle.id).fluentPut("plugindata", new JSONObject().fluentPut("plugin", VIDEOROOM).fluentPut("data", data)));
    }

    private void event(Handle handle, String transaction, JSONObject data, JSONObject jsep) {
        JSONObject event = new JSONObject().fluentPut("janus", "event").fluentPut("sender", handle.id)
                .fluentPut("plugindata", new JSONObject().fluentPut("plugin", VIDEOROOM).fluentPut("data", data));
        if (transaction != null) {
            event.put("transaction", transaction);
        }
        if (jsep != null) {
            event.put("jsep", jsep);
        }
        send(handle.session, event);
    }

    private void error(WebSocket socket, String transaction, int code, String reason) {
        reply(socket, "error", transaction, new JSONObject().fluentPut("error", new JSONObject().fluentPut("code", code).fluentPut("reason", reason)));
    }

    private void reply(WebSocket socket, String janus, String transaction, JSONObject fields) {
        JSONObject reply = new JSONObject().fluentPut("janus", janus).fluentPut("transaction", transaction);
        Session session = sessions.get(socket);
        if (session != null) {
            reply.put("session_id", session.id);
        }
        if (fields != null) {
            reply.putAll(fields);
        }
        if (socket.isOpen()) {
            socket.send(reply.toJSONString());
        }
    }

    private static void send(Session session, JSONObject message) {
        message.put("session_id", session.id);
        if (session.socket.isOpen()) {
            session.socket.send(message.toJSONString());
        }
    }

    /** The few SDP lines the gateway reads and writes. */
    static final class Sdp {
        private Sdp() {
        }

        /** Per media line: kind, mid, direction. */
        static List<String[]> sections(String sdp) {
            List<String[]> sections = new ArrayList<>();
            String[] current = null;
            for (String line : sdp.split("\r?\n")) {
                if (line.startsWith("m=")) {
                    current = new String[]{line.substring(2, line.indexOf(' ')), String.valueOf(sections.size()), "sendrecv"};
                    sections.add(current);
                } else if (current != null && line.startsWith("a=mid:")) {
                    current[1] = line.substring(6);
                } else if (current != null && line.matches("a=(sendrecv|sendonly|recvonly|inactive)")) {
                    current[2] = line.substring(2);
                }
            }
            return sections;
        }

        /** The gateway's side of a line the other side sends or not. */
        static String receiving(String direction) {
            return direction.startsWith("send") ? "recvonly" : "inactive";
        }

        static StringBuilder header(long id) {
            return new StringBuilder("v=0\r\no=janus ").append(id).append(" 1 IN IP4 127.0.0.1\r\ns=VideoRoom\r\nt=0 0\r\n");
        }

        static void media(StringBuilder sdp, String kind, String mid, String direction, String stream) {
            boolean audio = kind.equals("audio");
            sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(audio ? "111" : "96").append("\r\n")
                    .append("c=IN IP4 0.0.0.0\r\na=mid:").append(mid).append("\r\na=").append(direction).append("\r\n")
                    .append(audio ? "a=rtpmap:111 opus/48000/2\r\n" : "a=rtpmap:96 VP8/90000\r\n");
            if (stream != null) {
                sdp.append("a=msid:").append(stream).append(' ').append(stream).append('-').append(kind).append("\r\n");
            }
        }

        static void candidate(StringBuilder sdp, InetSocketAddress address) {
            // Only one TCP host candidate is written, and its port just accepts and closes
            // connections without carrying any media, unlike Janus, whose candidates come from its
            // ICE agent and carry RTP.
            sdp.append("a=candidate:1 1 tcp 2130706431 ").append(address.getHostString()).append(' ').append(address.getPort()).append(" typ host\r\n");
        }
    }
}
