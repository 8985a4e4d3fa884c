/*
 * Writes a multipart/form-data body for Volley and hands the raw reply to the listener. When
 * Volley asks for the body, getBody writes one part per text field from getParams, then one part
 * per file from getByteData, and ends with a closing boundary. getBodyContentType names the same
 * boundary, so the server can split the parts.
 */
package com.telraria.magicbox.common.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data upload. Subclasses give the text fields through getParams() and the files
 * through getByteData(); the raw reply goes to the listener.
 */
public class MultiPartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    /**
     * Fixed once per request, so the content type and the body always carry the same boundary.
     */
    private final String boundary = "magicbox-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public MultiPartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The files to send, keyed by the form field name.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // With no files the body holds only the text parts and the closing line.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Params {"a":"1"} with boundary magicbox-5 give "--magicbox-5", a
                    // Content-Disposition line naming "a", an empty line, then "1", each line
                    // ending in CRLF.
                    write(out, TWO_HYPHENS + boundary + LINE_END);
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END);
                    write(out, entry.getValue() + LINE_END);
                }
            }
            Map<String, DataPart> files = getByteData();
            if (files != null) {
                for (Map.Entry<String, DataPart> entry : files.entrySet()) {
                    DataPart part = entry.getValue();
                    write(out, TWO_HYPHENS + boundary + LINE_END);
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + part.fileName + "\"" + LINE_END);
                    // When mimeType is null the part has no Content-Type line.
                    if (part.mimeType != null) {
                        write(out, "Content-Type: " + part.mimeType + LINE_END);
                    }
                    // The empty line ends the part's headers; the file's raw bytes follow.
                    write(out, LINE_END);
                    if (part.content != null) {
                        out.write(part.content);
                    }
                    write(out, LINE_END);
                }
            }
            // The trailing two hyphens mark the last boundary.
            write(out, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The reply is not parsed; the listener reads status, data and headers itself.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file of the upload.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String mimeType;

        public DataPart(String fileName, byte[] content, String mimeType) {
            this.fileName = fileName;
            this.content = content;
            this.mimeType = mimeType;
        }
    }
}
