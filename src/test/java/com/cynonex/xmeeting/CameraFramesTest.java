package com.cynonex.xmeeting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cynonex.xmeeting.ui.meeting.ConfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.List;

import app.meeting.PhoneCallData;

/** J10: the local camera on and off, its frames encoded to the engine (and back), switch, drag, hide. */
@RunWith(RobolectricTestRunner.class)
public class CameraFramesTest {

    @Test
    public void cameraFramesAreEncodedAndComeBackThroughTheEngine() throws Exception {
        AppDriver driver = new AppDriver();
        List<byte[]> decoded = driver.addVideoCodecs();
        AppDriver.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        AppDriver.addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org");
        driver.remoteCameraOn(conf);
        ViewGroup window = driver.cameraOn(conf);

        // the back camera (index 1) turned upright by its sensor's 90 degrees: the crop's first
        // row is from the picture's bottom (light), chroma in the encoder's NV12 order (U, V)
        byte[] idr = pictureThroughEngine(driver, window, decoded, 1);
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x65, (byte) 0xa0, 0x70, 0x60}, idr);
        assertArrayEquals(new int[]{720, 384}, PhoneCallData.getInstance(conf).getTertiaryStreams());
        driver.idle(1);
        assertArrayEquals(new int[]{1280, 720}, PhoneCallData.getInstance(conf).getSecondaryStreams());

        // switch to the front camera (index 0, sensor at 270 degrees): the top row comes first
        conf.findViewById(R.id.camera_change).performClick();
        assertEquals(0x20, pictureThroughEngine(driver, window, decoded, 0)[5]);

        // drag the preview window; hide it from the video settings (local window off)
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 310));
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) window.getLayoutParams();
        assertEquals(Arrays.asList(100, 300), Arrays.asList(place.leftMargin, place.topMargin));
        ((ConfActivity) conf).switchPage(4);
        conf.findViewById(R.id.video_setting_local_window).performClick();
        conf.findViewById(R.id.video_setting_btn_back).performClick();
        assertEquals(Arrays.asList(1, 1), Arrays.asList(window.getLayoutParams().width, window.getLayoutParams().height));

        // camera off (a user's taps are more than the camera button's guard, 1.5 s, apart)
        Thread.sleep(1500);
        conf.findViewById(R.id.meeting_frag_share_camera).performClick();
        driver.idle(2);
        assertEquals(0, window.getChildCount());
        assertNull(PhoneCallData.getInstance(conf).getTertiaryStreams());
    }

    /** Camera pictures until the remote view's decoder gets a new IDR slice; returns that slice. */
    private static byte[] pictureThroughEngine(AppDriver driver, ViewGroup window, List<byte[]> decoded, int cameraId) {
        driver.waitFor(() -> AppDriver.camera(window) != null && shadowOf(AppDriver.camera(window)).isPreviewing(), 5);
        assertEquals(cameraId, ShadowCamera.getLastOpenedCameraId());
        int before = decoded.size();
        byte[][] idr = new byte[1][];
        driver.waitFor(() -> {
            shadowOf(AppDriver.camera(window)).invokePreviewCallback(picture());
            // the decoder runs on its own thread: look at what it has taken so far
            for (int i = before; i < decoded.size() && idr[0] == null; i++) {
                idr[0] = decoded.get(i)[4] == 0x65 ? decoded.get(i) : null;
            }
            return idr[0] != null;
        }, 5);
        return idr[0];
    }

    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** A 1280x720 NV21 picture: dark top half, light bottom half; chroma V=0x60, U=0x70. */
    private static byte[] picture() {
        byte[] nv21 = new byte[1280 * 720 * 3 / 2];
        Arrays.fill(nv21, 0, 1280 * 360, (byte) 0x20);
        Arrays.fill(nv21, 1280 * 360, 1280 * 720, (byte) 0xa0);
        for (int i = 1280 * 720; i < nv21.length; i += 2) {
            nv21[i] = 0x60;
            nv21[i + 1] = 0x70;
        }
        return nv21;
    }
}
