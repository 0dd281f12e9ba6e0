/*
 * Helpers for files behind Android content Uris: size and content checks, copying to local files,
 * and resolving a Uri to a file system path or a display name. getPath sorts document Uris by
 * provider authority and document id, then reads the _data column through getDataColumn.
 * getChatFilePath builds a target path in the chat folder of the external cache, named from
 * getFileName. Streams are opened through the context's ContentResolver. Several methods turn
 * failures into false, the source file or an empty name, while copyUriToFile rethrows I/O errors
 * unchecked.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import app.common.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Compares the count reported by InputStream.available with 10485760 bytes, which is 10 × 1024
     * × 1024; an IOException counts as not too large.
     */
    public static boolean isFileTooLarge(Context context, Uri uri) {
        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            int available = is.available();
            Logger.debug("FileUtils", "available size: , max file size: ", available, 10485760L);
            is.close();
            return available > 10485760L;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Compares the MD5 hex digests of the Uri's content and of the file; md5OfStream closes the
     * stream. Only FileNotFoundException from opening the Uri is caught, and it yields false.
     */
    public static boolean isSameContent(Context context, Uri uri, File file) {
        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            String md5Stream = Md5Utils.md5OfStream(is);
            String md5File = Md5Utils.md5OfFile(file);
            Logger.debug("FileUtils", "stream md5: " + md5Stream + ", file md5: " + md5File);
            return md5Stream.equals(md5File);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Streams the Uri's bytes into targetFile 1024 bytes at a time, creating or overwriting it. A
     * null context or uri returns without copying, and any IOException is rethrown as a
     * RuntimeException.
     */
    public static void copyUriToFile(Context context, Uri uri, String targetFile) {
        if (context == null || uri == null) {
            Logger.warn("FileUtils", "context or uri is null, or file path is empty");
            return;
        }
        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            FileOutputStream fos = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            while (true) {
                int len = is.read(buffer);
                if (len <= 0) {
                    break;
                }
                fos.write(buffer, 0, len);
            }
            fos.close();
            is.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies into a new temp file named by the current time in milliseconds, keeping the source's
     * extension; for example, "photo.jpg" gives the suffix ".jpg". A name without a dot makes
     * substring throw, and that or any copy failure returns the source file itself.
     */
    public static File copyToTempFile(String fromFile) {
        File srcFile = new File(fromFile);
        try {
            String name = srcFile.getName();
            String suffix = name.substring(name.lastIndexOf("."));
            AppLog.infoWithTag("copyFile", "copyFile suffix: " + suffix);
            File targetFile = File.createTempFile(String.valueOf(System.currentTimeMillis()), suffix);
            InputStream is = new FileInputStream(srcFile);
            OutputStream os = new FileOutputStream(targetFile);
            byte[] stream = new byte[8192];
            while (true) {
                int len = is.read(stream);
                if (len > 0) {
                    os.write(stream, 0, len);
                } else {
                    is.close();
                    os.close();
                    return targetFile;
                }
            }
        } catch (Exception ex) {
            return srcFile;
        }
    }

    /**
     * Queries only the _data column and returns the first row's value, or null when the cursor is
     * null or empty; the finally block closes any cursor it got.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = {"_data"};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow("_data");
                return cursor.getString(index);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the _display_name and mime_type columns of the Uri's row, and only logs the mime type.
     * Any exception, such as a missing column or an empty cursor failing on getString, leaves the
     * name empty, as does a null cursor.
     */
    public static String getFileName(Context context, Uri uri) {
        String mimeType = "";
        String name = "";
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null) {
                cursor.moveToFirst();
                name = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
                Logger.debug("FileUtils", "getFileName: " + name);
                Logger.debug("FileUtils", "getFileName mimeType: " + mimeType);
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return name;
    }

    /**
     * Creates the chat folder if it is missing but does not create the file; an empty name from
     * getFileName yields the folder's own path.
     */
    public static String getChatFilePath(Context context, Uri uri) {
        String filePath = getFileName(context, uri);
        Logger.debug("FileUtils", "getFilePath fileName: ", filePath);
        File chatDir = new File(context.getExternalCacheDir(), "chat");
        if (!chatDir.exists()) {
            chatDir.mkdirs();
            Logger.debug("FileUtils", "mk chat dir");
        }
        // Only the last path segment of the provider's name is used, so it cannot leave the chat directory.
        File targetFile = new File(chatDir, new File(filePath).getName());
        Logger.debug("FileUtils", "getFilePath filePath: ", targetFile.getAbsolutePath());
        return targetFile.getAbsolutePath();
    }

    @SuppressLint({"NewApi"})
    public static String getPath(Context context, Uri uri) {
        Uri contentUri = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                // External storage ids look like "primary:DCIM/a.jpg". Only the primary volume is
                // mapped, to the external storage root plus the part after the colon; other
                // volumes fall through to null.
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                // Newer providers give "raw:" and the file's path, or "msf:" and a media store
                // file id; any other downloads document id is parsed as a numeric row id.
                if (id.startsWith("raw:")) {
                    return id.substring(4);
                } else if (id.startsWith("msf:")) {
                    return getDataColumn(context, MediaStore.Files.getContentUri("external"), "_id=?", new String[]{id.substring(4)});
                }
                Uri downloadsUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
                return getDataColumn(context, downloadsUri, null, null);
            } else if (isMediaDocument(uri)) {
                // Media ids have the form "type:rowId"; for example, "image:37" queries the images
                // table with _id=37.
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    // Other media documents, such as "document:12", are rows of the files table.
                    contentUri = MediaStore.Files.getContentUri("external");
                }
                String[] selectionArgs = {split[1]};
                return getDataColumn(context, contentUri, "_id=?", selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }
        // Reached for unmapped external volumes, unrecognised document providers, and schemes
        // other than content and file.
        return null;
    }

    /**
     * Each provider check is an exact match on the Uri's authority string.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
