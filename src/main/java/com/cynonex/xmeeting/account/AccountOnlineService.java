/*
 * Exists only to run as a started service: it performs no work, refuses binding by returning null
 * from onBind, and asks the system to keep it running.
 */
package com.cynonex.xmeeting.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.util.AppLog;

/**
 * Start-only service that sets instance in onCreate and clears it in onDestroy.
 */
public class AccountOnlineService extends Service {

    private static AccountOnlineService instance;
    private static boolean running = false;

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.infoWithTag("AccountOnlineService", "onCreate ");
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        instance = null;
        AppLog.infoWithTag("AccountOnlineService", "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.infoFormat("AccountOnlineService","onStartCommand: flags %d, startId %d", flags, startId);
        // START_STICKY has the system recreate the service after its process is killed and call
        // onStartCommand again, possibly with a null intent.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
