package com.elrotro.eden.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Another participant of the room, speaking the gateway protocol as the court's console does: it
 * joins as a publisher, publishes audio and video, sends court messages and keeps what the room
 * sends it.
 */
public class Console {

    /**
     * Filled on OkHttp's thread and drained only by request; replies whose transaction does not
     * match are taken off and dropped.
     */
    private final LinkedBlockingQueue<JSONObject> replies = new LinkedBlockingQueue<>();
    /**
     * CopyOnWriteArrayList lets await iterate on the test thread while the listener appends.
     */
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final WebSocket socket;
    private final long room;
    /**
     * Stays 0 until the create reply arrives; request sends session_id only once it is nonzero.
     */
    private long session;
    private long handle;
    private volatile Throwable failure;

    public Console(long room, String id, boolean publish) throws InterruptedException {
        this.room = room;
        // OkHttp queues sends made before the socket opens, so the constructor can start
        // requesting at once.
        socket = new OkHttpClient().newWebSocket(new Request.Builder().url("ws://127.0.0.1:8188").build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                JSONObject message = JSON.parseObject(text);
                if ("event".equals(message.getString("janus"))) {
                    // Only plugindata.data is kept, so predicates see keys such as "msg" directly.
                    events.add(message.getJSONObject("plugindata").getJSONObject("data"));
                } else {
                    replies.add(message);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                failure = t;
            }
        });
        // The session is still 0 here, so create goes without session_id; the id in its reply
        // becomes the session.
        session = request(new JSONObject().fluentPut("janus", "create")).getJSONObject("data").getLongValue("id");
        handle = request(new JSONObject().fluentPut("janus", "attach").fluentPut("plugin", "janus.plugin.videoroom")).getJSONObject("data").getLongValue("id");
        // The id serves as both id and display name; the join carries no jsep.
        message(new JSONObject().fluentPut("request", "joinandconfigure").fluentPut("room", room).fluentPut("ptype", "publisher")
                .fluentPut("id", id).fluentPut("display", id), null);
        if (publish) {
            // The offer is minimal: audio at mid 0 with payload 111 and video at mid 1 with
            // payload 96, both sendonly and with the id in their msid lines.
            String sdp = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                    + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\na=sendonly\r\na=msid:" + id + " a\r\n"
                    + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:1\r\na=sendonly\r\na=msid:" + id + " v\r\n";
            message(new JSONObject().fluentPut("request", "configure").fluentPut("audio", true).fluentPut("video", true),
                    new JSONObject().fluentPut("type", "offer").fluentPut("sdp", sdp));
        }
    }

    /** A court message relayed to the room, e.g. {"type":"mute","userId":"u1","isMute":true}. */
    public void send(JSONObject msg) throws InterruptedException {
        // The court message is sent as a JSON string inside the body; awaitMsg parses it back.
        message(new JSONObject().fluentPut("request", "msg").fluentPut("room", room).fluentPut("msg", msg.toJSONString()), null);
    }

    public void message(JSONObject body, JSONObject jsep) throws InterruptedException {
        JSONObject request = new JSONObject().fluentPut("janus", "message").fluentPut("handle_id", handle).fluentPut("body", body);
        if (jsep != null) {
            request.put("jsep", jsep);
        }
        request(request);
    }

    /** The first event of the room matching the test, letting the phone run until it comes. */
    public JSONObject await(Predicate<JSONObject> test) {
        return await(test, 20_000);
    }

    public JSONObject await(Predicate<JSONObject> test, long timeoutMillis) {
        // A one-element array lets the lambda hand the match out.
        JSONObject[] found = new JSONObject[1];
        // The message text is built at call time, so it lists the events held then, not at
        // timeout.
        HostTest.waitUntil("an event at the console; it got " + events, () -> {
            for (JSONObject event : events) {
                // Events are never removed, so an event that matched an earlier await also
                // satisfies a later one.
                if (test.test(event)) {
                    found[0] = event;
                    return true;
                }
            }
            return false;
        }, timeoutMillis);
        return found[0];
    }

    /** How many events of the room so far match the test. */
    public long count(Predicate<JSONObject> test) {
        return events.stream().filter(test).count();
    }

    /** The first message relayed from the app whose "msg" has this type. */
    public JSONObject awaitMsg(String type) {
        // Example: event {"msg":"{\"type\":\"mute\"}"} with type "mute" matches, and the parsed
        // inner object is returned; events without "msg" are skipped.
        return JSON.parseObject(await(e -> e.containsKey("msg") && type.equals(JSON.parseObject(e.getString("msg")).getString("type"))).getString("msg"));
    }

    public void close() {
        // 1000 is the WebSocket normal-closure code.
        socket.close(1000, null);
    }

    private JSONObject request(JSONObject request) throws InterruptedException {
        String transaction = UUID.randomUUID().toString();
        request.put("transaction", transaction);
        if (session != 0) {
            request.put("session_id", session);
        }
        socket.send(request.toJSONString());
        while (true) {
            // Each poll waits up to 20 s afresh, so a run of unmatched replies can stretch the
            // total wait.
            JSONObject reply = replies.poll(20, TimeUnit.SECONDS);
            if (reply == null) {
                // Any socket failure recorded by the listener is added to the error text.
                throw new AssertionError("the gateway did not answer " + request + (failure != null ? "; the socket failed: " + failure : ""));
            }
            if (transaction.equals(reply.getString("transaction"))) {
                return reply;
            }
        }
    }
}
