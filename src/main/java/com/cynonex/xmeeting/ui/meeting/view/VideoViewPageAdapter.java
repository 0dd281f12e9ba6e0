/*
 * Supplies a pager with two fixed pages, both inflated from the same layout once in the
 * constructor. Pages are attached to the pager container on request and detached on destroy. The
 * views stay in the list, so the same two instances are reused. Callers add video views to the
 * main area of page one or page two, chosen by the isDemo flag, and clear them the same way. No
 * pager state is saved or restored.
 */
package com.cynonex.xmeeting.ui.meeting.view;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cynonex.xmeeting.common.view.PagerAdapter;

import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.common.view.ViewPager;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class VideoViewPageAdapter extends PagerAdapter {
	private List<View> pageViews = new ArrayList<View>();

	private LinearLayout secondMainView;
	private View firstPageBg;
	private LinearLayout firstMainView;
	private View secondPageBg;

	public VideoViewPageAdapter(Context context) {
		// Both pages come from one layout, so each id is looked up within its own page view to get
		// distinct instances.
		pageViews.add(LayoutInflater.from(context).inflate(R.layout.page_item, null));
		pageViews.add(LayoutInflater.from(context).inflate(R.layout.page_item, null));

		firstPageBg = pageViews.get(0).findViewById(R.id.page_bg);
		secondPageBg = pageViews.get(1).findViewById(R.id.page_bg);

		firstMainView = (LinearLayout) pageViews.get(0).findViewById(R.id.page_mainview);
		secondMainView = (LinearLayout) pageViews.get(1).findViewById(R.id.page_mainview);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(pageViews.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		if (pageViews != null) {
			return pageViews.size();
		}
		return 0;
	}

	/**
	 * Inserts the page at child index 0 of the container and returns the page view itself as the
	 * key, which isViewFromObject matches by identity.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(pageViews.get(position), 0);

		return pageViews.get(position);
	}

	public void addVideoView(boolean isDemo, View local) {
		AppLog.infoWithTag("VideoViewPageAdapter", "removeAllViews addView: " + isDemo);
		// true picks the first page's main area and false the second; the new view is appended
		// after any already there.
		LinearLayout mainView = isDemo ? firstMainView : secondMainView;
		mainView.addView(local);
	}

	public void removeAllVideoViews(boolean isDemo) {
		AppLog.infoWithTag("VideoViewPageAdapter", "removeAllViews isDemo: " + isDemo);
		LinearLayout mainView = isDemo ? firstMainView : secondMainView;
		mainView.removeAllViews();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
}
