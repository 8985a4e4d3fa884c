/*
 * Checks, with a GET to the tenant's own domain, whether collaboration is released, and passes the
 * parsed CollaborationReleaseResponse to the listener with its taskCode. getData routes the
 * request through AppHttpClient with this service as both callbacks, so results arrive in
 * onResponse.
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
import com.telraria.magicbox.library.model.CollaborationReleaseResponse;

public class CollaborationDownloadService extends WebService {
    public CollaborationDownloadService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... params) {

        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();

        // With no web constants nothing is sent and the listener is never called.
        if (webConstant != null) {

            AppHttpClient appHttpClient = new AppHttpClient(MagicBoxApp.appContext);

            String nucleiDomainUrl = PersistenceManager.getTenantDetails("nucleiDomain");

            // The URL is the stored tenant nucleiDomain value followed by the release-check path,
            // so that stored value must supply the scheme and host.
            String url = nucleiDomainUrl + webConstant.URL_COLLABORATION_RELEASE_CHECK;

            // request method 0 (GET)
            appHttpClient.sendGSONRequest(Request.Method.GET, url, null, CollaborationReleaseResponse.class, WebManager.getHeaders(), this, this, tag);
        }
    }


    @Override
    public void onResponse(Object objResponse) {
        CollaborationReleaseResponse response = (CollaborationReleaseResponse) objResponse;

        // Any listener receives the response as success even when it is null, so the listener must
        // cope with a null result.
        if (serviceListener != null) {
            serviceListener.onServiceSuccess(response, taskCode);
        } else if (serviceListener != null) {
            serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
        }
    }
}
