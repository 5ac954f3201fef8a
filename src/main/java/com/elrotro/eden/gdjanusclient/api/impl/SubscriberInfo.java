package com.elrotro.eden.gdjanusclient.api.impl;

/**
 * A publisher to subscribe to: its id (the feed), the local participant, the codecs it sends, the
 * room, and for V2 gateways its streams as JSON array text.
 */
public class SubscriberInfo {

    private final String subscriberId;
    private final String participantId;
    private final String audioCodec;
    private final String videoCodec;
    private final String roomId;
    private String streams;

    public SubscriberInfo(String subscriberId, String participantId, String audioCodec, String videoCodec, String roomId) {
        this.subscriberId = subscriberId;
        this.participantId = participantId;
        this.audioCodec = audioCodec;
        this.videoCodec = videoCodec;
        this.roomId = roomId;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getStreams() {
        return streams;
    }

    public void setStreams(String streams) {
        this.streams = streams;
    }

    @Override
    public String toString() {
        return "SubscriberInfo{" + subscriberId + ", audio " + audioCodec + ", video " + videoCodec + "}";
    }
}
