/*
 * Fetches one Glide URL with OkHttp, copying the model's headers onto the request and returning
 * the body as a length-aware stream. loadData runs the call synchronously and keeps the body and
 * stream in fields, so that cleanup can close them after Glide has read the data. cancel does
 * nothing, so a call already started runs to completion.
 */
package com.cynonex.xmeeting.network.glide;

import com.bumptech.glide.util.ContentLengthInputStream;

import com.bumptech.glide.Priority;

import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.bumptech.glide.load.model.GlideUrl;

public class OkHttpsStreamFetcher  implements DataFetcher<InputStream> {

    private final OkHttpClient client;
    private final GlideUrl url;

    private InputStream stream;
    private ResponseBody responseBody;

    public OkHttpsStreamFetcher(OkHttpClient client, GlideUrl url){
        this.client = client;
        this.url = url;
    }

    @Override
    public void cleanup() {
        // Closes the stream first, then the body. A failure in either close is only printed, so
        // the second close still runs.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (responseBody != null) {
            try {
                responseBody.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public String getId() {
        // The GlideUrl's cache key identifies this fetch to Glide's caches.
        return url.getCacheKey();
    }

    @Override
    public InputStream  loadData(Priority priority) throws Exception {
        Request.Builder requestBuilder = new Request.Builder().url(url.toStringUrl());
        Map<String, String> headers = url.getHeaders();
        for(Map.Entry<String, String> headerEntry : headers.entrySet()){
            String key = headerEntry.getKey();
            requestBuilder.addHeader(key, headerEntry.getValue());
        }
        final Request request = requestBuilder.build();
        // execute blocks the calling thread until the response headers arrive.
        Response response =  client.newCall(request).execute();
        // Stored before the success check so that cleanup can still close the body when a non-2xx
        // code throws below.
        responseBody = response.body();
        if (!response.isSuccessful()) {
           throw new IOException("Request failed with code: " + response.code());
        }
        long contentLength = responseBody.contentLength();
        // Wraps the body's byte stream with the declared content length so the reader can check
        // the data against it.
        stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
        return stream;
    }

    @Override
    public void cancel() {
    }
}
