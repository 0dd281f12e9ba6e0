/*
 * GestureDetector that takes only a ZoomGestureListener and adds no behavior of its own.
 */
package com.cynonex.xmeeting.video;

import android.content.Context;
import android.view.GestureDetector;

public class ZoomGestureDetector extends GestureDetector {

  public ZoomGestureDetector(Context context, ZoomGestureListener listener) {
    super(context, listener);
  }
}
