/*
 * Clips its children to a centred circle and hosts the face renderer in it. Callers must call
 * initFaceCameraPreview and, when they have one, setVideoTrack before startView. startView
 * initialises the renderer on the given EGL context, adds it full size and feeds it the track's
 * frames. Detaching from the window stops those frames.
 */
package com.elrotro.eden.gdjanusclient.app.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.webrtc.EglBase;
import org.webrtc.VideoTrack;

/**
 * A round live preview of the local video track, shown through the face check's renderer.
 */
public class CircleCameraLayout extends FrameLayout {

    /**
     * Reused for every draw rather than allocated each frame.
     */
    private final Path circle = new Path();
    private FaceViewRenderer renderer;
    private EglBase eglBase;
    private VideoTrack videoTrack;

    public CircleCameraLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initFaceCameraPreview(FaceViewRenderer renderer, EglBase eglBase) {
        this.renderer = renderer;
        this.eglBase = eglBase;
    }

    public void setVideoTrack(VideoTrack videoTrack) {
        this.videoTrack = videoTrack;
    }

    /**
     * Puts the renderer in the circle and feeds it the track's frames.
     */
    public void startView() {
        // Throws if initFaceCameraPreview has not been called. A track set after this point is
        // never attached as a sink.
        renderer.init(eglBase.getEglBaseContext(), null);
        addView(renderer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (videoTrack != null) {
            videoTrack.addSink(renderer);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the track from feeding the renderer once the view is off screen; the renderer
        // itself is not released here.
        if (videoTrack != null && renderer != null) {
            videoTrack.removeSink(renderer);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        circle.reset();
        // The radius is half the shorter side. Example: at 300×400 the circle is centred at (150,
        // 200) with radius 150, so the top and bottom 50 px are cut off.
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
