/*
 * Polls once a second on the Handler's thread, counting ticks. It stops when the shared
 * MeetingData reports a non-null all-user value (checked only when allUsers is set) or when the
 * count passes 120. On either event it stops itself and tells the listener which one happened.
 */
package app.common;

import android.os.Handler;

import app.meeting.MeetingData;
import app.util.AppLog;

public class MeetingTimer extends Handler {


    private boolean running = false;
    private int elapsedSeconds = 0;

    private TimerListener listener;
    private boolean allUsers = false;
    private MeetingData session;
    public MeetingTimer(boolean allUsers ,TimerListener listener) {
        this.listener = listener;
        this.allUsers = allUsers ;
        session = MeetingData.getInstance();
    }

    /**
     * The first tick runs at once after start, so elapsedSeconds reaches 121, and the limit fires,
     * about 120 seconds after start. The limit is checked first, so on that tick onLimitReached
     * wins even if users are ready.
     */
    private Runnable tick   = new Runnable() {
        @Override
        public void run() {
            if (running) {
                elapsedSeconds++;
                DebugLog.debug("MeetingTimers", "mRunnable  isAllUser : " + allUsers + "=============" + elapsedSeconds);
                DebugLog.debug("MeetingTimers", "mRunnable  AllUser : " + session.getAllUser());
                if (elapsedSeconds > 2 * 60) {
                    DebugLog.debug("MeetingTimers", "MAX========");
                    stop();
                    listener.onLimitReached();
                }else if (allUsers && session.getAllUser() != null){
                    stop();
                    listener.onAllUsersReady(allUsers);
                }else{
                   postDelayed(tick, 1000);
                }
            }

        }
    };

    public void start() {
        if (running) {
            return;
        }
        elapsedSeconds = 0;
        running = true;
        post(tick);
        AppLog.infoWithTag("MeetingTimers"," start Timer ");

    }

    /**
     * Also resets the counter, so a later start begins again from zero.
     */
    public void stop() {
        DebugLog.debug("MeetingTimers","stopUpdateJoin");
        running = false;
        removeCallbacks(tick);
        elapsedSeconds = 0;
    }

    public interface TimerListener {
        void onLimitReached();
        void onAllUsersReady(boolean allUsers);
    }

}
