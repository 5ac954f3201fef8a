/*
 * Stand-in for the appupdate library's NumberProgressBar (com.azhon, which no registry serves): a
 * bar filled to progress / max with the percentage written after it.
 */
package com.azhon.appupdate.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a thin horizontal bar filled in proportion to progress over max, with the whole-number
 * percentage written after it; setProgress clamps to 0..max, and max of zero or less shows 0%.
 */
public class NumberProgressBar extends View {

    private int max = 100;
    private int progress;
    private final Paint reached = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreached = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        reached.setColor(Color.parseColor("#1682E6"));
        unreached.setColor(Color.parseColor("#CCCCCC"));
        text.setColor(Color.parseColor("#1682E6"));
        text.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String label = (max > 0 ? progress * 100 / max : 0) + "%";
        float textWidth = text.measureText(label);
        float barWidth = getWidth() - textWidth - 8;
        float reachedEnd = max > 0 ? barWidth * progress / max : 0;
        float top = getHeight() / 2f - 2;
        float bottom = getHeight() / 2f + 2;
        canvas.drawRect(0, top, reachedEnd, bottom, reached);
        canvas.drawRect(reachedEnd, top, barWidth, bottom, unreached);
        canvas.drawText(label, barWidth + 8, getHeight() / 2f - (text.descent() + text.ascent()) / 2, text);
    }
}
