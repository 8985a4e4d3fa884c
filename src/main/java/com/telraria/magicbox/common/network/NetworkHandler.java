package com.telraria.magicbox.common.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley queue of the app, so that requests sent from anywhere can be cancelled by
 * their tag.
 */
public class NetworkHandler {

    private static NetworkHandler networkHandler;
    private final RequestQueue requestQueue;

    private NetworkHandler(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized NetworkHandler getInstance(Context context) {
        if (networkHandler == null) {
            networkHandler = new NetworkHandler(context);
        }
        return networkHandler;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public void cancelAll(String tag) {
        requestQueue.cancelAll(tag);
    }
}
