/*
 * Turns tap and drag gestures into zoom and pan on a view through its scale and translation
 * properties. Double taps step the scale through 1.5, 2.0 and back to 1.0. Drags pan within bounds
 * computed from the current scale and the static sizes on ZoomTextureView, and report reaching a
 * horizontal edge through ZoomCallback. Single taps go to an optional VideoViewListener.
 */
package com.cynonex.xmeeting.video;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cynonex.xmeeting.video.view.ZoomTextureView;

public class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {

  private View view;

  private void notifyZoomReset() {
    if (zoomCallback != null) {
      zoomCallback.reset();
    }
  }

  private ZoomCallback zoomCallback;

  private VideoViewListener listener;

  public void setListener(VideoViewListener listener) {
    this.listener = listener;
  }

  public ZoomGestureListener(View view, ZoomCallback zoomCallback) {
    super();
    this.view = view;
    this.zoomCallback = zoomCallback;
  }

  /**
   * Claims every down event as handled.
   */
  @Override
  public boolean onDown(MotionEvent e) {
    return true;
  }


  /**
   * Example: a scale of 1.2 becomes 1.5 and 1.7 becomes 2.0. Exactly 2.0 returns to 1.0 and clears
   * the pan.
   */
  @Override
  public boolean onDoubleTap(MotionEvent e) {
    float scale;
    if (view.getScaleX() < 1.5f) {
      scale = 1.5f;
    } else if (view.getScaleX() < 2.0f) {
      scale = 2.0f;
    } else {
      if (view.getScaleX() == 2.0f) {
        view.setTranslationX(0);
        view.setTranslationY(0);
      }
      scale = 1.0f;
    }
    view.setScaleX(scale);
    view.setScaleY(scale);
    view.invalidate();
    return true;
  }

  /**
   * The distance is how far the finger moved since the last event, so it is subtracted. At scale
   * 1.5 with viewWidth 1000, maxX is 250. At scale 1.0 maxX is 0, so every drag pins X at 0 and
   * fires the callback.
   */
  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    float maxX = (view.getScaleX() - 1.0f) * ZoomTextureView.viewWidth / 2;
    float translationX = view.getTranslationX() - distanceX;
    float outX;
    if (translationX >= maxX) {
      notifyZoomReset();
      outX = maxX;
    } else if (translationX <= -maxX) {
      notifyZoomReset();
      outX = -maxX;
    } else {
      outX = translationX;
    }

    // Vertical pan happens only when the scaled height exceeds maxVideoHeight. Example: scale 2,
    // viewHeight 600 and maxVideoHeight 900 give (1200 − 900) / 2 = 150.
    float maxY = (view.getScaleY() * ZoomTextureView.viewHeight - ZoomTextureView.maxVideoHeight) / 2;
    if (maxY > 0) {
      float translationY = view.getTranslationY() - distanceY;
      float outY;
      if (translationY > maxY) {
        outY = maxY;
      } else if (translationY < -maxY) {
        outY = -maxY;
      } else {
        outY = translationY;
      }
      view.setTranslationY(outY);
    }


    view.setTranslationX(outX);
    view.invalidate();
    return super.onScroll(e1, e2, distanceX, distanceY);
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    if (listener != null) {
      listener.onSingleTap();
    }
    return false;
  }

  public interface ZoomCallback {
    void reset();
  }

}
