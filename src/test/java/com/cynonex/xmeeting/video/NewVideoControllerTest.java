package com.cynonex.xmeeting.video;

import static org.junit.Assert.assertEquals;

import android.graphics.SurfaceTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The remote stream's size is reported when either side changes (1280x720 to 1280x960). */
@RunWith(RobolectricTestRunner.class)
public class NewVideoControllerTest {

    @Test
    public void reportsASizeChangeOfOneSide() {
        List<String> sizes = new ArrayList<>();
        NewVideoController controller = new NewVideoController(null, new NewVideoController.VideoViewListener() {
            public void onSurfaceAvailable(SurfaceTexture surface, int w, int h) {
            }

            public void onSurfaceUpdated(SurfaceTexture surface) {
            }

            public void onVideoData(int w, byte[] buffer, int width, int height) {
            }

            public void onSurfaceSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            public void onVideoSizeChanged(int width, int height) {
                sizes.add(width + "x" + height);
            }

            public void onSurfaceDestroyed(SurfaceTexture surface) {
            }
        }, null);
        byte[] frame = {0, 0, 0, 1, 0x65};
        controller.setDemoBuf(0, frame, 1280, 720);
        controller.setDemoBuf(0, frame, 1280, 720);
        controller.setDemoBuf(0, frame, 1280, 960);
        assertEquals(List.of("1280x720", "1280x960"), sizes);
    }
}
