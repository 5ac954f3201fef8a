/*
 * JanusEngine implements this and registers itself with its network detector.
 */
package com.elrotro.eden.gdjanusclient.api;

public interface IReconnectNotify {

    public void reconnect();
}
