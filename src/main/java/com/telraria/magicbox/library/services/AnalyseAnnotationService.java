/*
 * Fetches the annotation analysis of one book for the signed-in user with a GET request and passes
 * the decoded result to a listener. getData builds the URL from the configured base, the user
 * name, the book id and two stored login values. It registers this service as both the success and
 * the error callback of AppHttpClient, which decodes the body into AnalyseAnnotationResponse.
 * onResponse logs the object and then reports either success or a generic technical error, tagged
 * with the task code given at construction.
 */
package com.telraria.magicbox.library.services;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.model.AnalyseAnnotationRequest;
import com.telraria.magicbox.library.model.AnalyseAnnotationResponse;

public class AnalyseAnnotationService extends WebService {

    public AnalyseAnnotationService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);

    }

    @Override
    public void getData(Object... obj) {

        // The first argument must be an AnalyseAnnotationRequest. Any other type throws
        // ClassCastException, and calling with no arguments throws ArrayIndexOutOfBoundsException.
        AnalyseAnnotationRequest request = (AnalyseAnnotationRequest) obj[0];
        WebConstant constants = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // If the web constants are not available, nothing is sent and the listener is never
        // called. When they are, the URL has the form base + userName + ".json?productId=" +
        // bookID + "&consumerKey=" + stored key + "&token=" + stored token.
        if (constants != null)
            new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.GET, constants.URL_ANALYSE_ANNOTATION +
                            MagicBoxApp.loginDetails.getUserName()+".json?productId=" + request.bookID + "&consumerKey="
                            + PersistenceManager.getUserLoginDetails("consumerKey") + "&token="
                            + PersistenceManager.getLoginDetails("token"), null,
                    AnalyseAnnotationResponse.class, WebManager.getHeaders(), this, this, tag);

    }

    @Override
    public void onResponse(Object response) {
        AnalyseAnnotationResponse mResponse = (AnalyseAnnotationResponse) response;
        // The response is serialised back to JSON with Gson only for this log line. It runs before
        // the emptiness check, so empty responses are logged too.
        AppLogs.e("json " + new Gson().toJson(response));
        // Success needs a response that AppUtil.isObjectEmpty does not report as empty and that is
        // non-null. Anything else becomes the error_tech string with ERROR_TYPE_SIMPLE.
        if (!AppUtil.isObjectEmpty(mResponse)
                && mResponse != null) {
            // Without a listener, the result is dropped without any notice.
            if (serviceListener != null)
                serviceListener.onServiceSuccess(mResponse, taskCode);
        } else {
            if (serviceListener != null) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
            }
        }
    }
}
