/*
 * Builds a GET request whose query string comes from a parameter map, then passes it to
 * BaseRequest with no body. The JSON response and any error go to the given listeners.
 */
package com.cynonex.xmeeting.network;

import android.net.Uri;

import com.android.volley.Response;

import app.common.Logger;

import java.util.Map;

import org.json.JSONObject;

public class GetObjectRequest extends BaseRequest {

    public GetObjectRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener
            errorListener,Map<String, String> params) {
        super(Method.GET, buildUrl(url, params), listener, errorListener, null);
    }

    private static String buildUrl(String url, Map<String, String> params) {
        if (params == null) {
            return url;
        }

        String result = url+"?";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            result += Uri.encode(entry.getKey()) + "=" + Uri.encode(entry.getValue())+"&";
        }

        // Drops the trailing & left by the loop. With an empty map nothing is appended, so the
        // result ends in a bare "?".
        if (result.endsWith("&")) {
            result = result.substring(0, result.length() - 1);
        }

        Logger.debug("hhp","result :"+result);

        return result;
    }
}
