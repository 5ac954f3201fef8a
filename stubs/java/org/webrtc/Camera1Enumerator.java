/*
 * Stand-in for the WebRTC media engine (org.webrtc): a device and a renderer whose Android library
 * cannot load its native code on the JVM. Only the members the project calls, plain; see
 * PeerConnection for what the engine does.
 */
package org.webrtc;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The phone's two cameras, "front" and "back". Their capturer sends plain frames of one colour per
 * camera (front light, back dark) at the asked rate.
 */
public class Camera1Enumerator {

    public Camera1Enumerator(boolean captureToTexture) {
    }

    public String[] getDeviceNames() {
        return new String[]{"front", "back"};
    }

    public boolean isFrontFacing(String deviceName) {
        return "front".equals(deviceName);
    }

    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Capturer(deviceName);
    }

    private static class Capturer implements CameraVideoCapturer {
        private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "camera");
            t.setDaemon(true);
            return t;
        });
        private volatile String device;
        private CapturerObserver observer;
        private ScheduledFuture<?> capture;

        Capturer(String device) {
            this.device = device;
        }

        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper, android.content.Context context, CapturerObserver capturerObserver) {
            observer = capturerObserver;
        }

        @Override
        public synchronized void startCapture(int width, int height, int framerate) {
            if (capture != null) {
                return;
            }
            observer.onCapturerStarted(true);
            capture = thread.scheduleAtFixedRate(() -> {
                boolean front = "front".equals(device);
                observer.onFrameCaptured(new VideoFrame(new VideoFrame.I420(width, height, front ? 200 : 60, 128, 128), 0, System.nanoTime()));
            }, 0, 1000 / framerate, TimeUnit.MILLISECONDS);
        }

        @Override
        public synchronized void stopCapture() {
            if (capture != null) {
                capture.cancel(false);
                capture = null;
                observer.onCapturerStopped();
            }
        }

        @Override
        public void switchCamera(CameraSwitchHandler handler) {
            device = "front".equals(device) ? "back" : "front";
        }

        @Override
        public void dispose() {
            stopCapture();
            thread.shutdownNow();
        }
    }
}
