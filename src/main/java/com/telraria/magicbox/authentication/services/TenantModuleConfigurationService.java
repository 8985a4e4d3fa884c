/*
 * Loads the per-tenant module configuration as a TenantModuleConfigurationResponse and persists it
 * before signalling success with a null payload. Redirects are handled in onErrorResponse. For
 * 301, 302 or 303 it reads the Location header, stores whether the target uses HTTPS, and replaces
 * the shared WebConstant held by MagicBoxApp. It then repeats the GET at the new address, with
 * this service receiving the reply, so a successful retry flows into onResponse like the first
 * request.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.model.TenantModuleConfigurationResponse;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;

import java.net.HttpURLConnection;

public class TenantModuleConfigurationService extends WebService {

    public TenantModuleConfigurationService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    public void getData(Object... params) {
        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        if (webConstant != null) {
            new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.GET, webConstant.URL_TENANT_MODULE_CONFIGURATION, null, TenantModuleConfigurationResponse.class, WebManager.getHeaders(), this, this, tag);
        }
    }

    public void onResponse(Object response) {
        TenantModuleConfigurationResponse tenantModuleConfigurationResponse = (TenantModuleConfigurationResponse) response;
        // An empty or missing parsed body counts as failure and is reported with the generic
        // technical error string and the simple error type.
        if (!AppUtil.isObjectEmpty(tenantModuleConfigurationResponse) && tenantModuleConfigurationResponse != null) {
            PersistenceManager.persistTenantModuleConfiguration(tenantModuleConfigurationResponse);
            if (serviceListener != null)
                serviceListener.onServiceSuccess(null, taskCode);
        } else {
            if (serviceListener != null)
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, StaticAppConstants.ERROR_TYPE_SIMPLE);
        }
    }

    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        //Follow Http redirect with GET request
        if (error.networkResponse != null && (HttpURLConnection.HTTP_MOVED_PERM == error.networkResponse.statusCode || error.networkResponse.statusCode == HttpURLConnection.HTTP_MOVED_TEMP || error.networkResponse.statusCode == HttpURLConnection.HTTP_SEE_OTHER)) {
            // Redirect responses carry their target in the Location header; this value both
            // chooses the HTTPS flag and serves as the exact URL of the retry.
            String redirectLocation = error.networkResponse.headers.get("Location");
            AppLogs.e("Http Redirect Location: " + redirectLocation);

            if (redirectLocation.startsWith("https://")) {
                PersistenceManager.setHttpsEnabled(true);
            } else if (redirectLocation.startsWith("http://")) {
                PersistenceManager.setHttpsEnabled(false);
            }

            TenantManager tenantManager = TenantManager.getInstance();
            String tenantPrimaryDomain = PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("tenantPrimaryDomain");
            WebConstant webConstant;
            // The first getInstance call only decides the branch: non-null means the TenantManager
            // server and KEA paths are used, null means the tenantPrimaryDomain and kea_tenant_url
            // values from the stored tenant config.
            if (WebConstant.getInstance(tenantPrimaryDomain, tenantManager.getKeaServerPath()) != null)
                webConstant = WebConstant.getInstance(tenantManager.getServerPath(), tenantManager.getKeaServerPath());
            else
                webConstant = WebConstant.getInstance(PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("tenantPrimaryDomain"), PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("kea_tenant_url"));

            // The rebuilt WebConstant is stored before the retry, so any later getData that calls
            // getWebConstantInstance builds its URLs from the updated paths.
            MagicBoxApp.getAppInstance().setWebConstantInstance(webConstant);

            // The retry keeps the response class, headers and tag used by getData, so the
            // redirected reply is parsed and routed exactly like the first one.
            new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.GET, redirectLocation, null, TenantModuleConfigurationResponse.class, WebManager.getHeaders(), this, this, tag);
        }
    }
}
