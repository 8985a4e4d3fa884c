/*
 * Fetches catalogue data for one product with a GET request and returns it as
 * ProductCatalogueResponse. The query holds the tenant, product id, user name, app version code
 * and token. AppHttpClient calls onResponse with the parsed reply. An empty or null reply is
 * reported to the listener as a technical error, and anything else as success under this service's
 * task code.
 */
package com.telraria.magicbox.products.services;

import android.net.Uri;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.products.model.ProductMetaDataUpdateRequest;

public class ProductMetaDataUpdateService extends WebService {

    public ProductMetaDataUpdateService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... params) {
        // params[0] must be a ProductMetaDataUpdateRequest; otherwise the cast throws before any
        // request is sent.
        ProductMetaDataUpdateRequest metaDataUpdateRequest =
                (ProductMetaDataUpdateRequest) params[0];

        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // When the web constants are missing, nothing is sent and the listener hears nothing.
        if (webConstant != null) {
            StringBuilder url = new StringBuilder();
            url.append(webConstant.URL_PRODUCT_CATALOGUE);
            // Example: tenant T, product P, user "a b", version 12 and token K give base +
            // "?tenant=T&productids=P&username=a%20b&version=12&token=K". Only the user name is
            // encoded, and a null productId is appended as the text "null".
            url.append("?tenant=")
                    .append(PersistenceManager.getLoginDetails("tenantName"))
                    .append("&productids=")
                    .append(metaDataUpdateRequest.productId)
                    .append("&username=")
                    .append(Uri.encode(PersistenceManager.getLoginDetails("userName")))
                    .append("&version=")
                    .append(AppUtil.getAppVersionCode())
                    .append("&token=")
                    .append(PersistenceManager.getLoginDetails("token"));
            new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(
                    Request.Method.GET, url.toString(),
                    null, ProductCatalogueResponse.class,
                    WebManager.getHeaders(), this, this, tag);
        }
    }

    @Override
    public void onResponse(Object response) {
        ProductCatalogueResponse domainResponse = (ProductCatalogueResponse) response;
        // Both an empty and a null reply lead to the same error callback, with the technical error
        // string and the simple error type.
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
