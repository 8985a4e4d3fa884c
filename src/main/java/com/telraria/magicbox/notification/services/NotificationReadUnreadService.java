/*
 * Sends one notification's read or unread state to the server. getData posts a
 * NotificationReadUnreadRequest body to the read/unread URL with the stored token appended, and
 * asks AppHttpClient to parse the reply as NotificationReadUnreadResponse. onResponse hands the
 * parsed reply to the listener on success, or reports a generic technical error.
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
import com.telraria.magicbox.notification.model.NotificationReadUnreadRequest;
import com.telraria.magicbox.notification.model.NotificationReadUnreadResponse;

public class NotificationReadUnreadService extends WebService  {

    public NotificationReadUnreadService(int id, WebServiceListener serviceListener) {
        super(id, serviceListener);
    }

    @Override
    public void getData(Object... requestObject) {

        // The caller must fill object.userName, notificationId and isRead first; requestObject[0]
        // has to be this type, or the cast throws ClassCastException.
        NotificationReadUnreadRequest readUnreadRequest = (NotificationReadUnreadRequest) requestObject[0];

        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // A null WebConstant means no request is made and no callback follows.
        if (webConstant != null) {
            AppHttpClient httpClient = new AppHttpClient(MagicBoxApp.appContext);
            // The response class named here must match the cast in onResponse, or that cast fails.
            httpClient.sendGSONRequest(Request.Method.POST, webConstant.URL_GET_NOTIFICATION_READ_UNREAD + PersistenceManager.getLoginDetails("token"),
                    readUnreadRequest, NotificationReadUnreadResponse.class,
                    WebManager.getHeaders(), this, this, tag);
        }
    }

    @Override
    public void onResponse(Object response) {

        NotificationReadUnreadResponse readUnreadResponse = (NotificationReadUnreadResponse) response;

        // Both checks must pass for success. Otherwise onServiceError gets the error_tech text and
        // ERROR_TYPE_SIMPLE with this service's taskCode, so the listener can tell which call
        // failed.
        if ((!AppUtil.isObjectEmpty(readUnreadResponse)) && (readUnreadResponse != null)){
            if (serviceListener != null) {
                serviceListener.onServiceSuccess(readUnreadResponse, taskCode);
            }
        }else {
            if (serviceListener != null) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
            }
        }
    }
}
