package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

/** J10 on a device whose only camera is a front one (index 0) that cannot preview at 1280x720. */
@RunWith(RobolectricTestRunner.class)
public class SingleCameraTest {

    @Test
    public void theFrontCameraPreviewsUprightAtItsOwnSize() throws Exception {
        AppDriver driver = new AppDriver();
        driver.addVideoCodecs();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front); // its preview sizes: 320x240 and 640x480
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org");
        Camera camera = AppDriver.camera(driver.cameraOn(conf));

        // its sensor's 270 degrees, mirrored on the screen, turned upright for the encoder
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertEquals(270, camera.getParameters().getInt("rotation"));
        Camera.Size size = camera.getParameters().getPreviewSize();
        assertEquals(Arrays.asList(640, 480), Arrays.asList(size.width, size.height));
    }
}
