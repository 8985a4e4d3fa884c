/*
 * Exchanges an SSO login request for an authentication token. getData POSTs the SSOLoginRequest
 * from its first parameter to URL_GET_TOKEN with the shared headers. onResponse casts the reply to
 * GetTokenResponse and passes it to the listener, or reports the generic technical error when it
 * is empty or null.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.authentication.model.SSOLoginRequest;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppUtil;

/**
 * Service to get authentication token based on SSO login
 */
public class SSOLoginService extends WebService {

    public SSOLoginService(int tag, WebServiceListener listener) {
        super(tag, listener);
    }

    @Override
    public void getData(Object... params) {
        // params[0] must be an SSOLoginRequest; it becomes the request body as it is.
        SSOLoginRequest req = (SSOLoginRequest) params[0];

        // Without a web-constant instance, no request is sent and no listener call follows.
        WebConstant webConstants = MagicBoxApp.getAppInstance().getWebConstantInstance();

        //hit service if web constants are not null
        if(webConstants!=null){
            AppHttpClient client = new AppHttpClient(MagicBoxApp.appContext);

            client.sendGSONRequest(Request.Method.POST, webConstants.URL_GET_TOKEN, req, GetTokenResponse.class,
                    WebManager.getHeaders(), this, this,
                    tag);
        }
    }

    @Override
    public void onResponse(Object response) {

        GetTokenResponse loginResponse = (GetTokenResponse) response;

        // The listener is optional: when it is null, the reply, good or bad, is dropped.
        if (AppUtil.isObjectEmpty(loginResponse) || loginResponse == null) {
            if (serviceListener != null) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
            }
        } else {
            if (serviceListener != null) {
                serviceListener.onServiceSuccess(loginResponse, taskCode);
            }
        }
    }
}
