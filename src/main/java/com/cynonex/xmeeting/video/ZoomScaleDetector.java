/*
 * ScaleGestureDetector that takes only a ZoomScaleListener and adds no behavior of its own.
 */
package com.cynonex.xmeeting.video;

import android.content.Context;
import android.view.ScaleGestureDetector;

public class ZoomScaleDetector extends ScaleGestureDetector {

  public ZoomScaleDetector(Context context, ZoomScaleListener listener) {
    super(context, listener);
  }

}
