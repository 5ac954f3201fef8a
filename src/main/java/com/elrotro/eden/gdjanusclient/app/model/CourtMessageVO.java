package com.elrotro.eden.gdjanusclient.app.model;

/**
 * Request to merge courtHearingMessage, a JSON object text, into the court's message.
 */
public class CourtMessageVO {

    private String tk;
    private String courtHearingMessage;

    public String getTk() {
        return tk;
    }

    public void setTk(String tk) {
        this.tk = tk;
    }

    public String getCourtHearingMessage() {
        return courtHearingMessage;
    }

    public void setCourtHearingMessage(String courtHearingMessage) {
        this.courtHearingMessage = courtHearingMessage;
    }
}
