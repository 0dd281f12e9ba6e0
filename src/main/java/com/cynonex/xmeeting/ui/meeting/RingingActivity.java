/*
 * Shows an incoming meeting invitation over the lock screen, plays the ringtone while visible, and
 * lets the user accept or reject. onCreate reads the caller name, meeting number and line id from
 * the intent, prepares the call and registers for call-state broadcasts. It also requests a
 * tourist join through HttpMange, which sets joined when the result is 0. Accepting dispatches the
 * accept event, swaps the buttons for end-call and starts a MeetingTimer. The timer's listener
 * hangs up when the limit is reached; once all users are ready, it enters ConfActivity immediately
 * if joined, or else polls joined once a second for about 30 seconds.
 */
package com.cynonex.xmeeting.ui.meeting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cynonex.xmeeting.BaseService;
import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.network.HttpMange;

import app.audio.CallStatusManager;
import app.audio.PhoneAudioManager;
import app.audio.PhoneEventDispatcher;
import app.audio.PhoneUtils;

import app.call.CallType;
import app.call.CallStatus;

import app.common.DebugLog;
import app.common.ErrorCodeUtil;
import app.common.MeetingTimer;
import app.common.NvramUtil;

import app.meeting.PhoneCallData;

import app.call.CallInfo;

import app.util.AppLog;

import org.json.JSONObject;

public class RingingActivity extends Activity {

    private TextView nameText;
    private TextView numberText;
    private Button acceptVideoButton;
    private Button acceptAudioButton;
    private Button rejectButton;
    private Button endCallButton;
    /**
     * Line index of the invited call, taken from the callerLineId extra; used by accept, reject
     * and the video-accept path.
     */
    private int lineId = 0;
    private TextView statusText;
    /**
     * Created in initCallManager with ringerCallback as its listener, started on accept and
     * stopped through stopRinging.
     */
    private MeetingTimer ringer;
    private PhoneCallData callManager;
    /**
     * Set only by a tourist-join response with result 0; onAllUsersReady and the polling handler
     * read it to decide when to enter the meeting.
     */
    boolean joined = false;


    private void acceptCall() {
        AppLog.infoWithTag("RingingActivity", "accept call ");
        // Marks the call started and switches to the end-call layout after the accept event;
        // ringer already exists because initCallManager runs in onCreate before any click can
        // arrive.
        PhoneEventDispatcher.dispatch(73, lineId, true, 0);
        callManager.setCallStarted(true);
        setButtonsVisible(false);
        ringer.start();
    }

