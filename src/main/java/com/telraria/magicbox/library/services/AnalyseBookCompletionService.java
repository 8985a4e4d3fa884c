/*
 * Asks the server how far the signed-in user has got through one book, using a GET request, and
 * forwards the decoded AnalyseBookCompletionResponse to a listener. getData puts the user name,
 * the book id and the stored consumer key and token into the URL. AppHttpClient then calls back
 * into this object, and onResponse turns the result into either a success call or a generic error
 * call, keyed by the task code given at construction.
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
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.model.AnalyseBookCompletionRequest;
import com.telraria.magicbox.library.model.AnalyseBookCompletionResponse;

public class AnalyseBookCompletionService extends WebService {

    public AnalyseBookCompletionService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);

    }

    @Override
    public void getData(Object... obj) {

        // The first argument must be an AnalyseBookCompletionRequest, or the cast fails. Only its
        // bookID is read.
        AnalyseBookCompletionRequest request = (AnalyseBookCompletionRequest) obj[0];
        WebConstant constants = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // With no web constants available, the call is skipped and no callback follows. Otherwise
        // the URL is base + userName + ".json?productId=" + bookID, followed by the consumerKey
        // and token query values read from PersistenceManager at call time.
        if (constants != null)
            new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.GET, constants.URL_ANALYSE_BOOK_COMPLETION +
                            MagicBoxApp.loginDetails.getUserName()+".json?productId=" + request.bookID + "&consumerKey="
                            + PersistenceManager.getUserLoginDetails("consumerKey") + "&token="
                            + PersistenceManager.getLoginDetails("token"), null,
                    AnalyseBookCompletionResponse.class, WebManager.getHeaders(), this, this, tag);

    }

    @Override
    public void onResponse(Object response) {
        AnalyseBookCompletionResponse mResponse = (AnalyseBookCompletionResponse) response;
        // Only a response that is both non-empty and non-null counts as success. Every other
        // outcome sends the error_tech message with ERROR_TYPE_SIMPLE.
        if (!AppUtil.isObjectEmpty(mResponse)
                && mResponse != null) {
            // A null listener means neither success nor error is reported.
            if (serviceListener != null)
                serviceListener.onServiceSuccess(mResponse, taskCode);
        } else {
            if (serviceListener != null) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
            }
        }
    }
}
