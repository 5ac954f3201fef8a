/*
 * Runs JanusServer and JanusPluginHandle against the gateway over a local WebSocket, with no
 * activity in between. server() builds each JanusServer, and its gateway callbacks run the test's
 * onSession action once the session succeeds and collect gateway errors. recorded() wraps a
 * message so each send outcome lands in replies as "ack", "success …" or "error …". Plugin
 * instances keep the handle they were attached with and what reaches them, and they apply any jsep
 * that comes with a message. The tests check routing of replies and events, reporting of an
 * unreachable gateway, and the ICE and WebRTC state that NetworkChecker keeps for the sending
 * connection.
 */
package com.elrotro.eden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrotro.eden.gdjanusclient.app.utils.NetworkChecker;
import com.elrotro.eden.gdjanusclient.janus.IJanusGatewayCallbacks;
import com.elrotro.eden.gdjanusclient.janus.IJanusPluginCallbacks;
import com.elrotro.eden.gdjanusclient.janus.IPluginHandleSendMessageCallbacks;
import com.elrotro.eden.gdjanusclient.janus.IPluginHandleWebRTCCallbacks;
import com.elrotro.eden.gdjanusclient.janus.JanusMediaConstraints;
import com.elrotro.eden.gdjanusclient.janus.JanusMessageType;
import com.elrotro.eden.gdjanusclient.janus.JanusPluginHandle;
import com.elrotro.eden.gdjanusclient.janus.JanusServer;
import com.elrotro.eden.gdjanusclient.janus.JanusSupportedPluginPackages;
import com.elrotro.eden.gdjanusclient.janus.PluginHandleSendMessageCallbacks;
import com.elrotro.eden.gdjanusclient.janus.PluginHandleWebRTCCallbacks;
import com.elrotro.eden.gdjanusclient.webrtc.PeerConnectionParameters;
import com.elrotro.eden.gdjanusclient.webrtc.WebrtcManager;
import com.elrotro.eden.host.HostTest;

import org.json.JSONObject;
import org.junit.Test;
import org.webrtc.EglBase;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Janus layer on its own: JanusServer and JanusPluginHandle with plugin callbacks that send
 * what the publisher and subscriber callbacks of api/impl send.
 */
public class JanusLayerTest extends HostTest {

    /** Plugin callbacks that keep what reaches them. */
    private static class Plugin implements IJanusPluginCallbacks {
        /**
         * Callbacks append from the client's threads while the test thread reads through got(), so
         * copy-on-write lists and volatile fields keep both sides consistent.
         */
        final List<JSONObject> messages = new CopyOnWriteArrayList<>();
        final List<String> errors = new CopyOnWriteArrayList<>();
        volatile JanusPluginHandle handle;
        volatile MediaStream remote;

        @Override
        public void success(JanusPluginHandle handle) {
            // The handle is only known from here; waitUntil polls for it before any message is
            // sent.
            this.handle = handle;
        }

        @Override
        public void onMessage(JSONObject data, JSONObject jsep) {
            messages.add(data);
            // A jsep is applied to this plugin's own handle at once; this relies on success having
            // run first, or handle would still be null.
            if (jsep != null) {
                handle.handleRemoteJsep(new PluginHandleWebRTCCallbacks(null, jsep, false));
            }
        }

        @Override
        public void onLocalStream(MediaStream stream) {
        }

        @Override
        public void onRemoteStream(MediaStream stream) {
            remote = stream;
        }

        @Override
        public void onDataOpen(Object data) {
        }

        @Override
        public void onData(Object data) {
        }

        @Override
        public void onCleanup() {
        }

        @Override
        public void onDetached() {
        }

        @Override
        public void onConnection(JanusPluginHandle handle) {
        }

        @Override
        public JanusSupportedPluginPackages getPlugin() {
            // Every instance names the video room plugin, so both attachments in the routing test
            // go to the same plugin and differ only by handle.
            return JanusSupportedPluginPackages.JANUS_VIDEO_ROOM;
        }

        @Override
        public void onCallbackError(String error) {
            errors.add(error);
        }

        /**
         * Matches a top-level key or a videoroom value equal to the key: got("joined") matches
         * {"videoroom":"joined"}, and got("publishers") matches any message with a publishers
         * field.
         */
        boolean got(String key) {
            return messages.stream().anyMatch(m -> m.has(key) || key.equals(m.optString("videoroom")));
        }
    }

    private final List<String> gatewayErrors = new CopyOnWriteArrayList<>();
    /**
     * Shared by every recorded() callback of one test; JUnit builds a new test instance per
     * method, so it starts empty each time.
     */
    private final List<String> replies = new CopyOnWriteArrayList<>();

