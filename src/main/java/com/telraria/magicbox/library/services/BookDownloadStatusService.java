/*
 * Reports a book's download status to the server with a POST and passes the decoded
 * BookDownloadStatusResponse back to a listener. getData sends the caller's request object as the
 * body to a fixed URL. The response comes back to onResponse, which forwards it as success, or
 * turns an empty result into a generic error, tagged with the task code set at construction.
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
import com.telraria.magicbox.library.model.BookDownloadStatusRequest;
import com.telraria.magicbox.library.model.BookDownloadStatusResponse;

public class BookDownloadStatusService extends WebService {
    public BookDownloadStatusService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... obj) {
        // The first argument must be a BookDownloadStatusRequest. It is sent unchanged as the
        // request body.
        BookDownloadStatusRequest request = (BookDownloadStatusRequest) obj[0];
        WebConstant constants = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // Unlike the GET services, the URL holds no user or token values. Everything the server
        // needs travels in the body passed to sendGSONRequest. If the constants are null, no
        // request is made and no callback follows.
        if(constants!=null)
            new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.POST,
                    constants.URL_BOOK_DOWNLOAD_STATUS, request,
                    BookDownloadStatusResponse.class, WebManager.getHeaders(),this,this,tag);

    }

    @Override
    public void onResponse(Object response) {
        BookDownloadStatusResponse mResponse = (BookDownloadStatusResponse) response;
        // Success needs a non-empty, non-null response. Anything else is reported with the
        // error_tech string and ERROR_TYPE_SIMPLE.
        if (!AppUtil.isObjectEmpty(mResponse)
                && mResponse != null) {
            // When no listener is set, the outcome is discarded.
            if (serviceListener != null)
                serviceListener.onServiceSuccess(mResponse, taskCode);
        } else {
            if (serviceListener != null) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
            }
        }

    }
}
