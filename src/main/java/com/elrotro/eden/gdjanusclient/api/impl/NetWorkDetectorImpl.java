/*
 * Records gateway and ICE state updates and asks for a reconnect once the history holds a gateway
 * CLOSED, an ICE DISCONNECTED and an ICE FAILED entry, in any order. Every update is appended,
 * then the whole history is rescanned. A reconnect trigger clears the history so those same
 * entries cannot fire again. The type constants compared against come from INetWorkDetector.
 */
package com.elrotro.eden.gdjanusclient.api.impl;

import android.util.Log;

import com.elrotro.eden.gdjanusclient.api.INetWorkDetector;
import com.elrotro.eden.gdjanusclient.api.IReconnectNotify;

import java.util.ArrayList;
import java.util.List;

public class NetWorkDetectorImpl implements INetWorkDetector {
    //最小时间间隔
    private static final Long MIN_TIME_DIFF = 5000L;

    /**
     * Entries accumulate until a reconnect trigger clears them.
     */
    List<HistoryState> historyStateList = new ArrayList<>();
    IReconnectNotify reconnectNotify;

    @Override
    public void updateNetworkInfo(String type, String value) {
        historyStateList.add(new HistoryState(type, value));
        checkNeedReconnect();
    }

    @Override
    public void registerNotifyReconnect(IReconnectNotify reconnectNotify) {
        // Only one listener is held; a later registration replaces the earlier one.
        this.reconnectNotify = reconnectNotify;
    }

    private void checkNeedReconnect() {
        try {
            // Fewer than three entries cannot hold all three required states.
            if (historyStateList.size() < 3) {
                return;
            }
            boolean gatewayClosed = false;
            boolean iceDisconnected = false;
            boolean iceFailed = false;
            for (HistoryState historyState : historyStateList) {
                if (TYPE_GATAWAY.equals(historyState.getType()) && "CLOSED".equals(historyState.getValue())) {
                    gatewayClosed = true;
                }
                if (TYPE_ICE_STATE.equals(historyState.getType()) && "DISCONNECTED".equals(historyState.getValue())) {
                    iceDisconnected = true;
                }
                if (TYPE_ICE_STATE.equals(historyState.getType()) && "FAILED".equals(historyState.getValue())) {
                    iceFailed = true;
                }
            }
            // All three flags must be set; e.g. updates gateway CLOSED, ice DISCONNECTED, ice
            // FAILED trigger on the third, while CLOSED, DISCONNECTED, CONNECTED do not.
            if (gatewayClosed && iceDisconnected && iceFailed) {
                if (reconnectNotify != null) {
                    reconnectNotify.reconnect();
                }
                // Cleared even when no listener is registered.
                historyStateList.clear();
            }

        } catch (Exception e) {
            // On an exception the history is kept unchanged.
            Log.e("janusclient_biz", "判断重连出错");
        }

    }

    /**
     * One recorded update, stamped with its creation time in milliseconds.
     */
    public static class HistoryState {
        String type;
        String value;
        Long timestamp;

        public HistoryState(String type, String value) {
            this.type = type;
            this.value = value;
            timestamp = System.currentTimeMillis();
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public Long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(Long timestamp) {
            this.timestamp = timestamp;
        }
    }
}