    private JanusServer server(int port, Runnable onSession) {
        WebrtcManager media = new WebrtcManager(app, EglBase.create(), PeerConnectionParameters.getDefaultParameters(), true, false);
        JanusServer server = new JanusServer(new IJanusGatewayCallbacks() {
            @Override
            public void onSuccess() {
                // Plugins are attached only from here, after the session exists; attaching earlier
                // would have no session to attach to.
                onSession.run();
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public String getServerUri() {
                return "ws://127.0.0.1:" + port;
            }

            @Override
            public List<PeerConnection.IceServer> getIceServers() {
                // An empty ICE server list keeps the connection on local candidates, with no
                // outside STUN or TURN service.
                return Collections.emptyList();
            }

            @Override
            public Boolean getIpv6Support() {
                return false;
            }

            @Override
            public Integer getMaxPollEvents() {
                return 0;
            }

            @Override
            public void onCallbackError(String error) {
                gatewayErrors.add(error);
            }
        }, media);
        // The media context is set up before the server is returned, so callers can connect
        // straight away.
        server.initializeMediaContext();
        return server;
    }

    private IPluginHandleSendMessageCallbacks recorded(JSONObject message) {
        return new PluginHandleSendMessageCallbacks(message) {
            @Override
            public void onSuccesAsynchronous() {
                replies.add("ack");
            }

            @Override
            public void onSuccessSynchronous(JSONObject result) {
                replies.add("success " + result.optString("videoroom"));
            }

            @Override
            public void onCallbackError(String error) {
                replies.add("error " + error);
            }
        };
    }

    private static JSONObject message(String json) throws Exception {
        // Wraps the request under "message", so message("{\"request\":\"msg\"}") gives
        // {"message":{"request":"msg"}}, the shape sendMessage is handed.
        return new JSONObject().put("message", new JSONObject(json));
    }

    @Test
    public void routesRepliesByTransactionAndEventsByHandle() throws Exception {
        Plugin publisher = new Plugin();
        Plugin idle = new Plugin();
        // A one-element array lets the session callback reach the server before the assignment to
        // server[0] has finished.
        JanusServer[] server = new JanusServer[1];
        server[0] = server(8188, () -> {
            server[0].Attach(publisher);
            server[0].Attach(idle);
        });
        server[0].connect();
        waitUntil("two handles", () -> publisher.handle != null && idle.handle != null);
        publisher.handle.sendMessage(recorded(message("{\"request\":\"joinandconfigure\",\"room\":1001,\"ptype\":\"publisher\",\"id\":\"u-accuser\",\"display\":\"u-accuser\"}")));
        waitUntil("joined", () -> publisher.got("joined"));
        // The msg request carries its own payload as a JSON string, hence the doubly escaped
        // quotes.
        publisher.handle.sendMessage(recorded(message("{\"request\":\"msg\",\"room\":1001,\"msg\":\"{\\\"type\\\":\\\"noplay\\\"}\"}")));
        publisher.handle.sendMessage(recorded(null));
        // The three sends give one reply each. They are compared as a set because they may come in
        // any order: the join is acknowledged asynchronously, the msg request succeeds
        // synchronously, and the null message errors.
        waitUntil("three replies", () -> replies.size() == 3);
        assertTrue(replies.containsAll(List.of("ack", "success success", "error no message to send")));
        // A judge console joining room 1001 makes the gateway announce a publisher. That event
        // must reach only the joined publisher's handle, so the idle handle, attached in the same
        // session but never joined, must hold no messages.
        console(1001, "u-judge");
        waitUntil("the judge announced", () -> publisher.got("publishers"));
        assertTrue(idle.messages.isEmpty());
        server[0].destroy();
    }

    @Test
    public void reportsAGatewayItCannotReach() {
        // Port 9 on the loopback address is where this test expects no gateway to answer, so
        // connecting must end in a gateway error instead of a session.
        server(9, () -> { }).connect();
        waitUntil("the gateway error", () -> !gatewayErrors.isEmpty());
    }

    @Test
    public void feedsNetworkCheckerWithTheSendingConnection() throws Exception {
        Plugin publisher = new Plugin();
        JanusServer[] server = new JanusServer[1];
        server[0] = server(8188, () -> server[0].Attach(publisher));
        server[0].connect();
        waitUntil("the handle", () -> publisher.handle != null);
        publisher.handle.sendMessage(recorded(message("{\"request\":\"joinandconfigure\",\"room\":1001,\"ptype\":\"publisher\",\"id\":\"u-accuser\",\"display\":\"u-accuser\"}")));
        // Receiving neither audio nor video makes the offer a send-only one, the connection
        // NetworkChecker should follow.
        JanusMediaConstraints sending = new JanusMediaConstraints();
        sending.setRecvAudio(false);
        sending.setRecvVideo(false);
        publisher.handle.createOffer(new PluginHandleWebRTCCallbacks(sending, null, true) {
            @Override
            public void onSuccess(JSONObject jsep) {
                try {
                    // The offer goes with the configure request as its jsep; put's checked
                    // exception is rethrown unchecked because onSuccess cannot throw it.
                    publisher.handle.sendMessage(recorded(message("{\"request\":\"configure\",\"audio\":true,\"video\":true}").put("jsep", jsep)));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        // Passes only when NetworkChecker's private ICE state is CONNECTED and both the plugin and
        // NetworkChecker have seen webrtcup.
        waitUntil("ICE connected and the media up", () -> PeerConnection.IceConnectionState.CONNECTED.equals(field("iceState"))
                && publisher.got("webrtcup") && JanusMessageType.webrtcup == field("webRTCState"));
        // Destroying the server must close the peer connection, and NetworkChecker must record
        // CLOSED for it.
        server[0].destroy();
        waitUntil("the connection closed", () -> PeerConnection.IceConnectionState.CLOSED.equals(field("iceState")));
    }

    /**
     * Reads a private field of the NetworkChecker singleton by reflection; a renamed field makes
     * the test fail with IllegalStateException instead of a compile error.
     */
    private static Object field(String name) {
        try {
            Field field = NetworkChecker.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(NetworkChecker.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
