/*
 * Horizontal pager that gets one key object per page from its PagerAdapter, matches each child to
 * a key with isViewFromObject, and lays the child at its page index times the pager width. The
 * pager never moves its children: it shows a page by scrolling itself to currentItem * width.
 * Layout, setCurrentItem and touch handling all work on that one scroll offset.
 * onInterceptTouchEvent watches a gesture until a horizontal move passes the touch slop, then
 * onTouchEvent drags the offset and endDrag snaps it to a page. Listeners hear offsets from
 * onScrollChanged, page changes from setCurrentItem, and drag start and end from startDrag and
 * endDrag.
 */
package com.cynonex.xmeeting.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A small pager. It asks its adapter for every page when the adapter is set, lays the pages side
 * by side, one pager width each, and scrolls to the current one. A horizontal swipe moves one page
 * when it goes past a quarter of the width; a shorter one springs back.
 */
public class ViewPager extends ViewGroup {
    /**
     * Values passed to onPageScrollStateChanged: startDrag reports DRAGGING and endDrag reports
     * IDLE.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    private PagerAdapter adapter;
    /**
     * Adapter keys in page order, so index i is page i; positionOf searches this list to place
     * children.
     */
    private final List<Object> items = new ArrayList<>();
    private int currentItem;
    private OnPageChangeListener pageChangeListener;
    /**
     * Distance in pixels a finger may move before the movement counts as a drag.
     */
    private final int touchSlop;
    /**
     * downX and downY mark where the gesture began. lastX is the x of the previous move, so each
     * move scrolls by the step since the last one.
     */
    private float downX, downY, lastX;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        // The old adapter's pages are destroyed between its own startUpdate and finishUpdate
        // calls. The new adapter then instantiates every page up front. The page resets to 0
        // without telling the listener, and the onLayout that requestLayout brings fixes the
        // scroll.
        if (this.adapter != null) {
            this.adapter.startUpdate(this);
            for (int i = 0; i < items.size(); i++) {
                this.adapter.destroyItem(this, i, items.get(i));
            }
            this.adapter.finishUpdate(this);
        }
        items.clear();
        currentItem = 0;
        this.adapter = adapter;
        if (adapter != null) {
            adapter.startUpdate(this);
            for (int i = 0; i < adapter.getCount(); i++) {
                items.add(adapter.instantiateItem(this, i));
            }
            adapter.finishUpdate(this);
        }
        requestLayout();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Shows the page at item (kept inside the page range). onPageSelected is told only when the
     * page changes.
     */
    public void setCurrentItem(int item) {
        if (items.isEmpty()) {
            return;
        }
        // Clamps into 0..size-1: with 5 pages, 7 becomes 4 and -1 becomes 0.
        item = Math.max(0, Math.min(item, items.size() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        // When the width is still zero, as before the first layout, this scrolls to 0, and
        // onLayout later scrolls to the kept page.
        scrollTo(item * getWidth(), 0);
        if (changed && pageChangeListener != null) {
            pageChangeListener.onPageSelected(item);
        }
    }

    /**
     * The page of a child: the index of the adapter key it stands for, or -1.
     */
    private int positionOf(View child) {
        for (int i = 0; i < items.size(); i++) {
            if (adapter.isViewFromObject(child, items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pager takes the size its parent allows, and every child is measured to exactly that
        // size, so one page fills the view.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A child whose view matches no adapter key gets position -1 and is not laid out.
            int position = positionOf(child);
            if (position >= 0) {
                child.layout(position * width, 0, (position + 1) * width, b - t);
            }
        }
        // Skipped while dragging, so a layout in mid-gesture does not snap the finger's scroll
        // back to the page.
        if (!dragging) {
            scrollTo(currentItem * width, 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = getWidth();
        if (width > 0 && pageChangeListener != null) {
            // Example: width 1000 and scroll 2300 give position 2, offset 0.3 and 300 pixels.
            int offsetPixels = l % width;
            pageChangeListener.onPageScrolled(l / width, offsetPixels / (float) width, offsetPixels);
        }
    }

    private void startDrag(float x) {
        dragging = true;
        lastX = x;
        if (getParent() != null) {
            // Stops the parent from taking the gesture once the pager drags it.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(SCROLL_STATE_DRAGGING);
        }
    }

    /**
     * A swipe past a quarter of the width moves one page in its direction; any other ends back on
     * the current page.
     */
    private void endDrag(float x, boolean cancelled) {
        dragging = false;
        // Measured from the down point, so the whole swipe counts. With width 1000 the threshold
        // is 250: a release at dx -300 moves one page, while +200 stays.
        float dx = x - downX;
        int target = currentItem;
        if (!cancelled && Math.abs(dx) > getWidth() / 4f) {
            // A negative dx is a leftward finger move, which shows the next page; setCurrentItem
            // clamps a step past either end.
            target += dx < 0 ? 1 : -1;
        }
        setCurrentItem(target);
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(SCROLL_STATE_IDLE);
        }
    }

    /**
     * Takes the gesture from the pages once it moves horizontally further than the touch slop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Taken only when the horizontal distance beats both the slop and the vertical
                // distance, so vertical moves inside a page still reach the child.
                if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    startDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages, the gesture is refused from its first event.
        if (items.isEmpty()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // Claims the down event so that the later moves of the gesture come here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only the horizontal distance is checked here, unlike in onInterceptTouchEvent.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev.getX());
                }
                if (dragging) {
                    int maxX = (items.size() - 1) * getWidth();
                    // Scrolls by the finger's step, kept between the first and last page: from
                    // scroll 1000, a move from x 500 to x 460 gives 1040.
                    int x = (int) Math.max(0, Math.min(maxX, getScrollX() + lastX - ev.getX()));
                    scrollTo(x, 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A cancel always springs back to the current page.
                    endDrag(ev.getX(), ev.getActionMasked() == MotionEvent.ACTION_CANCEL);
                }
                return true;
            default:
                return true;
        }
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
