/*
 * Builds two equal-width text tabs in a horizontal row. Each tab's click lambda carries its own
 * index into select, which recolours both tabs and then notifies the listener.
 */
package com.elrotro.eden.gdjanusclient.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrotro.eden.gdjanusclient.R;

/**
 * The all / mine tabs of the evidence list. A tap selects its tab (index 0 all, 1 mine), which is
 * shown in the selected colour, and tells the listener.
 */
public class TabWidget extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }

    private final TextView[] tabs = new TextView[2];
    private OnTabSelectedListener listener;

    public TabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int[] titles = {R.string.evidence_all, R.string.evidence_mine};
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = new TextView(context);
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            // A per-iteration copy is needed because a lambda can capture only an effectively
            // final variable, not the loop counter.
            int index = i;
            tab.setOnClickListener(v -> select(index));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs[i] = tab;
        }
        // Marks tab 0 as selected at construction. No listener is set yet, so this first selection
        // is not reported.
        select(0);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    private void select(int index) {
        for (int i = 0; i < tabs.length; i++) {
            // Tapping the tab that is already selected still recolours the tabs and notifies the
            // listener again.
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.text_black : R.color.gray_hint));
        }
        if (listener != null) {
            listener.onTabSelected(index);
        }
    }
}
