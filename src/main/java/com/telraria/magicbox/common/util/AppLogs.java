/*
 * Log calls that never pass null text to Log, since String.valueOf turns a null message into
 * "null".
 */
package com.telraria.magicbox.common.util;

import android.util.Log;

/**
 * The app's log calls; one-argument calls log under TAG.
 */
public class AppLogs {

    public static final String TAG = "MagicBox";

    public static void e(Object message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
