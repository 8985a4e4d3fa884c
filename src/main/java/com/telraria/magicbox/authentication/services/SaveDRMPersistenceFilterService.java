/*
 * Saves a DRM persistent filter on the server by POSTing a request object and reporting the
 * outcome to the listener. getData sends the RedeemAccessCodeRequest given as its first parameter
 * to URL_DRM_SAVE_PERSISTENT_FILTER, with the stored token as a query parameter. onResponse reads
 * the reply as a RedeemAccessCodeResponse and reports success, or the technical error when it is
 * empty or null.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.model.RedeemAccessCodeRequest;
import com.telraria.magicbox.library.model.RedeemAccessCodeResponse;

/**
 * This is Service for calling SaveDRMPersistenceFilter api.
 */

public class SaveDRMPersistenceFilterService extends WebService {
    public SaveDRMPersistenceFilterService(int tag, WebServiceListener serviceListener) {
        super(tag, serviceListener);
    }

    @Override
    public void getData(Object... params) {
        // params[0] must be a RedeemAccessCodeRequest, and that object is sent as the JSON body.
        RedeemAccessCodeRequest request = (RedeemAccessCodeRequest) params[0];
        //get web constants
        WebConstant webConstants = MagicBoxApp.getAppInstance().getWebConstantInstance();

        if (webConstants != null) {
            AppHttpClient client = new AppHttpClient(MagicBoxApp.appContext);
            //construct url
            String url = webConstants.URL_DRM_SAVE_PERSISTENT_FILTER + "?token=" + PersistenceManager.getUserLoginDetails("token");

            //call web service (1 = POST)
            client.sendGSONRequest(1, url, request, RedeemAccessCodeResponse.class,
                    WebManager.getHeaders(), this, this,
                    tag);
        }
    }

    @Override
    public void onResponse(Object response) {
        RedeemAccessCodeResponse saveFilterResponse = (RedeemAccessCodeResponse) response;

        if (AppUtil.isObjectEmpty(saveFilterResponse) || saveFilterResponse == null) {
            if (serviceListener != null) {
                // The error type is passed as the literal 1 rather than a StaticAppConstants name,
                // alongside the generic error_tech message.
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
            }
        } else {

            if (serviceListener != null) {
                serviceListener.onServiceSuccess(saveFilterResponse, taskCode);
            }
        }
    }
}
