/*
 * Stand-in for the WebRTC media engine (org.webrtc): a device and a renderer whose Android library
 * cannot load its native code on the JVM. Only the members the project calls, plain; see
 * PeerConnection for what the engine does.
 */
package org.webrtc;

import java.nio.ByteBuffer;

/** One video frame: an I420 image (Y plane at full size, U and V at half size). */
public class VideoFrame {

    public interface Buffer {
        int getWidth();

        int getHeight();

        I420Buffer toI420();

        void release();
    }

    public interface I420Buffer extends Buffer {
        ByteBuffer getDataY();

        ByteBuffer getDataU();

        ByteBuffer getDataV();

        int getStrideY();

        int getStrideU();

        int getStrideV();
    }

    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }

    /** A plain I420 image in heap memory. */
    static class I420 implements I420Buffer {
        final int width;
        final int height;
        final ByteBuffer y;
        final ByteBuffer u;
        final ByteBuffer v;

        /** A frame of one colour, given as luma and the two chroma values. */
        I420(int width, int height, int luma, int cb, int cr) {
            this.width = width;
            this.height = height;
            y = fill(width * height, luma);
            u = fill(((width + 1) / 2) * ((height + 1) / 2), cb);
            v = fill(((width + 1) / 2) * ((height + 1) / 2), cr);
        }

        private static ByteBuffer fill(int size, int value) {
            byte[] bytes = new byte[size];
            java.util.Arrays.fill(bytes, (byte) value);
            return ByteBuffer.wrap(bytes);
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public I420Buffer toI420() {
            return this;
        }

        @Override
        public void release() {
        }

        @Override
        public ByteBuffer getDataY() {
            return y.duplicate();
        }

        @Override
        public ByteBuffer getDataU() {
            return u.duplicate();
        }

        @Override
        public ByteBuffer getDataV() {
            return v.duplicate();
        }

        @Override
        public int getStrideY() {
            return width;
        }

        @Override
        public int getStrideU() {
            return (width + 1) / 2;
        }

        @Override
        public int getStrideV() {
            return (width + 1) / 2;
        }
    }
}
