/*
 * Builds the factory, the PeerConnections and the shared local stream, all from one
 * PeerConnectionFactory. initializeFactory and createPeerConnection queue work on the single
 * executor, so a connection is made only after the factory; createAudioTrack, createVideoTrack and
 * getLocalStream use the factory on the caller's thread and so need it built already. Local tracks
 * are made once and added to one stream. NetworkChecker's calcPacketLost value switches a timer
 * that feeds each connection's stats to onStats, which turns counter changes into a loss rate.
 */
package com.elrotro.eden.gdjanusclient.webrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elrotro.eden.gdjanusclient.app.utils.ISubscriber;
import com.elrotro.eden.gdjanusclient.app.utils.NetworkChecker;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RtpParameters;
import org.webrtc.RtpSender;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * The media engine of a session: its PeerConnections, the local camera and microphone tracks
 * they share, and the packet-loss measure NetworkChecker asks for through calcPacketLost. The
 * engine's work runs in order on one executor; after close() the camera calls do nothing.
 */
public class WebrtcManager {

    private static final String TAG = "WebrtcManager";
    /**
     * Both the first delay and the period of the stats timer.
     */
    private static final long STATS_PERIOD_MS = 2000;

    private final Context context;
    private final EglBase eglBase;
    private final PeerConnectionParameters parameters;
    private final boolean isV2Janus;
    /**
     * One thread and an unbounded queue, so tasks run one at a time in the order given; the thread
     * ends after 30 idle seconds and a new one starts with the next task.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    /**
     * Copy-on-write, so the stats timer can walk the list while the executor adds to it.
     */
    private final List<PeerConnection> peerConnections = new CopyOnWriteArrayList<>();
    /**
     * Kept as one object so close() removes the same subscriber that was subscribed.
     */
    private final ISubscriber<Boolean> calcPacketLost = this::measurePacketLoss;
    private PeerConnectionFactory factory;
    private CameraVideoCapturer videoCapturer;
    private SurfaceTextureHelper surfaceTextureHelper;
    private VideoSource videoSource;
    private VideoTrack localVideoTrack;
    private AudioSource audioSource;
    private AudioTrack localAudioTrack;
    private MediaStream localStream;
    /**
     * Remembered so a video track made later starts as the last setVideoEnabled asked.
     */
    private volatile boolean videoEnabled = true;
    private Timer statsTimer;
    /**
     * Last readings of the cumulative counters; onStats works on the change since them.
     */
    private long packetsSent;
    private long packetsLost;

    /**
     * isUseTrialHost is taken for the trial host's rooms, whose media this engine handles alike.
     */
    public WebrtcManager(Context context, EglBase eglBase, PeerConnectionParameters parameters, boolean isV2Janus, boolean isUseTrialHost) {
        // The application context, so the engine holds no activity.
        this.context = context.getApplicationContext();
        this.eglBase = eglBase;
        this.parameters = parameters;
        this.isV2Janus = isV2Janus;
        executor.allowCoreThreadTimeOut(true);
        NetworkChecker.getInstance().calcPacketLost.subscribe(calcPacketLost);
        // Applies the value standing now, so measuring starts at once if it is already on.
        measurePacketLoss(NetworkChecker.getInstance().calcPacketLost.getValue());
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public void initializeFactory() {
        executor.execute(() -> {
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions());
            factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        });
    }

    public void createPeerConnection(List<PeerConnection.IceServer> iceServers, PeerConnection.Observer observer, PCCreated created) {
        executor.execute(() -> {
            PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(iceServers);
            // isV2Janus picks Unified Plan; otherwise Plan B.
            configuration.sdpSemantics = isV2Janus ? PeerConnection.SdpSemantics.UNIFIED_PLAN : PeerConnection.SdpSemantics.PLAN_B;
            PeerConnection pc = factory.createPeerConnection(configuration, observer);
            peerConnections.add(pc);
            // Runs on the executor thread.
            created.onSuccessful(pc);
        });
    }

    /**
     * The microphone track, made once and shared by every connection that sends audio.
     */
    public AudioTrack createAudioTrack(boolean enabled) {
        // Runs on the caller's thread; enabled is applied on every call, also to a track made
        // earlier.
        if (localAudioTrack == null) {
            audioSource = factory.createAudioSource(new MediaConstraints());
            localAudioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
            getLocalStream().addTrack(localAudioTrack);
        }
        localAudioTrack.setEnabled(enabled);
        return localAudioTrack;
    }

    /**
     * The camera track, made once from the front camera and shared by every connection that
     * sends video.
     */
    public VideoTrack createVideoTrack() {
        if (localVideoTrack == null) {
            Camera1Enumerator enumerator = new Camera1Enumerator(false);
            // The first camera is the fallback and the loop keeps the last front-facing one; with
            // no camera, [0] throws.
            String camera = enumerator.getDeviceNames()[0];
            for (String name : enumerator.getDeviceNames()) {
                if (enumerator.isFrontFacing(name)) {
                    camera = name;
                }
            }
            videoCapturer = enumerator.createCapturer(camera, null);
            surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
            // false: not a screencast.
            videoSource = factory.createVideoSource(false);
            videoCapturer.initialize(surfaceTextureHelper, context, videoSource.getCapturerObserver());
            // With the defaults this is 640 x 480 at 15 frames a second.
            videoCapturer.startCapture(parameters.videoWidth, parameters.videoHeight, parameters.videoFps);
            localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
            localVideoTrack.setEnabled(videoEnabled);
            getLocalStream().addTrack(localVideoTrack);
        }
        return localVideoTrack;
    }

