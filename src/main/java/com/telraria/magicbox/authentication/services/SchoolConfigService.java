/*
 * Fetches the school configuration for the signed-in user with a GET request. getData builds the
 * URL from URL_SCHOOL_CONFIG, the stored user name and the stored token. onResponse casts the
 * reply to SchoolConfigResponse and passes it to the listener, or the generic technical error when
 * it is empty or null.
 */
package com.telraria.magicbox.authentication.services;

import android.net.Uri;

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
import com.telraria.magicbox.library.model.SchoolConfigResponse;

/**
 * Service to get the school configuration of the logged in user
 */
public class SchoolConfigService extends WebService {

    public SchoolConfigService(int tag, WebServiceListener listener) {
        super(tag, listener);
    }

    @Override
    public void getData(Object... params) {

        // If the web-constant instance is missing, no request goes out and the listener hears
        // nothing.
        WebConstant webConstants = MagicBoxApp.getAppInstance().getWebConstantInstance();

        //hit service if web constants are not null
        if(webConstants!=null){
            // The user name is appended URL-encoded, so URL_SCHOOL_CONFIG must end where that value
            // goes; the split literals join as "&token=".
            AppHttpClient client = new AppHttpClient(MagicBoxApp.appContext);

            // Only the user name is encoded and the token is appended raw, so a name like "a b"
            // becomes "a%20b" while the token keeps its characters.
            client.sendGSONRequest(Request.Method.GET,
                    webConstants.URL_SCHOOL_CONFIG+Uri.encode(PersistenceManager.getLoginDetails("userName"))+"&token"+
                            "="+PersistenceManager.getLoginDetails("token"),
                    null,SchoolConfigResponse.class,
                    WebManager.getHeaders(), this, this,
                    tag);
        }
    }

    @Override
    public void onResponse(Object response) {

        SchoolConfigResponse loginResponse = (SchoolConfigResponse) response;

        // A null listener means the outcome is dropped without notice.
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
