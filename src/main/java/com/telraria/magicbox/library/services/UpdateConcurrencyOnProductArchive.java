/*
 * Tells the server to release a book's concurrency slot when the product is archived, using a POST
 * whose values are all in the query string. getData takes the token, app id and book id from the
 * caller's request rather than from stored login details. onResponse forwards the decoded result
 * as success, or sends a generic error with an error-type literal, keyed by the task code set at
 * construction.
 */
package com.telraria.magicbox.library.services;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.model.UpdateConcurrencyOnProductArchiveRequest;
import com.telraria.magicbox.library.model.UpdateConcurrencyOnProductArchiveResponse;

public class UpdateConcurrencyOnProductArchive extends WebService {
    public UpdateConcurrencyOnProductArchive(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... obj) {
        String token;
        String appId;
        String bookID;
        // The first argument must be an UpdateConcurrencyOnProductArchiveRequest. Its token, appId
        // and bookID are copied into locals and used only to build the URL.
        UpdateConcurrencyOnProductArchiveRequest request = (UpdateConcurrencyOnProductArchiveRequest) obj[0];
        token = request.token;
        appId = request.appId;
        bookID = request.bookID;
        WebConstant constants = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // The method argument 1 is Volley's POST, but the body is null. The query text is appended
        // straight after the constant with no "?" added, so the constant must supply it. For
        // example, book 42 and app 7 give base + "productId=42&appId=7&token=" + token.
        if (constants != null)
            new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(1,
                    constants.URL_ARCHIVE_BOOK_RELEASE_CONCURRENCY + "productId=" + bookID + "&appId=" + appId +
                            "&token=" + token, null,
                    UpdateConcurrencyOnProductArchiveResponse.class, WebManager.getHeaders(), this, this, tag);


    }

    @Override
    public void onResponse(Object response) {
        UpdateConcurrencyOnProductArchiveResponse mResponse = (UpdateConcurrencyOnProductArchiveResponse) response;
        // An empty or null response is not treated as success.
        if (!AppUtil.isObjectEmpty(mResponse)
                && mResponse != null) {
            if (serviceListener != null)
                serviceListener.onServiceSuccess(mResponse, taskCode);
        } else {
            if (serviceListener != null) {
                // The error type is passed as the literal 1, not as a named constant.
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
            }
        }
    }
}
