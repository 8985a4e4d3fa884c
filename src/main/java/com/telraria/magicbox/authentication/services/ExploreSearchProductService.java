/*
 * Posts an explore search request to the API host saved at login and merges the product details of
 * each reply into a list held in a public static field, so the running total outlives any one
 * service instance. getData first resets that list, chooses http or https from a stored flag and
 * sends the request with this object in both listener positions. onResponse appends the reply's
 * products to the shared list, logs the running count, and then reports either this single reply
 * or a generic technical error to the listener.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.ExploreSearchProductRequest;
import com.telraria.magicbox.authentication.model.ExploreSearchProductResponse;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;

import java.util.ArrayList;

public class ExploreSearchProductService extends WebService {
    /**
     * One list shared by every instance of this service: getData gives it a new empty
     * productDetail list, and concatArray appends to it.
     */
    public static ExploreSearchProductResponse totalResponses = new ExploreSearchProductResponse();
    private String[] idsArray;
    int index = 0;
    private boolean isDone = false;

    public ExploreSearchProductService(int mTaskCode, WebServiceListener mWebServiceListener) {
        super(mTaskCode, mWebServiceListener);
    }

    @Override
    public void getData(Object... mObjects) {
        // This runs before the webConstant check. A call that returns without sending still clears
        // the products gathered so far.
        totalResponses.productDetail = new ArrayList<>();
        String httpProtocol;
        httpProtocol = "http://" ;
        if(PersistenceManager.getHttpsEnabled("httpsEnabled")){
            httpProtocol = "https://" ;
        }
        // The first argument must be an ExploreSearchProductRequest; it is handed to the client as
        // the request object of the POST.
        ExploreSearchProductRequest serviceRequest = (ExploreSearchProductRequest) mObjects[0];
        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // With no WebConstant instance nothing is sent and neither listener callback ever fires.
        if (webConstant == null)
            return;
        AppHttpClient appHttpClient = new AppHttpClient(MagicBoxApp.appContext);
        // The URL is scheme + stored apiHostName + search path + stored apiAccessToken, joined
        // with no separator added here.
        appHttpClient.sendGSONRequest(Request.Method.POST, httpProtocol + PersistenceManager.getUserLoginDetails("apiHostName") + webConstant.URL_EXPLORE_SEARCH_PRODUCTS + PersistenceManager.getUserLoginDetails("apiAccessToken")
                , serviceRequest, ExploreSearchProductResponse.class, WebManager.getHeaders(), this, this, tag);
    }


    @Override
    public void onResponse(Object o) {
        final ExploreSearchProductResponse response = (ExploreSearchProductResponse) o;
        if (!AppUtil.isObjectEmpty(response)) {
            // Merges into the shared list, but the listener below still receives only this reply,
            // not the merged total.
            totalResponses = concatArray(response);
        }else{
            AppLogs.e("empty hu");
        }

        AppLogs.e("total responses "+ totalResponses.productDetail.size());
        // A reply judged empty by isObjectEmpty skips success and falls through to the error
        // callback.
        if (!AppUtil.isObjectEmpty(response) && response != null) {

            if (serviceListener != null) {

                serviceListener.onServiceSuccess(response, taskCode);
                return;
            }

        }
        if (serviceListener != null) {
            serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
        }
    }

    /**
     * Appends each product of the reply, in order, onto totalResponses.productDetail and returns
     * that same shared object, so the caller's assignment keeps the same reference. Nothing is
     * de-duplicated: two replies of three products each leave six entries.
     */
    private ExploreSearchProductResponse concatArray(ExploreSearchProductResponse response){

        for(int i=0;i<response.productDetail.size();i++) {
            totalResponses.productDetail.add(response.productDetail.get(i));
        }

        return totalResponses;
    }
}
