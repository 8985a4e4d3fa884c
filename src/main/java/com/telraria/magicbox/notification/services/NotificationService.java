/*
 * Loads the notification list for the logged-in user. getData sends a GET to the notification URL
 * built from the stored user name and token, passes the NotificationRequest along, and asks
 * AppHttpClient to parse the reply as NotificationResponse. onResponse then hands the parsed reply
 * to the listener as a success, or reports a generic technical error with the same taskCode.
 */
package com.telraria.magicbox.notification.services;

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
import com.telraria.magicbox.notification.model.NotificationRequest;
import com.telraria.magicbox.notification.model.NotificationResponse;

public class NotificationService extends WebService  {

    public NotificationService(int id, WebServiceListener serviceListener) {
        super(id, serviceListener);
    }

    @Override
    public void getData(Object... requestObject) {

        // requestObject[0] must be a NotificationRequest; no argument throws
        // ArrayIndexOutOfBoundsException, and another type throws ClassCastException.
        NotificationRequest notificationRequest = (NotificationRequest) requestObject[0];

        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // If no WebConstant instance exists, nothing is sent and no callback reaches the listener.
        if (webConstant != null) {
            // Example: a stored user name "a b" yields a URL ending in "a%20b&token=", then the
            // token, then "&version=2.0", so the URL constant must end where the user name value
            // goes.
            AppHttpClient httpClient = new AppHttpClient(MagicBoxApp.appContext);
            // "version=2.0" is fixed in the query, and the reply must still fit
            // NotificationResponse. userName is appended URL-encoded, token as it is.
            httpClient.sendGSONRequest(Request.Method.GET, webConstant.URL_GET_NOTIFICATION + Uri.encode(PersistenceManager.getLoginDetails("userName")) + "&token=" + PersistenceManager.getLoginDetails("token")+"&version=2.0",
                    notificationRequest, NotificationResponse.class,
                    WebManager.getHeaders(), this, this, tag);
        }
    }

    @Override
    public void onResponse(Object response) {
        NotificationResponse notificationResponse = (NotificationResponse) response;

        // Only a reply passing both checks reaches onServiceSuccess; anything else goes to
        // onServiceError with the error_tech string and ERROR_TYPE_SIMPLE.
        if ((!AppUtil.isObjectEmpty(notificationResponse)) && (notificationResponse != null)){
            if (serviceListener != null) {
                serviceListener.onServiceSuccess(notificationResponse, taskCode);
            }
        } else {
            if (serviceListener != null) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
            }
        }

    }
}
