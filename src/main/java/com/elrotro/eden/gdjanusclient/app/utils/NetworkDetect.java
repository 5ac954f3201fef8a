package com.elrotro.eden.gdjanusclient.app.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class NetworkDetect {
    private Context context;
    private long lastTotalRxBytes = 0;
    private long lastTotalTxBytes = 0;
    private long lastTimeStamp = 0;

    private Handler mHandler;
    private Timer timer;

    public NetworkDetect(Context context, Handler mHandler) {
        this.context = context;
        this.mHandler = mHandler;
    }

    //获取总流量信息
    private long getTotalRxBytes() {
        // The result is in KB, total for the device, and 0 when per-uid stats are unsupported.
        return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);
    }

    private long getTotalTxBytes() {
        return TrafficStats.getUidTxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalTxBytes() / 1024);
    }

    /**
     * Takes the first sample now, so the first tick one second later measures a full interval. A
     * display already running is stopped first, and each start schedules a task of its own.
     */
    public void startShowNetSpeed() {
        lastTotalRxBytes = getTotalRxBytes();
        lastTotalTxBytes = getTotalTxBytes();
        lastTimeStamp = System.currentTimeMillis();
        stopShowNetSpeed();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showNetSpeed();
            }
        }, 1000, 1000); // 1s后启动任务，每1s执行一次
    }

    /**
     * Cancels the timer, so no more ticks reach the handler, as when the screen goes away.
     */
    public void stopShowNetSpeed() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void showNetSpeed() {
        long totalRxBytes = getTotalRxBytes();
        long totalTxBytes = getTotalTxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        // Rate in KB/s is the KB delta times 1000 over the elapsed ms, and the point is its first
        // decimal: the remainder times 10 over the elapsed ms. For example, 3 KB over 1000 ms gives
        // 3.0, and 5 KB over 2000 ms gives 2 with remainder 1000, so 2.5.
        long speedTx = ((totalTxBytes - lastTotalTxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));
        long speedTxPoint = ((totalTxBytes - lastTotalTxBytes) * 1000 % (nowTimeStamp - lastTimeStamp)) * 10 / (nowTimeStamp - lastTimeStamp);
        long speedRx = ((totalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));
        long speedRxPoint = ((totalRxBytes - lastTotalRxBytes) * 1000 % (nowTimeStamp - lastTimeStamp)) * 10 / (nowTimeStamp - lastTimeStamp);

        // The baseline moves forward after each tick, so every rate covers only the interval since
        // the previous tick.
        lastTimeStamp = nowTimeStamp;
        lastTotalTxBytes = totalTxBytes;
        lastTotalRxBytes = totalRxBytes;

        // Upload speed goes as what=100 and download speed as what=200. The handler must tell them
        // apart by these codes.
        Message txMsg = mHandler.obtainMessage();
        txMsg.what = 100;
        txMsg.obj = String.valueOf(speedTx) + "." + String.valueOf(speedTxPoint) + " kb/s";
        mHandler.sendMessage(txMsg);

        Message rxMsg = mHandler.obtainMessage();
        rxMsg.what = 200;
        rxMsg.obj = String.valueOf(speedRx) + "." + String.valueOf(speedRxPoint) + " kb/s";
        mHandler.sendMessage(rxMsg);
    }

    /**
     * Blocking GET with 10 s connect and read timeouts. Returns the body stream only on HTTP 200.
     * Otherwise it disconnects and returns null; on any exception it returns null.
     */
    public static InputStream getImageStream(String path) {
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == 200) {
                return conn.getInputStream();
            }
            conn.disconnect();
        } catch (Exception e) {
            Log.i("TAG", "getImageStream: " + e);
            return null;
        }
        return null;
    }

}
