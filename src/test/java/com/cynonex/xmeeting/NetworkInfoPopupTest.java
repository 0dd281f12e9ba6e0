/*
 * Opens the network-quality popup once Ann's camera is sending and checks the status and the loss
 * figures for each channel. Each line reads as loss, codec and, for video, resolution, or "None"
 * when nothing flows in that direction.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.meeting.PhoneCallData;

@RunWith(RobolectricTestRunner.class)
public class NetworkInfoPopupTest {

    @Test
    public void lossFiguresWithUpAndDownVideoInPlace() throws Exception {
        AppDriver driver = new AppDriver();
        // Video codecs and a front camera mounted at 270 degrees are registered before the app
        // launches, so that the camera can be turned on later.
        driver.addVideoCodecs();
        AppDriver.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org");
        driver.idle(1);
        // Ann's camera sends: its encoder publishes the picture it sends
        driver.cameraOn(conf);
        // The popup is opened only after getTertiaryStreams() turns non-null, which is when the
        // outgoing picture has been published; the wait gives up after 5 s.
        driver.waitFor(() -> PhoneCallData.getInstance(conf).getTertiaryStreams() != null, 5);

        conf.findViewById(R.id.option_image_network).performClick();
        driver.idle(1);
        View popup = shadowOf(driver.app).getLatestPopupWindow().getContentView();
        // the loopback loses nothing: 0 % on every channel
        assertEquals("Excellent", text(popup, R.id.net_status));
        assertEquals("0.00% , H264/BP , SD", text(popup, R.id.video_up_info));
        assertEquals("None", text(popup, R.id.video_down_info));
        assertEquals("0.00% , OPUS", text(popup, R.id.audio_down_info));
        assertEquals("None", text(popup, R.id.audio_up_info)); // muted on joining
    }

    /**
     * This local helper reads text from the popup's content view, unlike AppDriver.text, which
     * takes an activity.
     */
    private static String text(View popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }
}
