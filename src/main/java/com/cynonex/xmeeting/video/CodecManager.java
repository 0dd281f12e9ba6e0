/*
 * Singleton that, after register, polls a call's bandwidth once a second and hangs up the call
 * when downstream bandwidth stays at zero for about a minute. The polling message has what 0,
 * carries the call id in arg1 and reposts itself while monitoring is true. stopMonitoring removes
 * it. endCodec records that this check ended the call.
 */
package com.cynonex.xmeeting.video;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import app.audio.PhoneAudioManager;
import app.audio.PhoneUtils;
import app.common.AppUtils;
import app.common.Logger;

import com.cynonex.xmeeting.connect.PhoneJNI;

public class CodecManager {

	private static CodecManager instance;
	private boolean endCodec = false;

	private int downCount = 0;
	private int lastDownBandwidth = 0;
	private boolean monitoring = false;

	public static CodecManager getInstance() {
		if (instance == null) {
			instance = new CodecManager();
		}
		return instance;
	}

	/**
	 * get whether the codec is end
	 * 
	 * @return whether the codec is end, if end, true else false
	 */
	public boolean getEndCodec() {
		Logger.debug("CodecManager", "getEndCodec:" + endCodec);
		return endCodec;
	}

	/**
	 * register monitor downstream
	 */
	public void register(int callId) {
		Logger.debug("CodecManager", "registerCodecStatusChangeListener====");
		// While monitoring is on, a later register is ignored, so the call id from the first
		// register stays in use.
		if (monitoring) {
			return;
		}
		endCodec = false;
		downCount = 0;
		// Starting above zero keeps the first poll from counting as a zero-bandwidth second.
		lastDownBandwidth = 1;
		monitoring = true;
		bandwidthHandler.removeMessages(0);
		AppUtils.sendDelayedMessage(bandwidthHandler, 0, callId, 0L);
	}

	/**
	 * reset to unEnd the codec
	 */
	public void reset() {
		endCodec = false;
		stopMonitoring();
	}

	public void setEndCodec(boolean endCodec) {
		this.endCodec = endCodec;
	}

	/**
	 * unregister monitor downstream
	 */
	public void stopMonitoring() {
		monitoring = false;
		downCount = 0;
		bandwidthHandler.removeMessages(0);
	}

	@SuppressLint("HandlerLeak")
	private Handler bandwidthHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (monitoring) {
					int[] mBands = PhoneJNI.instance().getBandwidth(msg.arg1);
					int mDown = mBands[1];
					if (!PhoneAudioManager.getInstance().isInCall()) {

						// The count uses the previous poll's value, so each reading of zero is
						// counted one poll later.
						if (lastDownBandwidth == 0) {
							downCount++;
						} else {
							downCount = 0;
						}
						lastDownBandwidth = mDown;

						// A hangup needs 60 counted polls in a row, which is about 60 seconds at
						// the 1000 ms interval.
						if (downCount > 59) {
							endCodec = true;
							PhoneUtils.hangUpCall();
						}

						if (downCount != 0) {
							Logger.info("CodecManager", "mDownTimes :" + downCount
									+ ";uploadbandwidth:" + mBands[0]
									+ ";downloadbandwidth:" + mBands[1]);
						}
					}
					// A copy is posted because the message being dispatched cannot be sent again.
					// The copy keeps the call id in arg1.
					bandwidthHandler.sendMessageDelayed(Message.obtain(msg),
							1000);
				}
			}
		}
	};
}
