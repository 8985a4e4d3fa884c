/*
 * Saves the user's provider information with a POST request and returns the decoded
 * SaveUserProviderInfoResponse to a listener. getData sends the caller's request object as the
 * body to a fixed URL. The server reply arrives in onResponse, which forwards it as success, or as
 * a generic error when empty, tagged with the task code from construction.
 */
package com.telraria.magicbox.library.services;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.model.SaveUserProviderInfoRequest;
import com.telraria.magicbox.library.model.SaveUserProviderInfoResponse;

public class SaveUserProviderInfoService extends WebService {
    public SaveUserProviderInfoService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... obj) {
        // The first argument must be a SaveUserProviderInfoRequest. It goes out unchanged as the
        // body.
        SaveUserProviderInfoRequest request = (SaveUserProviderInfoRequest) obj[0];

        WebConstant constants = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // The URL carries no query values, so any user or token data must already be in the
        // request body. When the constants are null, no request is made and no callback follows.
        if(constants!=null)
            new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.POST,
                    constants.URL_SAVE_USER_PROVIDER_INFO, request,
                    SaveUserProviderInfoResponse.class, WebManager.getHeaders(),this,this,tag);

    }

    @Override
    public void onResponse(Object response) {
        SaveUserProviderInfoResponse mResponse = (SaveUserProviderInfoResponse) response;
        // Success needs both checks to pass. An empty or null response is reported with error_tech
        // and ERROR_TYPE_SIMPLE.
        if (!AppUtil.isObjectEmpty(mResponse)
                && mResponse != null) {
            // Without a listener, the result is lost without notice.
            if (serviceListener != null)
                serviceListener.onServiceSuccess(mResponse, taskCode);
        } else {
            if (serviceListener != null) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
            }
        }
    }
}
