/*
 * Shows a toast-like message bar inside the current activity's content view, fading in and out
 * over the activity instead of using a system toast. makeText creates or reuses one shared
 * instance per activity and sets its text and display time. show then starts the fade-in and
 * schedules hideRunnable. Calling show again while a message is up only restarts the hide timer.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonex.xmeeting.R;

import java.lang.ref.WeakReference;

public class EToast {

	/**
	 * Activity of the last makeText call; a different activity discards the shared instance, so
	 * the next one binds to the new content view.
	 */
	private static Activity lastActivity;

	private static EToast instance;
	private WeakReference<Activity> activityRef;
	private View toastView;

	private final int fadeDuration = 600;
	private int displayDuration = 2000;
	private AlphaAnimation fadeInAnimation;
	private AlphaAnimation fadeOutAnimation;
	private boolean animationRunning = false;

	private LinearLayout container;
	private TextView messageView;
	
	/**
	 * Inflating with a root attaches the layout and returns the root, so the tag lands on the
	 * content view, and later constructions for the same activity find it and skip inflating a
	 * second copy.
	 */
	private EToast(Activity activity) {
		activityRef = new WeakReference<>(activity);

		ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
		View eToastView = rootView.findViewWithTag("EToast");
		if (eToastView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			eToastView = inflater.inflate(R.layout.etoast, rootView);
			eToastView.setTag("EToast");
		}
		toastView =  eToastView;


		container = (LinearLayout) toastView.findViewById(R.id.mbContainer);
		container.setVisibility(View.GONE);
		messageView = (TextView) toastView.findViewById(R.id.mbMessage);
	}
	
	private static EToast getInstance(Activity activity) {
	    if (instance == null) {
	        instance = new EToast(activity);
	    }
	    return instance;
	}
	public static EToast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getText(resId), duration);
	}
	/**
	 * Context must be an Activity. A duration of 1 means about 2.5 seconds on screen, and any
	 * other value means 1.5 seconds.
	 */
	public static EToast makeText(Context context, CharSequence text, int duration) {
		if (context instanceof Activity == false) {
			throw new RuntimeException("EToast @param context must instanceof Activity");
		}
		Activity activity = (Activity)context;
		if (activity != lastActivity) {
			instance = null;
		}
		lastActivity = activity;
		EToast result = getInstance(activity);

		if (duration == 1) {
			result.displayDuration = 2500;
		} else {
			result.displayDuration = 1500;
		}
		result.setMessage(text);
		return result;
	}
	public void setMessage(int resId) {
		setMessage(activityRef.get().getText(resId));
	}
	public void setMessage(CharSequence text) {
		if (toastView == null) {
			throw new RuntimeException("This Toast was not created with com.mic.toast.Toast.makeText()");
		}
		messageView.setText(text);
	}

	/**
	 * Fades out only when the activity window has focus; otherwise it hides at once unless the
	 * activity is finishing. Clearing animationRunning lets the next show fade in again.
	 */
	private final Runnable hideRunnable = new Runnable() {

		@Override
		public void run() {
			if (activityRef.get().hasWindowFocus()) {
				container.startAnimation(fadeOutAnimation);
			} else {
				if (!activityRef.get().isFinishing()) {
					container.setVisibility(View.GONE);
				}
			}
			animationRunning = false;
		}
	};
	/**
	 * While a message is up, a new show keeps the bar and restarts the full display time.
	 * Otherwise fresh fade animations are built, and the end of the fade-out hides the container.
	 */
	public void show() {
		if (animationRunning) {
			container.removeCallbacks(hideRunnable);
			container.postDelayed(hideRunnable, displayDuration);	
			return;
		}
		animationRunning = true;
		
		fadeInAnimation = new AlphaAnimation(0f, 1f);// 渐变效果
		fadeOutAnimation = new AlphaAnimation(1f, 0f);
		fadeOutAnimation.setDuration(fadeDuration);
		fadeOutAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (!activityRef.get().isFinishing()) {
					container.setVisibility(View.GONE);
				}
			}
		});
		
		container.setVisibility(View.VISIBLE);
		fadeInAnimation.setDuration(fadeDuration);
		container.startAnimation(fadeInAnimation);
		container.postDelayed(hideRunnable, displayDuration);
	}
	
	
}
