/*
 * An instance of this is passed to IJanusConfig.getVideoMode.
 */
package com.elrotro.eden.gdjanusclient.api;

public interface IVideoConfig {
    public void setVideoMode(String videoMode);
}
