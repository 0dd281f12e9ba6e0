/*
 * Drives a joined meeting through four file shares that a remote participant announces in chat,
 * then checks how each is listed and what its detail popup does. Each message carries a bracketed
 * name, an optional size and a URL on the driver's server, which holds the full file, nothing at
 * that path, or a truncated copy. The rows are visited in message order: a complete download lands
 * in the external cache's Chat folder and opens through an ACTION_VIEW intent, while a missing or
 * cut-off download leaves no file behind.
 */
package com.cynonex.xmeeting;

import static com.cynonex.xmeeting.AppDriver.row;
import static com.cynonex.xmeeting.ChatTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ChatFileReceiveTest {

    @Test
    public void aReceivedFileIsDownloadedAndOpened() throws Exception {
        AppDriver driver = new AppDriver();
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org");
        driver.engine.remoteJoin("8001", "7101", "Bob", "participant");
        // addFile returns the URL the message then carries; notes.txt reuses the same URL, so its
        // row differs from report.pdf's only in having no size.
        String url = driver.server.addFile("report.pdf", "figures".getBytes());
        driver.engine.remoteMessage("8001", "7101", "all", "Share File [ report.pdf (1Kb) ] " + url);
        // The path is built on the server's base URL without adding a file, so the download has
        // nothing to fetch.
        driver.engine.remoteMessage("8001", "7101", "all", "Share File [ gone.doc (1Kb) ] " + driver.server.getBaseUrl() + "/files/9/gone.doc");
        driver.engine.remoteMessage("8001", "7101", "all", "Share File [ cut.zip (1Kb) ] " + driver.server.addCutFile("cut.zip", "figures".getBytes()));
        driver.engine.remoteMessage("8001", "7101", "all", "Share File [ notes.txt ] " + url);
        driver.idle(1);

        // Item 3 of the more menu opens the chat, whose rows follow message order: 0 report.pdf, 1
        // gone.doc, 2 cut.zip, 3 notes.txt.
        driver.moreItem(conf, 3);
        ListView messages = conf.findViewById(R.id.chat_message_list);
        assertEquals("report.pdf", text(row(messages, 0), R.id.chat_file_name));
        assertEquals("1Kb", text(row(messages, 0), R.id.chat_file_size));
        // a share without a size shows by its name
        assertEquals("notes.txt", text(row(messages, 3), R.id.chat_file_name));

        // the file's page downloads it from the meeting server; then it opens in another app
        driver.tap(row(messages, 0).findViewById(R.id.chat_file_layout));
        PopupWindow detail = shadowOf(driver.app).getLatestPopupWindow();
        TextView action = detail.getContentView().findViewById(R.id.file_detail_download);
        // The download runs asynchronously, and the action label switching to the
        // open-in-other-app string is the sign that it finished.
        driver.waitFor(() -> action.getText().toString().equals(conf.getString(R.string.file_open_other)), 10);
        // The saved copy's path is the external cache's Chat subfolder plus the announced name.
        File saved = new File(conf.getExternalCacheDir(), "Chat/report.pdf");
        assertArrayEquals("figures".getBytes(), Files.readAllBytes(saved.toPath()));
        // With the file present, the same action opens it instead of downloading it again.
        detail.getContentView().findViewById(R.id.file_detail_download_layout).performClick();
        Intent open = shadowOf(conf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(saved), open.getData());
        // The bytes are not a PDF, so this type can only come from the .pdf name.
        assertEquals("application/pdf", open.getType());
        detail.dismiss();

        // a file the server no longer has: no download is kept, the page offers Download again
        driver.tap(row(messages, 1).findViewById(R.id.chat_file_layout));
        PopupWindow missing = shadowOf(driver.app).getLatestPopupWindow();
        View loading = missing.getContentView().findViewById(R.id.file_detail_loading);
        // A failed download never changes the label, so the wait is for the loading indicator to
        // hide instead.
        driver.waitFor(() -> loading.getVisibility() == View.GONE, 10);
        assertEquals(conf.getString(R.string.download),
                ((TextView) missing.getContentView().findViewById(R.id.file_detail_download)).getText().toString());
        assertFalse(new File(conf.getExternalCacheDir(), "Chat/gone.doc").exists());
        missing.dismiss();

        // a download cut off halfway: the part is not kept as if it were the file
        driver.tap(row(messages, 2).findViewById(R.id.chat_file_layout));
        PopupWindow cutOff = shadowOf(driver.app).getLatestPopupWindow();
        View cutLoading = cutOff.getContentView().findViewById(R.id.file_detail_loading);
        driver.waitFor(() -> cutLoading.getVisibility() == View.GONE, 10);
        // Only the absence of a file under the announced name is checked.
        assertFalse(new File(conf.getExternalCacheDir(), "Chat/cut.zip").exists());
    }
}
