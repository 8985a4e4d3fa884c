/*
 * Fetches a user product filter with a GET to the DRM persistent-filter path and forwards the
 * GetUserProductFilterResponse to the listener. The stored login token goes in the token query
 * parameter. The reply type is the one GetUserProductFilterService uses. Here, though, the URL is
 * the WebConstant path alone, with no host or scheme prefixed in this class.
 */
package com.telraria.magicbox.authentication.services;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.GetUserProductFilterResponse;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;

public class GetDRMPersistentFilterService extends WebService {
    public GetDRMPersistentFilterService(int mTaskCode, WebServiceListener mWebServiceListener) {
        super(mTaskCode, mWebServiceListener);
    }

    @Override
    public void getData(Object... mObjects) {
        PersistenceManager.getHttpsEnabled("httpsEnabled");
        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        if (webConstant == null)
            return;
        AppHttpClient appHttpClient = new AppHttpClient(MagicBoxApp.appContext);
        // 0 is Volley's GET constant. The URL ends in ?token= plus the stored login token, and no
        // body object is passed.
        appHttpClient.sendGSONRequest(0,webConstant.URL_DRM_GET_PERSISTENT_FILTER+"?token="+PersistenceManager.getLoginDetails("token")
                     , null, GetUserProductFilterResponse.class, WebManager.getHeaders(), this, this, tag);
    }

    @Override
    public void onResponse(Object o) {
        final GetUserProductFilterResponse response = (GetUserProductFilterResponse) o;

        // An empty reply, or a null listener on success, leads to the error branch, which reports
        // error type 1 when a listener exists.
        if (!AppUtil.isObjectEmpty(response) && response != null) {

            if (serviceListener != null) {
                serviceListener.onServiceSuccess(response, taskCode);
                return;
            }

        }
        if (serviceListener != null) {
            serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
        }
    }
}
