package com.cynonex.xmeeting.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import app.common.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetObjectRequest extends Request<JSONObject> {
    private Response.Listener<JSONObject> mListener;


    public GetObjectRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener
            errorListener,Map<String, String> params) {
        super(Method.GET, buildUrl(url, params), errorListener);
        mListener = listener;
    }

    private static String buildUrl(String url, Map<String, String> params) {
        if (params == null) {
            return url;
        }

        String result = url+"?";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            result += entry.getKey().toString() + "=" + entry.getValue().toString()+"&";
        }

        if (result.endsWith("&")) {
            result = result.substring(0, result.length() - 1);
        }

        Logger.debug("hhp","result :"+result);

        return result;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JSONObject obj = new JSONObject(jsonString);
            return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }


}
