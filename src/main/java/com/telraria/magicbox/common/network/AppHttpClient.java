package com.telraria.magicbox.common.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the JSON requests of the WebService classes through the queue of NetworkHandler.
 * A 2xx reply is parsed by Gson into the given class and goes to the listener. Any other outcome
 * goes to the error listener as Volley's error, whose networkResponse keeps the status, the body
 * and the headers (a 400 body with the validation errors, the Location of a redirect).
 */
public class AppHttpClient<T> {

    private static final int TIMEOUT_MS = 30000;
    private final Context context;

    public AppHttpClient(Context context) {
        this.context = context;
    }

    /**
     * @param method       Request.Method.GET (0) or POST (1)
     * @param body         model sent as JSON; null sends no body
     * @param responseType class the reply is parsed into (Object.class gives maps and lists)
     * @param tag          tag for cancelRequests, the service's task code
     */
    public void sendGSONRequest(int method, String url, Object body, Class<?> responseType, Map<String, String> headers,
                                Response.Listener listener, Response.ErrorListener errorListener, String tag) {
        GsonRequest request = new GsonRequest(method, url, body, responseType, headers, listener, errorListener);
        request.setTag(tag);
        // One try only: a POST must not reach the server twice.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        NetworkHandler.getInstance(context).addToRequestQueue(request);
    }

    public void cancelRequests(String tag) {
        NetworkHandler.getInstance(context).cancelAll(tag);
    }

    private static class GsonRequest extends Request<Object> {

        private final Gson gson = new Gson();
        private final Object body;
        private final Class<?> responseType;
        private final Map<String, String> headers;
        private final Response.Listener listener;

        GsonRequest(int method, String url, Object body, Class<?> responseType, Map<String, String> headers,
                    Response.Listener listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.body = body;
            this.responseType = responseType;
            this.headers = headers;
            this.listener = listener;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return headers != null ? headers : new HashMap<String, String>();
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            return body == null ? null : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            try {
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                return Response.success((Object) gson.fromJson(json, responseType), HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void deliverResponse(Object response) {
            listener.onResponse(response);
        }
    }
}
