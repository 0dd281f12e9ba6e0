/*
 * Controls call audio for the app as a process-wide singleton: it chooses between earpiece,
 * speakerphone, wired headset and Bluetooth SCO, switches the audio mode around a call, plays the
 * ringtone and supervisory tones, and holds a Wi-Fi lock during calls. A call is bracketed by
 * setModeInCommunication and setModeInNormal, and each routing method changes AudioManager first
 * and then sendAudioChannel reports the actual route through event 122 and the channel-change
 * broadcast. Phone-call state from either telephony listener goes into handleTelephonyCallState,
 * which tracks inCall, saves and restores the ringer mode, and holds and resumes the app's line.
 * When a phone call ends, a delayed handler message turns the speaker back on if nothing else is
 * in use. currentToneId (-1 means none), savedRingerMode (-1 means untouched), heldCall and
 * bluetoothScoRequested are shared by these paths.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import com.cynonex.xmeeting.XMeetingApplication;
import com.cynonex.xmeeting.connect.PhoneJNI;

import app.account.AccountManager;
import app.call.CallInfo;
import app.common.DebugLog;
import app.meeting.PhoneCallData;
import app.util.AppLog;

/**
 * All state lives in the one instance returned by getInstance; only getInstance and
 * refreshAudioPlayout take a lock, so other methods rely on callers not racing each other.
 */
