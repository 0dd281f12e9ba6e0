/*
 * Computes MD5 digests of files and streams, reading in 1024-byte chunks, and renders them as
 * lowercase hex through toHex. Errors are printed, and an empty string is returned in place of a
 * digest.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Utils {
    /**
     * Each byte is masked to 0..255 and padded to two digits; for example, byte -1 gives "ff" and
     * 5 gives "05". Null or empty input gives "".
     */
    public static String toHex(byte[] buf) {
        StringBuilder strBuilder = new StringBuilder();
        if (buf != null && buf.length > 0) {
            for (byte s : buf) {
                String hexStr = Integer.toHexString(s & 255);
                if (hexStr.length() < 2) {
                    strBuilder.append(0);
                }
                strBuilder.append(hexStr);
            }
            return strBuilder.toString();
        }
        return "";
    }

    public static String md5OfFile(File file) {
        // Directories and missing paths give "" without being read.
        if (!file.isFile()) {
            return "";
        }
        byte[] buffer = new byte[1024];
        try (FileInputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            while (true) {
                int len = in.read(buffer, 0, 1024);
                if (len == -1) {
                    break;
                }
                digest.update(buffer, 0, len);
            }
            byte[] bytes = digest.digest();
            return toHex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The stream is closed only after a complete read; if reading throws, it is left open.
     */
    public static String md5OfStream(InputStream in) {
        byte[] buffer = new byte[1024];
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            while (true) {
                int len = in.read(buffer, 0, 1024);
                if (len == -1) {
                    break;
                }
                digest.update(buffer, 0, len);
            }
            in.close();
            byte[] bytes = digest.digest();
            return toHex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
