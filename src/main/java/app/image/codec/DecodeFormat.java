/*
 * Enumerates decode pixel-format preferences, defaulting to preferring RGB_565.
 */
package app.image.codec;

public enum DecodeFormat {
    @Deprecated
    ALWAYS_ARGB_8888,

    PREFER_ARGB_8888,

    PREFER_RGB_565;

    public static final DecodeFormat DEFAULT = PREFER_RGB_565;
}
