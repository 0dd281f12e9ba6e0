package com.cynonex.xmeeting.connect;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the native SIP/media engine and the conference focus behind it. The app sends it
 * signals with handleGuiEvent and hears from it through the PhoneEventListeners it adds.
 */
public class PhoneJNI {

    public interface PhoneEventListener {
        EventResult guiCallBack(String eventType, Object[] args);

        /** What a listener gives back to the engine; the app's listeners give null. */
        class EventResult {
        }
    }

    private static PhoneJNI instance;

    private final List<PhoneEventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean networkReachable = true;

    public static synchronized PhoneJNI instance() {
        if (instance == null) {
            instance = new PhoneJNI();
        }
        return instance;
    }

    public void init(String packageName, String deviceId, String appVersion, String sipMessageDir) {
    }

    public void addPhoneEventListenerUnBlock(PhoneEventListener listener) {
        listeners.add(listener);
    }

    public void handleGuiEvent(String signal, Object... args) {
    }

    public void switchAudioPlayoutNative(int playoutIndex, int on) {
    }

    public void setNetworkReachable(boolean reachable) {
        networkReachable = reachable;
    }

    public int[] getBandwidth(int callId) {
        return new int[]{0, 0};
    }

    public boolean isChanReady() {
        return false;
    }
}
