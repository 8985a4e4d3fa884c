/*
 * Fetches SCORM launch data for the logged-in user and stores the reply as a JSON string through
 * PersistenceManager. getData builds the URL from the stored token and sends a GET only when a
 * WebConstant is present. onResponse re-serializes the untyped reply, saves it, and signals the
 * listener with a null payload, so the saved string is the only result.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;

public class ScormLaunchDataService extends WebService {

    public ScormLaunchDataService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    public void getData(Object... params) {
        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        if (webConstant != null) {
            // The login token is appended straight onto the base URL, so the endpoint receives it
            // as the tail of the path; the general headers are sent here, not the KEA ones.
            new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.GET, webConstant.URL_SCORM_LAUNCH_DATA+PersistenceManager.getLoginDetails("token"), null, Object.class, WebManager.getHeaders(), this, this, tag);
        }
    }

    public void onResponse(Object response) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // serializeNulls keeps fields whose value is null in the stored JSON instead of dropping
        // them, so the saved string mirrors every key the server sent.
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        String responseJSON = "";
        try {
            responseJSON = gson.toJson(response); //toJson method converts java object to JSON
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!AppUtil.isObjectEmpty(responseJSON) && responseJSON != null) {
            AppLogs.e("string response :: ", responseJSON);
            PersistenceManager.setScormLaunchData(responseJSON);
            if (serviceListener != null)
                serviceListener.onServiceSuccess(null, taskCode);
        } else {
            if (serviceListener != null)
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
        }
    }
}
