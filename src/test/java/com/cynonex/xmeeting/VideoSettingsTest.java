/*
 * Opens the video settings from the meeting's more menu and flips two switches, checking both the
 * stored preference and the switch icon of each. It picks 30 fps, then a resolution, and checks
 * that the frame-rate setting survives the second choice. Back on the meeting page, it checks that
 * the hidden local camera window is 1 px wide and that the camera previews at 30 fps.
 */
package com.cynonex.xmeeting;

import static com.cynonex.xmeeting.AppDriver.row;
import static com.cynonex.xmeeting.ChatTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class VideoSettingsTest {

    @Test
    public void switchesAndFrameRateAreStoredAndUsed() throws Exception {
        AppDriver driver = new AppDriver();
        driver.addVideoCodecs();
        AppDriver.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org");
        driver.moreItem(conf, 9);

        // the switches are stored as they are flipped
        conf.findViewById(R.id.video_setting_local_window).performClick();
        // The two clicks turn the local window off and the beauty mode on.
        conf.findViewById(R.id.video_setting_beauty).performClick();
        assertFalse(AppPreferences.isLocalVideoShow(conf));
        assertTrue(AppPreferences.isVideoBeautyMode(conf));
        assertEquals(R.drawable.button_off_icon, drawable(conf, R.id.video_setting_local_window_switch));
        assertEquals(R.drawable.button_on_icon, drawable(conf, R.id.video_setting_beauty_switch));

        // 30 fps is chosen and stored; the resolution row still offers resolutions and leaves the frame rate
        assertEquals("30 fps", choose(driver, conf, R.id.video_setting_uplink_framerate, 1));
        assertEquals("30 fps", ((TextView) conf.findViewById(R.id.video_setting_uplink_framerate_tv)).getText().toString());
        assertTrue(AppPreferences.isFrameRateEnabled(conf));
        // Choosing a resolution afterwards must leave the frame-rate setting on.
        assertEquals("480P", choose(driver, conf, R.id.video_setting_uplink_resolution, 0));
        assertTrue(AppPreferences.isFrameRateEnabled(conf));

        // back on the meeting page the local camera window follows the setting: 1 px when hidden
        conf.findViewById(R.id.video_setting_btn_back).performClick();
        driver.idle(1);
        // With the local window hidden, the camera view is kept at 1 px wide rather than removed.
        assertEquals(1, conf.findViewById(R.id.meeting_camera_view).getLayoutParams().width);

        // the camera previews at the chosen 30 fps
        int[] fps = new int[2];
        AppDriver.camera(driver.cameraOn(conf)).getParameters().getPreviewFpsRange(fps);
        // Camera fps ranges are given in thousandths of a frame per second, so 30 fps reads as
        // 30000 in the upper bound.
        assertEquals(30000, fps[1]);
    }

    /** Opens a row's option list and picks one; returns the option's label. */
    private static String choose(AppDriver driver, Activity conf, int rowId, int position) {
        conf.findViewById(rowId).performClick();
        // The list comes from the app's latest popup window, the one the row click just opened.
        ListView options = shadowOf(driver.app).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        // The label is read before the click because picking an item may close the popup.
        String label = text(row(options, position), R.id.video_setting_item_tv);
        options.performItemClick(row(options, position), position, position);
        return label;
    }

    private static int drawable(Activity conf, int id) {
        // Returns the resource ID that the switch's current drawable was created from, which tells
        // the on and off icons apart.
        return shadowOf(((ImageView) conf.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
