/*
 * Marks all of the logged-in user's notifications as read in one call. getData takes no argument:
 * it builds the URL from the stored login details and posts with no body. The reply is parsed as
 * NotificationReadUnreadResponse, the same type the single read/unread call uses. onResponse
 * reports success, or a generic technical error, to the listener.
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
import com.telraria.magicbox.notification.model.NotificationReadUnreadResponse;

public class NotificationSelectAllService extends WebService {

    public NotificationSelectAllService(int id, WebServiceListener serviceListener) {
        super(id, serviceListener);
    }

    /**
     * Any arguments passed in are ignored.
     */
    @Override
    public void getData(Object... requestObject) {

        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // Without a WebConstant instance no request goes out and the listener is not called.
        if (webConstant != null) {
            // Example: a stored user name "a b" becomes "a%20b", so the URL ends in "a%20b&token="
            // followed by the token. The URL constant must therefore end where the user name value
            // belongs.
            AppHttpClient httpClient = new AppHttpClient(MagicBoxApp.appContext);
            // userName and token come from the stored login details; userName is URL-encoded,
            // token is joined as returned.
            httpClient.sendGSONRequest(Request.Method.POST, webConstant.URL_SELECT_ALL_NOTIFICATION_READ + Uri.encode(PersistenceManager.getLoginDetails("userName")) + "&token=" + PersistenceManager.getLoginDetails("token"),
                     null, NotificationReadUnreadResponse.class,
                    WebManager.getHeaders(), this, this, tag);
        }
    }

    @Override
    public void onResponse(Object response) {
        NotificationReadUnreadResponse notificationSelectAllResponse = (NotificationReadUnreadResponse) response;

        // Success needs both checks to pass; any other reply produces the error_tech message with
        // ERROR_TYPE_SIMPLE under this service's taskCode.
        if ((!AppUtil.isObjectEmpty(notificationSelectAllResponse)) && (notificationSelectAllResponse != null)){

            if (serviceListener != null) {
                serviceListener.onServiceSuccess(notificationSelectAllResponse, taskCode);
            }
        } else {

            if (serviceListener != null) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
            }
        }
    }
}
