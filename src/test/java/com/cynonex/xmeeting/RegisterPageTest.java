/*
 * Follows a registration path on the home page. The register page loads in the app's web view, and
 * Back steps through its history. The page's AccountRegister call stores the account, and its
 * meeting link is caught and replaced by the local join page, which then gets the stored account
 * through syncRegister and leads to a meeting.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynonex.xmeeting.ui.meeting.ConfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterPageTest {

    @Test
    public void registerPageOpensInTheAppAndItsMeetingLinkJoins() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.launch();
        WebView page = main.findViewById(R.id.home_webview);
        WebViewClient client = shadowOf(page).getWebViewClient();
        String register = driver.server.getBaseUrl() + "/register";

        // the register page opens in the web view; Back there goes back in its history
        driver.post(main, "JoinRegister", "{\"meetingNum\":\"8001\",\"registerUrl\":\"" + register + "\"}");
        assertEquals(register, shadowOf(page).getLastLoadedUrl());
        // The page-finished callback is called by hand, and setCanGoBack(true) gives the web view
        // a history, so Back must call goBack once instead of leaving.
        client.onPageFinished(page, register);
        shadowOf(page).setCanGoBack(true);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        // the user signs up there: the page hands over the account, then goes to its meeting link
        driver.post(main, "AccountRegister", "{\"name\":\"Ann\",\"email\":\"ann@example.org\"}");
        // Returning true means the app takes over the dispatch link instead of letting the web
        // view load it.
        assertTrue(client.shouldOverrideUrlLoading(page, driver.server.getBaseUrl()
                + "/rtc/dispatch?meetingNum=8001&email=ann@example.org&userName=Ann"));
        assertEquals("file:///android_asset/meeting/index.html#/join", shadowOf(page).getLastLoadedUrl());
        client.onPageFinished(page, "file:///android_asset/meeting/index.html#/join");
        assertEquals("javascript:syncRegister('{\"name\":\"Ann\",\"email\":\"ann@example.org\",\"meetingPW\":\"\"}')",
                shadowOf(page).getLastLoadedUrl());
        // awaitMeeting returns the activity the join opens, which must be a ConfActivity.
        assertTrue(driver.awaitMeeting(main) instanceof ConfActivity);
    }
}
