/*
 * Exposes one method to JavaScript running in a WebView. It takes a URL-encoded JSON statement,
 * decodes it and stores it as a row in the ProductTincanInformation table of the offline database.
 * The JSON's id becomes Transaction_ID, the whole decoded text becomes TinCanObject, and
 * TinCanType is left empty.
 */
package com.telraria.magicbox.products.managers;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.DBUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

class JavaScriptInterface1 {

    JavaScriptInterface1() {
    }

    /**
     * Callable from page script once an instance is registered on a WebView as a JavaScript
     * interface. Bad percent-encoding or invalid JSON is only printed, so no row is written for
     * that statement.
     */
    @JavascriptInterface
    public void insertTinCanStatement(String statement) {
        try {
            statement = URLDecoder.decode(statement, "UTF-8");
            System.out.println("-----TINCAN statement--------" + statement);
            // optString returns an empty string when id is missing, so a statement without an id
            // is still stored, with an empty Transaction_ID.
            JSONObject jsonObject = new JSONObject(statement);
            Log.d("tincan---->", "insert into ProductTincanInformation ('TinCanType','Transaction_ID','TinCanObject') values ('','"
                    + jsonObject.optString("id") + "','" + AppUtil.getDBOptimizedString(statement) + "')");
            // Quotes in the id are doubled so the value cannot break out of the SQL literal
            String query = "insert into ProductTincanInformation ('TinCanType','Transaction_ID','TinCanObject') values ('','"
                    + jsonObject.optString("id").replace("'", "''") + "','" + DBUtils.getDBOptimizedString(statement) + "')";
            // The insert goes through the shared database handler built from the application
            // context, not through any context of the calling page.
            ReadOfflineDatabaseHandler.getInstance(MagicBoxApp.appContext).insertInTincan(query);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
