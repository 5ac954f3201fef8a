/*
 * Supplies the Janus gateway connection settings and forwards gateway outcomes. The server URI and
 * ICE server list are built from IJanusConfig on each call. Success and errors go to the
 * IJanusGatewayOnSuccessCallback, which JanusEngine uses to attach the publisher or to report a
 * closed gateway to its network detector.
 */
package com.elrotro.eden.gdjanusclient.api.impl;

import android.util.Log;

import com.elrotro.eden.gdjanusclient.api.IJanusConfig;
import com.elrotro.eden.gdjanusclient.janus.IJanusGatewayCallbacks;
import com.elrotro.eden.gdjanusclient.janus.IJanusGatewayOnSuccessCallback;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.PeerConnection;

public class JanusGatewayCallbackImpl implements IJanusGatewayCallbacks {

    IJanusGatewayOnSuccessCallback janusOnSuccessCallback;

    IJanusConfig janusConfig;

    public JanusGatewayCallbackImpl(IJanusConfig janusConfig, IJanusGatewayOnSuccessCallback janusOnSuccessCallback) {
        this.janusConfig = janusConfig;
        this.janusOnSuccessCallback = janusOnSuccessCallback;
    }

    @Override
    public void onSuccess() {
        this.janusOnSuccessCallback.onSuccess();
    }

    @Override
    public void onDestroy() {
        Log.i("janusclient_biz", "ondestory");
    }

    @Override
    public String getServerUri() {
        StringBuffer uri = new StringBuffer();
        uri.append("ws://").append(janusConfig.getJanusService()).append(":8188");
        return uri.toString();
    }

    @Override
    public List<PeerConnection.IceServer> getIceServers() {
        // All configured URIs go into a single IceServer entry, so the returned list always holds
        // exactly one element.
        PeerConnection.IceServer iceServer = PeerConnection.IceServer.builder(janusConfig.getIceServerUri()).createIceServer();
        List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();
        iceServers.add(iceServer);
        return iceServers;
    }

    @Override
    public Boolean getIpv6Support() {
        return false;
    }

    @Override
    public Integer getMaxPollEvents() {
        return 0;
    }

    /**
     * janus 获取gateway错误api返回
     *
     * @param error
     */
    @Override
    public void onCallbackError(String error) {
        Log.i("janusclient_biz", "connect gateway error: "+error);
        if (this.janusOnSuccessCallback != null) {
            this.janusOnSuccessCallback.OnError(error);
        }
    }
}
