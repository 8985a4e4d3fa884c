/*
 * Base for Volley-backed calls that route every outcome to a WebServiceListener, identified by an
 * integer task code. The constructor reports the start at once, and getData is left to subclasses
 * to run the work. Volley then calls back into onResponse or onErrorResponse. onResponse hands a
 * MasterResponse to the listener. onErrorResponse sorts failures in a fixed order: an HTTP 400
 * body parsed into validation errors, then a 302, a timeout, a network failure, and finally a
 * generic technical error.
 */
package com.telraria.magicbox.common.network;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.util.AppLogs;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public abstract class WebService implements Response.Listener, Response.ErrorListener {
    /**
     * Decimal text of taskCode, e.g. task code 7 gives "7".
     */
    protected String tag;
    /**
     * May be null; each callback below checks it before use.
     */
    protected WebServiceListener serviceListener = null;
    protected int taskCode;


    /**
     * The varargs are untyped, so each subclass decides how many parameters it takes and of what
     * types.
     */
    public abstract void getData(Object... params);

    public WebService(int taskCode, WebServiceListener listener) {

        this.taskCode = taskCode;
        serviceListener = listener;
        this.tag = String.valueOf(taskCode);
        // This runs inside the superclass constructor, so the listener hears of the start before
        // the subclass's own fields are initialized and before getData can run.
        if (serviceListener != null) {
            serviceListener.onServiceBegin(taskCode);
        }

    }

    @Override
    public void onResponse(Object response) {
        if (serviceListener != null) {
            // A response object of any other type throws ClassCastException here, and nothing in
            // this method catches it.
            serviceListener.onServiceSuccess((MasterResponse) response, taskCode);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Catches anything thrown by the listener or the resource lookups, so an error callback
        // never propagates back into Volley.
        try {

            AppLogs.d(AppLogs.TAG, error.toString());

            if (serviceListener != null) {
                // The status-code checks come first because they need a networkResponse; a 500
                // reply that is neither a TimeoutError nor a NetworkError falls through to the
                // generic technical message.
                if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {

                    // Stays null if decoding or parsing fails, so onValidationError can receive
                    // null.
                    ValidationError[] validationError = null;

                    try {
                        // The raw body bytes are decoded as UTF-8; null data throws here and is
                        // caught just below.
                        String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                        validationError = getValidationError(responseBody);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (serviceListener != null) {
                        serviceListener.onValidationError(validationError, taskCode);
                    }

                }
                else if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    // A 302 reuses the time-out text but passes its own error type, so listeners
                    // can still tell it apart from a real timeout.
                    serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_time_out), taskCode, StaticAppConstants.ERROR_TYPE_HTTP_MOVED_302);
                    AppLogs.e(MagicBoxApp.appContext.getString(R.string.error_time_out) + " " + taskCode);
                }
                else if (error instanceof TimeoutError) {
                    serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_time_out), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
                    // The extra "2" separates this log line from the 302 branch, which logs the
                    // same message.
                    AppLogs.e(MagicBoxApp.appContext.getString(R.string.error_time_out) + "2 " + taskCode);
                } else if (error instanceof NetworkError) {
                    // In Volley, NoConnectionError extends NetworkError, so a missing connection
                    // also lands here.
                    serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_network), taskCode, StaticAppConstants.ERROR_TYPE_NO_NETWORK);
                    AppLogs.e(MagicBoxApp.appContext.getString(R.string.error_network) + " " + taskCode);
                } else {
                    serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
                    AppLogs.e(MagicBoxApp.appContext.getString(R.string.error_tech) + " " + taskCode);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON array of ValidationError; a JSON object or malformed text makes Gson throw,
     * and the caller turns that into a null result.
     */
    private ValidationError[] getValidationError(String responseBody) {
        Gson gson = new Gson();
        ValidationError[] validationError = null;

        if (responseBody != null) {

            validationError = gson.fromJson(responseBody, ValidationError[].class);

        }
        return validationError;
    }

}
