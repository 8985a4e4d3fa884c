/*
 * Posts a product search to the explore endpoint on the stored API host and returns the result as
 * LibrarySearchProductResponse. getData first fills in fields of the caller's
 * ExploreSearchProductRequest, then builds the URL with a scheme chosen by a persisted HTTPS flag,
 * and sends the request object as the POST body. onResponse reports an error for an empty or null
 * reply and success otherwise.
 */
package com.telraria.magicbox.products.services;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.ExploreSearchProductRequest;
import com.telraria.magicbox.authentication.model.LibrarySearchProductResponse;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;

public class ExploreProductMetaDataUpdateService extends WebService {

    public ExploreProductMetaDataUpdateService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... params) {
        // The scheme follows the persisted httpsEnabled flag, so the host string itself must hold
        // no scheme.
        String httpnsProtocol = PersistenceManager.getHttpsEnabled("httpsEnabled") ? "https://" : "http://";

        ExploreSearchProductRequest searchProductRequest =
                (ExploreSearchProductRequest) params[0];
        // These assignments change the caller's object in place, so after the call it carries the
        // token and the fixed limit.
        searchProductRequest.notPersistUserFilter = true;
        searchProductRequest.isDevice = true;
        searchProductRequest.userToken = PersistenceManager.getLoginDetails("token");
        // The page size comes from the PRODUCT_CATALOGUE_SERVICE_CHUNK_SIZE integer resource,
        // overriding any limit the caller set.
        searchProductRequest.limit = MagicBoxApp.appContext.getResources().getInteger(R.integer.PRODUCT_CATALOGUE_SERVICE_CHUNK_SIZE);

        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        if (webConstant != null) {
            StringBuilder url = new StringBuilder();
            url.append(httpnsProtocol);
            url.append(PersistenceManager.getUserLoginDetails("apiHostName"));
            url.append(webConstant.URL_EXPLORE_SEARCH_PRODUCTS);
            url.append(PersistenceManager.getUserLoginDetails("apiAccessToken"));
            // Unlike the GET services, this one sends the request object as the body, for the
            // client to serialise.
            new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(
                    Request.Method.POST, url.toString(),
                    searchProductRequest, LibrarySearchProductResponse.class,
                    WebManager.getHeaders(), this, this, tag);
        }
    }

    @Override
    public void onResponse(Object response) {
        LibrarySearchProductResponse domainResponse = (LibrarySearchProductResponse) response;
        // An empty or null parsed reply becomes the generic technical error message instead of a
        // success callback.
        if (AppUtil.isObjectEmpty(domainResponse) || null == domainResponse) {
            if (serviceListener != null) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
            }
        } else {
            if (serviceListener != null) {
                serviceListener.onServiceSuccess(domainResponse, taskCode);
            }

        }
    }
}
