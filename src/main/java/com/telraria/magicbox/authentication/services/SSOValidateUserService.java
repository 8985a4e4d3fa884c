/*
 * Asks the server whether a user name may sign in through SSO. getData appends the encoded user
 * name, a fixed version and a device flag to URL_SSO_VALIDATE_USER and sends a GET with no body.
 * onResponse passes the parsed SSOValidateUserResponse to the listener, or the generic technical
 * error when the reply is empty or null.
 */
package com.telraria.magicbox.authentication.services;

import android.net.Uri;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.SSORequest;
import com.telraria.magicbox.authentication.model.SSOValidateUserResponse;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppUtil;

/**
 * Service to validate a user for SSO login
 */
public class SSOValidateUserService extends WebService {

    public SSOValidateUserService(int tag, WebServiceListener listener) {
        super(tag, listener);
    }

    @Override
    public void getData(Object... params) {
        // params[0] must be an SSORequest. Its username is appended URL-encoded, so
        // URL_SSO_VALIDATE_USER must end where that value goes, because "&version" follows it.
        SSORequest req = (SSORequest) params[0];

        WebConstant webConstants = MagicBoxApp.getAppInstance().getWebConstantInstance();

        //hit service if web constants are not null
        if(webConstants!=null){
            AppHttpClient client = new AppHttpClient(MagicBoxApp.appContext);

            // Uri.encode escapes characters such as spaces, & and @ in the user name, so "a b" is
            // sent as "a%20b". The version is fixed at 2.1 here rather than read from the app.
            client.sendGSONRequest(Request.Method.GET, webConstants.URL_SSO_VALIDATE_USER+Uri.encode(req.username)+"&version=2.1&isDevice=true", null, SSOValidateUserResponse.class,
                    WebManager.getHeaders(), this, this,
                    tag);
        }
    }

    @Override
    public void onResponse(Object response) {

        SSOValidateUserResponse loginResponse = (SSOValidateUserResponse) response;

        // With no listener set, the result is discarded. taskCode tells the listener which request
        // this reply answers.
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
