/*
 * Callback that an Observable invokes with each value it pushes.
 */
package com.elrotro.eden.gdjanusclient.app.utils;

/**
 * 订阅者接口
 */

public interface ISubscriber<T> {
    void apply(T value);
}
