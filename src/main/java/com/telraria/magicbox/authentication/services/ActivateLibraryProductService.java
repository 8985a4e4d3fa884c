package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.ActivateLibraryProductRequest;
import com.telraria.magicbox.authentication.model.ActivateLibraryProductResponse;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;

/**
 * @see WebManager
 */
public class ActivateLibraryProductService extends WebService {

	/**
	 * Constructor
	 * @param taskCode task code of the web service to be called
	 * @param listener must implement the WebServiceListener
	 */
	public ActivateLibraryProductService(int taskCode, WebServiceListener listener) {
		super(taskCode, listener);
	}

	/**
	 * This method constructs the URL based on the {@link WebManager#getService(int, WebServiceListener)}
	 * This method establishes the communication with the server and make and http post request to
	 * fetch data.
	 */
	@Override
	public void getData(Object... params) {
		String protocol = PersistenceManager.getHttpsEnabled("httpsEnabled") ? "https://" : "http://";

		ActivateLibraryProductRequest request = (ActivateLibraryProductRequest) params[0];
		WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
		if (webConstant == null) {
			return;
		}
		AppHttpClient appClient = new AppHttpClient(MagicBoxApp.appContext);

		appClient.sendGSONRequest(Request.Method.POST, protocol +
				PersistenceManager.getUserLoginDetails("apiHostName") +
				webConstant.URL_FAVORITE_OR_ASSIGNED_PRODUCTS +
				PersistenceManager.getUserLoginDetails("apiAccessToken"), request,
							ActivateLibraryProductResponse.class, WebManager.getHeaders(), this, this, tag);
	}

	/**
	 * This method will parse the json response and send the Info to the activity
	 * @param responseObj
	 */
	@Override
	public void onResponse(Object responseObj) {
		ActivateLibraryProductResponse response = (ActivateLibraryProductResponse) responseObj;
		if (AppUtil.isObjectEmpty(response) || response == null ||
				!(response.response.code == 200 || response.response.code == 779 || response.response.code == 778)) {
			if (serviceListener != null) {
				serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech),
						taskCode, 1);
			}
			return;
		}

		if (serviceListener != null) {
			serviceListener.onServiceSuccess(response, taskCode);
		}
	}
}
