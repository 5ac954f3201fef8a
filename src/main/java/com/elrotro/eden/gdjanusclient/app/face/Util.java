/*
 * Converts images for the face check. frameToBitmap turns a WebRTC frame's planar YUV data into an
 * opaque ARGB bitmap using integer fixed-point arithmetic. bitmapToBase64 encodes a bitmap as
 * single-line PNG text.
 */
package com.elrotro.eden.gdjanusclient.app.face;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.webrtc.VideoFrame;

/**
 * Image helpers of the face check.
 */
public class Util {

    /**
     * The bitmap as PNG, Base64 without line breaks.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The frame's I420 image as an ARGB bitmap (BT.601).
     */
    public static Bitmap frameToBitmap(VideoFrame frame) {
        // Converts the frame to an I420 buffer, which is released after the pixel loop.
        VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
        int width = i420.getWidth();
        int height = i420.getHeight();
        ByteBuffer y = i420.getDataY();
        ByteBuffer u = i420.getDataU();
        ByteBuffer v = i420.getDataV();
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Y is full resolution while U and V are halved in each direction, so every chroma
                // sample covers a 2×2 block. Strides are used because rows can be longer than the
                // width.
                int luma = (y.get(row * i420.getStrideY() + col) & 0xff) - 16;
                int cb = (u.get(row / 2 * i420.getStrideU() + col / 2) & 0xff) - 128;
                int cr = (v.get(row / 2 * i420.getStrideV() + col / 2) & 0xff) - 128;
                // The coefficients are scaled by 256, and adding 128 rounds before the shift.
                // Example: Y 235 gives luma 219, and with cb = cr = 0 the result is (65262 + 128)
                // >> 8 = 255.
                int r = clamp((298 * luma + 409 * cr + 128) >> 8);
                int g = clamp((298 * luma - 100 * cb - 208 * cr + 128) >> 8);
                int b = clamp((298 * luma + 516 * cb + 128) >> 8);
                argb[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        i420.release();
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        // Keeps results from YUV values outside the nominal range within one byte.
        return Math.max(0, Math.min(255, value));
    }
}
