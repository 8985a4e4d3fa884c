/*
 * Fetches catalogue details for all assigned book ids by sending one GET request per chunk of ids
 * and merging the replies into a shared static response. getData slices the ids and builds a query
 * string with the tenant, comma-joined product ids, the encoded user name, the app version and the
 * token, then sends each request at once. onResponse appends non-empty replies through concatArray
 * and counts every reply. Once the count reaches the expected number, it notifies the listener and
 * saves the final reply as JSON.
 */
package com.telraria.magicbox.authentication.services;

import android.net.Uri;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Service to get product details from server.
 */

public class ProductCatalogueService extends WebService {
    int index = 0;
    private String[] idsArray;
    double total_loop_to_be_done = 0;
    double total_loops_executed = 0;
    /**
     * This response is shared by all instances. getData resets its list at the start of each
     * fetch, and each non-empty chunk reply is appended here.
     */
    public static ProductCatalogueResponse totalResponses = new ProductCatalogueResponse();
    private boolean isDone = false;

    public ProductCatalogueService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        totalResponses.productDetail = new ArrayList<>();

        List<String> assignedIds = null;
        try {
            assignedIds =  PersistenceManager.getAssignedBookIds();
        }catch (Exception e){
            e.printStackTrace();
        }
            //convert list to string array
            idsArray = assignedIds.toArray(new String[0]);

            AppLogs.d("ids", Arrays.toString(idsArray));

        // With no assigned ids, nothing is sent and total_loop_to_be_done stays 0, so onResponse
        // is never reached and the listener gets no call.
        if (assignedIds.size() > 0) {

        // The expected reply count uses a fixed divisor of 50, so 75 ids give ceil(1.5) = 2.
        total_loop_to_be_done = Math.ceil( ( (double)idsArray.length / 50));

           //prepare product id strings to send to server
            while (index < idsArray.length) {

                int chunk_size = MagicBoxApp.appContext.getResources().getInteger(R.integer.PRODUCT_CATALOGUE_SERVICE_CHUNK_SIZE);
                // The final slice is trimmed to what remains: 75 ids with a chunk size of 50 give
                // slices of 50 and 25.
                if ((index + chunk_size) > idsArray.length) {
                    chunk_size = (idsArray.length - (index));
                }
                String[] arrayAfterSplit = Arrays.copyOfRange(idsArray, index, index + chunk_size);

                //get arrayAfterSplit data in string format
                String productIds = Arrays.toString(arrayAfterSplit).replace(" ", "");
                // Arrays.toString yields "[12, 34]". Dropping the spaces and the outer brackets
                // gives "12,34", the comma-separated list sent as productids.
                productIds = productIds.substring(1, productIds.length() - 1);
                WebConstant webConstants = MagicBoxApp.getAppInstance().getWebConstantInstance();

                //hit service if web constants are not null
                if (webConstants != null) {
                    AppHttpClient client = new AppHttpClient(MagicBoxApp.appContext);

                    // Only the user name is URL-encoded; the tenant, ids, version and token are
                    // appended as they are.
                    client.sendGSONRequest(Request.Method.GET, webConstants.URL_PRODUCT_CATALOGUE + "?tenant=" + PersistenceManager.getLoginDetails("tenantName") + "&productids=" + productIds + "&username=" + Uri.encode(PersistenceManager.getLoginDetails("userName")) +
                                    "&version=" + AppUtil.getAppVersionName() + "&token=" + PersistenceManager.getLoginDetails("token"),
                            null, ProductCatalogueResponse.class,
                            WebManager.getHeaders(), this, this,
                            tag);
                }

                index = index + chunk_size;
            }
        }
    }
    @Override
    public void onResponse(Object response) {
        ProductCatalogueResponse productResponse = (ProductCatalogueResponse) response;
        if (!AppUtil.isObjectEmpty(productResponse)) {
            concatArray(productResponse);
        }else{
            AppLogs.e("empty hu");
            total_loops_executed++;
        }

        // Every reply is counted, empty or not, so the listener is called once all chunks have replied.
        if(total_loops_executed == total_loop_to_be_done){
            AppLogs.e("total responses "+totalResponses.productDetail.size());
        // The outcome depends only on the reply that completed the count, and success hands that
        // single reply to the listener. The merged list stays in totalResponses.
        if (AppUtil.isObjectEmpty(productResponse) || productResponse == null) {
            if (serviceListener != null) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
            }
        } else {

            if (serviceListener != null) {
                serviceListener.onServiceSuccess(productResponse, taskCode);
            }
        }

            // Saves the final reply as JSON to productCatelogResponse.json, overwriting it, and
            // any write failure is ignored.
            try {
                Gson gson = new Gson();
                String jsonString = gson.toJson(productResponse);
                File file1 = new File(AppConstants.basePackagePath + "/productCatelogResponse.json");
                Writer write = new BufferedWriter(new FileWriter(file1));
                write.write(jsonString);
                write.close();
                AppLogs.e("Composition saved");

            } catch (Exception e) {

            }
        }

    }

    /**
     * Copies each product of the reply into the shared list, then counts the reply. The empty
     * branch in onResponse does its own increment, so each reply is counted exactly once.
     */
    private ProductCatalogueResponse concatArray(ProductCatalogueResponse productResponse){
        for(int i=0; i<productResponse.productDetail.size(); i++) {
            totalResponses.productDetail.add(productResponse.productDetail.get(i));
        }
        total_loops_executed++;
        return totalResponses;
    }
}
