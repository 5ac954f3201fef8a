/*
 * Tracks connection health during a call and reacts to high packet loss. ICE states, Janus states
 * and loss readings are stored and logged under the session token once startLogUpload supplies a
 * login model. A loss of 10 or more first asks VideoModePresenter to switch from normal to mix
 * mode when mode changes are allowed. Otherwise, a disconnected state stops loss sampling and
 * signals the addSubscriber subscribers, and a connected state fires poorNetWork.
 */
package com.elrotro.eden.gdjanusclient.app.utils;

import android.util.Log;

import com.elrotro.eden.gdjanusclient.app.model.LoginModel;
import com.elrotro.eden.gdjanusclient.app.model.VideoMode;
import com.elrotro.eden.gdjanusclient.app.presenter.LogHelper;
import com.elrotro.eden.gdjanusclient.app.presenter.VideoModePresenter;
import com.elrotro.eden.gdjanusclient.janus.JanusMessageType;

import org.webrtc.PeerConnection;

public class NetworkChecker {
    /**
     * The instance is created on the first getInstance call. destroy clears it, so the next call
     * builds a fresh checker.
     */
    private static NetworkChecker _instance;
    private double packetsLostRate = 0;
    private PeerConnection.IceConnectionState iceState;
    private LoginModel loginModel;
    private String token;
    private JanusMessageType webRTCState;
    private final Observable<Boolean> networkCheckerObservable = new Observable<>(false);
    /**
     * startChecker pushes true to its subscribers, and a detected disconnect or destroy pushes
     * false.
     */
    public final Observable<Boolean> calcPacketLost = new Observable<>(false);
    /**
     * This is fired with next(), so subscribers receive its stored value, which is null unless
     * next(T) set one.
     */
    public final Observable poorNetWork = new Observable();

    public static NetworkChecker getInstance() {
        if (_instance == null) {
            _instance = new NetworkChecker();
        }
        return _instance;
    }

    public NetworkChecker() {
    }

    /**
     * Caches the token from the login model on first use and keeps it even if startLogUpload later
     * receives another model. The token stays null until a model is set, so uploadLog sends
     * nothing before then.
     */
    private String getToken() {
        if (token == null && loginModel != null) {
            token = loginModel.getToken();
        }
        return token;
    }

    public void setIceState(PeerConnection.IceConnectionState iceState) {
        this.iceState = iceState;
        uploadLog("IceStateChange", iceState.toString());
    }

    public void setWebRTCState(JanusMessageType webRTCState) {
        this.webRTCState = webRTCState;
        uploadLog("WebRTCStateChange", webRTCState.toString());
    }

    /**
     * 上传丢包率并检查网络
     *
     * @param value 丢包率 百分比
     */
    public void setPacketsLostRate(double value) {
        this.packetsLostRate = value;
        uploadLog("packetsLostRate", value + "");
        checkNetWork();
    }

    private boolean isDisconnected() {
        // With no ICE state yet, the link counts as connected and the Janus state is not checked.
        if (this.iceState == null) {
            return false;
        }
        if (this.iceState.equals(PeerConnection.IceConnectionState.FAILED)
                || this.iceState.equals(PeerConnection.IceConnectionState.DISCONNECTED)
                || this.iceState.equals(PeerConnection.IceConnectionState.CLOSED)) {
            return true;
        }
        return this.webRTCState != null && this.webRTCState.equals(JanusMessageType.hangup);

    }

    public void startLogUpload(LoginModel loginModel) {
        this.loginModel = loginModel;
    }

    public void uploadLog(String key, String value) {
        String tk = getToken();
        if (tk != null) {
            LogHelper.getInstance().logUpdate(tk, "warn", key, value);
        }
    }

    public void startChecker() {
        resetLostRate();
        this.calcPacketLost.next(true);
    }

    /**
     * For example, 12 percent loss with mode changes enabled in normal mode switches to mix and
     * does nothing else. At 12 percent in mix mode with ICE FAILED, it stops loss sampling and
     * pushes true to networkCheckerObservable.
     */
    private void checkNetWork() {
        if (isPoorNetWork()) {
            boolean isDisconnected = isDisconnected();
            Log.d("NetWorkCheck ", "disconnected: " + isDisconnected);
            if (VideoModePresenter.getInstance().enableModeChange.getValue()) {
                if (VideoModePresenter.getInstance().videoMode.getValue() == VideoMode.normal) {
                    VideoModePresenter.getInstance().setMode(VideoMode.mix);
                } else {
                    handleDisconnectOrPoorNetWork(isDisconnected);
                }
            } else {
                handleDisconnectOrPoorNetWork(isDisconnected);
            }
        }
    }

    public void addSubscriber(ISubscriber<Boolean> subscriber) {
        networkCheckerObservable.subscribe(subscriber);
    }

    private void handleDisconnectOrPoorNetWork(boolean isDisconnected) {
        if (isDisconnected) {
            this.calcPacketLost.next(false);
            this.networkCheckerObservable.next(true);
        } else {
            this.poorNetWork.next();
        }
    }

    private boolean isPoorNetWork() {
        Log.d("NetWorkCheck ", "isPoorNetWork: " + (packetsLostRate >= 10));
        return packetsLostRate >= 10;
    }

    private void resetLostRate() {
        packetsLostRate = 0;
    }

    public void destroy() {
        calcPacketLost.next(false);
        networkCheckerObservable.destroy();
        _instance = null;
    }
}
