/*
 * Routes audio in response to wired headset and Bluetooth connection broadcasts. register keeps
 * the context in a static field and registers a fresh receiver for seven actions. onReceive
 * dispatches on the action to PhoneAudioManager calls and then usually to refreshBluetoothView,
 * which pushes the channel state and broadcasts a channel-change intent. A SCO disconnect is
 * handled through the handler 50 ms later instead of directly, and that delayed path uses the
 * stored appContext.
 */
package com.cynonex.xmeeting;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import app.common.Logger;

import app.audio.PhoneAudioManager;

public class HeadsetPlugReceiver extends BroadcastReceiver {
    /**
     * Written only by register. The handler reads it when it fires, because the message carries no
     * context.
     */
    private static Context  appContext;
    @SuppressLint("HandlerLeak")
    private  Handler handler = new Handler(){

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Message 0 is posted only by the SCO disconnected branch. Speaker routing is restored
            // before listeners are told about the change.
            if(msg.what == 0){
                PhoneAudioManager.getInstance().restoreSpeakerphone();
                refreshBluetoothView(appContext);
            }
        }
    };
    public HeadsetPlugReceiver() {
        Logger.info("HeadsetPlugReceiver"," new HeadsetPlugReceiver");
    }

    public static void register(Context context){

        appContext = context;
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        actionFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        actionFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        actionFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        actionFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        actionFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        actionFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);

        appContext.registerReceiver(new HeadsetPlugReceiver(), actionFilter);
    }

    public void refreshBluetoothView(Context context) {
        Logger.debug("HeadsetPlugReceiver","freshBluetoothView");
        // This path passes true; the ACL connected branch instead sends false and broadcasts the
        // change itself.
        PhoneAudioManager.getInstance().sendAudioChannel(true);
        Intent intent = new Intent("com.action.xmeeting.channel.change");
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every action is logged, so registered actions without a matching branch below still
        // leave a trace.
        Logger.info("HeadsetPlugReceiver",intent.getAction());
        String action =intent.getAction();
        if (AudioManager.ACTION_HEADSET_PLUG.equals(action)) {

            Logger.info("HeadsetPlugReceiver","action===="+action);
            if (intent.hasExtra("state")) {
                Logger.info("HeadsetPlugReceiver","action===="+action+"//"+intent.getIntExtra("state", 0));
                // The platform sends state 0 for unplugged and 1 for plugged. Any other value, or
                // a missing extra, changes nothing.
                if (intent.getIntExtra("state", 0)==0) {
                    Logger.debug("HeadsetPlugReceiver","HEADSETOLUG_ACTION=======================");
                    PhoneAudioManager.getInstance().onEarsetOff();
                    refreshBluetoothView(context);
                }else if(intent.getIntExtra("state", 0)==1) {
                    PhoneAudioManager.getInstance().routeAudioToHeadset();
                    refreshBluetoothView(context);
                }
            }

        } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {

            // A missing extra defaults to DISCONNECTED, so it takes the delayed restore path.
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);

            // Runs for every SCO update, before the state-specific branch.
            PhoneAudioManager.getInstance().refreshAudioPlayout();
            Logger.info("HeadsetPlugReceiver","Bluetooth sco state changed : " + state);

            if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                Logger.info("HeadsetPlugReceiver","Bluetooth sco state changed CONNECTED: " + state);
                PhoneAudioManager.getInstance().onBluetoothScoConnected();
                refreshBluetoothView(context);
            } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                Logger.info("HeadsetPlugReceiver", "Bluetooth sco state changed DISCONNECTED===: " + state);
                // The 50 ms delay moves restoreSpeakerphone and the refresh out of this broadcast
                // and into a later message on the handler's thread.
                handler.sendEmptyMessageDelayed(0,50);
            } else if (state == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                Logger.info("HeadsetPlugReceiver", "Bluetooth sco state changed CONNECTING: " + state);
            }

        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            Logger.error("HeadsetPlugReceiver","Bluetooth Received Event ACTION_ACL_DISCONNECTED");
            PhoneAudioManager.getInstance().onBluetoothScoDisconnected();
            refreshBluetoothView(context);
        }  else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            Logger.error("HeadsetPlugReceiver", "Bluetooth Received Event ACTION_ACL_CONNECTED");
            PhoneAudioManager.getInstance().onBluetoothScoConnected();
            PhoneAudioManager.getInstance().sendAudioChannel(false);
            Intent channelChange = new Intent("com.action.xmeeting.channel.change");
            context.sendBroadcast(channelChange);
        }
        else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // The default 0 equals STATE_DISCONNECTED, so a missing extra is ignored. Only
            // STATE_CONNECTED starts Bluetooth and announces the change.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
            Logger.error("HeadsetPlugReceiver","Bluetooth state changed: " + state);
            Logger.error("HeadsetPlugReceiver","ACTION_CONNECTION_STATE_CHANGED======================");
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                PhoneAudioManager.getInstance().startBluetooth();
                Intent channelChange = new Intent("com.action.xmeeting.channel.change");
                context.sendBroadcast(channelChange);
            }
        }
    }
}
