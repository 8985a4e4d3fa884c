/*
 * Fetches the notification count for the logged-in user. getData builds a GET request from the
 * count URL and the stored login token, then hands it to AppHttpClient with
 * NotificationCountResponse as the type to parse into. onResponse passes the parsed reply to the
 * listener as a success, or reports a generic technical error. The listener and task code come
 * through the constructor into WebService.
 */
package com.telraria.magicbox.notification.services;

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
import com.telraria.magicbox.notification.model.NotificationCountResponse;
import com.telraria.magicbox.notification.model.NotificationRequest;

public class NotificationCountService extends WebService {

    public NotificationCountService(int id, WebServiceListener serviceListener) {
        super(id, serviceListener);
    }

    @Override
    public void getData(Object... requestObject) {

        // requestObject[0] must be a NotificationRequest; a call with no arguments throws
        // ArrayIndexOutOfBoundsException, and an object of another type throws ClassCastException.
        NotificationRequest notificationRequest = (NotificationRequest) requestObject[0];

        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // With no WebConstant instance nothing is sent and the listener gets no callback.
        if (webConstant != null) {
            AppHttpClient httpClient = new AppHttpClient(MagicBoxApp.appContext);
            // The token is appended to the URL constant unencoded. The service passes itself in
            // both callback slots, and tag from WebService labels the request.
            httpClient.sendGSONRequest(Request.Method.GET, webConstant.URL_GET_NOTIFICATION_COUNT + PersistenceManager.getLoginDetails("token"),
                    notificationRequest, NotificationCountResponse.class,
                    WebManager.getHeaders(), this, this, tag);
        }
    }

    @Override
    public void onResponse(Object response) {

        NotificationCountResponse notificationCountResponse = (NotificationCountResponse) response;

        // Only a reply that passes both checks counts as a success; otherwise the listener gets
        // the error_tech string with ERROR_TYPE_SIMPLE and the same taskCode.
        if ((!AppUtil.isObjectEmpty(notificationCountResponse)) && (notificationCountResponse != null)){
            if (serviceListener != null) {
                serviceListener.onServiceSuccess(notificationCountResponse, taskCode);
            }
        }else {
            if (serviceListener != null) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
            }
        }
    }
}
