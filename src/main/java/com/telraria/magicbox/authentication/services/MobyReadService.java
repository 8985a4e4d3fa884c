/*
 * Fetches MobyRead data with a GET to its path followed by the stored login token, and forwards
 * the GetMobyReadResponse to the listener. getData ignores its arguments and sends no body.
 * onResponse reports a non-empty reply as success, or a generic technical error of the simple type
 * otherwise.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.GetMobyReadResponse;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;

public class MobyReadService extends WebService {

    public MobyReadService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... mObjects) {

        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        if (webConstant == null)
            return;
        AppHttpClient appHttpClient = new AppHttpClient(MagicBoxApp.appContext);
        // The token is appended directly after the path; no query key or separator is added here.
        appHttpClient.sendGSONRequest(Request.Method.GET, webConstant.URL_GET_MOBY_READ + PersistenceManager.getLoginDetails("token")
                , null, GetMobyReadResponse.class, WebManager.getHeaders(), this, this, tag);

    }

    @Override
    public void onResponse(Object o) {
        final GetMobyReadResponse response = (GetMobyReadResponse) o;
        // An empty reply, or a null listener on success, falls through to the error branch. With
        // no listener, nothing is reported.
        if (!AppUtil.isObjectEmpty(response) && response != null) {

            if (serviceListener != null) {
                serviceListener.onServiceSuccess(response, taskCode);
                return;
            }

        }
        if (serviceListener != null) {
            serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
        }

    }
}
