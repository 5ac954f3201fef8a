package com.elrotro.eden.gdjanusclient.app.evidence;

import java.util.List;

/**
 * An evidence folder: its title, a line about who submitted it, and its files.
 */
public class SubjectEvidence {
    private final String title;
    private final String subtitle;
    private final List<ItemEvidence> items;

    public SubjectEvidence(String title, String subtitle, List<ItemEvidence> items) {
        this.title = title;
        this.subtitle = subtitle;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List<ItemEvidence> getItems() {
        return items;
    }
}
