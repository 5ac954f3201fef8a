/*
 * Two video modes, each carrying a Chinese label that toString returns, while name() still gives
 * mix or normal.
 */
package com.elrotro.eden.gdjanusclient.app.model;

public enum VideoMode {
    mix("极速模式"),
    normal("正常模式"),
    ;
    private final String name;

    VideoMode(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
