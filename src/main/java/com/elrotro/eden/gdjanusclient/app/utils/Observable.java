/*
 * Holds one value and pushes it to registered ISubscriber callbacks, synchronously on the calling
 * thread, each time next is called.
 */
package com.elrotro.eden.gdjanusclient.app.utils;

import java.util.HashMap;

/**
 * 可被订阅的值, 观察者模式
 */

public class Observable<T> {
    /**
     * Subscribers are keyed by themselves, so subscribing the same one twice keeps one entry; the
     * notification order follows the HashMap, not the order of subscription.
     */
    private final HashMap<ISubscriber<T>, ISubscriber<T>> subscribers = new HashMap<>();
    private T value;

    public Observable() {
    }

    public Observable(T value){
        this.value = value;
    }

    public void subscribe(ISubscriber<T> subscriber) {
        subscribers.put(subscriber, subscriber);
    }

    public T getValue() {
        return value;
    }

    /**
     * Re-sends the stored value without changing it.
     */
    public void next() {
        notifyListener();
    }

    public void next(T value) {
        this.value = value;
        notifyListener(value);
    }

    private void notifyListener() {
        for (ISubscriber<T> listener : subscribers.values()) {
            listener.apply(value);
        }
    }

    private void notifyListener(T value) {
        for (ISubscriber<T> listener : subscribers.values()) {
            listener.apply(value);
        }
    }

    public void removeSubscriber(ISubscriber<T> subscriber) {
        subscribers.remove(subscriber);
    }

    public void destroy() {
        this.subscribers.clear();
    }
}
