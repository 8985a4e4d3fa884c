/*
 * Requests the filter list from the server with a GET and hands the outcome to a listener. getData
 * builds the URL from the configured filter endpoint plus the stored login token and sends a GSON
 * request parsed into FilterResponse, passing itself as the callbacks. onResponse then reports a
 * non-empty response as success, or a generic technical error otherwise.
 */
package com.telraria.magicbox.library.filters.services;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.filters.model.FilterResponse;

/**
 * Fetches all filters from the server
 */
public class FilterService extends WebService {

    public FilterService(int tag, WebServiceListener listener) {
        super(tag, listener);
    }

    @Override
    public void getData(Object... params) {
        final WebConstant constants = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // When no web constants are available, no request is sent and the listener is never
        // called.
        if (constants != null) {
            // The token is appended directly after the endpoint URL with no separator added here.
            new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.GET,
                    constants.URL_GET_FILTER + PersistenceManager.getLoginDetails("token"), null,
                    FilterResponse.class, WebManager.getHeaders(), this, this, tag);
        }
    }

    @Override
    public void onResponse(Object response) {
        // Any response that is not a FilterResponse would throw ClassCastException here.
        FilterResponse filterResponse = (FilterResponse) response;

        // Only a response that is both non-null and non-empty reaches onServiceSuccess.
        if(!AppUtil.isObjectEmpty(filterResponse) && filterResponse!=null)
        {
            //call listener when filter response is not empty
            if (serviceListener != null)
                this.serviceListener.onServiceSuccess(filterResponse, taskCode);
        }
        else
        {
            //call error listener when filter response is empty
            if (serviceListener != null)
                this.serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
        }
    }
}
