package com.elrotro.eden.gdjanusclient.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.TextureView;

import com.elrotro.eden.gdjanusclient.app.face.Util;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

/**
 * A video tile: a VideoSink that draws the frames of the track bound to it on its texture, and
 * lets go of that track when unlinked.
 */
public class TextureViewRenderer extends TextureView implements VideoSink {

    private boolean init;
    private String name;
    private VideoTrack currentVideoTrack;

    public TextureViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * name is the id of the person the tile was first made for.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, String name) {
        this.name = name;
        init = true;
    }

    public boolean isInit() {
        return init;
    }

    /**
     * Frames are always fitted: SCALE_ASPECT_FIT is the one scaling type there is.
     */
    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    /**
     * Remembers the track this tile shows; the caller has added the tile to it as a sink.
     */
    public void setCurrenVieoTrack(VideoTrack videoTrack) {
        currentVideoTrack = videoTrack;
    }

    /**
     * Takes the tile off the track it shows, so no more of its frames arrive.
     */
    public void unLinkVieoTrack() {
        if (currentVideoTrack != null) {
            currentVideoTrack.removeSink(this);
            currentVideoTrack = null;
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (!isAvailable()) {
            return;
        }
        Canvas canvas = lockCanvas();
        if (canvas == null) {
            return;
        }
        Bitmap bitmap = Util.frameToBitmap(frame);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(bitmap, null, target(bitmap.getWidth(), bitmap.getHeight()), null);
        unlockCanvasAndPost(canvas);
    }

    /**
     * The largest centred rectangle of the frame's shape.
     */
    private RectF target(int frameWidth, int frameHeight) {
        float width = getWidth();
        float height = getHeight();
        float scale = Math.min(width / frameWidth, height / frameHeight);
        float w = frameWidth * scale;
        float h = frameHeight * scale;
        return new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
    }

    @Override
    public String toString() {
        return "TextureViewRenderer{" + name + "}";
    }
}
