/*
 * Collects network status reports keyed by a type constant and notifies a registered reconnect
 * listener.
 */
package com.elrotro.eden.gdjanusclient.api;

public interface INetWorkDetector {

    public static final String TYPE_ICE_STATE = "ice_state";

    public static final String TYPE_GATAWAY = "gataway";

    public void registerNotifyReconnect(IReconnectNotify notify);

    public void updateNetworkInfo(String type, String status);

}
