/*
 * Checks a received image end to end. A remote participant announces a PNG held by the driver's
 * server, and the chat thumbnail loads it through Glide with the app's OkHttp loader. A tap then
 * opens a full-size popup, and Save writes the same bytes under DCIM/Camera. A solid blue 8×8
 * image lets shows tell the loaded picture from a placeholder by its centre pixel.
 */
package com.cynonex.xmeeting;

import static com.cynonex.xmeeting.ChatFileSendTest.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.cynonex.xmeeting.network.glide.OkHttpsUrlLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatImageTest {

    @Test
    public void aReceivedImageLoadsThroughOkHttpIsViewedAndSaved() throws Exception {
        AppDriver driver = new AppDriver();
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org");
        driver.engine.remoteJoin("8001", "7101", "Bob", "participant");
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        String url = driver.server.addFile("pic.png", png.toByteArray());
        driver.engine.remoteMessage("8001", "7101", "all", "Share Image [ pic.png (1Kb) ] " + url);
        driver.idle(1);

        // Glide fetches web images with the app's OkHttp loader (its module is named in the manifest)
        assertTrue(Glide.buildStreamModelLoader(GlideUrl.class, conf) instanceof OkHttpsUrlLoader);
        driver.moreItem(conf, 3);
        ListView messages = conf.findViewById(R.id.chat_message_list);
        // getChildAt(0) is the first visible row, the only message in this chat.
        ImageView thumbnail = messages.getChildAt(0).findViewById(R.id.chat_photo);
        driver.waitFor(() -> shows(thumbnail, Color.BLUE), 10);
        // The server logs request paths, so the base URL is cut from the announced URL to get the
        // path that must have been fetched.
        assertTrue(driver.server.getRequests().contains(url.substring(driver.server.getBaseUrl().length())));

        // a tap shows it full size; Save puts it in the camera folder
        thumbnail.performClick();
        View detail = shadowOf(driver.app).getLatestPopupWindow().getContentView();
        driver.waitFor(() -> shows(detail.findViewById(R.id.image_detail_image), Color.BLUE), 10);
        // The DCIM folder is created first; the save writes into its Camera subfolder.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
        detail.findViewById(R.id.image_detail_save).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/pic.png");
        // Saving is asynchronous, so the wait ends when the length matches; the byte comparison
        // then shows the PNG was copied unchanged, not re-encoded.
        driver.waitFor(() -> saved.length() == png.size(), 10);
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(saved.toPath()));
    }
}
