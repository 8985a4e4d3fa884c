/*
 * Fetches assessment download data with a GET and hands the parsed AssessmentDownloadResponse to
 * the listener given at construction. getData sends the request through AppHttpClient with this
 * service as both result callbacks, so the reply lands in onResponse. onResponse reports it with
 * the taskCode, so one listener can tell several calls apart.
 */
package com.telraria.magicbox.home.service;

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
import com.telraria.magicbox.library.model.ProductThumbnailDownloadRequest;
import com.telraria.magicbox.products.model.AssessmentDownloadResponse;

public class AssessmentDownloadService extends WebService {

    private ProductThumbnailDownloadRequest request;
    public AssessmentDownloadService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    /**
     * Any params are ignored and the request has no body; the URL alone carries the login token.
     */
    @Override
    public void getData(Object... params) {
        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();

        // Without web constants no request is sent, so the listener gets neither success nor
        // error.
        if (webConstant != null) {

            AppHttpClient appHttpClient = new AppHttpClient(MagicBoxApp.appContext);

            // The stored login token is appended to the endpoint as-is, with no encoding or
            // separator added here.
            String url = webConstant.URL_ASSESSMENT_DOWNLOAD + PersistenceManager.getLoginDetails("token");

            // request method 0 (GET)
            appHttpClient.sendGSONRequest(Request.Method.GET, url, null, AssessmentDownloadResponse.class, WebManager.getHeaders(), this, this, tag);
        }
    }


    /**
     * Hands a non-null response to the listener, or reports an error if null; with no listener the result is
     * dropped.
     */
    @Override
    public void onResponse(Object objResponse) {
        AssessmentDownloadResponse response = (AssessmentDownloadResponse) objResponse;

        if (serviceListener != null && response != null) {
            serviceListener.onServiceSuccess(response, taskCode);
        } else if (serviceListener != null) {
            serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
        }
    }
}
