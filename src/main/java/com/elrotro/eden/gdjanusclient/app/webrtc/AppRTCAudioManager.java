/*
 * Built through create(). start() records the current mode and speaker state, switches to
 * communication mode, registers a headset-plug receiver and picks a route once; each later plug
 * broadcast picks again. stop() unregisters that receiver and restores the recorded state. Calling
 * stop() without a prior start() makes unregisterReceiver throw IllegalArgumentException.
 */
package com.elrotro.eden.gdjanusclient.app.webrtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The audio route of a call: speaker phone, earpiece, wired headset or bluetooth. While started it
 * keeps the phone in communication mode, follows headset plugs and reports each change of the
 * route through AudioManagerEvents; stop() gives the phone its former audio settings back.
 */
public class AppRTCAudioManager {

    public enum AudioDevice {SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE}

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    /**
     * Null before start and after stop; routes picked while it is null are still applied but not
     * reported.
     */
    private AudioManagerEvents events;
    /**
     * Starts at NONE, and no route chosen below is NONE, so the first selection after construction
     * is always reported.
     */
    private AudioDevice selectedDevice = AudioDevice.NONE;
    private int savedMode;
    private boolean savedSpeakerphone;
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The plug broadcast carries state 1 for plugged and 0 for unplugged, and a missing
            // extra reads as 0. ACTION_HEADSET_PLUG is sticky, so registering also delivers the
            // last state.
            updateAudioDeviceState(intent.getIntExtra("state", 0) == 1);
        }
    };

    private AppRTCAudioManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    public void start(AudioManagerEvents audioManagerEvents) {
        events = audioManagerEvents;
        // Saved before setMode changes it, so stop() can restore both values.
        savedMode = audioManager.getMode();
        savedSpeakerphone = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // Picks the initial route at once instead of waiting for a plug broadcast.
        updateAudioDeviceState(audioManager.isWiredHeadsetOn());
    }

    public void stop() {
        context.unregisterReceiver(headsetReceiver);
        audioManager.setSpeakerphoneOn(savedSpeakerphone);
        audioManager.setMode(savedMode);
        events = null;
    }

    /**
     * A wired headset wins, then a bluetooth headset, and the speaker phone otherwise.
     */
    private void updateAudioDeviceState(boolean wiredHeadset) {
        Set<AudioDevice> available = new HashSet<>();
        available.add(AudioDevice.SPEAKER_PHONE);
        if (wiredHeadset) {
            available.add(AudioDevice.WIRED_HEADSET);
        } else if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            available.add(AudioDevice.EARPIECE);
        }
        if (audioManager.isBluetoothScoOn()) {
            available.add(AudioDevice.BLUETOOTH);
        }
        // Example: no headset with SCO on gives BLUETOOTH and the speaker off. No headset and no
        // SCO gives SPEAKER_PHONE even when an earpiece is listed, so EARPIECE is never the
        // selected route.
        AudioDevice device = wiredHeadset ? AudioDevice.WIRED_HEADSET
                : available.contains(AudioDevice.BLUETOOTH) ? AudioDevice.BLUETOOTH : AudioDevice.SPEAKER_PHONE;
        // The speaker is set on every call, even when the route is unchanged; the callback fires
        // only on a change.
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        if (device != selectedDevice) {
            selectedDevice = device;
            if (events != null) {
                events.onAudioDeviceChanged(device, available);
            }
        }
    }
}
