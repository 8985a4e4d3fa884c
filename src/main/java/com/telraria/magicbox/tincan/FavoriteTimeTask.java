/*
 * Pushes favorite changes recorded on the device for the logged-in user to the server on a timer.
 * Each run first calls deleteFavoritesAfterSync for the current user name, then loads pending
 * UserExtraData rows into favoritesToSync. Both the request body builder and the Volley success
 * listener read that shared list. If a login exists, the device is online and at least one row is
 * pending, sendRequest turns the list into JSON with toJSon and queues a POST. When the reported
 * status contains "200", each row is marked through setSyncedUserExtraData. On the
 * WebServiceListener side, only tag 39 results are acted on.
 */
package com.telraria.magicbox.tincan;

import android.app.Activity;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.AddFavoriteResponse;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.database.UserExtraData;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.NetworkHandler;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.tincan.model.FavoriteSyncRequest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteTimeTask extends TimerTask implements
        ResponseCodes, WebServiceListener {
    private String[] assignmnetInfo;

    /**
     * Replaced on every run and read again later by the asynchronous response listener, so the
     * rows marked as synced are whatever the field holds when the response arrives.
     */
    public ArrayList<UserExtraData> favoritesToSync;
    private FavoriteSyncRequest favoriteSyncRequest;

    private Activity activity;

    private SqliteHandler sqliteHandler;

    public FavoriteTimeTask(Activity activity) {

        this.activity = activity;

        // The database handler comes from the application context; the Activity itself is kept
        // only to reach the network queue in sendRequest.
        sqliteHandler = SqliteHandler.getInstance(activity
                .getApplicationContext());

    }

    public void run() {


        // Runs before the login check, so this cleanup and the read below happen even when
        // MagicBoxApp.loginDetails is null.
        DBConstants.dbHelper.deleteFavoritesAfterSync(PersistenceManager.getLoginDetails("userName"));
        favoritesToSync = sqliteHandler.getFavoritesToSync(PersistenceManager.getLoginDetails("userName"));

        System.out.println("--------------||||||||||| FAVORITE TIMER TASK RUN " + favoritesToSync.size());
        System.out.println(">>>---------After we getFAVORITEJsonArray" + favoritesToSync);

        // Only the network step is skipped without a login; the database work above has already
        // been done.
        if (MagicBoxApp.loginDetails == null) {
            return;
        }

        // A non-null list and connectivity are both required, and an empty list sends nothing, so
        // no POST goes out with an empty userProductActivities array.
        if (favoritesToSync != null && AppUtil.isInternetAvailableOnDevice()) {
            if (favoritesToSync.size() > 0) {

                sendRequest();
            }

        }


    }

    @Override
    public void onServiceBegin(int tag) {

    }

    @Override
    public void onServiceSuccess(MasterResponse object, int tag) {

        // Tag 39 is the only tag handled; results for any other tag are ignored.
        if (tag == 39) {

            AddFavoriteResponse addFavoriteResponse = (AddFavoriteResponse) object;
            validateResponse(addFavoriteResponse);


        }

    }

    /**
     * Returns early on an empty response. When diagMessage equals "success" in any case, it calls
     * deleteFavoritesAfterSync once per pending row, each time with the same user name. A null
     * nested field throws, and the catch below prints it.
     */
    private void validateResponse(AddFavoriteResponse addFavoriteResponse) {

        // check for error
        if (AppUtil.isObjectEmpty(addFavoriteResponse))
            return;

        try {
            if (addFavoriteResponse.userTypeUrlLinkSrvRes.diagMessage.equalsIgnoreCase("success")) {
                for (int i = 0; i < favoritesToSync.size(); i++) {
                    AppLogs.e("going to delete");
                    DBConstants.dbHelper
                            .deleteFavoritesAfterSync(PersistenceManager.getLoginDetails("userName"));
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // toJson

    public String toJSon() {
        // Builds {"object":{"userProductActivities":[...],"userName":...,"tenant":...}}, one array
        // entry per pending row, so two rows give a two-element array. A JSONException in one
        // block is printed and the later blocks are still built; any other exception returns the
        // empty string.
        String jsonString = "";

        try {
            JSONArray jsonArrayForUserProductActivities = new JSONArray();
            try {

                for (int i = 0; i < favoritesToSync.size(); i++) {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("productId", favoritesToSync.get(i).productId);
                    // Each entry carries the row's productId, the favorite action constant,
                    // isFavorite as actionValue and favoriteModifiedTime as activityDate.
                    jsonObject.put("action", AppConstants.ACTION_FAVORITE);
                    jsonObject.put("actionValue", favoritesToSync.get(i).isFavorite);
                    jsonObject.put("activityDate", favoritesToSync.get(i).favoriteModifiedTime);
                    jsonArrayForUserProductActivities.put(jsonObject);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            JSONObject jsonObjForUserProductActivity = new JSONObject();
            try {

                jsonObjForUserProductActivity.put("userProductActivities", jsonArrayForUserProductActivities);
                jsonObjForUserProductActivity.put("userName", PersistenceManager.getLoginDetails("userName"));
                jsonObjForUserProductActivity.put("tenant", PersistenceManager.getLoginDetails("tenantName"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject jsonParent = new JSONObject();
            try {
                jsonParent.put("object", jsonObjForUserProductActivity);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonString = jsonParent.toString();
            System.out.println("jsonString: " + jsonString);

        } catch (Exception e) {

        }
        return jsonString;
    }


    /**
     * The login token is appended directly to URL_ADD_FAVORITE. The body is built once, before the
     * request exists, so later changes to favoritesToSync do not alter what is sent, but they do
     * alter which rows the success listener marks.
     */
    public void sendRequest() {
        try {

            WebConstant webConstant = MagicBoxApp.getAppInstance()
                    .getWebConstantInstance();
            // Request a string response from the provided URL.

            String api = webConstant.URL_ADD_FAVORITE + PersistenceManager.getLoginDetails("token");
            AppLogs.e("URL " + api);

            final String requestBody = toJSon();

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    api, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.i("VOLLEY", response);

                    // parseNetworkResponse below replaces the body with the HTTP status code as
                    // text, so this tests the status. For example, 200 yields "200" and every row
                    // is marked synced, while 500 yields "500" and nothing changes.
                    if (response.contains("200")) {

                        for (int i = 0; i < favoritesToSync.size(); i++) {
                            DBConstants.dbHelper
                                    .setSyncedUserExtraData(favoritesToSync.get(i), PersistenceManager
                                            .getLoginDetails("userName"));
                        }

                    }
                }


            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Log.e("VOLLEY", error.toString());

                        }
                    }) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    // Sends the UTF-8 bytes of the prebuilt JSON; toJSon returns "" rather than
                    // null on failure, so an empty body is posted in that case.
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // The response body is discarded; only the status code reaches onResponse, and
                    // it stays the empty string when the response object is null.
                    String responseString = "";
                    if (response != null) {
                        responseString = String.valueOf(response.statusCode);
                        // can get more details such as response.headers
                    }
                    return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                }
            };
            // Volley delivers the listeners later, so run returns before the outcome is known.
            NetworkHandler.getInstance(activity).addToRequestQueue(stringRequest);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceError(String errorMessage, int tag, int errorCode) {

    }

    @Override
    public void onValidationError(ValidationError[] errors, int tag) {


    }

}
