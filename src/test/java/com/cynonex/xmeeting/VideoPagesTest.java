/*
 * Checks the meeting screen's pager. With no remote video, the no-video view shows and the page
 * dots are hidden. Once Cid turns on video and presents, a presentation page and a video page
 * appear with dots. A leftward swipe then moves to the video page and moves the selected dot with
 * it.
 */
package com.cynonex.xmeeting;

import static com.cynonex.xmeeting.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.cynonex.xmeeting.common.view.VideoViewPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPagesTest {

    @Test
    public void presentationAndVideoPagesWithDotsAndSwipe() throws Exception {
        AppDriver driver = new AppDriver();
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org");
        VideoViewPage pager = conf.findViewById(R.id.viewpager);
        ViewGroup dots = conf.findViewById(R.id.meeting_frag_meeting_layout_pot);
        driver.idle(1);
        assertTrue(conf.findViewById(R.id.meeting_frag_novideo).isShown());
        assertFalse(dots.isShown());

        // Cid turns on his camera and presents: the presentation page and the video page
        driver.engine.remoteJoin("8001", "7200", "Cid", "participant");
        // Cid joins, turns his camera on and presents, which gives two pages.
        driver.engine.remoteCommand("8001", "7200", "uid=7200;action=video;status=1");
        driver.engine.remoteCommand("8001", "7200", "uid=7200;action=present;status=1");
        driver.idle(2);
        assertFalse(conf.findViewById(R.id.meeting_frag_novideo).isShown());
        assertEquals("Cid is sharing the screen", text(conf, R.id.meeting_frag_share_doc));
        assertTrue(dots.isShown());
        // The presentation page comes first, at index 0, with the first dot selected.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.page_dot_select, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

        // a swipe to the left shows the video page
        long t = SystemClock.uptimeMillis();
        // The drag runs at half the pager's height, from 80% to 20% of its width, over 150 ms: a
        // sweep of 60% of the width.
        float y = pager.getHeight() / 2f, w = pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w * 0.5f, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, w * 0.2f, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
        driver.idle(1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.page_dot_select, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.page_dot_base, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        // Each page is as wide as the pager, so resting on page 1 leaves the scroll at exactly one
        // width.
        assertEquals(w, pager.getScrollX(), 0);
    }
}
