/*
 * Fetches one user's product filter with a GET to the API host saved at login, with the scheme
 * chosen by the stored https flag. The user token from the GetUserProductFilterRequest becomes a
 * path segment, and the stored apiAccessToken becomes the token query parameter. The reply is
 * parsed into GetUserProductFilterResponse and forwarded to the listener, or a generic technical
 * error of the simple type is reported.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.GetUserProductFilterRequest;
import com.telraria.magicbox.authentication.model.GetUserProductFilterResponse;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;

public class GetUserProductFilterService extends WebService {
    public GetUserProductFilterService(int mTaskCode, WebServiceListener mWebServiceListener) {
        super(mTaskCode, mWebServiceListener);
    }

    @Override
    public void getData(Object... mObjects) {
        boolean isHttps = PersistenceManager.getHttpsEnabled("httpsEnabled");
        String httpProtocol= "http://";
        if(isHttps){
            httpProtocol= "https://";
        }

        // The first argument must be a GetUserProductFilterRequest. Anything else throws
        // ClassCastException before any network call.
        GetUserProductFilterRequest filterRequest=(GetUserProductFilterRequest)mObjects[0];
        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        if (webConstant == null)
            return;
        AppHttpClient appHttpClient = new AppHttpClient(MagicBoxApp.appContext);
        // With host H and user token U, the URL is scheme + H + filter path + "/U?token=" + access
        // token. The filter request is also passed to the client as the request object.
        appHttpClient.sendGSONRequest(Request.Method.GET,
                httpProtocol+PersistenceManager.getUserLoginDetails("apiHostName")+webConstant.URL_GET_USER_FILTER+"/"+filterRequest.userToken+"?token="+PersistenceManager.getUserLoginDetails("apiAccessToken")
                , filterRequest, GetUserProductFilterResponse.class, WebManager.getHeaders(), this, this, tag);
    }

    @Override
    public void onResponse(Object o) {
        final GetUserProductFilterResponse response = (GetUserProductFilterResponse) o;

        // An empty reply, or a null listener on success, falls through to the error branch below.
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
