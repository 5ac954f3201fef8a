/*
 * Holds one gateway session over one WebSocket at a time. connect() opens the socket, and
 * Listener.onOpen sends create; its reply sets sessionId, starts the keepalive and calls
 * onSuccess, after which Attach, sendMessage and sendTrickle carry that session's id. Every
 * request passes through send, which stamps a fresh transaction id and may park a Transaction.
 * onGatewayMessage takes replies back out of transactions and passes events to the handle named by
 * their sender. close() and lost() reset the shared socket, keepalive, handles, transactions and
 * session id.
 */
package com.elrotro.eden.gdjanusclient.janus;

import android.util.Log;

import com.elrotro.eden.gdjanusclient.app.utils.NetworkChecker;
import com.elrotro.eden.gdjanusclient.webrtc.WebrtcManager;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session with the Janus gateway, over a WebSocket to IJanusGatewayCallbacks.getServerUri().
 * It creates the gateway session and keeps it alive, attaches plugin handles, and routes each
 * gateway message to its handle and to the transaction it answers. A refused request of the
 * session and a lost connection go to the gateway callbacks' onCallbackError.
 */
public class JanusServer {

    private static final String TAG = "janusclient_biz";
    /**
     * Both the first delay and the period of the keepalive, so the first one goes out 25 seconds
     * after the session is created.
     */
    private static final long KEEPALIVE_SECONDS = 25;

    /**
     * The answer to one request, by the transaction it carried.
     */
    private interface Transaction {
        /**
         * Gets ack, success or error with the whole gateway message; a JSONException it throws
         * ends in the log of Listener.onMessage.
         */
        void onReply(JanusMessageType type, JSONObject reply) throws JSONException;
    }

    private final IJanusGatewayCallbacks gatewayCallbacks;
    private final WebrtcManager webrtcManager;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Keyed by the id from the attach reply and looked up by the sender field of gateway messages.
     */
    private final ConcurrentHashMap<Long, JanusPluginHandle> handles = new ConcurrentHashMap<>();
    /**
     * Keyed by the transaction string send puts in the request; the first reply carrying that id
     * takes the entry out, so later messages with it reach only the handle.
     */
    private final ConcurrentHashMap<String, Transaction> transactions = new ConcurrentHashMap<>();
    /**
     * Runs only the keepalive; once destroy() shuts it down, no keepalive can be scheduled.
     */
    private final ScheduledExecutorService keepAliveTimer = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> keepAlive;
    /**
     * Marks the current connection: Listener callbacks whose socket differs from it are ignored.
     */
    private volatile WebSocket webSocket;
    /**
     * Zero while there is no session; send adds session_id only when it is not zero, so create
     * goes without one.
     */
    private volatile long sessionId;
    /**
     * Set by destroy() so the close that follows is not reported as a lost connection.
     */
    private volatile boolean destroyed;

    public JanusServer(IJanusGatewayCallbacks gatewayCallbacks, WebrtcManager webrtcManager) {
        this.gatewayCallbacks = gatewayCallbacks;
        this.webrtcManager = webrtcManager;
    }

    /**
     * The factory is built on WebrtcManager's single executor, so createPeerConnection calls
     * queued later run after it.
     */
    public void initializeMediaContext() {
        webrtcManager.initializeFactory();
    }

    /**
     * Opens a new connection and session; one that stood before is dropped with its handles.
     */
    public synchronized void connect() {
        // Resets sessionId to 0 and drops the old socket, handles and pending transactions, so
        // create goes out without a session.
        close();
        destroyed = false;
        Request request = new Request.Builder()
                .url(gatewayCallbacks.getServerUri())
                .header("Sec-WebSocket-Protocol", "janus-protocol")
                .build();
        // Returns at once; the handshake finishes on OkHttp's thread, where Listener.onOpen starts
        // the session.
        webSocket = client.newWebSocket(request, new Listener());
    }

    public void reconnect() {
        // Starts a new session, so earlier handles are closed and plugins must attach again.
        connect();
    }

