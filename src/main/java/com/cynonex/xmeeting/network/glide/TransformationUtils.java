/*
 * An ImageView target that shows the loaded bitmap directly, with two helpers that fit a size
 * within 666 by 502 pixels. limitSize returns a scaled bitmap, and trans returns only the target
 * width and height as a two-element array.
 */
package com.cynonex.xmeeting.network.glide;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;

import app.common.Logger;

public class TransformationUtils extends ImageViewTarget<Bitmap> {
    private static final String TAG = "hhps";
    private ImageView target;
    private String mPath;

    public TransformationUtils(ImageView target,String path){
        super(target);
        this.target = target;
        this.mPath = path;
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
            double d = (double) bitmap.getWidth() / (double) bitmap.getHeight();
            // Unlike GlideRoundImage, the branch splits at ratio 1. Example: 1000x500 (ratio 2.0)
            // becomes 666x333, and 400x800 (ratio 0.5) becomes 251x502.
            if (d>=1){  //图片宽大，限制宽度
                return Bitmap.createScaledBitmap(bitmap, 666, (int) (666/d), false);
            }else {  //图片高大，限制高度
                return  Bitmap.createScaledBitmap(bitmap, (int) (502*d), 502, false);
            }
        }

        return bitmap;
    }

    public  int[] trans(int width,int height){
        Logger.debug(TAG,"trans==============="+width+"//"+height);
        int[] whs = new int[2];
        // A zero dimension returns {0, 0} instead of dividing by zero.
        if (width == 0||height==0){
            return whs;
        }
        // Example: 1332x1000 has ratio 1.332, so it becomes 666x500.
        if (width>666||height>502){
            double d = (double) width / (double) height;
            if (d>=1){  //图片宽大，限制宽度
                whs[0] = 666;
                whs[1] = (int) (666/d);
                return whs;
            }else {  //图片高大，限制高度
                whs[0] =(int) (502*d);
                whs[1] =502;
                return whs;
            }
        }else {
            // Sizes within both limits pass through unchanged.
            whs[0] =width;
            whs[1] =height;
        }
        return whs;
    }


    @Override
    protected void setResource(Bitmap resource) {
        // view is the ImageView held by the superclass, the same object stored in target.
        view.setImageBitmap(resource);
    }
}
