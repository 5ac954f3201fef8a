/*
 * Plain bean holding a URL, a port kept as text and a useVad flag, each set and read through its
 * own accessors.
 */
package com.elrotro.eden.gdjanusclient.app.model;

public class AlinBean {

    private String url;
    private String port;
    private boolean useVad;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public boolean isUseVad() {
        return useVad;
    }

    public void setUseVad(boolean useVad) {
        this.useVad = useVad;
    }
}
