/*
 * Fetches a content item's annotations over HTTP GET and reports the parsed reply to the
 * WebServiceListener given at construction. getData builds the query URL, taking the content id
 * from the request and the user name, tenant and token from the stored login details, and hands it
 * to AppHttpClient with this service as both response and error callback. onResponse then receives
 * the GetAnnotationsResponse and routes it to onServiceSuccess, or to onServiceError when it is
 * empty.
 */
package com.telraria.magicbox.reader.services;

import android.net.Uri;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.model.GetAnnotationsRequest;
import com.telraria.magicbox.reader.model.GetAnnotationsResponse;

/** * Service class for get annotations api*/
public class GetAnnotationsService extends WebService {

    public GetAnnotationsService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override public void getData(Object... obj) {
        // The first vararg must be a GetAnnotationsRequest; an empty call or another type throws
        // here.
        GetAnnotationsRequest request = (GetAnnotationsRequest) obj[0];
        WebConstant webConstant = (MagicBoxApp.getAppInstance().getWebConstantInstance());
        // With no web constants, nothing is sent and the listener is never called.
        if (webConstant != null) {
            AppHttpClient httpClient = new AppHttpClient(MagicBoxApp.appContext);
            // Only content_id comes from the request; userName and tenant come from login details,
            // so the request's own fields are ignored. Uri.encode escapes them, e.g. "a b" becomes
            // "a%20b".
            httpClient.sendGSONRequest(com.android.volley.Request.Method.GET,
                    webConstant.URL_GET_ANNOTATIONS
                            + "?content_id=" + Uri.encode(request.content_id)
                            + "&userName=" + Uri.encode((String) PersistenceManager.getLoginDetails().get("userName"))
                            + "&tenant=" + Uri.encode((String) PersistenceManager.getLoginDetails().get("tenantName"))
                            + "&token=" + PersistenceManager.getLoginDetails("token"),
                    null, GetAnnotationsResponse.class,
                    WebManager.getHeaders(), this, this, tag);
        }
    }

    @Override public void onResponse(Object response) {
        GetAnnotationsResponse resp = (GetAnnotationsResponse) response;
        // An empty or null reply is reported as a failure with the generic technical-error text
        // and error type 1.
        if (AppUtil.isObjectEmpty(resp) || resp == null) {
            if (serviceListener != null) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech),
                        taskCode, 1);
            }
        } else {
            if (serviceListener != null) {
                serviceListener.onServiceSuccess(resp, taskCode);
            }
        }
    }
}