    private void bindListeners() {
        acceptVideoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CallInfo line = CallStatusManager.getInstance(RingingActivity.this).getLine(lineId);
                // Only the video button sets accepted on the line; the audio button goes straight
                // to acceptCall.
                line.accepted = true;
                statusText.setText(R.string.connecting);
                acceptCall();
            }
        });

        acceptAudioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                statusText.setText(R.string.connecting);
                acceptCall();
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rejectCall();
            }
        });


        endCallButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reuses the limit callback to stop the timer and hang up before the screen
                // closes.
                ringerCallback.onLimitReached();
                finish();
            }
        });
    }

    private void setButtonsVisible(boolean isRinging) {
        // The audio-accept button is hidden in both states. While ringing, video accept and reject
        // are shown and end-call is hidden; otherwise it is the reverse, and focus moves to
        // end-call.
        acceptAudioButton.setVisibility(View.GONE);
        acceptVideoButton.setVisibility(isRinging ? View.VISIBLE : View.GONE);
        rejectButton.setVisibility(isRinging ? View.VISIBLE : View.GONE);
        endCallButton.setVisibility(isRinging ? View.GONE : View.VISIBLE);
        if (!isRinging) {
            endCallButton.requestFocus();
        }
    }

    private void joinAsTourist(String confNumber) {
        // Uses the stored email_addr_0 value, or an empty string when it is unset; request errors
        // are ignored, so joined stays false.
        String mail = NvramUtil.getOrEmpty("email_addr_0");
        HttpMange.instance(this).joinMeetingTouristInfo(confNumber, mail, new HttpMange.IRequestResult() {
            @Override
            public void onRequestSuccess(JSONObject obj, int result) {
                // Any other result leaves joined false, so a pending wait ends only through the
                // polling limit.
                if (result == 0) {
                    joined = true;
                }
            }

            @Override
            public void onRequestError(String msg) {

            }
        });
    }


    private void bindViews() {
        acceptVideoButton = (Button) findViewById(R.id.accept_video);
        acceptAudioButton = (Button) findViewById(R.id.accept_audio);
        rejectButton = (Button) findViewById(R.id.reject);
        endCallButton = (Button) findViewById(R.id.end_call);
        statusText = (TextView) findViewById(R.id.call_status);
        nameText = (TextView) findViewById(R.id.name);
        numberText = (TextView) findViewById(R.id.number);
        // The screen starts in the ringing layout.
        setButtonsVisible(true);
    }

    private void initCallManager() {
        callManager = PhoneCallData.getInstance(this);
        ringer = new MeetingTimer(true, ringerCallback);
    }

    private void rejectCall() {
        DebugLog.info("RingingActivity", "reject_ringingaudio");
        // Marks the line rejected, dispatches the reject event for lineId and closes the screen;
        // onDestroy still stops the timer.
        CallInfo line = CallStatusManager.getInstance(this).getLine(lineId);
        line.setRejected(true);
        PhoneEventDispatcher.dispatch(2, lineId);
        finish();
    }

    /**
     * Marks the call in a meeting, starts the background service, and opens ConfActivity. Finishing keeps Back
     * from returning to this invitation.
     */
    private void enterMeeting() {
        DebugLog.debug("RingingActivity", "toMeetingClass");
        callManager.setInMeeting(true);
        BaseService.start(this);
        Intent intent = new Intent(this, ConfActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        finish();
    }

    /**
     * Used by the MeetingTimer and also called directly by the end-call button, the polling limit
     * and call-failure handling.
     */
    private MeetingTimer.TimerListener ringerCallback = new MeetingTimer.TimerListener() {

        @Override
        public void onLimitReached() {
            stopRinging();
            PhoneUtils.hangUpCall();
        }

        @Override
        public void onAllUsersReady(boolean allready) {
            if (joined) {
                stopRinging();
                enterMeeting();
            } else {
                // Not joined yet, so one-second polling through timeoutHandler begins.
                timeoutHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };
    /**
     * Counts polling ticks and is never reset, so the 30-tick budget covers the whole activity
     * lifetime.
     */
    private int waitSeconds = 0;

    @SuppressLint("HandlerLeak")
    private Handler timeoutHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Each tick increments waitSeconds. Ticks 1 to 30 either enter the meeting if joined
            // or schedule the next tick a second later. Tick 31, about 31 s after polling starts,
            // calls onLimitReached, which stops the timer and hangs up.
            if (msg.what == 1) {
                waitSeconds++;
                if (waitSeconds > 30) {
                    ringerCallback.onLimitReached();
                } else if (joined) {
                    // enterMeeting finishes the activity and no further tick is scheduled, so
                    // polling stops here.
                    enterMeeting();
                } else {
                    timeoutHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };


    @Override
    public void onBackPressed() {
        // Back only moves the task behind others instead of finishing, so the invitation stays
        // alive and the ringtone restarts on resume.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.debug("RingingActivity", "RingingActivity onCreate: ");
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Lets the invitation appear over the lock screen and turn the display on.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_ringing);
        bindViews();
        bindListeners();
        initCallManager();
        Intent intent = getIntent();
        String callerName = intent.getStringExtra("callerName");
        String meetingNumber = intent.getStringExtra("callerNumber");
        lineId = intent.getIntExtra("callerLineId", 0);
        AppLog.infoFormat("RingingActivity", "callerName: %s, meetingNumber:%s, lineId: %d", callerName, meetingNumber, lineId);
        // Each resource string is a format pattern with one argument; a missing extra makes the
        // argument null, which String.format prints as "null".
        nameText.setText(String.format(getString(R.string.inviter), callerName));
        numberText.setText(String.format(getString(R.string.conf), meetingNumber));
        PhoneCallData.getInstance(this).prepareCall(meetingNumber, "");
        registerCallReceiver();
        joinAsTourist(meetingNumber);
    }

    @Override
    protected void onDestroy() {
        DebugLog.debug("RingingActivity", "RingingActivity onDestroy: ");
        super.onDestroy();
        // Removes pending ticks so the handler cannot call enterMeeting or onLimitReached after
        // the activity is gone.
        timeoutHandler.removeMessages(1);
        stopRinging();
        // Balances registerCallReceiver from onCreate.
        unregisterReceiver(callStateReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ringtone plays only while this screen is in front: it is stopped here and restarted
        // in onResume.
        PhoneAudioManager.getInstance().stopRingtone();
    }

    @Override
    protected void onResume() {
        DebugLog.debug("RingingActivity", "RingingActivity onResume: ");
        super.onResume();
        CallInfo callEntity = CallStatusManager.getInstance(this).getLine(0);
        PhoneAudioManager.getInstance().playRingtone(callEntity);
    }

    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.action.xmeeting.call.state.change".equals(action)) {
                CallType callType = (CallType) intent.getSerializableExtra("call_type");
                CallInfo line = CallStatusManager.getInstance(context).getLine(0);
                if (callType == CallType.TYPE_CALL) {
                    int status = CallStatusManager.getInstance(context).getLine(0).state;
                    if (status == CallStatus.STATUS_FAILED.getValue()) {
                        int code = line.failReason;
                        if (code != -1) {
                            DebugLog.debug("RingingActivity", "errorCode :" + code);
                            statusText.setTextColor(Color.RED);
                            statusText.setText(String.format(getString(R.string.call_fail), ErrorCodeUtil.getErrorResult(RingingActivity.this, code)));
                            ringerCallback.onLimitReached();
                        }
                    } else if (status == CallStatus.STATUS_IDLE.getValue()) {
                        stopRinging();
                        finish();
                    }
                } else if (callType == CallType.TYPE_EXIT_CODE) {
                    int code = intent.getIntExtra("exit_code", 0);
                    stopRinging();
                    // Exit code 0 only stops the timer; any other code also shows the error text,
                    // in the current text color, which is red only if a failure was shown earlier.
                    if (code != 0) {
                        statusText.setText(String.format(getString(R.string.call_fail), ErrorCodeUtil.getErrorResult(RingingActivity.this, code)));
                    }
                }
            }
        }
    };

    public void registerCallReceiver() {
        // Listens only for call-state changes; paired with the unregister in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.xmeeting.call.state.change");
        registerReceiver(callStateReceiver, filter);
    }

    public void stopRinging() {
        // Stops only the MeetingTimer; the ringtone is stopped separately in onPause. ringer is
        // non-null once onCreate has run initCallManager.
        ringer.stop();
    }
}
