/*
 * Plays a frame-by-frame AnimationDrawable taken from the view's background. When visibility
 * changes, it may instead take the drawable from the image. The attached flag records whether the
 * view is in a window. The animation starts only while attached, stops on detach, and starts again
 * on reattach. Changing the background, or setting the view to GONE, stops the current animation
 * and drops it. A new background or a later visibility change then picks up the next animation.
 */
package com.cynonex.xmeeting.common.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import android.widget.ImageView;

public class FrameImageView extends ImageView {

    private AnimationDrawable frameAnimation;
    private boolean attached;

    public FrameImageView(Context context) {
        super(context);
        // This constructor has no layout attributes, so it picks up no background animation. An
        // animation set later through setBackgroundResource, or found by setVisibility, is used
        // instead.
        attached = false;
    }

    public FrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attached = false;
        if (getBackground() instanceof AnimationDrawable) {
            frameAnimation = (AnimationDrawable) getBackground();
        }

    }

    public FrameImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attached = false;
        if (getBackground() instanceof AnimationDrawable) {
            frameAnimation = (AnimationDrawable) getBackground();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The animation starts only if it is not already running and the drawable itself reports
        // that it is visible.
        if (null != frameAnimation && !frameAnimation.isRunning() && frameAnimation.isVisible()) {
            frameAnimation.start();
        }
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != frameAnimation && frameAnimation.isRunning()) {
            frameAnimation.stop();
        }
        // The reference is kept, so onAttachedToWindow starts it again.
        attached = false;
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // The old animation is stopped and released before the new background is read, so the
        // replaced animation does not keep running.
        if (null != frameAnimation) {
            if (frameAnimation.isRunning()) {
                frameAnimation.stop();
            }
            frameAnimation = null;
        }
        if (getBackground() instanceof AnimationDrawable) {
            frameAnimation = (AnimationDrawable) getBackground();
            // A view that is not yet in a window waits for onAttachedToWindow to start the
            // animation.
            if (attached) {
                frameAnimation.start();
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // GONE releases the animation. INVISIBLE and VISIBLE go to the else branch, which looks
        // for an animation again and starts it if the view is attached.
        if (View.GONE == visibility) {
            if (null != frameAnimation) {
                if (frameAnimation.isRunning()) {
                    frameAnimation.stop();
                }
                frameAnimation = null;
            }
        } else {
            // Reads the background as the other methods do, else the image drawable.
            Drawable drawable = getBackground() instanceof AnimationDrawable ? getBackground() : getDrawable();
            if (drawable instanceof AnimationDrawable) {
                frameAnimation = (AnimationDrawable) drawable;
                if (attached) {
                    frameAnimation.start();
                }
            }
        }
    }
}
