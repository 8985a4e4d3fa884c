/*
 * Downloads a product thumbnail with a GET request to the request's own path and returns the
 * decoded ProductThumbnailDownloadResponse to a listener. getData keeps the request in a field so
 * that onResponse can copy the book id, the local path and the thumbnail path onto the response.
 * The listener can then match each result with the download that produced it. getData must
 * therefore run before onResponse on the same instance.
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
import com.telraria.magicbox.library.model.ProductThumbnailDownloadRequest;
import com.telraria.magicbox.library.model.ProductThumbnailDownloadResponse;

public class ProductThumbnailDownloadService extends WebService {
    /**
     * This field is set by getData and read in onResponse. One instance should handle one download
     * at a time, because a second getData call replaces the field before the first response
     * arrives.
     */
    private ProductThumbnailDownloadRequest request;

    public ProductThumbnailDownloadService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... obj) {
        request = (ProductThumbnailDownloadRequest) obj[0];

        WebConstant constants = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // gridThumbnailPath is used as the whole URL. The constants only decide whether a request
        // is sent, and when they are null no callback follows.
        if (constants != null)
            new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.GET,
                    request.gridThumbnailPath, null,
                    ProductThumbnailDownloadResponse.class, WebManager.getHeaders(), this, this, tag);

    }

    @Override
    public void onResponse(Object response) {


        ProductThumbnailDownloadResponse mResponse = (ProductThumbnailDownloadResponse) response;
        // These three fields are copied from the stored request and not taken from the server
        // body, so they always echo what the caller asked for.
        mResponse.localUrl = request.localUrl;
        mResponse.bookID = request.bookID;
        mResponse.gridThumbnailPath = request.gridThumbnailPath;
        // No emptiness check is made here. Any decoded response is passed to the listener as
        // success.
        if (serviceListener != null)
            serviceListener.onServiceSuccess(mResponse, taskCode);
        else {
            if (serviceListener != null) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
            }
        }
    }


}
