/*
 * Shows a short-lived banner over the meeting screen. showToast makes the inflated layout visible
 * with a 500 ms fade-in, sets plain or highlighted text, and posts a message that hides the banner
 * after 3 seconds. A repeat call cancels the pending hide, so the banner stays up 3 seconds after
 * the latest call.
 */
package com.cynonex.xmeeting.ui.meeting.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.xmeeting.R;

import app.common.TextHighlight;
import app.common.ViewAnimator;

/**
 * Toast view for meeting activity.
 */
public class MeetingToastView extends LinearLayout {

	/**
	 * Message 0 hides the banner. It is handled after default dispatch on the looper of the thread
	 * that created the handler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler hideHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 0) {
				toastLayout.setVisibility(View.GONE);
			}
		}
	};

	private View toastLayout;
	private TextView toastText;

	public MeetingToastView(Context context) {
		this(context, null);
	}


	public MeetingToastView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Inflates the layout into this view itself, so the lookups below find its children.
	 */
	public MeetingToastView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.meeting_toast_view, this, true);

		toastLayout = findViewById(R.id.meeting_toast_layout);
		toastText = (TextView) findViewById(R.id.meeting_toast);
	}

	public void showToast(String highlight, String message) {
		hideHandler.removeMessages(0); //remove last hide event
		toastLayout.setVisibility(View.VISIBLE);
		ViewAnimator.fadeIn(toastLayout, 500);
		// With a non-empty highlight, the text is set through TextHighlight using the ok colour;
		// otherwise the message is set as plain text.
		if (!TextUtils.isEmpty(highlight)) {
			TextHighlight.showColoredLabel(highlight, message, toastText, getResources().getColor(R.color.ok));
		} else {
			toastText.setText(message);
		}
		hideHandler.sendEmptyMessageDelayed(0, 3000);
	}
}
