package com.elrotro.eden.gdjanusclient.janus;

/**
 * Gateway plugins a handle can attach to; toString gives the name the gateway knows.
 */
public enum JanusSupportedPluginPackages {
    JANUS_VIDEO_ROOM("janus.plugin.videoroom");

    private final String name;

    JanusSupportedPluginPackages(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
