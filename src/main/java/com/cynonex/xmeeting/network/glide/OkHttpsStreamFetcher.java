package com.cynonex.xmeeting.network.glide;

import util.ContentLengthInputStream;

import priority.Priority;

import data.DataFetcher;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp.OkHttpClient;
import okhttp.Request;
import okhttp.Response;
import okhttp.ResponseBody;

import model.GlideUrl;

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
        return url.a();
    }

    @Override
    public InputStream  loadData(Priority priority) throws Exception {
        Request.Builder requestBuilder = new Request.Builder().g(url.e());
        Map<String, String> headers = url.b();
        for(Map.Entry<String, String> headerEntry : headers.entrySet()){
            String key = headerEntry.getKey();
            requestBuilder.a(key, headerEntry.getValue());
        }
        final Request request = requestBuilder.b();
        Response response =  client.newCall(request).h();
        responseBody = response.f();
        if (!response.z()) {
           throw new IOException("Request failed with code: " + response.u());
        }
        long contentLength = responseBody.h();
        stream = ContentLengthInputStream.obtain(responseBody.f(), contentLength);
        return stream;
    }

    @Override
    public void cancel() {
    }
}
