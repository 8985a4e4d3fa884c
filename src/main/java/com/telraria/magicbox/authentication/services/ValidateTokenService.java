/*
 * Checks the stored login token against the server with a GET and hands the parsed
 * ValidateTokenResponse to the listener. Unlike the sibling services nothing is persisted: the
 * response object itself is the success payload, and an empty or missing one becomes the generic
 * technical error.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.ValidateTokenResponse;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;

public class ValidateTokenService extends WebService {

    public ValidateTokenService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    public void getData(Object... params) {
        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        if (webConstant != null) {
            // The token is appended directly to the validation URL; when no WebConstant is
            // available the request is skipped and neither listener callback fires.
            new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.GET, webConstant.URL_VALIDATE_TOKEN + PersistenceManager.getLoginDetails("token"), null, ValidateTokenResponse.class, WebManager.getHeaders(), this, this, tag);
        }
    }

    public void onResponse(Object response) {
        ValidateTokenResponse validateTokenResponse = (ValidateTokenResponse) response;
        if (!AppUtil.isObjectEmpty(validateTokenResponse) && validateTokenResponse != null) {
            // The listener must inspect the payload itself, because this method reads no field of
            // the response to judge whether the token is valid.
            if (serviceListener != null)
                serviceListener.onServiceSuccess(validateTokenResponse, taskCode);
        } else {
            if (serviceListener != null)
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
        }
    }
}
