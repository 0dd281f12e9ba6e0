/*
 * Builds a top bar by inflating the chat action-bar layout into this LinearLayout and finding its
 * child views: a back button, a title, a right-side text and a menu button. Callers set it up
 * after construction through the setters. Each setter changes only one child, so they can be
 * called in any order. The right-text and back-icon setters treat -1 as "no resource".
 */
package com.cynonex.xmeeting.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.DrawableUtil;
import app.util.AppLog;

import com.cynonex.xmeeting.R;

public class ChatSimpleOptionView extends LinearLayout {

    private ImageButton backButton;
    private ImageButton menuButton;
    private TextView titleView;
    private TextView rightTextView;

    public ChatSimpleOptionView(Context context) {
        this(context, null);
    }

    public ChatSimpleOptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatSimpleOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.chat_simple_action_bar, this, true);
        backButton = (ImageButton) findViewById(R.id.chat_ib_back);
        menuButton = (ImageButton) findViewById(R.id.chat_ib_menu);
        titleView = (TextView) findViewById(R.id.chat_tv_title);
        rightTextView = (TextView) findViewById(R.id.chat_tv_menu);
    }

    public void setTitle(String title) {
        titleView.setVisibility(GONE);
        titleView.setVisibility(VISIBLE);
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setVisibility(GONE);
        titleView.setVisibility(VISIBLE);
        titleView.setText(resId);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setRightTitleColor(int color) {
        rightTextView.setTextColor(color);
    }

    public void setRightText(int resId) {
        // -1 hides the text and skips setText, because -1 is not a valid resource id. For example,
        // setRightText(-1) leaves the old text in place but makes it GONE.
        rightTextView.setVisibility(resId == -1 ? GONE : VISIBLE);
        if (resId != -1) {
            rightTextView.setText(resId);
        }
    }

    public void setRightTextListener(View.OnClickListener onClickListener) {
        rightTextView.setOnClickListener(onClickListener);
    }

    public void setRightTextEnable(boolean enable) {
        rightTextView.setEnabled(enable);
    }

    public void setBackIcon(int resId, OnClickCallback onClickCallback) {
        AppLog.infoFormat("", "resId %d", resId);
        // -1 makes the button INVISIBLE rather than GONE, so it still takes up its space in the
        // layout.
        backButton.setVisibility(resId == -1 ? INVISIBLE : VISIBLE);
        backButton.setImageResource(resId);
        // The method reference is bound when this line runs, so a null callback throws here and
        // not at click time.
        backButton.setOnClickListener(onClickCallback::onClick);
    }

    public void setBackTintedIcon(int resId, OnClickCallback onClickCallback) {
        AppLog.infoFormat("", "resId %d", resId);
        backButton.setVisibility(resId == -1 ? INVISIBLE : VISIBLE);
        // Unlike setBackIcon, which uses the resource as it is, this tints the icon white through
        // DrawableUtil before setting it.
        backButton.setImageDrawable(DrawableUtil.getTintedDrawable(getContext(), resId, "#ffffff"));
        backButton.setOnClickListener(onClickCallback::onClick);
    }

    /**
     * A single-method callback that the back-icon setters adapt to View.OnClickListener through a
     * method reference. It receives the clicked button.
     */
    public interface OnClickCallback {
        void onClick(View view);
    }
}
