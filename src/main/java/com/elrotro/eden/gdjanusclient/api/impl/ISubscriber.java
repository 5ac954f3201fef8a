package com.elrotro.eden.gdjanusclient.api.impl;

import java.util.List;

/**
 * A subscription to one or more publishers of the room.
 */
public interface ISubscriber {
    void subscriber(SubscriberInfo subscriberInfo);

    void subscriber(List<SubscriberInfo> subscriberInfos);
}
