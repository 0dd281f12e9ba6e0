/*
 * Inflates a meeting title bar with a meeting theme, arrow, lock, voice and network buttons and an
 * exit label, and exposes setters to fill and wire them. The voice and network buttons become
 * visible only when their listener is set, and their image setters change the icon only. The arrow
 * becomes visible when its image is set.
 */
package com.cynonex.xmeeting.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.xmeeting.R;

public class SimpleOptionView2 extends LinearLayout {

    private ImageButton arrowButton;
    private ImageButton lockButton;
    private ImageButton voiceButton;
    private ImageButton networkButton;
    private TextView meetingTitleView;
    private TextView exitView;

    private LinearLayout meetingTitleParent;

    public SimpleOptionView2(Context context) {
        this(context, null);
    }

    public void setArrowImage(int resid) {

        arrowButton.setVisibility(View.VISIBLE);
        arrowButton.setImageResource(resid);
    }

    public void setExitListener(OnClickListener listener) {
        exitView.setOnClickListener(listener);
    }

    /**
     * GONE rather than INVISIBLE frees the lock's space when it is hidden.
     */
    public void setLockVisible(boolean visible) {
        lockButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setMeetingTheme(String roomDescription) {
        meetingTitleView.setText(roomDescription);
    }

    /**
     * The same listener goes on the title area and the arrow, so tapping either one has the same
     * effect.
     */
    public void setMeetingThemeListener(OnClickListener listener) {
        meetingTitleParent.setOnClickListener(listener);
        arrowButton.setOnClickListener(listener);
    }

    /**
     * Sets only the icon; call setNetworkListener to make the button appear.
     */
    public void setNetworkImage(int resid) {
        networkButton.setImageResource(resid);
    }

    public void setNetworkListener(OnClickListener listener) {
        networkButton.setVisibility(View.VISIBLE);
        networkButton.setOnClickListener(listener);
    }

    /**
     * As with the network button, this leaves visibility unchanged.
     */
    public void setVoiceImage(int resid) {
        voiceButton.setImageResource(resid);
    }

    public void setVoiceListener(OnClickListener listener) {
        voiceButton.setVisibility(View.VISIBLE);
        voiceButton.setOnClickListener(listener);
    }

    public SimpleOptionView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors delegate here, so the views are looked up right after the
     * layout is inflated.
     */
    public SimpleOptionView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.simple_action_bar_2, this, true);

arrowButton = (ImageButton) this.findViewById(R.id.option_image_arrow);
lockButton = (ImageButton) this.findViewById(R.id.option_image_lock);
networkButton = (ImageButton) this.findViewById(R.id.option_image_network);
voiceButton = (ImageButton) this.findViewById(R.id.option_image_voice);

meetingTitleView = (TextView) this.findViewById(R.id.option_meeting_title);
meetingTitleParent = (LinearLayout) this.findViewById(R.id.option_meeting_title_parent);

exitView = (TextView) this.findViewById(R.id.option_right_exit);
    }

}
