package com.elrotro.eden.gdjanusclient.app.evidence;

/**
 * One file of an evidence folder: its name and the URL it is previewed at.
 */
public class ItemEvidence {
    private final String name;
    private final String url;

    public ItemEvidence(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
