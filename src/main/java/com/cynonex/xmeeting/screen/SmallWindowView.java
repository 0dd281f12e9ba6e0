/*
 * A TextView that styles itself from every constructor with the floating-window background,
 * centered gravity and white text; the two shorter constructors chain into the three-argument one,
 * so initStyle runs exactly once per instance.
 */
package com.cynonex.xmeeting.screen;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import android.widget.TextView;

import com.cynonex.xmeeting.R;

public class SmallWindowView extends TextView {
    public SmallWindowView(Context context) {
        this(context, null);
    }

    private void initStyle(Context context) {
        setBackgroundResource(R.drawable.screen_float_bg);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public SmallWindowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context);
    }

}
