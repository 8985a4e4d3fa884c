/*
 * Fetches the logged-in user's resource catalogue with a GET request and passes the parsed result
 * to the listener. getData builds the URL from URL_MY_RESOURCES with the stored token as a query
 * parameter, then hands the request to AppHttpClient with this service as the callback. onResponse
 * casts the reply and reports either success or a technical error.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.MyResourcesCatalogueResponse;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;

/**
 * Service to get my resources details from server.
 */
public class MyResourcesCatalogueService extends WebService {

    public MyResourcesCatalogueService(int tag, WebServiceListener listener) {
        super(tag, listener);
    }

    @Override
    public void getData(Object... params) {

        // When the app has no web-constant instance, nothing is sent and this method makes no
        // listener call, so a caller waiting for a result gets no reply.
        WebConstant webConstants = MagicBoxApp.getAppInstance().getWebConstantInstance();

        //hit service if web constants are not null
        if(webConstants!=null){
            AppHttpClient client = new AppHttpClient(MagicBoxApp.appContext);

            client.sendGSONRequest(Request.Method.GET, webConstants.URL_MY_RESOURCES+"?token="+ PersistenceManager.getLoginDetails("token"), null, MyResourcesCatalogueResponse.class,
                    WebManager.getHeaders(), this, this,
                    tag);
        }
    }


    @Override
    public void onResponse(Object response) {
        MyResourcesCatalogueResponse catalogueResponse = (MyResourcesCatalogueResponse) response;
        // An empty or null reply becomes a simple-type error carrying the generic error_tech
        // message, and taskCode tells the listener which request it belongs to.
        if (AppUtil.isObjectEmpty(catalogueResponse) || catalogueResponse == null) {
            if (serviceListener != null) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
            }
        } else {

            if (serviceListener != null) {
                serviceListener.onServiceSuccess(catalogueResponse, taskCode);
            }
        }

    }
}
