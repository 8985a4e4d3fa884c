/*
 * Posts an LTILoginRequest to the get-token path that GetTokenService also uses, then forwards the
 * resulting GetTokenResponse to the listener. getData takes the request as its first argument and
 * passes it to the client unchanged. onResponse reports the reply on success or a generic
 * technical error of the simple type, so the listener receives the same reply class as for a
 * GetTokenService call.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.authentication.model.LTILoginRequest;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppUtil;

public class LTILoginService extends WebService {

    public LTILoginService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... mObjects) {

        // A different type in mObjects[0] throws ClassCastException, and an empty argument list
        // throws ArrayIndexOutOfBoundsException.
        LTILoginRequest ltiLoginRequest = (LTILoginRequest) mObjects[0];
        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        if (webConstant == null)
            return;
        AppHttpClient appHttpClient = new AppHttpClient(MagicBoxApp.appContext);
        // Only the request class differs from GetTokenService and GoogleClassroomSsoService; the
        // endpoint, method and reply class are the same.
        appHttpClient.sendGSONRequest(Request.Method.POST, webConstant.URL_GET_TOKEN
                , ltiLoginRequest, GetTokenResponse.class, WebManager.getHeaders(), this, this, tag);
    }

    @Override
    public void onResponse(Object o) {
        final GetTokenResponse getTokenResponse = (GetTokenResponse) o;
        // A reply that isObjectEmpty rejects goes to the error branch. With a null listener,
        // nothing is reported.
        if (!AppUtil.isObjectEmpty(getTokenResponse) && getTokenResponse != null) {

            if (serviceListener != null) {
                serviceListener.onServiceSuccess(getTokenResponse, taskCode);
                return;
            }

        }
        if (serviceListener != null) {
            serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
        }
    }
}
