/*
 * Periodically sends data stored offline to the server. Each run reads queued TinCan statements
 * and, when logged in and online, sends each one as a tag-19 WebManager request with this object
 * as listener. onServiceSuccess deletes the stored row when the server answers with code 200 or
 * 1305. It then sends pending archive requests as tag 52 and writes the remaining list back.
 * Finally, if the filter has not yet been synced, it posts the applied filter with Volley; success
 * sets AppConstants.IS_FILTER_SYNC.
 */
package com.telraria.magicbox.tincan;

import android.app.Activity;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.NetworkHandler;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.tincan.model.TinCanRequest;
import com.telraria.magicbox.tincan.model.TinCanResponse;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class TinCanTimeTask extends TimerTask implements
		ResponseCodes, WebServiceListener {

	private String[] assignmnetInfo;

	private Activity activity;

	private ReadOfflineDatabaseHandler mreadOfflineDBhandler;

	public TinCanTimeTask(Activity activity) {

		this.activity = activity;

		mreadOfflineDBhandler = ReadOfflineDatabaseHandler.getInstance(activity
				.getApplicationContext());

	}

	public void run() {

		System.out.println("--------------||||||||||| TIN CAN TIMER TASK RUN");

		// Read before the login check; each array element is a stored statement JSON that Gson
		// maps back to a TinCanRequest.
		JSONArray jsonArr = mreadOfflineDBhandler.getTinCanData();
		System.out.println(">>>---------After we getJsonArray" + jsonArr);

		if (MagicBoxApp.loginDetails == null) {
			return;
		}
		
		
		if (jsonArr != null) {
			if (jsonArr.length() > 0) {

				for (int i = 0; i < jsonArr.length(); i++) {

					try {
						// Connectivity is rechecked for every statement, so losing it partway
						// skips the rest. A parse or send failure on one element is printed and
						// the loop moves on.
						if (AppUtil.isInternetAvailableOnDevice()) {
							TinCanRequest tinCanRequest = new Gson().fromJson(
									jsonArr.get(i).toString(),
									TinCanRequest.class);
							WebManager
									.getService(19, this)
									.getData(tinCanRequest);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		

		// Archive Course
		try {
			
			if (AppUtil.isInternetAvailableOnDevice()) {
				
				List archiveCourseRequests = PersistenceManager.getConcurrencyProductDetailsToArchive();
				
				for (int counter = 0; counter < archiveCourseRequests.size(); counter++) {
					
					// Sent with a null listener, so the outcome of archive calls is not observed
					// here.
					WebManager.getService(52,null).getData(archiveCourseRequests.get(counter));
					
					archiveCourseRequests.remove(counter);
				}
				
				// Whatever remains in the list after the loop's removals is written back as the
				// pending archive set.
				PersistenceManager.persistConcurrencyProductDetailsToArchive(archiveCourseRequests);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		// Add Filter TO Server
		
		try {
			if (AppUtil.isInternetAvailableOnDevice()) {
				// The static flag is set to true by the filter POST's success listener, so after
				// one successful upload this branch no longer posts. An empty string from
				// createJsonForFilter means no filter is applied; the JSON is built again inside
				// PersistFilterOnServer.
				if (!AppConstants.IS_FILTER_SYNC) {
					if(!createJsonForFilter().equalsIgnoreCase("")) {
						PersistFilterOnServer();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onServiceBegin(int tag) {

	}

	@Override
	public void onServiceSuccess(MasterResponse object, int tag) {

		// Only tag 19 results, from the statement sends in run, are handled.
		if (tag == 19) {

			TinCanResponse tincanResponse = (TinCanResponse) object;
			validateTincanResponse(tincanResponse);

		}

	}

	private void validateTincanResponse(TinCanResponse tincanResponse) {

		// check for error
		if (AppUtil.isObjectEmpty(tincanResponse))
			return;

		// Codes 200 and 1305 both count as accepted, and the row id comes from the response. A
		// statement belonging to an assignment also gets setSyncStatusNull before deletion. Any
		// other code, 500 included, only logs and leaves the stored row in place.
		TinCanResponse.InnerObjects innerObject = tincanResponse.innerObjects;
		try {
			if ((innerObject.code == 1305)
					|| (innerObject.code == 200)) {

				String id = innerObject.id;
				if (mreadOfflineDBhandler.isAssignmentTinCan(id)) {
					System.out.println(">>>---------setSyncStatusNull");
					assignmnetInfo = mreadOfflineDBhandler.setSyncStatusNull(id);
					// The UI-thread runnable only prints the returned array, reading the field
					// when it runs.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							try {
								System.out.println(">>>---------assignmnetInfo"
										+ assignmnetInfo);
							} catch (Exception e) {
								System.out
										.println(">>>---------insideTincanException");
							}
						}
					});

				}
				mreadOfflineDBhandler.deleteTinCanData(id);
				AppLogs.e("Delete Tincan entry from Database");
			} else if (innerObject.code == 500) {
				System.err
						.println("--------------INVALID TIN CAN STATEMENT SYNC RESPONSE"
								+ innerObject.code);
			} else {
				System.err
						.println("--------------INVALID TIN CAN STATEMENT SYNC RESPONSE"
								+ innerObject.code);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* Create JSON For Cloud Filter */

	public String createJsonForFilter() {

		// Returns "" when appliedFilterObject is empty. Otherwise it builds
		// {"userToken":...,"userFilters":...} and omits userToken when DRM is enabled; in that
		// mode PersistFilterOnServer sends the token as the URL's token query parameter instead.
		String jsonString = "";

		if(AppConstants.appliedFilterObject.length() >  0 ) {
			try {
	
				JSONObject json = new JSONObject();
	
				if(!TenantSettingsManager.getInstance().isDRMEnable()) {
					json.put("userToken", PersistenceManager.getLoginDetails("token"));
				}
	
				json.put("userFilters", AppConstants.appliedFilterObject);
	
				jsonString = json.toString();
				System.out.println("jsonString: " + jsonString);
	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return jsonString;
	}
	
	
	/* Sync filter to server */
	
	public void PersistFilterOnServer() {

		String protocol = "http://";

		if (PersistenceManager.getHttpsEnabled("httpsEnabled")) {
			protocol = "https://";
		}

		WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();

			
		String api ="";
		final String requestBody;
		
		if(TenantSettingsManager.getInstance().isDRMEnable()) {
			api = webConstant.URL_DRM_SAVE_PERSISTENT_FILTER + "?token=" + PersistenceManager.getLoginDetails("token");
			requestBody = createJsonForFilter();
		} else {
			api = protocol +  PersistenceManager.getUserLoginDetails("apiHostName") + webConstant.URL_NON_DRM_SAVE_PERSISTENT_FILTER + PersistenceManager.getUserLoginDetails("apiAccessToken");
			requestBody = createJsonForFilter();
		}
	
		AppLogs.e("URL " + api);
				
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST, api,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						AppLogs.e(response);
						// Any successful response sets the flag, whatever the body says. Errors
						// only log, so the filter is posted again on a later run.
						AppConstants.IS_FILTER_SYNC = true;
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("VOLLEY", error.toString());

					}
				}
		) {
			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
			}
		};

		// Queued through the application instance rather than the activity.
		NetworkHandler.getInstance(MagicBoxApp.getAppInstance()).addToRequestQueue(stringRequest);
	}

	@Override
	public void onValidationError(ValidationError[] errors, int tag) {

	}

	@Override
	public void onServiceError(String errorMessage, int tag, int errorCode) {

	}

}
