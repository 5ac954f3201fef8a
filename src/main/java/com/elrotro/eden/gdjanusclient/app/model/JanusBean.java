package com.elrotro.eden.gdjanusclient.app.model;

import java.util.List;

/**
 * Gateway settings of the trial: its URL (only the host is used), the STUN servers, the gateway
 * version ("V2" or other) and the pin of the room.
 */
public class JanusBean {

    private String url;
    private List<String> stunServer;
    private String janusVersion;
    private String yasurPin;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<String> getStunServer() {
        return stunServer;
    }

    public void setStunServer(List<String> stunServer) {
        this.stunServer = stunServer;
    }

    public String getJanusVersion() {
        return janusVersion;
    }

    public void setJanusVersion(String janusVersion) {
        this.janusVersion = janusVersion;
    }

    public String getYasurPin() {
        return yasurPin;
    }

    public void setYasurPin(String yasurPin) {
        this.yasurPin = yasurPin;
    }
}
