/*
 * Builds a small round red badge and splices it into the layout over a target. The target's slot
 * in its parent, at the same index and with the same layout params, goes to a new FrameLayout.
 * That frame holds the target at full size and the badge in its top-end corner. show and hide only
 * toggle visibility, and the count is set through TextView's setText.
 */
package com.elrotro.eden.gdjanusclient.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count shown in a red dot at the top right of a target view. The target is wrapped in a frame
 * that takes its place and layout; the badge starts hidden.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        setBackground(dot);
        // 18 dp in pixels; at density 2.0 this is 36 px. The minimum sizes keep a single digit in
        // a circle, while longer text widens the badge into an oval.
        int size = (int) (18 * getResources().getDisplayMetrics().density);
        setMinWidth(size);
        setMinHeight(size);
        setVisibility(GONE);

        // The target must already sit in a ViewGroup; a target with no parent makes
        // parent.indexOfChild throw NullPointerException.
        ViewGroup parent = (ViewGroup) target.getParent();
        ViewGroup.LayoutParams params = target.getLayoutParams();
        int index = parent.indexOfChild(target);
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        parent.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
