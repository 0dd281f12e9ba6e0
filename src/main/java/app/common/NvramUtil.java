/*
 * Thin static wrappers over the NvramJNI native store: reads by name, with getOrEmpty turning null
 * into an empty string, and writes that commit after each set.
 */
package app.common;

import com.cynonex.xmeeting.connect.NvramJNI;

public class NvramUtil {

    public static String get(String name) {
        return NvramJNI.nvramGet(name);
    }

    public static String getOrEmpty(String name) {
        String string = NvramJNI.nvramGet(name);
        return string == null ? "" : string;
    }


    public static void set(String name, String value) {
        NvramJNI.nvramSet(name, value);
        NvramJNI.nvramCommit();
    }
}
