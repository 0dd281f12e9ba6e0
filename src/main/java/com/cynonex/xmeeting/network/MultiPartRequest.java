/*
 * Volley request whose body is built in memory as multipart/form-data. The body holds one text
 * part per form parameter, then one part named file for each entry of the file map, with its bytes
 * copied from the local path. The Content-Type header and the body share one boundary. The reply
 * goes through BaseRequest's JSON parsing. Each call to getBody reads every file whole into memory
 * again.
 */
package com.cynonex.xmeeting.network;

import com.android.volley.Response;

import app.common.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * A multipart/form-data request: the form parameters, then one "file" part per entry of the file
 * map (file name to local path), whose reply is a JSON object.
 */
public class MultiPartRequest extends BaseRequest {
    private static final String TAG = "MultiPartRequest";
    /**
     * Set once when the class loads, so every request in the process shares one boundary; the
     * header and each part delimiter must both use it.
     */
    private static final String BOUNDARY = "----XMeetingBoundary" + System.currentTimeMillis();

    private Map<String, String> mFiles;

    public MultiPartRequest(int method, String url, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener, Map<String, String> params,
                            Map<String, String> files) {
        super(method, url, listener, errorListener, params);
        mFiles = files;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each text part is a delimiter line, a disposition naming the field, a blank
                    // line, and then the value in UTF-8.
                    write(out, "--" + BOUNDARY + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                            + entry.getValue() + "\r\n");
                }
            }
            if (mFiles != null) {
                for (Map.Entry<String, String> entry : mFiles.entrySet()) {
                    // The map key is the filename sent to the server, and the value is the local
                    // path opened below.
                    write(out, "--" + BOUNDARY + "\r\n"
                            + "Content-Disposition: form-data; name=\"file\"; filename=\"" + entry.getKey() + "\"\r\n"
                            + "Content-Type: application/octet-stream\r\n\r\n");
                    try (InputStream in = new FileInputStream(entry.getValue())) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    // Ends the file's bytes before the next delimiter line.
                    write(out, "\r\n");
                }
            }
            // The closing delimiter, with its two trailing dashes, ends the body even when there
            // are no parts.
            write(out, "--" + BOUNDARY + "--\r\n");
        } catch (IOException e) {
            Logger.error(TAG, "build body: " + e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
