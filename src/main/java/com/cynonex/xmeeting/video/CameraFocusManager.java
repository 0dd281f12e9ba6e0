/*
 * Keeps a camera focused: startFocus stores the camera in a static field, cancels any focus pass
 * in progress, switches the camera to auto focus mode, starts a focus pass and registers an
 * accelerometer listener once. A failed focus pass, or an accelerometer change large enough, posts
 * another startFocus call 1.5 seconds later. All state is static, so every caller shares one
 * camera, one listener and one set of last readings. stopFocus only unregisters the sensor and
 * does not cancel refocus calls that were already posted.
 */
package com.cynonex.xmeeting.video;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import app.common.Logger;
import app.util.AppLog;

/**
 * Listien to the move of the sensor in order to focus for the camera
 */
public class CameraFocusManager {
	private static boolean sensorRegistered;
	/**
	 * The camera passed to the latest startFocus call; sensor-triggered refocus uses it.
	 */
	private static Camera camera;
	private static float lastX;
	private static float lastY;
	private static float lastZ;
	/**
	 * Time in milliseconds of the last reading that was processed; 0 means no reading has been
	 * processed yet.
	 */
	private static long lastShakeTime;
	private static SensorManager sensorManager;
	private static Sensor sensor;
	
	/**
     * defined a callback to handle the result of auto-focus
     */
	private static Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera mCamera) {
			AppLog.infoFormat("CameraFocusManager", "the camera focus is %s", (success ? "success" : "failed"));
			if (!success) {
				scheduleRefocus(mCamera);
			}
		}
	};


	/**
	 * Each call posts its own delayed run, so several triggers in a row queue several focus
	 * passes. The no-argument Handler binds to the calling thread's Looper and throws if that
	 * thread has none.
	 */
	private static void scheduleRefocus(final Camera camera) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	// The context is null here, so registerSensor only logs, whether or not the sensor
            	// is already registered.
            	startFocus(null, camera);
            }
        }, 1500L);
    }


	/**
	 * Register the sensor to listen the move of the phone
	 */
	private static void registerSensor(Context mContext) {

		// Repeated startFocus calls would otherwise register the same listener again.
		if (sensorRegistered) {
			AppLog.warn("CameraFocusManager", " the sensor had init");
			return;
		}

		if (mContext == null) {
			AppLog.errorWithTag("CameraFocusManager", "the context is not null");
			return;
		}
		// The application context is used so the service lookup is not tied to a short-lived
		// activity.
		sensorManager = (SensorManager) mContext.getApplicationContext().getSystemService(
				Context.SENSOR_SERVICE);

		if (sensorManager != null) {
			sensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(sensorListener, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
			sensorRegistered = true;
			AppLog.infoWithTag("CameraFocusManager", "register sensor listener");
		}
	}

	/**
	 * cancel the register of the sensor
	 */
	private static void unregisterSensor() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener, sensor);
			// Clearing the manager makes a second unregister do nothing and lets registerSensor
			// register again.
			sensorManager = null;
			sensorRegistered = false;
            sensor = null;
		}
	}


	private static SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent se) {
			handleSensorEvent(se);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};


	/**
	 * handle the sensor changed event
	 * if move large, focus
	 */
	private static void handleSensorEvent(SensorEvent se) {
		long currentTime = System.currentTimeMillis();
		// Readings that arrive less than 100 ms after the last processed one are dropped and do
		// not update the last values.
		if (lastShakeTime > 0 && currentTime - lastShakeTime < 100L) {
			return;
		}
		lastShakeTime = currentTime;
		float x = se.values[SensorManager.DATA_X];
		float y = se.values[SensorManager.DATA_Y];
		float z = se.values[SensorManager.DATA_Z];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;

		// The scaling is the same as multiplying by 100, so the threshold of 100 equals a change
		// of 1.0 in acceleration. For example, deltas of 0.6, 0.8 and 0 give a magnitude of 1.0
		// and a speed of 100, which triggers a refocus. While the last values are still zero,
		// gravity alone (about 9.8) gives a speed near 980.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
				* deltaZ)/ 100.0 * 10000; // scaled change since the last reading

		if (speed >= 100) {
			Logger.info("CameraFocusManager", "sensor focus");
			scheduleRefocus(camera);
		}
	}


	public static void startFocus(Context context, Camera mCamera) {
		try {
			if (mCamera == null) {
				AppLog.errorWithTag("CameraFocusManager", "the camera is not null");
				return;
			}
			camera = mCamera;
			// A focus pass in progress is cancelled before the parameters change and a new pass
			// starts.
			mCamera.cancelAutoFocus();
			
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			mCamera.setParameters(parameters);
	        mCamera.autoFocus(autoFocusCallback);
	        registerSensor(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stopFocus() {
		AppLog.infoWithTag("CameraFocusManager", "stop focus");
		unregisterSensor();
	}
}
