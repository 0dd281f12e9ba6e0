/*
 * Checks a launcher start. After launch the logo's background is its last frame, the main layout
 * is hidden and the web layout shown, and the web view has loaded the bundled page and registered
 * each of nine JavaScript bridge names. During a meeting, a fresh WelcomeActivity started from a
 * launcher intent must open ConfActivity and finish itself.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.cynonex.xmeeting.ui.meeting.ConfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsTheHomePageAndDuringAMeetingTheMeetingScreen() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.launch();

        // the logo animation ran to its last frame, then the web layout took its place
        assertEquals(R.drawable.logo_frame_4, shadowOf(main.findViewById(R.id.join_meeting_logo).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, main.findViewById(R.id.home_layout_main).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_layout_web).getVisibility());
        WebView page = main.findViewById(R.id.home_webview);
        // The page comes from the app's assets, not from the server.
        assertEquals("file:///android_asset/meeting/index.html", shadowOf(page).getLastLoadedUrl());
        // The names must match what the page calls, so they are kept as they stand, spelling
        // included.
        for (String bridge : new String[]{"updateSipConfigEvent", "UpdateAppConfigEvent", "JoinMeeting", "JoinRegister",
                "openThirdBrower", "Share", "syncMeetingSetting", "AccountRegister", "appMinimize"}) {
            assertNotNull(bridge, shadowOf(page).getJavascriptInterface(bridge));
        }

        driver.join(main, "Ann", "ann@example.org");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup takes the activity through create, start and resume.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();

        // The welcome screen's next started activity must be the meeting screen, not the home
        // screen.
        assertEquals(ConfActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
