package com.elrotro.eden.gdjanusclient.app.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Hands a click on to the wrapped listener only when the previous click it let through lies at
 * least the interval (in ms) back; the clicks in between are dropped.
 */
public class ClickProxy implements View.OnClickListener {

    private final View.OnClickListener origin;
    private final long interval;
    private long lastClick = -1;

    public ClickProxy(View.OnClickListener origin, long interval) {
        this.origin = origin;
        this.interval = interval;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (lastClick < 0 || now - lastClick >= interval) {
            lastClick = now;
            origin.onClick(v);
        }
    }
}
