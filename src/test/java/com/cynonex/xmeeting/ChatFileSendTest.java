package com.cynonex.xmeeting;

import static com.cynonex.xmeeting.AppDriver.row;
import static com.cynonex.xmeeting.ChatTest.last;
import static com.cynonex.xmeeting.ChatTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.client.MessageDB;
import chat.ChatType;

/**
 * Native graphics makes Bitmap.compress and getPixel work on real pixels, which the PNG written
 * below and the colour check in shows both rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatFileSendTest {

    /** The document picker's side: the files the test put in its cache, with their display names. */
    public static class Documents extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The same generic MIME type is reported for every file, photo.png included.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name", "mime_type"});
            // Projection, selection and order are ignored, so each query gets exactly one row,
            // named by the URI's last segment.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "application/octet-stream"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the cache file named by the URI's last segment, read-only; if that file is
            // missing, ParcelFileDescriptor.open throws FileNotFoundException.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Returns null for every URI, so the provider gives type information only through the
            // query's mime_type column.
            return null;
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void picksUploadsAndAnnouncesAFileAndAnImage() throws Exception {
        AppDriver driver = new AppDriver();
        Robolectric.setupContentProvider(Documents.class, "docs");
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org");
        driver.moreItem(conf, 3);
        ListView messages = conf.findViewById(R.id.chat_message_list);
        // Files written here are the ones openFile serves from getContext().getCacheDir().
        File cache = conf.getCacheDir();
        Files.write(new File(cache, "notes.txt").toPath(), "minutes".getBytes());
        try (FileOutputStream out = new FileOutputStream(new File(cache, "photo.png"))) {
            // A solid red 8×8 bitmap, so the centre pixel that shows samples later is red.
            Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // a file: picked, uploaded to the meeting server, announced through the engine
        pick(driver, conf, "notes.txt");
        // Upload and announcement are asynchronous; the sent count reaching 1 marks the
        // announcement.
        driver.waitFor(() -> driver.engine.sentMessages().size() == 1, 10);
        driver.idle(1);
        String announce = last(driver.engine.sentMessages())[2];
        // The file is 7 bytes, yet the announced size is 1Kb.
        assertTrue(announce, announce.startsWith("Share File [ notes.txt (1Kb) ] http"));
        // indexOf("http") finds the URL after the bracket, and fetching it back from the server
        // must give exactly the picked bytes.
        assertArrayEquals("minutes".getBytes(), driver.server.getFile(announce.substring(announce.indexOf("http"))));
        assertEquals("notes.txt", text(row(messages, 0), R.id.chat_file_name));
        // Send state 1 marks a message the engine took; the empty-file case below expects 0 on
        // failure.
        assertEquals(1, MessageDB.getInstance(conf).getMsgList("all", ChatType.TYPE_ALL).get(0).getSendState());

        // an image: shown for confirmation first, sent from there
        pick(driver, conf, "photo.png");
        // The wait ends once the latest popup is the image confirmation, recognised by its
        // image_confirm_image view.
        driver.waitFor(() -> shadowOf(driver.app).getLatestPopupWindow().getContentView().findViewById(R.id.image_confirm_image) != null, 10);
        PopupWindow preview = shadowOf(driver.app).getLatestPopupWindow();
        // The preview loads asynchronously; shows returns false until a real bitmap replaces any
        // placeholder.
        driver.waitFor(() -> shows(preview.getContentView().findViewById(R.id.image_confirm_image), Color.RED), 10);
        // The confirmation's menu button sends the image, and the popup must then close, as
        // asserted below.
        preview.getContentView().findViewById(R.id.chat_tv_menu).performClick();
        driver.waitFor(() -> driver.engine.sentMessages().size() == 2, 10);
        driver.idle(1);
        assertFalse(preview.isShowing());
        announce = last(driver.engine.sentMessages())[2];
        assertTrue(announce, announce.startsWith("Share Image [ photo.png (1Kb) ] http"));
        assertEquals(View.VISIBLE, row(messages, 1).findViewById(R.id.chat_photo).getVisibility());
        // The image message is stored as the second entry, with message type 2.
        assertEquals(2, MessageDB.getInstance(conf).getMsgList("all", ChatType.TYPE_ALL).get(1).getMsgType());

        // an empty file: the meeting server refuses it, the message shows as failed and chat goes on
        Files.write(new File(cache, "empty.txt").toPath(), new byte[0]);
        // The zero-byte file is refused by the server, so nothing reaches the engine; the count
        // stays at 2 until the text below.
        pick(driver, conf, "empty.txt");
        MessageDB db = MessageDB.getInstance(conf);
        // The size shows that the message was stored, and state 0 shows that its upload has
        // already failed.
        driver.waitFor(() -> db.getMsgList("all", ChatType.TYPE_ALL).size() == 3
                && db.getMsgList("all", ChatType.TYPE_ALL).get(2).getSendState() == 0, 10);
        driver.idle(1);
        assertEquals(View.VISIBLE, row(messages, 2).findViewById(R.id.chat_send_fail).getVisibility());
        ((EditText) conf.findViewById(R.id.chat_input)).setText("Hello");
        conf.findViewById(R.id.chat_send).performClick();
        // The text is the only addition to the two announcements, proving chat still sends after
        // the failure.
        assertEquals(3, driver.engine.sentMessages().size());
    }

    /** Whether the image view shows a bitmap of the given colour (not a placeholder). */
    static boolean shows(ImageView view, int color) {
        // Null or any drawable that is not a BitmapDrawable fails the instanceof check, so an
        // empty view or a placeholder gives false.
        Drawable shown = view.getDrawable();
        if (!(shown instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        // Only the centre pixel is sampled, e.g. (4,4) for an 8×8 bitmap, so a solid-colour image
        // matches at any scale.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == color;
    }

    private static void pick(AppDriver driver, Activity conf, String name) throws InterruptedException {
        driver.tap(conf.findViewById(R.id.chat_attach));
        // The attach button must start an activity for a result, and the next one recorded must be
        // ACTION_GET_CONTENT.
        Intent request = shadowOf(conf).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // Delivers the picker's answer directly; the data URI names the file that Documents
        // serves.
        shadowOf(conf).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/" + name)));
    }
}
