/*
 * Fetches product details for every assigned book id by splitting the ids into chunks and POSTing
 * one search request per chunk. All requests go out at once inside getData, so replies can arrive
 * in any order. onResponse merges each non-empty reply into the static totalResponses and counts
 * replies. When the count reaches the expected total, it notifies the listener and writes the last
 * reply to a JSON file. index and the counters are per-instance fields that are never reset here.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.ExploreSearchProductRequest;
import com.telraria.magicbox.authentication.model.LibrarySearchProductResponse;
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

public class ProductCatalogueLibraryNewService extends WebService {
    int index = 0;
    private String[] idsArray;
    /**
     * This is the number of replies expected. It is compared for exact equality with
     * total_loops_executed, which rises by one per reply.
     */
    double total_loop_to_be_done = 0;
    double total_loops_executed = 0;
    /**
     * This field is static, so every instance shares it, and getData replaces its list, dropping
     * any earlier run's products.
     */
    public static LibrarySearchProductResponse totalResponses = new LibrarySearchProductResponse();
    private boolean isDone = false;
    public ProductCatalogueLibraryNewService(int taskCode, WebServiceListener listener) {
        super(taskCode, listener);
    }

    @Override
    public void getData(Object... params) {
        totalResponses.productDetail = new ArrayList<>();
        String httpProtocol = PersistenceManager.getHttpsEnabled("httpsEnabled")?"https://" : "http://";
        List<String> assignedIds = null;
        try {
            assignedIds =  PersistenceManager.getAssignedBookIds();
        }catch (Exception e){
            e.printStackTrace();
        }
            //convert list to string array
            idsArray = assignedIds.toArray(new String[0]);

        // The reply count divides by a fixed 50, while the loop slices by
        // PRODUCT_CATALOGUE_SERVICE_CHUNK_SIZE. With 120 ids this gives ceil(2.4) = 3.
        total_loop_to_be_done = Math.ceil( ( (double)idsArray.length / 50) );
            //prepare product id strings to send to server
            while (index < idsArray.length) {

                int chunk_size = MagicBoxApp.appContext.getResources().getInteger(R.integer.PRODUCT_CATALOGUE_SERVICE_CHUNK_SIZE);
                // The last slice is cut to the remaining ids. With 120 ids and a size of 50, index
                // 100 gives 150 > 120, so chunk_size becomes 20.
                if ((index + chunk_size) > idsArray.length) {
                    chunk_size = (idsArray.length - (index));
                }
                String[] arrayAfterSplit = Arrays.copyOfRange(idsArray, index, index + chunk_size);
                ArrayList<Integer> arrayInteger = new ArrayList<Integer>();
                for (int i = 0; i < arrayAfterSplit.length; i++) {
                    // Each id must parse as an int. A non-numeric id throws NumberFormatException,
                    // stopping the loop after earlier chunks have already been sent.
                    arrayInteger.add(Integer.parseInt(arrayAfterSplit[i]));
                }

                //get arrayAfterSplit data in string format
                String productIds = Arrays.toString(arrayAfterSplit).replace(" ", "");
                productIds = productIds.substring(1, productIds.length() - 1);

                //construct ExploreSearchProductRequest class to send params to service


                ExploreSearchProductRequest request = new ExploreSearchProductRequest();
                // limit is always the full configured chunk size, even for a shorter final slice.
                request.productIds = arrayInteger;
                request.notPersistUserFilter = true;
                request.isDevice = true;
                request.userToken = PersistenceManager.getLoginDetails("token");
                request.limit = MagicBoxApp.appContext.getResources().getInteger(R.integer.PRODUCT_CATALOGUE_SERVICE_CHUNK_SIZE);

                WebConstant webConstants = MagicBoxApp.getAppInstance().getWebConstantInstance();

                //hit service if web constants are not null
                if (webConstants != null) {
                    AppHttpClient client = new AppHttpClient(MagicBoxApp.appContext);

                    // The stored apiAccessToken is appended directly after
                    // URL_EXPLORE_SEARCH_PRODUCTS, so that constant must end where the access
                    // token goes.
                    client.sendGSONRequest(Request.Method.POST, httpProtocol+ PersistenceManager.getUserLoginDetails("apiHostName") +
                            webConstants.URL_EXPLORE_SEARCH_PRODUCTS+ PersistenceManager.getUserLoginDetails("apiAccessToken"), request, LibrarySearchProductResponse.class,
                            WebManager.getHeaders(), this, this,
                            tag);
                }

                index = index + chunk_size;
        }
    }


    @Override
    public void onResponse(Object response) {
        AppLogs.e("response called");
        LibrarySearchProductResponse productResponse = (LibrarySearchProductResponse) response;
        if (!AppUtil.isObjectEmpty(productResponse)) {
            concatArray(productResponse);
        }else{
            AppLogs.e("empty hu");
        }

        // The counter rises with each reply, so the listener is told once, when every chunk has
        // answered.
        total_loops_executed++;
        // Only the reply that completes the count decides between success and error. Success hands
        // that single reply to the listener, and the merged products stay in the static
        // totalResponses.
        if(total_loops_executed == total_loop_to_be_done){
            AppLogs.e("total library responses "+totalResponses.productDetail.size());
        if (AppUtil.isObjectEmpty(productResponse) || productResponse == null) {
            if (serviceListener != null) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
            }
        } else {

            if (serviceListener != null) {
                serviceListener.onServiceSuccess(productResponse, taskCode);
            }
        }


            // Writes the final reply as JSON to productCatelogResponse.json under basePackagePath,
            // replacing any earlier contents; all exceptions are swallowed.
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
     * Appends every product of one reply to the shared list in arrival order and returns the
     * shared response object.
     */
    private LibrarySearchProductResponse concatArray(LibrarySearchProductResponse productResponse){
        AppLogs.e("concatArray called");
        for(int i=0; i<productResponse.productDetail.size(); i++) {
            totalResponses.productDetail.add(productResponse.productDetail.get(i));
        }
        AppLogs.e("totalResponses inside concat "+totalResponses.productDetail.size());
        return totalResponses;
    }

}
