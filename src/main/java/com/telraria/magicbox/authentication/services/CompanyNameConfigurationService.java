/*
 * Fetches tenant configuration by company name with a GET request. On server code 200 it persists
 * the response, then rebuilds the tenant values and the app-wide WebConstant from the persisted
 * settings before reporting success. Codes 3505 and 3506 pass the server's message to the
 * listener, and other codes or an empty response pass a generic error. A 301, 302 or 303 error
 * response is followed by resending the same GET to its Location header, with this object again as
 * the handler.
 */
package com.telraria.magicbox.authentication.services;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.model.TenantConfigurationResponse;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * @see WebManager
 */
public class CompanyNameConfigurationService extends WebService {

	/**
	 * Constructor
	 * @param taskCode task code of the web service to be called
	 * @param listener must implement the WebServiceListener
	 */
	public CompanyNameConfigurationService(int taskCode, WebServiceListener listener) {
		super(taskCode, listener);
	}

	/**
	 * This method constructs the URL based on the {@link WebManager#getService(int, WebServiceListener)}
	 * This method establishes the communication with the server and make and http get request to
	 * fetch data.
	 */
	@Override
	public void getData(Object... params) {
		WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
		// Without web constants, no request is made and the listener is never called.
		if (webConstant == null) {
			return;
		}
		AppHttpClient appClient = new AppHttpClient(MagicBoxApp.appContext);

		// The device type is joined directly to the base URL, then the company name is added after
		// Uri.encode. For example, "A & B" becomes "A%20%26%20B". String.valueOf turns a null name
		// into the text "null".
		appClient.sendGSONRequest(Request.Method.GET,
				webConstant.URL_COMPANY_NAME_CONFIGURATION + getDeviceType() +
						"&companyName=" + Uri.encode(String.valueOf(params[0])), null,
					TenantConfigurationResponse.class, WebManager.getHeaders(), this, this, tag);
	}

	/**
	 * Returns "Android-phone" when the portrait_only resource is true, and "android" otherwise.
	 */
	private String getDeviceType() {
		String deviceType = "android";
		boolean isPhone = MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only);
		if (isPhone) {
			deviceType = "Android-phone";
		}
		return deviceType;
	}

	/**
	 * This method will parse the json response and send the Info to the activity
	 * @param responseObj
	 */
	@Override
	public void onResponse(Object responseObj) {
		TenantConfigurationResponse response = (TenantConfigurationResponse) responseObj;
		if (AppUtil.isObjectEmpty(response) || response == null) {
			if (serviceListener != null) {
				serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech),
						taskCode, 1);
			}
			return;
		}

		// Persisting comes first because setServerPath reads the tenant values back through
		// PersistenceManager.
		if (response.innerObjects.code == 200) {
			PersistenceManager.persistTenantConfiguration(response);
			setServerPath();
			if (serviceListener != null) {
				serviceListener.onServiceSuccess(response, taskCode);
			}
		} else if (serviceListener != null) {
			// The errorCode argument passed here is the task code, not the server code.
			serviceListener.onServiceError((response.innerObjects.code == 3505 || response.innerObjects.code == 3506)
					? response.innerObjects.message : MagicBoxApp.appContext.getString(R.string.error_tech),
					taskCode, 1);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		try {
			// Errors with no HTTP response, such as a failed connection, are not retried.
			if (error.networkResponse != null) {
				// Follow HTTP redirects to the new location
				if (HttpURLConnection.HTTP_MOVED_PERM == error.networkResponse.statusCode ||
						error.networkResponse.statusCode == HttpURLConnection.HTTP_MOVED_TEMP ||
						error.networkResponse.statusCode == HttpURLConnection.HTTP_SEE_OTHER) {
					String newUrl = error.networkResponse.headers.get("Location");
					AppLogs.e("Http Redirect Location: " + newUrl);
					MagicBoxApp.getAppInstance().getWebConstantInstance();
					AppHttpClient appClient = new AppHttpClient(MagicBoxApp.appContext);
					// The same listener and tag are used, so the redirected reply comes back
					// through onResponse.
					appClient.sendGSONRequest(Request.Method.GET, newUrl, null,
							TenantConfigurationResponse.class, WebManager.getHeaders(), this, this, tag);
				}
			}
		} catch (Exception ex) {
			// Any failure while following the redirect is only printed, and the listener gets no
			// further call.
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the map with the same keys the XML parser uses, taken from the persisted tenant
	 * config. A key is left out when its value is null, except DeviceType, which is always
	 * "android". AppName comes from the app_name resource, and only when a tenantName exists.
	 */
	private void setServerPath() {
		TenantManager tenantManager = TenantManager.getInstance();
		Map<String, Object> tenancyValues = new HashMap<>();

		if (PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("tenantName") != null) {
			tenancyValues.put("AppName", MagicBoxApp.appContext.getResources().getString(R.string.app_name));
		}
		if (PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("tenantName") != null) {
			tenancyValues.put("Tenant", PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("tenantName"));
		}
		tenancyValues.put("DeviceType", "android");
		if (PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") != null) {
			tenancyValues.put("AppID", PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId"));
		}
		if (PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("tenantPrimaryDomain") != null) {
			tenancyValues.put("ServerURLPath", PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("tenantPrimaryDomain"));
		}
		if (PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("kea_tenant_url") != null) {
			tenancyValues.put("KeaServerPath", PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("kea_tenant_url"));
		}
		if (PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("homeWorkS3Path") != null) {
			tenancyValues.put("ContentServerInitial", PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("homeWorkS3Path"));
		}
		tenantManager.setValues(tenancyValues);
		// The new WebConstant takes the primary domain and the kea URL. The assignment URL then
		// uses TenantManager's content path, which is read after setValues.
		WebConstant webConstant = WebConstant.getInstance(
				PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("tenantPrimaryDomain"),
				PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("kea_tenant_url"));
		webConstant.setURL_ASSIGNMENT(tenantManager.getContentServerPath());
		// Installing this instance gives later services the non-null WebConstant their getData
		// methods check for.
		MagicBoxApp.getAppInstance().setWebConstantInstance(webConstant);
	}
}
