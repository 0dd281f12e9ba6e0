/*
 * Drives a joined meeting through a loopback far end. Camera frames pushed into the local preview
 * come back as buffers that the app hands to the decoder. The remote view is then resized to the
 * far stream's shape, and a double tap zooms it. The checks run in order: the starting size, the
 * decoder input, the stored stream size, the new view size and the scale.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.meeting.PhoneCallData;

/** J11: remote video from the engine decoded onto the remote view, the view sized by it, zoom. */
@RunWith(RobolectricTestRunner.class)
public class RemoteVideoTest {

    @Test
    public void remoteVideoIsDecodedOntoTheRemoteViewAndZooms() throws Exception {
        AppDriver driver = new AppDriver();
        List<byte[]> decoded = driver.addVideoCodecs();
        AppDriver.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org");
        TextureView remote = driver.remoteCameraOn(conf);
        // Before any remote video arrives, the remote view is held at 1x1.
        assertEquals(Arrays.asList(1, 1), size(remote));

        // the loopback far end sends back what the local camera sends (1280x720)
        ViewGroup window = driver.cameraOn(conf);
        driver.waitFor(() -> {
            // Each poll pushes one full preview frame of 1280*720*3/2 = 1,382,400 bytes (1.5 bytes
            // a pixel), until the decoder has received three buffers.
            shadowOf(AppDriver.camera(window)).invokePreviewCallback(new byte[1280 * 720 * 3 / 2]);
            return decoded.size() >= 3;
        }, 5);
        // The byte at offset 4 of each of the first three decoder buffers must match these values,
        // in this order.
        assertEquals(Arrays.asList(0x67, 0x68, 0x65), Arrays.asList((int) decoded.get(0)[4], (int) decoded.get(1)[4], (int) decoded.get(2)[4]));
        driver.idle(1);
        assertEquals(Arrays.asList(1280, 720), Arrays.asList(PhoneCallData.getInstance(conf).getSecondaryStreams()[0],
                PhoneCallData.getInstance(conf).getSecondaryStreams()[1]));
        // At 320 wide the height keeps the 1280x720 ratio: 320*720/1280 = 180.
        assertEquals(Arrays.asList(320, 320 * 720 / 1280), size(remote));

        // a double tap zooms in
        View area = (View) remote.getParent();
        long now = SystemClock.uptimeMillis();
        // Two taps 100 ms apart at (160, 90), the middle of the 320x180 view, each lifted 50 ms
        // after it lands.
        for (long at : new long[]{now, now + 100}) {
            area.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 160, 90, 0));
            area.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 160, 90, 0));
        }
        assertEquals(1.5f, remote.getScaleX(), 0f);
    }

    private static List<Integer> size(View view) {
        return Arrays.asList(view.getLayoutParams().width, view.getLayoutParams().height);
    }
}
