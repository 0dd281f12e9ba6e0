/*
 * Entry activity that only forwards the launching intent. If a meeting is in progress and a
 * MainActivity exists, the intent goes to ConfActivity, otherwise to MainActivity, and this
 * activity then finishes at once.
 */
package com.cynonex.xmeeting;

import android.content.Intent;
import android.os.Bundle;

import com.cynonex.xmeeting.ui.meeting.ConfActivity;

import app.meeting.PhoneCallData;

import app.util.AppLog;

public class WelcomeActivity extends BaseActivity {

    private boolean isMeetingActive(){
        boolean inMeeting = PhoneCallData.getInstance(this).isInMeeting();

        // The application's lifecycle callbacks keep this list, so the check is true once a
        // MainActivity has been created and not yet destroyed.
        boolean mainActive = XMeetingApplication.activeActivityClasses
                        .contains(MainActivity.class);
        AppLog.infoWithTag("WelcomeActivity", "inMeeting: " + inMeeting);
        AppLog.infoWithTag("WelcomeActivity", "contains: " + mainActive);

        return inMeeting && mainActive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean active = isMeetingActive();
        if (active) {
            // Cloning keeps the launching intent's action, data, extras and flags while setClass
            // changes only the target. finish keeps this screen out of the back stack.
            Intent intent = (Intent) getIntent().clone();
            intent.setClass(this, ConfActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = (Intent) getIntent().clone();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
