package util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.util.Md5Utils;

/**
 * Digest of the API request signature: the MD5 of the UTF-8 text, as lower-case hex.
 */
public class DigestUtil {

    public static String digest(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return Md5Utils.toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
