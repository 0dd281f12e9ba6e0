package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class QaTest {

    private static final String QA_ON = "uid=all;action=enable_qa;conf-id=8001;status=1";
    private static final String QA_OFF = "uid=all;action=enable_qa;conf-id=8001;status=0";

    @Test
    public void signedPagePollingUpdateTipRoleChangeAndOff() throws Exception {
        AppDriver driver = new AppDriver();
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org");
        driver.engine.remoteJoin("8001", "7100", "Hal", "host");
        // Q&A off: nobody asks the server for updates
        assertEquals(0, polls(driver, 25));

        // the host turns Q&A on: the app polls for updates
        driver.engine.remoteCommand("8001", "7100", QA_ON);
        assertTrue(polls(driver, 1) > 0);

        // the Q&A page shows its box and stops polling while shown
        driver.moreItem(conf, 4);
        WebView page = conf.findViewById(R.id.qa_webview);
        assertEquals("javascript:UiQueAn.showQaBox()", shadowOf(page).getLastLoadedUrl());
        assertEquals(0, polls(driver, 25));

        // back on the meeting page the box hides and hands over its newest question time; polling resumes
        conf.findViewById(R.id.chat_ib_back).performClick();
        driver.idle(1);
        assertEquals("javascript:UiQueAn.hideQaBox()", shadowOf(page).getLastEvaluatedJavascript());
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + System.currentTimeMillis() + "\"");
        assertTrue(polls(driver, 1) > 0);
        View tip = conf.findViewById(R.id.meeting_frag_qa_tag);
        assertEquals(View.INVISIBLE, tip.getVisibility());

        // someone asks a question: the next poll shows the update tip on the meeting page
        Thread.sleep(10);
        driver.server.addQuestion("8001");
        polls(driver, 10);
        assertEquals(View.VISIBLE, tip.getVisibility());

        // made host, Ann gets the page signed for her new role
        driver.engine.remoteCommand("8001", "7100", "uid=7001;action=set_role;conf-id=8001;role=host");
        driver.idle(1);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(driver.server.getBaseUrl() + "/api/mqa/access?"));
        Uri signed = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("0", signed.getQueryParameter("userType"));
        assertEquals("SN8001", signed.getQueryParameter("confSerNum"));
        assertEquals("7001", signed.getQueryParameter("userid"));
        assertEquals("ann@example.org", signed.getQueryParameter("email"));
        assertEquals(32, signed.getQueryParameter("signature").length());

        // Q&A off: polling stops
        driver.engine.remoteCommand("8001", "7100", QA_OFF);
        driver.idle(1);
        assertEquals(0, polls(driver, 25));
    }

    /** How many update polls reach the meeting server while the app runs for that many seconds. */
    private static int polls(AppDriver driver, int seconds) throws InterruptedException {
        int before = Collections.frequency(driver.server.getRequests(), "/api/mqa/isupdate");
        driver.idle(seconds);
        Thread.sleep(1000);
        driver.idle(1);
        return Collections.frequency(driver.server.getRequests(), "/api/mqa/isupdate") - before;
    }
}
