/*
 * Fetches external links with a GET and stores the reply as a JSON string in persistence instead
 * of passing it on. The reply is requested as a plain Object, turned back into JSON with Gson and
 * saved through PersistenceManager.setExternalLinks. The listener then gets a success carrying
 * null, so callers read the links back from persistence.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.google.gson.Gson;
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

public class ExternalLinksService extends WebService {

    public ExternalLinksService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... mObjects) {


        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        if (webConstant == null)
            return;
        AppHttpClient appHttpClient = new AppHttpClient(MagicBoxApp.appContext);
        // The URL is the external-links path with the stored login token appended. No body is
        // sent, and Object.class lets the reply be parsed without a fixed model class.
        appHttpClient.sendGSONRequest(Request.Method.GET, webConstant.URL_EXTERNAL_LINKS + PersistenceManager.getLoginDetails("token")
                , null, Object.class, WebManager.getHeaders(), this, this, tag);

    }

    @Override
    public void onResponse(Object o) {

        Gson gson = new Gson();
        // Starts empty so that a Gson failure leaves json empty and the error branch runs.
        String json = "";
        try {
            json = gson.toJson(o);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a non-empty serialization is saved. With a null listener the links are still
        // stored, but no callback fires.
        if (!AppUtil.isObjectEmpty(json) && json != null) {
            AppLogs.e("string response :: ", json);
            PersistenceManager.setExternalLinks(json);
            if (serviceListener != null) {
                serviceListener.onServiceSuccess(null, taskCode);
            }
        }
        else {
            if (serviceListener != null)
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
        }
    }
}