    public void Attach(IJanusPluginCallbacks callbacks) {
        JSONObject attach = new JSONObject();
        try {
            attach.put("janus", JanusMessageType.attach.name());
            attach.put("plugin", callbacks.getPlugin().toString());
        } catch (JSONException e) {
            callbacks.onCallbackError(e.getMessage());
            return;
        }
        send(attach, (type, reply) -> {
            if (type == JanusMessageType.success) {
                // For a reply {"janus":"success","data":{"id":123}}, handle 123 is stored and
                // later messages with sender 123 go to it; onConnection is told before success.
                long handleId = reply.getJSONObject("data").getLong("id");
                JanusPluginHandle handle = new JanusPluginHandle(this, webrtcManager, handleId, callbacks, gatewayCallbacks.getIceServers());
                handles.put(handleId, handle);
                callbacks.onConnection(handle);
                callbacks.success(handle);
            } else {
                callbacks.onCallbackError(reason(reply));
            }
        });
    }

    public synchronized void destroy() {
        destroyed = true;
        // The destroy request goes only if a socket and a session exist, and waits for no answer
        // since the socket is closed right after.
        if (webSocket != null && sessionId != 0) {
            try {
                send(new JSONObject().put("janus", JanusMessageType.destroy.name()), null);
            } catch (JSONException e) {
                Log.e(TAG, "destroy", e);
            }
        }
        close();
        keepAliveTimer.shutdownNow();
        gatewayCallbacks.onDestroy();
    }

    /**
     * The callbacks' message travels as {"message": body, "jsep": jsep}: the body goes as the
     * request's body and the jsep, if any, as its jsep.
     */
    void sendMessage(JanusPluginHandle handle, IPluginHandleSendMessageCallbacks callbacks) {
        JSONObject message = callbacks.getMessage();
        if (message == null) {
            callbacks.onCallbackError("no message to send");
            return;
        }
        JSONObject request = new JSONObject();
        try {
            request.put("janus", JanusMessageType.message.name());
            request.put("handle_id", handle.id);
            // A message without a "message" key throws here and ends in onCallbackError with the
            // exception's text.
            request.put("body", message.get("message"));
            if (message.has("jsep")) {
                request.put("jsep", message.get("jsep"));
            }
        } catch (JSONException e) {
            callbacks.onCallbackError(e.getMessage());
            return;
        }
        send(request, (type, reply) -> {
            // An ack leaves the answer to a later event, which reaches the handle by its sender;
            // success carries the result now, as plugindata.data or else the whole reply.
            if (type == JanusMessageType.ack) {
                callbacks.onSuccesAsynchronous();
            } else if (type == JanusMessageType.success) {
                JSONObject pluginData = reply.optJSONObject("plugindata");
                callbacks.onSuccessSynchronous(pluginData != null ? pluginData.optJSONObject("data") : reply);
            } else {
                callbacks.onCallbackError(reason(reply));
            }
        });
    }

    void sendTrickle(JanusPluginHandle handle, JSONObject candidate) {
        try {
            JSONObject trickle = new JSONObject();
            trickle.put("janus", JanusMessageType.trickle.name());
            trickle.put("handle_id", handle.id);
            trickle.put("candidate", candidate);
            // No transaction: a refusal comes back as an error with no waiting entry and goes to
            // the gateway callbacks.
            send(trickle, null);
        } catch (JSONException e) {
            Log.e(TAG, "trickle", e);
        }
    }

    private void send(JSONObject request, Transaction transaction) {
        String id = UUID.randomUUID().toString();
        // Read once so the check and the write below use the same socket even if close() runs
        // meanwhile.
        WebSocket socket = webSocket;
        try {
            request.put("transaction", id);
            if (sessionId != 0) {
                request.put("session_id", sessionId);
            }
        } catch (JSONException e) {
            Log.e(TAG, "send", e);
            return;
        }
        if (transaction != null) {
            transactions.put(id, transaction);
        }
        // OkHttp's send returns false once the socket is closing or closed or its queue is full;
        // the parked entry is then taken back and its callback never runs.
        if (socket == null || !socket.send(request.toString())) {
            transactions.remove(id);
            Log.w(TAG, "not connected, dropped: " + request);
        }
    }

