/*
 * ZoomTextureView whose layout can be pinned: when useFixedLayout is true, layout ignores the
 * bounds from the parent and uses the stored fixed bounds.
 */
package com.cynonex.xmeeting.video.view;

import android.content.Context;
import android.util.AttributeSet;

public class CustomeTextureView extends ZoomTextureView {

    private boolean useFixedLayout;
    private int fixedTop, fixedLeft, fixedRight, fixedBottom;

    public CustomeTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four fixed fields are passed in left, top, right, bottom order, as layout expects.
     */
    @Override
    public void layout(int l, int t, int r, int b) {
        if(useFixedLayout) {
            super.layout(fixedLeft, fixedTop, fixedRight, fixedBottom);
        } else {
            super.layout(l, t, r, b);
        }
    }

    public CustomeTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomeTextureView(Context context) {
        super(context);
    }

}
