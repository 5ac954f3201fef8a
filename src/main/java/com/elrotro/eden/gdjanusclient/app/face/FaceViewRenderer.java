package com.elrotro.eden.gdjanusclient.app.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;

/**
 * The live preview of the face check. Besides showing the frames it receives, it hands one of
 * them every CAPTURE_INTERVAL_MS to its listener as a Bitmap, on the main thread.
 */
public class FaceViewRenderer extends SurfaceViewRenderer {

    public interface OnFaceCaptureListener {
        void onPreviewFrame(Bitmap bitmap);
    }

    private static final long CAPTURE_INTERVAL_MS = 1500;

    private final OnFaceCaptureListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long lastCapture = -1;

    public FaceViewRenderer(Context context, OnFaceCaptureListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        super.onFrame(frame);
        long now = SystemClock.uptimeMillis();
        if (lastCapture >= 0 && now - lastCapture < CAPTURE_INTERVAL_MS) {
            return;
        }
        lastCapture = now;
        Bitmap bitmap = Util.frameToBitmap(frame);
        mainHandler.post(() -> listener.onPreviewFrame(bitmap));
    }
}
