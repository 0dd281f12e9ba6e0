/*
 * Inflates a configurable title bar with left, middle and right areas, a title, a middle title, an
 * arrow and a lock icon, and lets callers show, hide and wire them. Optional icons are passed as
 * Integer resource ids, where null hides the part. Setters that set text or an arrow image also
 * make that view visible.
 */
package com.cynonex.xmeeting.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.AppUtils;

import com.cynonex.xmeeting.R;

public class SimpleOptionView extends LinearLayout {

	private RelativeLayout leftParent, rightParent;
	private ImageView leftImage, rightImage, middleImage;
	private TextView titleView;
	private TextView middleTitle;
	private ImageView arrowImage;
	private RelativeLayout barLayout;
	private RelativeLayout middleParent;

	private ImageView lockImage;

	private RelativeLayout contentLayout;

	public SimpleOptionView(Context context) {
		this(context, null);
	}
	
	public void setArrowImage(int resid) {
		
		arrowImage.setVisibility(View.VISIBLE);
		arrowImage.setImageResource(resid);
	}
	
	public void setLandBar(boolean hasLeft) {
		int h = AppUtils.getScreenHeight(getContext());
		int w = AppUtils.getScreenWidth(getContext());
		// Uses the longer screen side, so the limit is the landscape width whatever the current
		// orientation; on a 1920 x 1080 screen the title may reach 1820 px.
		titleView.setMaxWidth(Math.max(w, h) - 100);

		barLayout.setBackgroundResource(R.color.bar_land_background);

		// Passing false hides the left area; passing true leaves its visibility as it was.
		if (!hasLeft) {
			leftParent.setVisibility(View.GONE);
		}
	}
	public void setLockViewVisible(boolean visible) {
		lockImage.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setMiddleListener(OnClickListener listener) {
		middleParent.setOnClickListener(listener);
	}

	public void setMiddleOption(Integer resid) {
		// A null id makes the middle area INVISIBLE, keeping its space, and leaves the old image
		// in place.
		middleParent.setVisibility(resid == null ? View.INVISIBLE : View.VISIBLE);
		if (resid != null)
			middleImage.setImageResource(resid);
	}

	public void setMiddleTitle(String title) {

		middleTitle.setText(title);
		middleTitle.setVisibility(View.VISIBLE);
	}

	public void setRightImage(Integer resid) {
		// A null id removes the whole right area with GONE, so the bar reflows; the image is also
		// made INVISIBLE in case setRightVisible shows the area again.
		rightParent.setVisibility(resid == null ? View.GONE : View.VISIBLE);
		rightImage.setVisibility(resid == null ? View.INVISIBLE : View.VISIBLE);
		if (resid != null)
			rightImage.setImageResource(resid);
	}

	public void setRightOption(OnClickListener listener) {
		rightParent.setOnClickListener(listener);
	}

	/**
	 * Expects one of the View visibility constants VISIBLE, INVISIBLE or GONE.
	 */
	public void setRightVisible(int visible) {
		rightParent.setVisibility(visible);
	}

	public void setTitle(int resId) {
		titleView.setText(resId);
		titleView.setVisibility(View.VISIBLE);
	}

	public void setTitle(String string) {
		titleView.setText(string);
		titleView.setVisibility(View.VISIBLE);
	}

	public SimpleOptionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Every constructor ends here, so all views are looked up once, after the layout is inflated
	 * into this bar.
	 */
	public SimpleOptionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.simple_action_bar, this, true);

leftImage = (ImageView) this.findViewById(R.id.option_imageview_left);
rightImage = (ImageView) this.findViewById(R.id.option_imageview_right);
middleImage = (ImageView) this.findViewById(R.id.option_imageview_middle);
titleView = (TextView) this.findViewById(R.id.option_textview_title);
leftParent = (RelativeLayout) this.findViewById(R.id.left_parent);
rightParent = (RelativeLayout) this.findViewById(R.id.right_parent);
middleParent = (RelativeLayout) this.findViewById(R.id.middle_parent);
barLayout = (RelativeLayout) this.findViewById(R.id.bar_layout);

contentLayout = (RelativeLayout) this.findViewById(R.id.option_linearlayout_content);
arrowImage = (ImageView) this.findViewById(R.id.option_arrow);
middleTitle = (TextView) this.findViewById(R.id.option_middle_title);
lockImage = (ImageView) this.findViewById(R.id.option_image_lock);
        
	}

}
