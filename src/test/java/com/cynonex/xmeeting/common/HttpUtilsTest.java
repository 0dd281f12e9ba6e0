/*
 * Checks that the request signature does not depend on parameter order and changes with the app
 * secret, and that the URL string lists parameters by sorted key.
 */
package com.cynonex.xmeeting.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUtilsTest {

    @Test
    public void signatureSortsParametersAndDependsOnTheSecret() {
        HttpUtils.setAppKeyAndAppSecret("key", "secret");
        // Insertion-ordered maps make ab and ba differ only in key order.
        Map<String, String> ab = new LinkedHashMap<>();
        ab.put("b", "2");
        ab.put("a", "1");
        Map<String, String> ba = new LinkedHashMap<>();
        ba.put("a", "1");
        ba.put("b", "2");

        String signature = HttpUtils.getSignatureStr(ab);
        assertEquals(signature, HttpUtils.getSignatureStr(ba));
        assertEquals(32, signature.length());
        // Although b was put first, the string comes out sorted by key.
        assertEquals("a=1&b=2", HttpUtils.getUrlStr(ab));

        HttpUtils.setAppKeyAndAppSecret("key", "other");
        assertNotEquals(signature, HttpUtils.getSignatureStr(ab));
    }
}
