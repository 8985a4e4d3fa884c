/*
 * Reads the provider information stored for the user for one tool, with a GET request, and
 * forwards the decoded GetUserProviderInfoResponse to a listener. getData builds a query from the
 * request's toolID and the stored login token. AppHttpClient delivers the decoded body to
 * onResponse, which reports success or a generic error with the task code set at construction.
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
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.model.GetUserProviderInfoRequest;
import com.telraria.magicbox.library.model.GetUserProviderInfoResponse;

public class GetUserProviderInfoService extends WebService {

    public GetUserProviderInfoService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... obj) {
        // The first argument must be a GetUserProviderInfoRequest. Only toolID is taken from it.
        GetUserProviderInfoRequest request = (GetUserProviderInfoRequest) obj[0];
        WebConstant constants = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // If the web constants are null, no call is made and no callback is produced. The URL
        // takes the form base + "?toolId=" + toolID + "&token=" + the token read from
        // PersistenceManager when the call is made.
        if(constants!=null)
            new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.GET,
                    constants.URL_GET_USER_PROVIDER_INFO+"?toolId="+request.toolID +"&token="+PersistenceManager.getLoginDetails("token") , null,
                    GetUserProviderInfoResponse.class, WebManager.getHeaders(),this,this,tag);
    }

    @Override
    public void onResponse(Object response) {

        GetUserProviderInfoResponse mResponse = (GetUserProviderInfoResponse) response;
        // An empty or null response does not count as success. It is turned into the error_tech
        // message with ERROR_TYPE_SIMPLE.
        if (!AppUtil.isObjectEmpty(mResponse)
                && mResponse != null) {
            // If there is no listener, the outcome is discarded.
            if (serviceListener != null)
                serviceListener.onServiceSuccess(mResponse, taskCode);
        } else {
            if (serviceListener != null) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
            }
        }
    }
}
