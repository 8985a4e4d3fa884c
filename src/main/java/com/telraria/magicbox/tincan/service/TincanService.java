/*
 * Sends a TinCanRequest as a Gson POST through AppHttpClient and passes the parsed TinCanResponse
 * back to the WebServiceListener with this service's task code. The service itself is registered
 * as both the response and the error callback of the HTTP call, so onResponse runs once the reply
 * is parsed.
 */
package com.telraria.magicbox.tincan.service;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.tincan.model.TinCanRequest;
import com.telraria.magicbox.tincan.model.TinCanResponse;

public class TincanService extends WebService{

	public TincanService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener);
		
	}

	@Override
	public void getData(Object... params) {
		// The first parameter must be a TinCanRequest; an empty array or another type throws
		// before any request is made.
		TinCanRequest	request = (TinCanRequest) params[0];
		WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
		// When the app has no web constants, nothing is sent and the listener is never called.
		if (webConstant != null) {
			
			AppHttpClient<TinCanResponse> tinCanRequest = new AppHttpClient<TinCanResponse>(
					MagicBoxApp.appContext);
			// The stored login token is appended to the configured URL as a query parameter.
			tinCanRequest.sendGSONRequest(Request.Method.POST, webConstant.URL_TIN_CAN_WEB_SERVICE+"?token="+PersistenceManager.getLoginDetails("token"), request,
					TinCanResponse.class, WebManager.getHeaders(), this, this, tag);
		}
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onResponse(Object objTinCanResponse) {
		TinCanResponse	tinCanResponse ; 
		tinCanResponse =  (TinCanResponse) objTinCanResponse;
		// An empty or null reply becomes the generic technical error string with code 1, and no
		// success is reported.
		if (AppUtil.isObjectEmpty(tinCanResponse) || (tinCanResponse == null)) {
			if(serviceListener != null)
			serviceListener.onServiceError(MagicBoxApp.appContext
					.getString(R.string.error_tech), taskCode, 1);
			return;
		}
		// Without a listener, the result is dropped silently.
		if(serviceListener != null)
		serviceListener.onServiceSuccess(tinCanResponse, taskCode);
		
	}

	

}
