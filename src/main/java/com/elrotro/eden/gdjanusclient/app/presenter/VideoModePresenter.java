package com.elrotro.eden.gdjanusclient.app.presenter;

import com.elrotro.eden.gdjanusclient.app.model.VideoMode;
import com.elrotro.eden.gdjanusclient.app.utils.Observable;

/**
 * Holds video-mode state shared across screens as observables.
 */
public class VideoModePresenter {

    /**
     * Starts in normal mode until setMode is called.
     */
    public Observable<VideoMode> videoMode = new Observable<>(VideoMode.normal);

    public Observable onRejoin = new Observable<>();

    private static VideoModePresenter _instance;

    /**
     * Mode switching stays disabled until enabled explicitly.
     */
    public Observable<Boolean> enableModeChange = new Observable(false);

    public static VideoModePresenter getInstance() {
        if (_instance == null) {
            _instance = new VideoModePresenter();
        }

        return _instance;
    }

    public void setMode(VideoMode value) {
        videoMode.next(value);
    }

    public void setEnableModeChange(Boolean value) {
        enableModeChange.next(value);
    }

    public VideoMode getMode() {
        return videoMode.getValue();
    }

    /**
     * Toggles between the normal and the mixed video mode. Any mode other than normal switches to
     * normal, so only normal leads to mix.
     */
    public void switchVideoMode() {
        setMode(getMode() == VideoMode.normal ? VideoMode.mix : VideoMode.normal);
    }

    /**
     * Emits without a value, purely as a signal for subscribers to rejoin.
     */
    public void handleRejoin() {
        onRejoin.next();
    }
}
