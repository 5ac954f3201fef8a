/*
 * Stand-in for the WebRTC media engine (org.webrtc): a device and a renderer whose Android library
 * cannot load its native code on the JVM. Only the members the project calls, plain; see
 * PeerConnection for what the engine does.
 */
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands each frame of its source to its sinks while enabled; a disabled track sends black frames,
 * as a muted camera does.
 */
public class VideoTrack extends MediaStreamTrack {
    private final CopyOnWriteArrayList<VideoSink> sinks = new CopyOnWriteArrayList<>();
    /** Frames this track has carried, which senders count as packets. */
    final AtomicLong frames = new AtomicLong();

    VideoTrack(String id) {
        super(id);
    }

    @Override
    public String kind() {
        return VIDEO_TRACK_KIND;
    }

    public void addSink(VideoSink sink) {
        sinks.addIfAbsent(sink);
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    void deliver(VideoFrame frame) {
        frames.incrementAndGet();
        if (!enabled()) {
            VideoFrame.Buffer buffer = frame.getBuffer();
            frame = new VideoFrame(new VideoFrame.I420(buffer.getWidth(), buffer.getHeight(), 16, 128, 128),
                    frame.getRotation(), frame.getTimestampNs());
        }
        for (VideoSink sink : sinks) {
            sink.onFrame(frame);
        }
    }
}
