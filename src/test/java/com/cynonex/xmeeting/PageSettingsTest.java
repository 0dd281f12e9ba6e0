/*
 * Sends the home page's bridge calls through AppDriver.post and checks what each one changes. The
 * calls store settings and the API server, answer a settings query by loading JavaScript, route
 * Back to the page, build a share chooser, open a URL outside the app and move the task to the
 * back.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.cynonex.xmeeting.network.HttpMange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class PageSettingsTest {

    @Test
    public void pageSettingsAndHelpers() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.launch();
        WebView page = main.findViewById(R.id.home_webview);

        // One UpdateAppConfigEvent sets four things: the API server, both in AppPreferences and as
        // HttpMange's domain, plus mute on joining, the 30-frame mode and the automatic camera.
        driver.post(main, "UpdateAppConfigEvent", "{\"server\":\"https://meet.example.org\",\"isMuteUponJoining\":true,"
                + "\"isFrame30Mode\":true,\"isAutoCamera\":true}");
        assertEquals("https://meet.example.org", AppPreferences.getApiServer(main));
        assertEquals("https://meet.example.org", HttpMange.instance(main).getAPIDomain());
        assertTrue(AppPreferences.isMuteSelf(main));
        assertTrue(AppPreferences.isFrameRateEnabled(main));
        assertTrue(AppPreferences.isCameraVideoSelf(main));

        driver.post(main, "syncMeetingSetting", "{}");
        // The answer goes back by loading a javascript: URL; isFrame30Mode comes back as the
        // string "true", not as a JSON boolean.
        assertEquals("javascript:getMeetingSetting('{\"isFrame30Mode\":\"true\"}')", shadowOf(page).getLastLoadedUrl());

        // Back on the home screen does not close the activity but asks the page to go to its
        // previous view.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:backToPrePage()", shadowOf(page).getLastLoadedUrl());

        // The subject is the share text up to the first \r\n, "Join my meeting", while the body
        // keeps the whole text; the send intent arrives wrapped in a chooser.
        driver.post(main, "Share", "{\"meetingInfo\":\"Join my meeting\\r\\nMeeting number: 8001\"}");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Join my meeting", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Join my meeting\r\nMeeting number: 8001", send.getStringExtra(Intent.EXTRA_TEXT));

        // openThirdBrower hands the URL to an outside app with ACTION_VIEW instead of loading it
        // in the web view.
        driver.post(main, "openThirdBrower", "{\"url\":\"https://meet.example.org/help\"}");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://meet.example.org/help", browser.getDataString());

        driver.post(main, "appMinimize", "{}");
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }
}
