/*
 * Redeems an access code with a POST request and forwards the decoded RedeemAccessCodeResponse to
 * a listener. getData builds the URL from stored settings: the protocol flag, the API host name, a
 * fixed path and the API access token. The request object is sent as the body. onResponse reports
 * success, or a generic error with an error-type literal, keyed by the task code from
 * construction.
 */
package com.telraria.magicbox.library.services;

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

public class RedeemCodeService extends WebService {
    public RedeemCodeService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... obj) {
        String token;
        RedeemAccessCodeRequest request = (RedeemAccessCodeRequest) obj[0];
        // The API access token is read from stored login details and placed at the end of the URL.
        // It is not taken from the request.
        token = PersistenceManager.getUserLoginDetails("apiAccessToken");
        String protocol = PersistenceManager.getHttpsEnabled("httpsEnabled") ? "https://" : "http://";
        WebConstant constants = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // The method argument 1 is Volley's Request.Method.POST. If the web constants are null,
        // the call is skipped and the listener gets nothing.
        if (constants != null)
            new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(1,
                    protocol + PersistenceManager.getUserLoginDetails("apiHostName")+ constants.URL_REDEEM_ACCESS_CODE +
                            token, request,
                    RedeemAccessCodeResponse.class, WebManager.getHeaders(), this, this, tag);
    }

    @Override
    public void onResponse(Object response) {
        RedeemAccessCodeResponse mResponse = (RedeemAccessCodeResponse) response;
        // Only a response that is non-empty and non-null counts as success.
        if (!AppUtil.isObjectEmpty(mResponse)
                && mResponse != null) {
            if (serviceListener != null)
                serviceListener.onServiceSuccess(mResponse, taskCode);
        }else {
            if(serviceListener!=null){
                // The error type is passed as the literal 1, not as a named constant.
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech),taskCode,1);
            }
        }
    }
}
