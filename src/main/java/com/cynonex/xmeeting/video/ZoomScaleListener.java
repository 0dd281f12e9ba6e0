/*
 * Applies pinch gestures to a view's scale, kept between 1.0 and 2.0, and pulls its translation
 * back within the same bounds the drag listener uses. lastScale holds the scale at the start of
 * the current pinch; it is refreshed when the pinch ends or when saveScale is called.
 */
package com.cynonex.xmeeting.video;

import android.view.ScaleGestureDetector;
import android.view.View;

import com.cynonex.xmeeting.video.view.ZoomTextureView;

public class ZoomScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

  private View view;
  private float lastScale = 1.0f;

  public ZoomScaleListener(View view) {
    this.view = view;
  }

  /**
   * Lets callers resync the baseline after the scale has changed outside a pinch.
   */
  public void saveScale() {
    lastScale = view.getScaleX();
  }

  /**
   * Clamps the translation after a scale change. Unlike the drag handler, it never calls a reset
   * callback.
   */
  public void clampTranslation() {

    float maxX = (view.getScaleX() - 1.0f) * ZoomTextureView.viewWidth / 2;
    float translationX = view.getTranslationX();

    float outX;
    if (translationX > maxX) {
      outX = maxX;
    } else if (translationX < -maxX) {
      outX = -maxX;
    } else {
      outX = translationX;
    }


    float maxY = (view.getScaleY() * ZoomTextureView.viewHeight - ZoomTextureView.maxVideoHeight) / 2;
    if (maxY > 0) {
      float translationY = view.getTranslationY();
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

  }


  /**
   * Returning false makes ScaleGestureDetector keep accumulating, so getScaleFactor stays relative
   * to the pinch start and multiplies lastScale. Example: lastScale 1.5 and factor 1.6 give 2.4,
   * which is capped to 2.0.
   */
  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    float tempScale = lastScale * detector.getScaleFactor();
    float scale;
    if (tempScale >= 2.0f) {
      scale = 2.0f;
    } else if (tempScale < 1.0f) {
      scale = 1.0f;
    } else {
      scale = tempScale;
    }

    view.setScaleX(scale);
    view.setScaleY(scale);

    clampTranslation();
    view.invalidate();
    return false;
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    return true;
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {
    lastScale = view.getScaleX();
  }
}
