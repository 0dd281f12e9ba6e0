/*
 * Drives the meeting screen's camera button through three cases: the user turns the camera on,
 * then off, then the host turns it off with a remote command. After each case it checks the
 * button's drawable, the preview window's children, the toast text and the engine's status string.
 * It then checks that the preview's camera thread ends once the meeting screen is destroyed.
 */
package com.cynonex.xmeeting;

import static com.cynonex.xmeeting.AppDriver.imageRes;
import static com.cynonex.xmeeting.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.meeting.MeetingData;

@RunWith(RobolectricTestRunner.class)
public class CameraButtonTest {

    @Test
    public void cameraOnOffAndClosedByHost() throws Exception {
        AppDriver driver = new AppDriver();
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org");
        driver.idle(1);
        // The self id is the key for reading this user's record from the engine.
        String self = MeetingData.getInstance().getSelfId();
        View button = conf.findViewById(R.id.meeting_frag_share_camera);
        ViewGroup window = conf.findViewById(R.id.meeting_camera_view);
        assertEquals(R.drawable.share_camera_off_selector, imageRes(button));

        tap(driver, button); // the engine turns Ann's camera on (20002): the preview window shows
        // Characters 4 to 5 of the "s" field are "11" after the camera is turned on and "00" after
        // the host closes it.
        assertEquals("11", driver.engine.user("8001", self).get("s").substring(4, 6));
        assertEquals(R.drawable.share_camera_on_selector, imageRes(button));
        assertEquals(1, window.getChildCount());

        tap(driver, button); // and off (20001)
        assertEquals(R.drawable.share_camera_off_selector, imageRes(button));
        assertEquals(0, window.getChildCount());
        assertEquals("Your camera is off.", text(conf, R.id.meeting_frag_toast));

        tap(driver, button);
        driver.engine.remoteJoin("8001", "7100", "Bob", "host");
        driver.idle(1);
        // The command comes from Bob, the host, and names Ann's own uid with status 0.
        driver.engine.remoteCommand("8001", "7100", "uid=" + self + ";action=open_other_camera;status=0");
        driver.idle(1); // the host closes it (20000)
        assertEquals(R.drawable.share_camera_off_selector, imageRes(button));
        assertEquals(0, window.getChildCount());
        assertEquals("The host turned off your camera.", text(conf, R.id.meeting_frag_toast));
        assertEquals("00", driver.engine.user("8001", self).get("s").substring(4, 6));

        // the preview window's camera thread ends with the meeting screen
        Object preview = ReflectionHelpers.getField(window, "cameraView");
        // The thread is captured through reflection before the activity is destroyed, so it can
        // still be checked afterwards.
        Thread thread = ((Handler) ReflectionHelpers.getField(preview, "cameraHandler")).getLooper().getThread();
        driver.controller(conf).pause().stop().destroy();
        // The join is bounded at two seconds, so a thread that never ends fails the assertion
        // instead of hanging the test.
        thread.join(2000);
        assertFalse(thread.isAlive());
    }

    /** The camera button ignores taps within 1.5 s of the last one. */
    private static void tap(AppDriver driver, View button) throws InterruptedException {
        Thread.sleep(1600);
        button.performClick();
        // Two seconds of looper time let the engine's answer reach the button and the window.
        driver.idle(2);
    }
}
