package com.cynonex.xmeeting.common.view;

import android.os.Parcelable;
import android.view.View;

/**
 * Supplies the pages of a {@link ViewPager}. The pager asks for every page once, when the adapter
 * is set, and hands its own view in as the container.
 */
public abstract class PagerAdapter {

    public abstract int getCount();

    /**
     * Adds the page at position to the container and returns the key it is known by.
     */
    public abstract Object instantiateItem(View container, int position);

    public abstract void destroyItem(View container, int position, Object object);

    /**
     * True when view is the page the key returned by instantiateItem stands for.
     */
    public abstract boolean isViewFromObject(View view, Object object);

    public void startUpdate(View container) {
    }

    public void finishUpdate(View container) {
    }

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
