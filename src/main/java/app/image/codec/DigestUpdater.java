/*
 * Callback contract for feeding data into a supplied MessageDigest.
 */
package app.image.codec;

import java.security.MessageDigest;

public interface DigestUpdater {
    void updateDigest(MessageDigest messageDigest);
}
