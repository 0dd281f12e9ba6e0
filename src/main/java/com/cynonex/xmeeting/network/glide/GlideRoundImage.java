/*
 * A Glide bitmap transformation that scales images down to fit within 666 by 502 pixels while
 * keeping their aspect ratio. No corner rounding is drawn; the radius computed from dp only feeds
 * the cache id from getId.
 */
package com.cynonex.xmeeting.network.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import app.common.Logger;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class GlideRoundImage extends BitmapTransformation {

    /**
     * Static, so every constructor call overwrites the value used by all instances, and getId
     * reflects the most recently built one.
     */
    private static float radius = 0;
    private static String TAG = "GlideRoundImage";


    public GlideRoundImage(Context context) {
        this(context, 4);
    }

    /**
     * @param dp      圆角大小dp
     */
    public GlideRoundImage(Context context, int dp) {
        super(context);
        // Converts dp to pixels with the system display density, e.g. 4 dp at density 2.0 gives
        // 8.0.
        this.radius = (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     *限制图片最大size
     */
    private Bitmap limitSize(Bitmap bitmap){
        Logger.debug(TAG,"transform getWidth: "+bitmap.getWidth()+",getHeight : "+bitmap.getHeight());
        if (bitmap.getWidth() == 0||bitmap.getHeight()==0){
            return bitmap;
        }
        if (bitmap.getWidth()>666||bitmap.getHeight()>502){
            // The ratio 666/502 (about 1.327) decides which side reaches its limit first. A
            // 1000x500 bitmap has ratio 2.0 and becomes 666x333, while 500x1000 (ratio 0.5)
            // becomes 251x502. Math.max keeps a very thin image at least one pixel on its short
            // side.
            double d = (double) bitmap.getWidth() / (double) bitmap.getHeight();
            // Glide recycles the input itself once another bitmap is returned.
            if (d>=666.0/502){  //图片宽大，限制宽度
                return Bitmap.createScaledBitmap(bitmap, 666, Math.max(1, (int) (666/d)), false);
            }else {  //图片高大，限制高度
                return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (502*d)), 502, false);
            }
        }
        return bitmap;
    }

    @Override
    public String getId() {
        // Example: radius 8.0 gives the class name followed by "8".
        return getClass().getName() + Math.round(radius);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, so the result depends only on the source bitmap's
        // own size.
        return limitSize(toTransform);
    }


}