    public VideoTrack getLocalVideoTrack() {
        return localVideoTrack;
    }

    public MediaStream getLocalStream() {
        if (localStream == null) {
            localStream = factory.createLocalMediaStream("ARDAMS");
        }
        return localStream;
    }

    public void setAudioEnabled(boolean enable) {
        if (localAudioTrack != null) {
            localAudioTrack.setEnabled(enable);
        }
    }

    /**
     * A value set before the track exists is kept for createVideoTrack.
     */
    public void setVideoEnabled(boolean enable) {
        videoEnabled = enable;
        if (localVideoTrack != null) {
            localVideoTrack.setEnabled(enable);
        }
    }

    /**
     * Caps the bitrate of the video the connection sends.
     */
    public void setVideoMaxBitrate(PeerConnection pc, int maxBitrateKbps) {
        // Only senders whose track is video change; for 500 kbps every encoding gets maxBitrateBps
        // 500000.
        for (RtpSender sender : pc.getSenders()) {
            if (sender.track() instanceof VideoTrack) {
                RtpParameters rtpParameters = sender.getParameters();
                for (RtpParameters.Encoding encoding : rtpParameters.encodings) {
                    encoding.maxBitrateBps = maxBitrateKbps * 1000;
                }
                // The changed encodings take effect only through setParameters.
                sender.setParameters(rtpParameters);
            }
        }
    }

    public void switchVideoCamera() {
        executor.execute(() -> {
            if (videoCapturer != null) {
                videoCapturer.switchCamera(null);
            }
        });
    }

    /**
     * Restarts the camera capture, as after the app has been in the background.
     */
    public void reCapture() {
        executor.execute(() -> {
            if (videoCapturer == null) {
                return;
            }
            try {
                // stopCapture waits until capture stops; if interrupted, the flag is set again and
                // capture still restarts.
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            videoCapturer.startCapture(parameters.videoWidth, parameters.videoHeight, parameters.videoFps);
        });
    }

    /**
     * Closes the connections of the session, before it is joined again; the local tracks stay.
     */
    public void reconnectClear() {
        // Runs on the caller's thread, not on the executor; connections already closed are
        // skipped.
        for (PeerConnection pc : peerConnections) {
            if (pc.signalingState() != PeerConnection.SignalingState.CLOSED) {
                pc.close();
            }
        }
        peerConnections.clear();
    }

    public void close() {
        // Unsubscribed and stopped first so no stats are read from connections being closed.
        NetworkChecker.getInstance().calcPacketLost.removeSubscriber(calcPacketLost);
        measurePacketLoss(false);
        reconnectClear();
        // Queued after pending executor tasks, so a queued createPeerConnection or reCapture runs
        // before the disposal; the factory goes last, after the sources.
        executor.execute(() -> {
            if (videoCapturer != null) {
                videoCapturer.dispose();
                videoCapturer = null;
            }
            localVideoTrack = null;
            localAudioTrack = null;
            if (surfaceTextureHelper != null) {
                surfaceTextureHelper.dispose();
            }
            if (videoSource != null) {
                videoSource.dispose();
            }
            if (audioSource != null) {
                audioSource.dispose();
            }
            if (factory != null) {
                factory.dispose();
            }
        });
    }

    /**
     * While on, every two seconds the share of video packets lost since the last reading goes to
     * NetworkChecker, on the main thread where its subscribers work.
     */
    private synchronized void measurePacketLoss(Boolean on) {
        // null counts as off; a second on while the timer runs starts nothing new.
        if (Boolean.TRUE.equals(on) && statsTimer == null) {
            // A daemon thread, so it does not keep the process alive.
            statsTimer = new Timer("packet-loss", true);
            statsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    for (PeerConnection pc : peerConnections) {
                        // getStats answers asynchronously, and each connection's report goes
                        // through onStats on its own.
                        pc.getStats(report -> onStats(report.getStatsMap()));
                    }
                }
            }, STATS_PERIOD_MS, STATS_PERIOD_MS);
        } else if (!Boolean.TRUE.equals(on) && statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
    }

    /**
     * The last outbound-rtp and remote-inbound-rtp entries in the map give the counters; a report
     * with no outbound-rtp is skipped. Example: readings of 1000 sent and 10 lost, then 1200 and
     * 14, give 200 new and 4 lost, so 2.0 percent.
     */
    private void onStats(Map<String, RTCStats> stats) {
        long sent = -1;
        long lost = 0;
        for (RTCStats stat : stats.values()) {
            if ("outbound-rtp".equals(stat.getType())) {
                sent = ((Number) stat.getMembers().get("packetsSent")).longValue();
            } else if ("remote-inbound-rtp".equals(stat.getType())) {
                lost = ((Number) stat.getMembers().get("packetsLost")).longValue();
            }
        }
        if (sent < 0) {
            return;
        }
        long newlySent = sent - packetsSent;
        long newlyLost = lost - packetsLost;
        packetsSent = sent;
        packetsLost = lost;
        // Zero or negative changes, as after counters start over, only move the baseline; this
        // also keeps the division off zero.
        if (newlySent <= 0 || newlyLost < 0) {
            return;
        }
        double rate = newlyLost * 100.0 / newlySent;
        Log.d(TAG, "packets lost " + rate + "%");
        new Handler(Looper.getMainLooper()).post(() -> NetworkChecker.getInstance().setPacketsLostRate(rate));
    }
}
