package com.elrotro.eden.gdjanusclient.api;

import com.elrotro.eden.gdjanusclient.api.impl.SubscriberInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * What the publisher tells about the others in the room.
 */
public interface ISubscriberNotify {
    void newPublisher(List<SubscriberInfo> subscribers);

    /**
     * The local user's isolation changed; info is the message for each subscription.
     */
    void isolateMe(boolean isolate, JSONObject info);

    void userLeaving(String subscriber);

    void streamUpdate(JSONObject streams);
}
