package app.common;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Short view animations shared by the meeting screens.
 */
public class ViewAnimator {

    /** Fades the view in from transparent. */
    public static void fadeIn(View view, int durationMs) {
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(durationMs);
        view.startAnimation(fade);
    }

    /** A page coming in: it slides in from the right while it fades in. */
    public static void playEnterAnimation(View view, int durationMs) {
        AnimationSet enter = new AnimationSet(true);
        enter.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f));
        enter.addAnimation(new AlphaAnimation(0f, 1f));
        enter.setDuration(durationMs);
        view.startAnimation(enter);
    }
}
