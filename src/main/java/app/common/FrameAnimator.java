/*
 * Plays a frame-by-frame animation on an ImageView by setting each frame's drawable as the view's
 * background, one frame every frameDelay milliseconds. It does this with a chain of runnables
 * posted to the view. Each run posts the next frame, wraps to frame 0 when looping, and reports
 * start, repeat and end to an optional listener. Stopping sets a flag that ends the chain at its
 * next run.
 */
package app.common;

import android.widget.ImageView;

public class FrameAnimator {
    private ImageView imageView;
    private int[] frames;
    private int frameDelay;
    private AnimationListener listener;
    private boolean loop,stopped;
    private int lastFrame,pendingFrame,pendingState;

    /**
     * Starts playback at once. The first frame is scheduled after frameDelay, so a listener set
     * right after construction still receives onStart.
     */
    public FrameAnimator(ImageView imageView,  int[] frames,int frameDelay,boolean loop)
    {
        this.imageView=imageView;
        this.frames=frames;
        this.frameDelay=frameDelay;
        lastFrame=frames.length-1;
        this.loop=loop;
        showFrame(0);
    }

    /**
     * Example with three frames and loop on: frames 0, 1 and 2 show, then onRepeat fires and frame
     * 0 comes back, firing onStart again. An empty frames array makes lastFrame -1, and frames[0]
     * throws inside the first run.
     */
    private void showFrame(final int frame) {
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    pendingState=4;
                    pendingFrame=frame;
                } else {
                    if (frame==0 && listener!=null) {
                        listener.onStart();
                    }
                    imageView.setBackgroundResource(frames[frame]);
                    if (frame==lastFrame) {
                        if (loop) {
                            if (listener!=null) {
                                listener.onRepeat();
                            }
                            showFrame(0);
                        } else {
                            if (listener!=null) {
                                listener.onEnd();
                            }
                        }
                    } else {
                        showFrame(frame+1);
                    }
                }
            }
        },frameDelay);
    }


    public void cancel() {
        stopped=true;
    }

    public void stop() {
       cancel();
    }

    public void setListener(AnimationListener listener) {
        this.listener=listener;
    }

    public interface AnimationListener {
        void onEnd();
        void onRepeat();
        void onStart();
    }
}
