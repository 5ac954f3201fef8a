/*
 * Bean holding one dpi value as text.
 */
package com.elrotro.eden.gdjanusclient.app.model;

public class RoomConfig {

    private String dpi;

    public String getDpi() {
        return dpi;
    }

    public void setDpi(String dpi) {
        this.dpi = dpi;
    }
}
