/*
 * Volley request that sends the given parameter map as its form body and parses the reply bytes as
 * one JSON object. Parsing uses the charset from the response headers and keeps the cache headers
 * with the result. Undecodable text or invalid JSON becomes a ParseError for the error listener,
 * and a parsed object goes to the success listener.
 */
package com.cynonex.xmeeting.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POST of form parameters (null for none) whose reply is a JSON object.
 */
public class BaseRequest extends Request<JSONObject> {
    private Response.Listener<JSONObject> mListener;
    private Map<String, String> mParams;

    public BaseRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener
            errorListener, Map<String, String> params) {
        // The public constructor always uses POST; subclasses choose another method through the
        // protected constructor.
        this(Method.POST, url, listener, errorListener, params);
    }

    protected BaseRequest(int method, String url, Response.Listener<JSONObject> listener,
                          Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, url, errorListener);
        mListener = listener;
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley builds the request body from this map; a null map means no form body.
        return mParams;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset falls back to Volley's default charset when the Content-Type header
            // names none.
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
