/*
 * Click listener that asks the shared VideoModePresenter instance to switch the video mode; it
 * keeps the JanusActivity it was built with.
 */
package com.elrotro.eden.gdjanusclient.app.view;

import android.view.View;

import com.elrotro.eden.gdjanusclient.app.presenter.VideoModePresenter;

class VideoModeClickListener implements View.OnClickListener {
    final JanusActivity activity;

    VideoModeClickListener(JanusActivity janusActivity) {
        this.activity = janusActivity;
    }

    // Toggles between the normal and the mixed video mode.
    @Override
    public void onClick(View v) {
        VideoModePresenter.getInstance().switchVideoMode();
    }
}