    private void onGatewayMessage(JSONObject message) throws JSONException {
        JanusMessageType type = JanusMessageType.fromString(message.optString("janus"));
        if (type == null) {
            return;
        }
        String transactionId = message.optString("transaction", null);
        // A matching entry is taken out for any type, but only ack, success and error call it.
        Transaction transaction = transactionId == null ? null : transactions.remove(transactionId);
        JanusPluginHandle handle = handles.get(message.optLong("sender"));
        switch (type) {
            case ack:
            case success:
            case error:
                if (transaction != null) {
                    transaction.onReply(type, message);
                } else if (type == JanusMessageType.error) {
                    gatewayCallbacks.onCallbackError(reason(message));
                }
                break;
            case event:
                JSONObject pluginData = message.optJSONObject("plugindata");
                if (handle != null && pluginData != null) {
                    // plugindata without data throws, and Listener.onMessage logs and drops the
                    // message.
                    handle.onMessage(pluginData.getJSONObject("data"), message.optJSONObject("jsep"));
                }
                break;
            case webrtcup:
                NetworkChecker.getInstance().setWebRTCState(type);
                if (handle != null) {
                    // Handed over as {"videoroom":"webrtcup"}, the same shape as a plugin event's
                    // data.
                    handle.onMessage(new JSONObject().put("videoroom", type.name()), null);
                }
                break;
            case hangup:
                NetworkChecker.getInstance().setWebRTCState(type);
                if (handle != null) {
                    handle.onHangup();
                }
                break;
            case detached:
                handle = handles.remove(message.optLong("sender"));
                if (handle != null) {
                    handle.onDetached();
                }
                break;
            case timeout:
                gatewayCallbacks.onCallbackError("gateway session timed out");
                break;
            default:
                Log.d(TAG, "gateway: " + message);
                break;
        }
    }

    /**
     * For {"error":{"reason":"No such session"}} this gives "No such session"; a reply without an
     * error object gives its whole text.
     */
    private static String reason(JSONObject reply) {
        JSONObject error = reply.optJSONObject("error");
        return error != null ? error.optString("reason") : reply.toString();
    }

    /**
     * Drops the connection, the session and its handles without telling anyone.
     */
    private void close() {
        stopKeepAlive();
        WebSocket socket = webSocket;
        webSocket = null;
        if (socket != null) {
            // webSocket is already null, so the onClosed this leads to is ignored by lost().
            socket.close(1000, null);
        }
        for (JanusPluginHandle handle : handles.values()) {
            handle.close();
        }
        handles.clear();
        transactions.clear();
        sessionId = 0;
    }

    private void stopKeepAlive() {
        if (keepAlive != null) {
            keepAlive.cancel(false);
            keepAlive = null;
        }
    }

    /**
     * Lost only counts for the current connection, and not after destroy().
     */
    private void lost(WebSocket socket, String reason) {
        synchronized (this) {
            // The same lock as connect() and destroy(), so a socket replaced or destroyed
            // meanwhile is not treated as lost.
            if (socket != webSocket || destroyed) {
                return;
            }
            webSocket = null;
            stopKeepAlive();
            // Handles and sessionId stay until the next connect(), whose close() releases them.
            transactions.clear();
        }
        Log.w(TAG, "gateway connection lost: " + reason);
        gatewayCallbacks.onCallbackError(reason);
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            // connect() holds the lock until webSocket is set, so this waits for it.
            synchronized (JanusServer.this) {
                if (socket != webSocket) {
                    return;
                }
            }
            try {
                send(new JSONObject().put("janus", JanusMessageType.create.name()), (type, reply) -> {
                    if (type != JanusMessageType.success) {
                        gatewayCallbacks.onCallbackError(reason(reply));
                        return;
                    }
                    sessionId = reply.getJSONObject("data").getLong("id");
                    keepAlive = keepAliveTimer.scheduleAtFixedRate(() -> {
                        try {
                            send(new JSONObject().put("janus", JanusMessageType.keepalive.name()), null);
                        } catch (JSONException e) {
                            Log.e(TAG, "keepalive", e);
                        }
                    }, KEEPALIVE_SECONDS, KEEPALIVE_SECONDS, TimeUnit.SECONDS);
                    // Called after the keepalive is scheduled, so Attach may be called from here.
                    gatewayCallbacks.onSuccess();
                });
            } catch (JSONException e) {
                Log.e(TAG, "create", e);
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            // Messages from a replaced socket are dropped; webSocket is volatile, so no lock is
            // taken.
            if (socket != webSocket) {
                return;
            }
            try {
                // Bad JSON, or a JSONException thrown by a transaction or handle step, is logged
                // and the message dropped.
                onGatewayMessage(new JSONObject(text));
            } catch (JSONException e) {
                Log.e(TAG, "gateway message " + text, e);
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            lost(socket, "closed " + code + " " + reason);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            lost(socket, String.valueOf(t.getMessage()));
        }
    }
}
