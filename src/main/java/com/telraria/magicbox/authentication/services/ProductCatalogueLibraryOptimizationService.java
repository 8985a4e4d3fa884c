/*
 * Sends a library-optimization request to the server, passes the parsed reply to the listener,
 * then saves that reply as JSON on disk. getData takes the request object from its first parameter
 * and POSTs it to URL_LIBRARY_OPTIMIZATION, formatted with the stored token. onResponse reports
 * success or a technical error and then writes the file.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.LibraryOptimizationRequest;
import com.telraria.magicbox.authentication.model.LibraryOptimizationResponse;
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

public class ProductCatalogueLibraryOptimizationService extends WebService{
    int index=0;
    public ProductCatalogueLibraryOptimizationService(int taskCode,WebServiceListener listener){
        super(taskCode, listener);
    }
    @Override
    public void getData(Object... params) {
        // params[0] must be a LibraryOptimizationRequest. A missing argument throws
        // ArrayIndexOutOfBoundsException, and a wrong type throws ClassCastException.
        LibraryOptimizationRequest request = (LibraryOptimizationRequest)params[0] ;

        WebConstant webConstants = MagicBoxApp.getAppInstance().getWebConstantInstance();

        //hit service if web constants are not null
        if(webConstants!=null){
            AppHttpClient client = new AppHttpClient(MagicBoxApp.appContext);

            // String.format inserts the token into URL_LIBRARY_OPTIMIZATION, so the constant needs
            // one format specifier where the token belongs.
            client.sendGSONRequest(Request.Method.POST,
                    String.format(webConstants.URL_LIBRARY_OPTIMIZATION, PersistenceManager.getLoginDetails("token")), request, LibraryOptimizationResponse.class,
                    WebManager.getHeaders(), this, this,
                    tag);
        }
    }
    @Override
    public void onResponse(Object response) {
        LibraryOptimizationResponse productResponse = (LibraryOptimizationResponse) response;
        if (AppUtil.isObjectEmpty(productResponse) || productResponse == null) {
            if (serviceListener != null) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
            }
        } else {

            if (serviceListener != null) {
                serviceListener.onServiceSuccess(productResponse, taskCode);
            }
        }

        // The file is written even after an error reply, overwriting the same
        // productCatelogResponse.json that the catalogue services use. Gson turns a null reply
        // into the text null, and any exception is ignored.
        try {
            Gson gson = new Gson();
            String jsonString = gson.toJson(productResponse);
            File file1 = new File(AppConstants.basePackagePath+"/productCatelogResponse.json");
            Writer write = new BufferedWriter(new FileWriter(file1));
            write.write(jsonString);
            write.close();
            AppLogs.e("Composition saved");

        } catch (Exception e){

        }

    }
}
