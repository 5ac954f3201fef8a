/*
 * Draws repeated text labels as a rotated, tiled watermark over an activity's content. One shared
 * instance holds the style, changed through chainable setters, and show copies that style into a
 * new WatermarkDrawable. That drawable becomes the background of a full-size FrameLayout appended
 * to the activity's content view, and each show call adds another such layer. The drawable
 * recomputes its tiling from its bounds every time it draws.
 */
package com.elrotro.eden.gdjanusclient.app.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class WaterMark {

    /**
     * Setters modify this one instance, so a style set for one screen carries over to every later
     * show call.
     */
    private static WaterMark sInstance;
    private List<String> labels = new ArrayList<>();
    /**
     * ARGB with alpha 0xAE (174 of 255), so the grey text is partly see-through.
     */
    private int mTextColor = 0xAEAEAEAE;
    private float mTextSize = 12;
    /**
     * Degrees, applied by canvas.rotate about the top-left corner.
     */
    private float mRotation = 45;
    private Paint.Style mFontStyle = Paint.Style.FILL;
    private boolean useShadow;

    private WaterMark() {
    }

    public static WaterMark getInstance() {
        if (sInstance == null) {
            synchronized (WaterMark.class) {
                sInstance = new WaterMark();
            }
        }
        return sInstance;
    }

    public WaterMark setText(List<String> labels) {
        // Keeps the caller's list itself, so changes to it show up in later draws.
        this.labels = labels;
        return sInstance;
    }

    public WaterMark setTextColor(int textColor) {
        mTextColor = textColor;
        return sInstance;
    }

    public WaterMark setFontStyle(Paint.Style fontStyle) {
        mFontStyle = fontStyle;
        return sInstance;
    }

    public WaterMark setTextSize(float textSize) {
        mTextSize = textSize;
        return sInstance;
    }

    public WaterMark setRotation(float rotation) {
        mRotation = rotation;
        return sInstance;
    }

    public WaterMark showShadow(boolean showShadow) {
        useShadow = showShadow;
        return sInstance;
    }


    public void show(Activity activity) {
        show(activity, labels);
    }

    public void show(Activity activity, List<String> labels) {
        // Style values are copied at this point, so later setter calls leave an overlay already
        // shown unchanged; the labels list is shared, not copied.
        WatermarkDrawable drawable = new WatermarkDrawable();
        drawable.labels = labels;
        drawable.mTextColor = mTextColor;
        drawable.mTextSize = mTextSize;
        drawable.mRotation = mRotation;
        drawable.mFontStyle = mFontStyle;
        drawable.mShowShadow = useShadow;

        ViewGroup contentView = activity.findViewById(android.R.id.content);
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.setBackground(drawable);
        // Added last, so it sits above the existing content; nothing here removes it.
        contentView.addView(frameLayout );

    }

    private class WatermarkDrawable extends Drawable{

        private List<String> labels;
        private Paint mPaint = new Paint();
        private int mTextColor;
        private float mTextSize;
        private float mRotation;
        private Paint.Style mFontStyle;
        private boolean mShowShadow;

        /**
         * sp 转换 像素
         */
        public int spToPx(float sp) {
            /** Resources.getSystem() 永远都是屏幕原始参数 **/
            final float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
            // Adding 0.5 rounds to the nearest pixel: 12 sp at a scaled density of 3.0 gives 36.5,
            // which is cast to 36.
            return (int) (sp * fontScale + 0.5f);
        }

        /**
         * 绘制水印
         * @param canvas The canvas to draw into
         */
        public  void draw(Canvas canvas) {
             // Fixed pixel spacing: 50 between the labels of one tile, 800 between tiles in a row,
             // 400 extra shift on odd rows, six rows across the diagonal, and a first row one
             // hundredth of the diagonal down.
             int textLineSpacing = 50;
            int elements=100;
            int sectionNum=6;
            int colOffset=400;
            int sectionOffset=800;
            //translate margin 右撑大
            int translateW = 1200;

            //宽度 基础设置 +bottom 确定最大宽度
            int translateMaxW = getBounds().right + translateW ;
            // Widening by 1200 and using the diagonal keeps the rotated grid covering the whole
            // view. For bounds of 1080 by 2340 the width is 2280 and the diagonal 3267, so the
            // first row is at 32 and rows follow every 544, six rows in all.
            int translateMaxH = getBounds().bottom ;

            //canvas  maxDiagonal  使用斜边
            int translateMaxDiagonal = (int) Math.sqrt(translateMaxW * translateMaxW + translateMaxH * translateMaxH);

            mPaint.setColor(mTextColor);
            mPaint.setTextSize(spToPx(mTextSize));
            mPaint.setStyle(mFontStyle);
            mPaint.setAntiAlias(true);
            if (mShowShadow) {
                mPaint.setShadowLayer(1f, 0f, 0f, 0x4D999999);
            }

            //背景设置为透明
            canvas.drawColor(Color.TRANSPARENT);
            //旋转角度
            canvas.rotate(mRotation);
            int startY = translateMaxDiagonal / elements;
            int drawY = startY, lineIndex = 0;
            //每行间隔
            int rowSpacing = translateMaxDiagonal /  sectionNum;
            while(drawY <= translateMaxDiagonal) {
                // Even rows start at -translateMaxW and odd rows 400 further right; in the example
                // above an even row's x runs -2280, -1480 and so on to 1720, six tiles per row.
                int rowOffset = lineIndex % 2 * colOffset;
                lineIndex++;
                float fromX = -translateMaxW + rowOffset;
                Log.d("11", "fromX: "+fromX);
                //覆盖 画布 不断往右画图
                while (fromX < translateMaxW) {
                    int lineOffset = 0;
                    // Each label sits 50 pixels below the previous one within a tile; an empty
                    // list draws nothing.
                    for(String label : labels) {
                        canvas.drawText(label, fromX, drawY + lineOffset, mPaint);
                        lineOffset += textLineSpacing;
                    }
                    fromX += sectionOffset;
                }
                drawY += rowSpacing;
            }
            canvas.save();
            canvas.restore();
        }

        /**
         * 设置 透明度
         * @param alpha 透明度
         */
        @Override
        public void setAlpha(int alpha) {

        }

        /**
         * 颜色过滤器
         */
        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        /**
         * 透明度
         */
        @Override
        public int getOpacity() {
            // TRANSLUCENT tells the view system this background has see-through areas, so the
            // content beneath stays visible.
            return PixelFormat.TRANSLUCENT;
        }

    }

}