public class PhoneAudioManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * before the constructor has finished.
     */
    private static volatile PhoneAudioManager instance = null;

    private final String TAG = "PhoneAudioManager +++++++ ";
    /**
     * Keeps refreshAudioPlayout to one worker at a time: it is tested and set while holding this
     * object's monitor, and cleared once the playout toggle is done.
     */
    private volatile boolean changingAudioChannel = false;
    private Context context;
    private AudioManager audioManager;
    private BluetoothAdapter bluetoothAdapter;
    private boolean speakerSilenced;
    private WifiManager.WifiLock wifilock;
    private BluetoothProfile.ServiceListener profileListener;
    private boolean bluetoothHeadsetConnected;
    private LegacyCallStateListener phoneStateListener;
    private ModernCallStateListener telephonyCallback;
    private TelephonyManager telephonyManager;
    /**
     * Mirrors the last value this class passed to setSpeakerphoneOn, which restoreSpeakerphone
     * reapplies; the is* query methods read AudioManager instead of this field.
     */
    public boolean speakerphoneOn = false;
    private MediaPlayer ringtonePlayer;
    private ToneGenerator voiceCallTone;
    private ToneGenerator bluetoothScoTone;
    private Vibrator vibrator;
    /**
     * Line taken when a phone call goes off-hook during an app call; non-null means a resume event
     * must be dispatched once the phone call goes idle.
     */
    private CallInfo heldCall;
    /**
     * -1 means no tone is playing; the stop*Tone methods compare against it so that each one stops
     * only its own tone.
     */
    private int currentToneId;
    /**
     * -1 means the ringer was not changed; any other value is the mode to restore when the phone
     * call ends.
     */
    private int savedRingerMode;
    private BluetoothHeadset bluetoothHeadset;
    /**
     * True while the telephony call state is not idle, meaning a phone call and not the app's own
     * call; seeded on registration and updated on every state change.
     */
    private boolean inCall;
    /**
     * Set only when routeAudioToBluetooth starts SCO; the speaker routing paths stop SCO only
     * while this is set.
     */
    private boolean bluetoothScoRequested;
    private boolean ringtonePlaying;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message message) {
            if (message.what == 1) {
                DebugLog.debug(TAG, "mhandle=============================================");
                enableSpeakerphoneIfIdle();
            }
        }
    };
    /**
     * Result of the last routeAudioToBluetooth: true only when a headset reported STATE_CONNECTED;
     * both speaker routing paths clear it.
     */
    public boolean usingBluetoothRoute;

    private PhoneAudioManager() {
        currentToneId = -1;
        audioManager = null;
        savedRingerMode = -1;
        // The application context is used, so the singleton never keeps an activity alive.
        context = XMeetingApplication.getInstance();
        // ToneGenerator can throw when created; the error is swallowed, which leaves a generator
        // null, and every use checks for null first. The volumes are on ToneGenerator's 0–100
        // scale.
        try {
            voiceCallTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
            bluetoothScoTone = new ToneGenerator(AudioManager.STREAM_DTMF, 60);
        } catch (Exception anException) {
        }
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Every session starts with the speaker off, so the first route decision comes from the
        // routing methods, and listeners are told the channel changed.
        if (audioManager.isSpeakerphoneOn()) {
            DebugLog.debug(TAG, "setSpeakerphoneOnoooofalse");
            audioManager.setSpeakerphoneOn(false);
            speakerphoneOn = false;
            context.sendBroadcast(new Intent("com.action.xmeeting.channel.change"));
        }
        DebugLog.debug(TAG, "setContext========================");
        // Starts the asynchronous headset profile lookup; when Bluetooth is off this falls
        // straight back to speaker or earpiece routing.
        startBluetooth();

    }

    /**
     * Always uses the voice-call generator; the DTMF-stream generator is only reached through
     * playToneInStream with true.
     */
    private void playTone(int toneId) {
        DebugLog.info(TAG, "playTone==");
        boolean useBluetoothSco = false;
        playToneInStream(toneId, useBluetoothSco);
    }

    private void playToneInStream(int toneId, boolean useBluetoothSco) {

        DebugLog.info(TAG, "playTone===");
        // A repeated request for the tone already playing returns early so it isn't restarted: two
        // startCallWaitingTone calls start the tone only once.
        if (toneId == -1 || currentToneId == toneId) {
            DebugLog.info(TAG, "---------playTone--------ID = " + toneId + " already play");
            return;
        }

        // Stopping first leaves at most one tone sounding across both generators and keeps
        // currentToneId accurate.
        stopTone();
        currentToneId = toneId;

        if (useBluetoothSco) {
            if (bluetoothScoTone != null)
                bluetoothScoTone.startTone(toneId);
        } else if (voiceCallTone != null) {
            voiceCallTone.startTone(toneId);
        }
        DebugLog.info(TAG, "---------playTone--------ID = " + toneId);
    }

    private void releaseWifiLock() {
        DebugLog.debug(TAG, "Releasing wifi lock");
        // The lock is not reference-counted, so one release frees it however many times it was
        // acquired; nulling it makes the next acquire build a new one.
        boolean needToReleaseLock = wifilock != null;
        if (needToReleaseLock) {
            wifilock.release();
            wifilock = null;
        }
    }

    /**
     * Shared body of routeAudioToHeadset and routeAudioToSpeakerOn: it drops the Bluetooth route
     * (stopping SCO only if this class started it), applies the speaker choice, then reports the
     * route.
     */
    private void setSpeakerphoneRouting(boolean useSpeaker) {
        DebugLog.debug(TAG, "routeAudioToSpeakerHelper");
        usingBluetoothRoute = false;
        boolean shouldClearBt = audioManager != null && bluetoothScoRequested;
        if (shouldClearBt) {
            DebugLog.debug(TAG, "routeAudioToSpeakerHelper===");
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            bluetoothScoRequested = false;
        }
        DebugLog.info(TAG, "setSpeakerphoneOn aaaaaaa :" + useSpeaker);
        audioManager.setSpeakerphoneOn(useSpeaker);
        speakerphoneOn = useSpeaker;
        // false here means no automatic speaker enable; the call also cancels a pending delayed
        // speaker message.
        sendAudioChannel(false);
    }

    /**
     * Turns the speaker on only when no wired or Bluetooth headset is present and no phone call is
     * running; runs from the delayed handler message and from sendAudioChannel(true).
     */
    private void enableSpeakerphoneIfIdle() {
        boolean shouldUseSpeaker = !isWiredHeadsetOn() && !isBluetoothHeadsetConnected() && !inCall;
        if (shouldUseSpeaker) {
            DebugLog.debug(TAG, "setSpeakerphoneOnnnnn:true");
            audioManager.setSpeakerphoneOn(true);
            speakerphoneOn = true;
            context.sendBroadcast(new Intent("com.action.xmeeting.channel.change"));
        }
    }

    /**
     * Same as enableSpeakerphoneIfIdle but ignores inCall; used just as a phone call ends.
     */
    private void enableSpeakerphoneIfNoWired() {
        boolean shouldUseSpeaker = !isWiredHeadsetOn() && !isBluetoothHeadsetConnected();
        if (shouldUseSpeaker) {
            DebugLog.debug(TAG, "setSpeakerphoneOnttttt:true");
            audioManager.setSpeakerphoneOn(true);
            speakerphoneOn = true;
            context.sendBroadcast(new Intent("com.action.xmeeting.channel.change"));
        }
    }

    private void acquireWifiLock() {
        DebugLog.debug(TAG, "Taking wifi lock");
        // Created once in high-performance mode and not reference-counted, so extra acquire calls
        // never need matching releases.
        if (wifilock == null) {
            wifilock = ((WifiManager) context.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "wifilock");
            wifilock.setReferenceCounted(false);
        }
        wifilock.acquire();
    }

    public static PhoneAudioManager getInstance() {
        // Double-checked locking: the unsynchronized check avoids the lock after creation, and the
        // check inside stops two racing threads from both constructing.
        if (instance == null) {
            synchronized (PhoneAudioManager.class) {
                if (instance == null) {
                    instance = new PhoneAudioManager();
                }
            }
        }
        return instance;
    }

    /**
     * Always stops any current ringtone first, then plays the account's ringtone for this call's
     * id, looping on the ring stream. Nothing plays when the ringer is silent or no URI is found.
     * On any failure the player is released and nulled, so the next call starts from a clean
     * state.
     */
    public void playRingtone(CallInfo call) {
        stopRingtone();
        try {
            if (ringtonePlayer == null) {
                Uri defaultRingtone = null;
                if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    defaultRingtone = AccountManager.getInstance().getRingtoneUri(call.getCallId());

                    if (defaultRingtone != null) {
                        // Focus is requested with no listener, so focus changes during ringing are
                        // not observed here.
                        requestAudioFocus(null);
                        ringtonePlayer = new MediaPlayer();
                        ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                        ringtonePlayer.setDataSource(context, defaultRingtone);
                        // prepare() is synchronous and blocks the calling thread until the data
                        // source is ready.
                        ringtonePlayer.prepare();
                        ringtonePlayer.setLooping(true);
                        ringtonePlayer.start();
                        DebugLog.info(TAG, "start playRingtone");
                        ringtonePlaying = true;
                    } else {
                        DebugLog.info(TAG, "ringtoneUri null");
                    }
                } else {
                    DebugLog.info(TAG, "RINGER_MODE_SILENT");
                }
            } else {
                DebugLog.info(TAG, "MediaPlayer already play");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (ringtonePlayer != null) {
                ringtonePlayer.release();
                ringtonePlayer = null;
            }
        }
    }

    /**
     * Registers for phone-call state using TelephonyCallback on API 31 and later, or
     * PhoneStateListener on older releases. A previous registration is removed first, so calling
     * this again doesn't deliver each state twice.
     */
    public void registerGsmStateListeners() {
        DebugLog.debug(TAG, "registerGSMStateListeners v");
        telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (telephonyCallback != null) {
                telephonyManager.unregisterTelephonyCallback(telephonyCallback);
            }
            telephonyCallback = new ModernCallStateListener();
            telephonyManager.registerTelephonyCallback(context.getMainExecutor(), telephonyCallback);
        } else {
            if (phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            phoneStateListener = new LegacyCallStateListener();
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // inCall is seeded from the current state so that isInCall is correct as soon as this
        // returns, without waiting for a callback.
        boolean hasCallNow = telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        inCall = hasCallNow;
        DebugLog.info(TAG, "registerGSMStateListener ++++++++++++");
    }

    /**
     * Both listener types forward only the state to handleTelephonyCallState, so behaviour is the
     * same on every API level; the incoming number is ignored.
     */
    private class LegacyCallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            handleTelephonyCallState(state);
        }
    }

    /**
     * Callbacks arrive on the main executor passed at registration.
     */
    private class ModernCallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        @Override
        public void onCallStateChanged(int state) {
            handleTelephonyCallState(state);
        }
    }

    /**
     * Asks for transient focus on the voice-call stream; the listener may be null, as playRingtone
     * passes.
     */
    public void requestAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        DebugLog.debug(TAG, "requestAudioFocus");
        audioManager.requestAudioFocus(listener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * Returns true only if SCO was started and the headset profile reports STATE_CONNECTED; with
     * the adapter off or SCO unsupported off-call it changes nothing and returns false. When no
     * headset is connected, SCO is torn down again through onBluetoothScoDisconnected, while
     * bluetoothScoRequested stays true, so a later speaker routing stops SCO once more.
     */
    public boolean routeAudioToBluetooth() {
        DebugLog.info(TAG, "routeAudioToBluetooth");
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean bluetoothEnabled = bluetoothAdapter.isEnabled();
        if (bluetoothEnabled && audioManager.isBluetoothScoAvailableOffCall()) {
            DebugLog.info(TAG, "routeAudioToBluetooth ---");
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
            context.sendBroadcast(new Intent("com.action.xmeeting.channel.change"));
            bluetoothScoRequested = true;
            usingBluetoothRoute = false;
            if (bluetoothHeadset != null) {
                DebugLog.debug(TAG, "mBluetoothHeadset!=null++++++++++++");
                // STATE_CONNECTING does not count here, unlike isBluetoothHeadsetConnected, and
                // getBluetoothHeadsetState returns 0 on any failure.
                usingBluetoothRoute = getBluetoothHeadsetState() == BluetoothProfile.STATE_CONNECTED;
                DebugLog.debug(TAG, "isUsingBluetoothAudioRoute :" + usingBluetoothRoute);
            } else {
                DebugLog.debug(TAG, "mBluetoothHeadset==null++++++++++++");
            }
            if (!usingBluetoothRoute) {
                DebugLog.debug(TAG, "No bluetooth device available");
                onBluetoothScoDisconnected();
            } else {
                // SCO setup is asynchronous, so the route reported now reflects AudioManager's
                // state at this moment, which may not yet be Bluetooth.
                sendAudioChannel(false);
            }
            return usingBluetoothRoute;
        }
        return false;
    }

    public void routeAudioToHeadset() {
        DebugLog.debug(TAG, "routeAudioToHeadset");
        this.setSpeakerphoneRouting(false);
    }

    public void routeAudioToSpeakerOn() {
        DebugLog.debug(TAG, "routeAudioToSpeakerOn");
        this.setSpeakerphoneRouting(true);
    }

    /**
     * Sets the flag and broadcasts, but dispatches no event 122, so no route report is sent from
     * here.
     */
    public void onBluetoothScoConnected() {
        DebugLog.info(TAG, "Bluetooth sco connected!");
        audioManager.setBluetoothScoOn(true);
        bluetoothHeadsetConnected = true;
        context.sendBroadcast(new Intent("com.action.xmeeting.channel.change"));
    }

    /**
     * Also serves as the general SCO teardown step inside this class; it does not clear
     * bluetoothScoRequested.
     */
    public void onBluetoothScoDisconnected() {
        DebugLog.info(TAG, "Bluetooth sco disconnected=================================================!");
        bluetoothHeadsetConnected = false;
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        context.sendBroadcast(new Intent("com.action.xmeeting.channel.change"));
    }


    /**
     * Reports the live AudioManager route, not the cached fields, and Bluetooth takes precedence:
     * with SCO on and the speaker also on, the value sent is 2. Removing message 1 stops a delayed
     * speaker enable from overriding the route just reported.
     */
    public void sendAudioChannel(boolean isFirst) {
        if (isFirst) {
            enableSpeakerphoneIfIdle();
        }
        handler.removeMessages(1);
        DebugLog.debug(TAG, "sendAudioChannel： " + isFirst);
        // channel type 122: 2 = bluetooth, 1 = speaker, 0 = headset
        if (this.isBluetoothScoOn()) {
            PhoneEventDispatcher.dispatch(122, 2);
            DebugLog.debug(TAG, "BLUETOOTH");
        } else if (this.isSpeakerphoneOn()) {
            PhoneEventDispatcher.dispatch(122, 1);
            DebugLog.debug(TAG, "SPEAKER");
        } else if (!this.isBluetoothScoOn() && !this.isSpeakerphoneOn()) {
            PhoneEventDispatcher.dispatch(122, 0);
            DebugLog.debug(TAG, "HEADSET");
        }
        context.sendBroadcast(new Intent("com.action.xmeeting.channel.change"));
    }

    /**
     * Like setSpeakerphoneRouting, but chooses for itself: the speaker is on unless a wired
     * headset is plugged in. With a wired headset the speaker turns off and event 122 carries 0.
     */
    public void updateSpeakerphoneRoute() {
        DebugLog.debug(TAG, "routeAudioToSpeakerHelper");
        usingBluetoothRoute = false;
        boolean shouldClearBt = audioManager != null && bluetoothScoRequested;
        if (shouldClearBt) {
            DebugLog.debug(TAG, "routeAudioToSpeakerHelper===");
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            bluetoothScoRequested = false;
        }
        boolean useSpeaker = !this.isWiredHeadsetOn();
        DebugLog.debug(TAG, "setSpeakerphoneOnvvvv" + useSpeaker);
        audioManager.setSpeakerphoneOn(useSpeaker);
        speakerphoneOn = useSpeaker;
        sendAudioChannel(false);
    }

    /**
     * Does nothing if the mode is already communication or in-call. The ringtone is stopped before
     * the mode switch, the in-call stream is soloed, event 121 is dispatched, and only then is
     * Bluetooth tried if a headset is connected. The speaker is turned off here unless a meeting
     * is running.
     */
    public void setModeInCommunication() {
        DebugLog.info(TAG, "setModeInCommunication MODE_" + audioManager.getMode());
        if (isModeInCommunication()) {
            return;
        }

        // The Wi-Fi lock taken here is released by setModeInNormal.
        acquireWifiLock();
        stopTone();
        boolean shouldDisableSpeakerphone = this.isSpeakerphoneOn() && !PhoneCallData.getInstance(context).isInMeeting();
        if (shouldDisableSpeakerphone) {
            this.disableSpeakerphone();
        }

        DebugLog.info(TAG, "Switch to MODE_IN_COMMUNICATION");
        stopRingtone();
        DebugLog.info(TAG, "---------- setMode 1 -----------");
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        DebugLog.info(TAG, "---------- setMode 2-----------");
        audioManager.setStreamSolo(getInCallStream(), true);
        DebugLog.info(TAG, "---------- setMode = MODE_IN_COMMUNICATION done -----------");
        PhoneEventDispatcher.dispatch(121, "in_call");
        checkBluetoothHeadsetOn();
    }

    /**
     * The mode switch, lock release, tone and ringtone stops and event 121 run only when the mode
     * is not already normal. The stream unsolo, the speaker check and the SCO teardown run on
     * every call.
     */
    public void setModeInNormal() {
        DebugLog.info(TAG, "setModeInNormal MODE_" + audioManager.getMode());
        boolean needSetInNormalMode = audioManager.getMode() != AudioManager.MODE_NORMAL;
        if (needSetInNormalMode) {
            releaseWifiLock();
            stopBusyTone();
            stopRingbackTone();
            stopRingtone();
            DebugLog.info(TAG, "Switch to MODE_NORMAL");
            audioManager.setMode(AudioManager.MODE_NORMAL);
            PhoneEventDispatcher.dispatch(121, "no_call");
        }
        audioManager.setStreamSolo(this.getInCallStream(), false);
        // The speaker stays on while a call is still connected and is turned off otherwise.
        boolean speakerDisable = this.isSpeakerphoneOn() && !CallStatusManager.getInstance(context).isCallConnected();
        if (speakerDisable) {
            this.disableSpeakerphone();
        }
        onBluetoothScoDisconnected();
    }

    /**
     * Reapplies the cached speaker choice to AudioManager without sending a route report or
     * broadcast.
     */
    public void restoreSpeakerphone() {
        if (this.audioManager != null) {
            DebugLog.debug(TAG, "setSettingSpeakerOn==================================" + speakerphoneOn);
            this.audioManager.setSpeakerphoneOn(speakerphoneOn);
        }
    }

    public void disableSpeakerphone() {
        DebugLog.info(TAG, "setSpeakerphone Onbbbbbb false");
        audioManager.setSpeakerphoneOn(false);
        speakerphoneOn = false;
        sendAudioChannel(false);
    }

    /**
     * The native call happens only on a real change: calling with true twice makes one native call
     * with 0. The playout index is always 0.
     */
    public void setSpeakerSilenced(boolean value) {
        AppLog.infoWithTag(TAG, "speaker old silence state: " + speakerSilenced);
        int playoutIndex = 0;
        AppLog.infoWithTag(TAG, "speaker set silence: " + value);
        boolean stateChanged = this.speakerSilenced != value;
        if (stateChanged) {
            // native playout switch: 0 silences, 1 plays
            PhoneJNI.instance().switchAudioPlayoutNative(playoutIndex, value ? 0 : 1);
            this.speakerSilenced = value;
        }
    }

    /**
     * Closes any earlier headset proxy and then asks for the HEADSET profile proxy asynchronously.
     * If there is no adapter or it is disabled, it clears the headset state, tears SCO down and
     * reroutes to speaker or earpiece instead.
     */
    public void startBluetooth() {
        DebugLog.debug(TAG, "startBluetooth");
        DebugLog.debug(TAG, "startBluetooth================================");
        if (profileListener != null) {
            DebugLog.debug(TAG, " startBluetooth return===============");
            if (bluetoothHeadset != null) {
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
                // The listener is dropped only when a proxy was held, so the rebuilt listener
                // below replaces it either way.
                profileListener = null;
            }
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            DebugLog.debug(TAG, "mProfileListener vvvvvvvvvvvvvvvvv");
            profileListener = new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    DebugLog.debug(TAG, "onServiceConnected================================");
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (profile == BluetoothProfile.HEADSET) {
                        bluetoothHeadset = (BluetoothHeadset) proxy;
                        bluetoothHeadsetConnected = true;
                        DebugLog.debug("Bluetooth headset connected");
                        boolean isActiveCall = CallStatusManager.getInstance(context).hasActiveCall();
                        if (isActiveCall) {
                            DebugLog.debug("onServiceConnected : routeAudioToBluetooth------------------------");
                            routeAudioToBluetooth();
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    DebugLog.debug("onServiceConnected : onServiceDisconnected ------------------------" + profile);
                    if (profile == BluetoothProfile.HEADSET) {
                        if (bluetoothHeadset != null) {
                            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
                        }
                        bluetoothHeadset = null;
                        bluetoothHeadsetConnected = false;
                        profileListener = null;
                        DebugLog.debug("Bluetooth headset disconnected");
                        updateSpeakerphoneRoute();
                    }
                }
            };
            bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
        } else {
            bluetoothHeadsetConnected = false;
            onBluetoothScoDisconnected();
            updateSpeakerphoneRoute();
        }

    }

    /**
     * Plays on the voice-call stream; a repeat call while the tone is already playing doesn't
     * restart it.
     */
    public void startCallWaitingTone() {
        DebugLog.debug(TAG, "startCallWaitingTone");
        playTone(ToneGenerator.TONE_SUP_CALL_WAITING);
    }

    public void stopBusyTone() {
        DebugLog.debug(TAG, "stopBusyTone");
        // Only stops when the busy tone is the current tone, so a different tone keeps playing.
        boolean isPlayingBusyTone = currentToneId == ToneGenerator.TONE_SUP_BUSY;
        if (isPlayingBusyTone) {
            stopTone();
        }
    }

    public void stopCallWaitingTone() {
        DebugLog.debug(TAG, "stopCallWaitingTone");
        // Guarded the same way, so a different current tone is left alone.
        boolean isPlayingWaitingTone = currentToneId == ToneGenerator.TONE_SUP_CALL_WAITING;
        if (isPlayingWaitingTone) {
            stopTone();
        }
    }

    public void stopRingbackTone() {
        DebugLog.debug(TAG, "stopRingbackTone");
        // Guarded the same way by comparing the tone id.
        boolean isPlayingRingbackTone = currentToneId == ToneGenerator.TONE_CDMA_NETWORK_USA_RINGBACK;
        if (isPlayingRingbackTone) {
            stopTone();
        }
    }

    /**
     * Focus is released per listener, so pass the same listener, or null, that was used to request
     * it.
     */
    public void abandonAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        DebugLog.debug(TAG, "abandonAudioFocus");
        audioManager.abandonAudioFocus(listener);
    }

    /**
     * Works when nothing is playing: the player step is skipped, the vibrator is cancelled
     * whenever one exists, and the playing flag is cleared either way.
     */
    public void stopRingtone() {
        DebugLog.info(TAG, "stopRingtone");
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        boolean needCancelVibrator = vibrator != null;
        if (needCancelVibrator) {
            DebugLog.info(TAG, "mVibrator not null");
            vibrator.cancel();
        }
        ringtonePlaying = false;
    }

    public void stopTone() {
        DebugLog.debug(TAG, "stopTone");
        // Both generators are stopped because the current tone may be on either of them.
        boolean isTonePlaying = currentToneId != -1;
        if (isTonePlaying) {
            DebugLog.info(TAG, "---------stopTone-------ID = " + currentToneId);
            if (voiceCallTone != null)
                voiceCallTone.stopTone();
            if (bluetoothScoTone != null)
                bluetoothScoTone.stopTone();
            currentToneId = -1;
        }
    }

    /**
     * Silences and then restores native playout on a new thread to restart audio output after a
     * route change. If speakerSilenced starts false, the native calls are (0,0) and then (0,1); if
     * it starts true, only the second call reaches native code. Calls made while one is running
     * return at once.
     */
    public void refreshAudioPlayout() {
        AppLog.infoWithTag(TAG, " fixed pixel 4 change bluetooth, then the audio is delay begin");
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppLog.infoFormat(TAG, "isChanging: %b", changingAudioChannel);
                synchronized (PhoneAudioManager.this) {
                    if (changingAudioChannel) {
                        return;
                    }
                    changingAudioChannel = true;
                }
                long beginTime = System.currentTimeMillis();
                setSpeakerSilenced(true);
                setSpeakerSilenced(false);
                changingAudioChannel = false;
                long endTime = System.currentTimeMillis();
                AppLog.infoFormat(TAG, " fixed pixel 4 change bluetooth, then the audio is delay and cast time: %d ms", endTime - beginTime);
            }
        }).start();
    }

    /**
     * Counts a connecting headset as well, so routing can start before the connection has
     * finished.
     */
    public void checkBluetoothHeadsetOn() {
        DebugLog.debug(TAG, "checkBlueToothHeadsetOn");
        boolean needRouteToBluetooth = isBluetoothHeadsetConnected();
        if (needRouteToBluetooth) {
            DebugLog.debug(TAG, "checkBlueToothHeadsetOn===");
            routeAudioToBluetooth();
        }
    }

    @SuppressLint("MissingPermission")
    public int getBluetoothHeadsetState() {
        int bluetoothState = 0;
        try {
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() && audioManager != null) {
                boolean bluetoothAvailableOffCall = audioManager.isBluetoothScoAvailableOffCall();
                if (bluetoothAvailableOffCall) {
                    bluetoothState = bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
                }
            }
        } catch (Exception e) {
        }
        return bluetoothState;
    }

    /**
     * One device brand and model gets the music stream; every other device uses the voice-call
     * stream.
     */
    public int getInCallStream() {
        DebugLog.debug(TAG, "getInCallStream");
        boolean isArchos = Build.BRAND.equalsIgnoreCase("archos") && Build.DEVICE.equalsIgnoreCase("g7a");
        if (isArchos) {
            DebugLog.info(TAG, "------------------------");
            return AudioManager.STREAM_MUSIC;
        }
        return AudioManager.STREAM_VOICE_CALL;
    }

    public void holdLine() {
        if (!inCall) {
            return;
        }
        DebugLog.debug(TAG, "holdLine =====================================");
        heldCall = CallStatusManager.getInstance(context).getLine(0);
        PhoneEventDispatcher.dispatch(43, heldCall);
    }

    /**
     * Reads AudioManager directly, so it reflects SCO however it was turned on.
     */
    public boolean isBluetoothScoOn() {
        DebugLog.debug(TAG, "isBlueToothHeadsetOn");
        return audioManager.isBluetoothScoOn();
    }

    /**
     * True for CONNECTED or CONNECTING; false when the adapter is off, SCO is unsupported
     * off-call, or any exception, such as a missing Bluetooth permission, is thrown.
     */
    @SuppressLint("MissingPermission")
    public boolean isBluetoothHeadsetConnected() {
        boolean connected = false;
        try {
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() && audioManager != null) {
                boolean bluetoothAvailableOffCall = audioManager.isBluetoothScoAvailableOffCall();
                if (bluetoothAvailableOffCall) {
                    int bluetoothHeadsetState = bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
                    if (bluetoothHeadsetState == BluetoothProfile.STATE_CONNECTED || bluetoothHeadsetState == BluetoothProfile.STATE_CONNECTING) {
                        connected = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return connected;
    }

    public boolean isModeInCommunication() {
        DebugLog.debug(TAG, "isModeInCommunication");
        // Both the communication mode and the in-call mode count, so setModeInCommunication leaves
        // a mode already set for a phone call in place.
        boolean inCall = audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION;
        inCall = inCall || audioManager.getMode() == AudioManager.MODE_IN_CALL;
        return inCall;
    }

    public boolean isSilentMode() {
        DebugLog.debug(TAG, "isSilentMode");
        // Vibrate mode does not count as silent.
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    public boolean isSpeakerphoneOn() {
        return audioManager.isSpeakerphoneOn();
    }

    /**
     * Returns the cached value from the last change, not the native state.
     */
    public boolean isSpeakerSilenced() {
        AppLog.infoWithTag(TAG, "speaker get silence: " + speakerSilenced);
        return this.speakerSilenced;
    }

    public boolean isWiredHeadsetOn() {
        DebugLog.debug(TAG, "isWiredHeadsetOn");
        return audioManager.isWiredHeadsetOn();
    }

    public void handleTelephonyCallState(int state) {
        DebugLog.info(TAG, "onCallStateChanged : state:" + state);

        DebugLog.info(TAG, "onCallStateChanged : state************************************");
        boolean isCalling = state != TelephonyManager.CALL_STATE_IDLE;
        if (isCalling) {
            // inCall is set before the app-call check, so it tracks the phone call even when the
            // app has no call.
            inCall = true;
            handler.removeMessages(1);
            stopRingtone();
            boolean hasActiveCall = CallStatusManager.getInstance(context).hasActiveCall();
            if (hasActiveCall) {
                if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    stopTone();
                    heldCall = CallStatusManager.getInstance(context).getLine(0);
                    PhoneEventDispatcher.dispatch(43, heldCall);
                } else {
                    // Skipped when the ringer is already silent, so silent mode is never raised to
                    // vibrate and nothing needs restoring.
                    boolean changeRingerMode = !isSilentMode();
                    if (changeRingerMode) {
                        savedRingerMode = audioManager.getRingerMode();
                        DebugLog.debug(TAG, "mHasBeenChangedRingerMode state :" + savedRingerMode);
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        DebugLog.debug(TAG, "mHasBeenChangedRingerMode change setRingerMode :" + AudioManager.RINGER_MODE_VIBRATE);
                    }
                    startCallWaitingTone();
                }
            }
        } else {
            inCall = false;
            stopCallWaitingTone();
            // The restore is wrapped because setRingerMode can throw, and the field is reset to -1
            // even when it fails.
            boolean changeRingerMode = savedRingerMode != -1;
            if (changeRingerMode) {
                DebugLog.debug(TAG, "mHasBeenChangedRingerMode setRingerMode :" + savedRingerMode);
                try {
                    audioManager.setRingerMode(savedRingerMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                savedRingerMode = -1;
            }
            boolean needSwitchOnline = heldCall != null;
            if (needSwitchOnline) {
                // On one device model the callback thread is blocked for 300 ms before the resume
                // event.
                if (Build.MODEL.equals("M355")) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The resume sends event 43 with the integer 0, while holding sends it with the
                // CallInfo.
                int callId = 0;
                PhoneEventDispatcher.dispatch(43, callId);
                heldCall = null;
            }
            // inCall has just been cleared, so only the headset checks decide whether the speaker
            // comes on.
            enableSpeakerphoneIfNoWired();
            // re-check the speaker route once the phone call has settled
            handler.sendEmptyMessageDelayed(1, 1500);
        }
    }

    /**
     * Only during an active app call, and only routes to Bluetooth when a headset is connected;
     * otherwise the route is left unchanged.
     */
    public void onEarsetOff() {
        DebugLog.debug(TAG, "onEarsetOff");
        boolean hasCall = CallStatusManager.getInstance(context).hasActiveCall();
        if (hasCall) {
            checkBluetoothHeadsetOn();
        }
    }

    /**
     * Reflects the telephony phone-call state, not whether the app's own call is active.
     */
    public boolean isInCall() {
        return inCall;
    }
}
