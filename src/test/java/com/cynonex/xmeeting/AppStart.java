package com.cynonex.xmeeting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cynonex.xmeeting.stub.MeetingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.common.AppPreferences;

/**
 * Starts the app under Robolectric, its host here: the meeting server stand-in is started and the
 * app's api_server setting points at it; WelcomeActivity gets the launcher intent, or the VIEW link
 * given with -Dlink=... (a link starting with "/" is on the meeting server stand-in); each activity
 * the app starts is started in turn. Then it prints the screen and writes it to target/screen.png.
 *   mvn -q test -Dtest=AppStart [-Dlink=/8001?userName=Ann]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MeetingServer server = new MeetingServer();
        String api = server.start();
        server.addMeeting("8001", "Weekly sync", "", "1234", false);
        AppPreferences.setApiServer(RuntimeEnvironment.getApplication(), api);
        System.out.println("meeting server: " + api + " (meeting 8001, host code 1234)");

        String link = System.getProperty("link");
        Intent intent = link == null || link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link.startsWith("/") ? api + link : link));
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        Intent next;
        // The loop stops when nothing more was started, or when the intent names no component,
        // since then no activity class can be loaded.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            // Each activity gets three seconds of main-looper time, so its delayed posts can start
            // the next activity before the loop checks again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        System.out.println("screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        // The decor view is measured and laid out at exactly 1080x1920, matching the bitmap, so
        // the drawing fills it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
        server.stop();
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // A matched id prints as its resource entry name, for example " #home_webview".
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id that is not a resource
            }
        }
        // Empty text is left out, so only views that show words get a quoted string.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof WebView) {
            line.append(" url=").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
