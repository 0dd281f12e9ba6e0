/*
 * Opens the test screen and checks two things: its web view loads the document viewer page with
 * the file path percent-encoded, and the record button's label flips between its two texts on each
 * click.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.cynonex.xmeeting.test.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestScreenTest {

    @Test
    public void viewerPageAndRecordToggle() {
        // setup() takes the activity through create, start and resume, so the page load has
        // already been issued when the check runs.
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();

        WebView viewer = screen.findViewById(R.id.test_webView);
        assertEquals("https://docs.google.com/gview?embedded=true&url=http://files.example/resource%2Fscenario-av.pdf",
                shadowOf(viewer).getLastLoadedUrl());

        TextView record = screen.findViewById(R.id.btn_record);
        record.performClick();
        assertEquals("停止录制", record.getText().toString());
        record.performClick();
        assertEquals("开始录制", record.getText().toString());
    }
}
