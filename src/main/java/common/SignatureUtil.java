package common;

import util.DigestUtil;

/**
 * Signature of the whiteboard page URL: the hex digest of the signed text.
 */
public class SignatureUtil {

    public static String sign(String text) {
        return DigestUtil.digest(text);
    }
}
