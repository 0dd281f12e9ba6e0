/*
 * Opens a file by path in an installed app that views its type, which is guessed from the file
 * extension; when no app takes it, the failure is only logged.
 */
package app.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Opens a downloaded chat file with an app that can view it.
 */
public class FileOpenUtils {
    private static final String TAG = "FileOpenUtils";

    public static void openFile(Context context, String path) {
        File file = new File(path);
        String name = file.getName();
        // With no dot, lastIndexOf gives -1 and the whole name becomes the extension; "report.PDF"
        // gives "pdf".
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            // An unknown extension still lets any viewer offer itself.
            mimeType = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType);
        // Needed when the context is not an activity, such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, "no app opens " + path + ": " + e);
        }
    }
}
