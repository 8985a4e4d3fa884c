/*
 * Requests the download details of an assessment hotspot for a book with a GET request. The URL is
 * the hotspot download constant plus the book id, tenant, encoded user name and token from
 * persisted login data. AppHttpClient turns the reply into AssessmentHotspotDownloadResponse and
 * returns it through onResponse, which forwards it to the listener under this task code.
 */
package com.telraria.magicbox.products.services;

import android.net.Uri;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.AssessmentHotspotDownloadResponse;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.library.model.AssessmentHotspotDownloadRequest;

public class AssessmentHotspotDownloadService extends WebService {

    public AssessmentHotspotDownloadService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... params) {

        // Expects an AssessmentHotspotDownloadRequest as the first argument. A wrong type or no
        // arguments throws before any request is made.
        AssessmentHotspotDownloadRequest hotspotDownloadRequest =
                (AssessmentHotspotDownloadRequest) params[0];

        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // Without loaded web constants the call silently sends nothing, and no callback follows.
        if (webConstant != null) {
            StringBuilder url = new StringBuilder();
            url.append(webConstant.URL_ASSESSMENT_HOTSPOT_DOWNLOAD);
            // The book id is glued directly onto the base constant, followed by query parameters.
            // The user name alone is URL-encoded, so the tenant and token must already be
            // URL-ready.
            url.append(hotspotDownloadRequest.bookID)
                    .append("&tenant=")
                    .append(PersistenceManager.getLoginDetails("tenantName"))
                    .append("&userName=")
                    .append(Uri.encode(PersistenceManager.getLoginDetails("userName")))
                    .append("&token=")
                    .append(PersistenceManager.getLoginDetails("token"));
            new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(
                    Request.Method.GET, url.toString(),
                    null, AssessmentHotspotDownloadResponse.class,
                    WebManager.getHeaders(), this, this, tag);
        }
    }

    @Override
    public void onResponse(Object response) {
        // The parsed response is forwarded without any emptiness check. Nothing happens when no
        // listener is set.
        AssessmentHotspotDownloadResponse domainResponse = (AssessmentHotspotDownloadResponse) response;

        if (serviceListener != null) {
            serviceListener.onServiceSuccess(domainResponse, taskCode);
        } else {
            if (serviceListener != null) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
            }
        }
    }
}
