/*
 * Sends a forgot-password GET for one username and passes the typed reply to the listener. getData
 * takes a ForgotPasswordRequest as its first argument, URL-encodes its username and appends it to
 * the forgot-password path. onResponse reports the ForgotPasswordResponse on success, or a generic
 * technical error of the simple type otherwise.
 */
package com.telraria.magicbox.authentication.services;

import android.net.Uri;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.ForgotPasswordRequest;
import com.telraria.magicbox.authentication.model.ForgotPasswordResponse;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppUtil;

public class ForgotPasswordService extends WebService {

    public ForgotPasswordService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... mObjects) {
        // A different type in mObjects[0] throws ClassCastException, and an empty argument list
        // throws ArrayIndexOutOfBoundsException.
        ForgotPasswordRequest forgotPasswordRequest = (ForgotPasswordRequest) mObjects[0];
        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        if (webConstant == null)
            return;
        AppHttpClient appHttpClient = new AppHttpClient(MagicBoxApp.appContext);
        // Uri.encode percent-escapes characters outside the unreserved set, so "a b@x" becomes
        // "a%20b%40x" and the username stays one valid URL segment. The request object is also
        // passed to the client.
        appHttpClient.sendGSONRequest(Request.Method.GET, webConstant.URL_FORGOT_PASSWORD + Uri.encode(forgotPasswordRequest.username)
                , forgotPasswordRequest, ForgotPasswordResponse.class, WebManager.getHeaders(), this, this, tag);

    }

    @Override
    public void onResponse(Object o) {
        final ForgotPasswordResponse response = (ForgotPasswordResponse) o;
        // A reply that isObjectEmpty rejects goes to the error branch. If the listener is null,
        // neither callback fires and the reply is dropped.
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
