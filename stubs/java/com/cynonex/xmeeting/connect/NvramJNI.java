package com.cynonex.xmeeting.connect;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's native NVRAM key-value store: an in-memory map that keeps every key
 * the app sets for the life of the process. nvramGet gives null for a key never set.
 */
public class NvramJNI {

    private static final Map<String, String> store = new HashMap<>();

    public static synchronized void init(String packageName) {
    }

    public static synchronized String nvramGet(String key) {
        return store.get(key);
    }

    public static synchronized void nvramSet(String key, String value) {
        store.put(key, value);
    }

    public static synchronized void nvramCommit() {
    }
}
