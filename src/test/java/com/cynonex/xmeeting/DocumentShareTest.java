/*
 * Shares a document from the whiteboard page and checks the flow through its JavaScript bridges.
 * The page URL carries the room and self id, a failed upload shows a toast, and a ready upload
 * sets a conference flag and makes self the whiteboard user. A canvas change starts media frames,
 * and closing the page ends both the share and the frames. The Page shadow makes capturePicture
 * draw the web view into a picture sized by its parent.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Picture;
import android.view.View;
import android.webkit.WebView;

import com.cynonex.xmeeting.connect.PhoneJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.meeting.MeetingData;
import common.BaseJsBridge;

/** J13: document share through the whiteboard page's bridges; the page's frames to the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DocumentShareTest.Page.class)
public class DocumentShareTest {

    @Test
    public void sharesADocumentFromTheWhiteboardPageUntilItIsClosed() throws Exception {
        AppDriver driver = new AppDriver();
        driver.addVideoCodecs();
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org");

        conf.findViewById(R.id.meeting_frag_video_share).performClick();
        AppDriver.windowView(conf, R.id.pop_share_document).performClick();
        driver.idle(2);
        WebView page = AppDriver.viewIn(conf.findViewById(R.id.viewpager), WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        // The roomId is "SN" followed by the meeting number 8001.
        assertTrue(url, url.contains("/whiteboard?roomId=SN8001&userId=" + MeetingData.getInstance().getSelfId())
                && url.endsWith("&type=uploadDoc"));

        // the page: an upload fails (its toast shows), then the document is uploaded and drawn on
        bridge(page, "fileUploaded", "{\"ready\":false}");
        driver.idle(1);
        assertEquals("上传文档失败", ShadowToast.getTextOfLatestToast());
        // The flag character at index 23 stays '0' after the failed upload and becomes '2' after
        // the ready one.
        assertEquals('0', PhoneJNI.conferenceFlags("8001").charAt(23));
        bridge(page, "fileUploaded", "{\"ready\":true}");
        driver.idle(1);
        assertEquals('2', PhoneJNI.conferenceFlags("8001").charAt(23));
        assertEquals(MeetingData.getInstance().getSelfId(), MeetingData.getInstance().getWhiteBoardUser());
        bridge(page, "canvasChange", "{\"isChange\":true}");
        // Frames start after the canvas change, shown by the first mediaFrames(1) count rising
        // above 3.
        driver.waitFor(() -> driver.engine.mediaFrames(1)[0] > 3, 5);

        // the page is closed: the share ends for everyone, and so do its frames
        bridge(page, "closeUpload", "{\"close\":true}");
        driver.idle(1);
        assertEquals('0', PhoneJNI.conferenceFlags("8001").charAt(23));
        assertFalse(MeetingData.getInstance().isWhiteBoardOpen());
        // The counts are saved, a second passes, and equal counts afterwards show no frame was
        // sent after close.
        long[] sent = driver.engine.mediaFrames(1);
        Thread.sleep(1000);
        driver.idle(1);
        assertArrayEquals(sent, driver.engine.mediaFrames(1));
    }

    private static void bridge(WebView page, String name, String json) {
        ((BaseJsBridge) shadowOf(page).getJavascriptInterface(name)).postMessage(json);
    }

    /** The page's content as a picture, laid out in the space its web view has. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        @RealObject
        private WebView view;

        @Implementation
        protected Picture capturePicture() {
            // The web view must have a parent; the parent's width and height size the recording.
            View space = (View) view.getParent();
            Picture picture = new Picture();
            view.draw(picture.beginRecording(space.getWidth(), space.getHeight()));
            // Recording must end before the picture is returned for use.
            picture.endRecording();
            return picture;
        }
    }
}
