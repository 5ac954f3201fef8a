package com.elrotro.eden.gdjanusclient.app.utils;

/**
 * Patterns a test host is matched with: a bare IPv4 address, or an http(s) URL.
 */
public final class Regrex {

    public static final String ip = "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";

    public static final String url = "https?://[\\w.-]+(:\\d+)?(/\\S*)?";

    private Regrex() {
    }
}
