package com.elrotro.eden.gdjanusclient.app.view;

import android.view.View;

import com.elrotro.eden.gdjanusclient.app.model.VideoMode;
import com.elrotro.eden.gdjanusclient.app.presenter.VideoModePresenter;

class VideoModeClickListener implements View.OnClickListener {
    final JanusActivity activity;

    VideoModeClickListener(JanusActivity janusActivity) {
        this.activity = janusActivity;
    }

    // Toggles between the normal and the mixed video mode.
    @Override
    public void onClick(View v) {
        // Any mode other than normal switches to normal, so only normal leads to mix.
        VideoMode mode = VideoModePresenter.getInstance().getMode();
        VideoModePresenter.getInstance().videoMode.next(mode == VideoMode.normal ? VideoMode.mix : VideoMode.normal);
    }
}
