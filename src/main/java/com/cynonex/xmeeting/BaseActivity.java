/*
 * Base activity whose onCreate first fills the shared fields and then draws the layout under a
 * transparent status bar, so subclasses that call super.onCreate get both. logComponent is a
 * helper that logs an intent's target component.
 */
package com.cynonex.xmeeting;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cynonex.xmeeting.common.view.ErrorDialog;

import app.common.StatusBarUtil;

import app.meeting.MeetingData;
import app.meeting.PhoneCallData;

import app.util.AppLog;

public class BaseActivity extends Activity {
    protected ErrorDialog errorDialog;
    protected MeetingData meetingData;
    protected PhoneCallData meetingState;

    private void initFields() {
        errorDialog = new ErrorDialog(this);
        meetingData = MeetingData.getInstance();
        meetingState = PhoneCallData.getInstance(this);
    }

    private void hideSystemUi() {
        StatusBarUtil.makeStatusBarTransparent(this);
        // LAYOUT_FULLSCREEN lets content extend under the status bar, and LIGHT_STATUS_BAR asks
        // for dark status bar icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    protected void logComponent(Intent intent) {
        // Intents without an explicit component are skipped without logging.
        if (null == intent) {
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            return;
        }
        AppLog.infoFormat("BaseActivity", "packageName %s,  className %s", component.getPackageName(), component.getClassName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFields();
        hideSystemUi();
    }
}
