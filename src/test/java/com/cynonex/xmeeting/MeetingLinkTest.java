package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.cynonex.xmeeting.ui.meeting.ConfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetingLinkTest {

    @Test
    public void linkAndCopiedLinkFillTheJoinPageAndInAMeetingLeadBackToIt() throws Exception {
        AppDriver driver = new AppDriver();
        String api = driver.server.getBaseUrl();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(api + "/8001?userName=Ann&email=ann@example.org"));

        // a meeting link opens the app; once the home page is ready (it asks for the download search) it gets the link
        MainActivity main = (MainActivity) driver.startNext(Robolectric.buildActivity(WelcomeActivity.class, link).setup().get());
        WebView page = main.findViewById(R.id.home_webview);
        shadowOf(page).getWebViewClient().onLoadResource(page, "file:///pro/download/search");
        driver.idle(3);
        assertAutoJoin(shadowOf(page).getLastLoadedUrl(), "\"urlMeetingNum\":\"8001\"", "\"urlName\":\"Ann\"", "\"urlEmail\":\"ann@example.org\"");

        // any other web link copied in another app is left alone, and stays on the clipboard
        String shown = shadowOf(page).getLastLoadedUrl();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.example.org/news/today"));
        driver.controller(main).pause().resume();
        driver.idle(1);
        assertEquals(shown, shadowOf(page).getLastLoadedUrl());
        assertTrue(clipboard.hasPrimaryClip());

        // a meeting URL copied in another app, then back to the app
        clipboard.setPrimaryClip(ClipData.newPlainText("link", api + "/8003?meetingPwd=42&userName=Bob"));
        driver.controller(main).pause().resume();
        driver.idle(1);
        assertAutoJoin(shadowOf(page).getLastLoadedUrl(), "\"urlMeetingNum\":\"8003\"", "\"urlName\":\"Bob\"", "\"urlPassword\":\"42\"");
        assertFalse(clipboard.hasPrimaryClip());

        // in a meeting, with the home screen gone, the link leads back to the meeting
        driver.join(main, "Ann", "ann@example.org");
        driver.controller(main).pause().stop().destroy();
        MainActivity home = driver.launch(link);
        assertEquals(ConfActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertAutoJoin(String js, String... values) {
        assertTrue(js, js.startsWith("javascript:autoJoinMeeting('"));
        for (String value : values) {
            assertTrue(js, js.contains(value));
        }
        assertTrue(js, js.contains("\"urlServer\":\"http:"));
    }
}
