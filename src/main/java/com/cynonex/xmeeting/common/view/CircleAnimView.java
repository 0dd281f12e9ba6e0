/*
 * Draws a translucent filled circle in the action-bar color, centered on the middle of the view's
 * top edge, so only its lower half shows. The radius starts at 1. setRadiu changes it and redraws
 * the view.
 */
package com.cynonex.xmeeting.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.cynonex.xmeeting.R;

public class CircleAnimView extends View {

	private Paint paint;
    private int radius = 1;

	public CircleAnimView(Context context) {
		this (context, null);
	}

	public CircleAnimView(Context context, AttributeSet attrs) {
		this (context, attrs, 0);
	}

	public CircleAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setFilterBitmap(false);
		paint.setShader(null);
		paint.setColor(getContext().getResources().getColor(R.color.backgroud_actionbar));
		// An alpha of 90 out of 255 makes the circle about a third opaque.
		paint.setAlpha(90);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
	}
	
    public int getRadiu() {
        return radius;
    }

    @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// An offscreen layer the size of the view gives the XOR mode its own destination.
		// restoreToCount then composites the layer back onto the canvas.
		int cCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
		// The center is at (width/2, 0). For a view 200 pixels wide with radius 50, the circle
		// spans x 50 to 150 and reaches down to y 50.
		canvas.drawCircle(width/2f, 0f, radius, paint);
		paint.setXfermode(null);
		canvas.restoreToCount(cCount);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setRadiu(int radiu) {
	    this.radius = radiu;
	    // invalidate schedules onDraw, so the new radius appears on the next frame.
	    invalidate();
    }
}
