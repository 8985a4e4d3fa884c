/*
 * Gives JavaScript in a web view one callback that URL-decodes a statement string, parses it as
 * JSON and stores it in the local ProductTincanInformation table. The row is keyed by the
 * statement's id field.
 */
package com.telraria.magicbox.products.activities;

import android.webkit.JavascriptInterface;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.util.DBUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

class JavaScriptInterface1 {
	@JavascriptInterface
	public void insertTinCanStatement(String stmtStr) {
		// A decode or JSON parse failure is only printed, so nothing is stored for that statement.
		try {
			String decodedStatement = URLDecoder.decode(stmtStr, "UTF-8");
			System.out.println("-----TINCAN statement--------"+decodedStatement);
			JSONObject stmtJsonObj = new JSONObject(decodedStatement);
			ReadOfflineDatabaseHandler dbHandler = ReadOfflineDatabaseHandler.getInstance(MagicBoxApp.appContext);
			// optString gives an empty string when the statement has no id, so such rows get an
			// empty Transaction_ID. TinCanType is always stored empty, and the whole decoded text
			// goes into TinCanObject.
			dbHandler.insertInTincan("insert into ProductTincanInformation ('TinCanType','Transaction_ID','TinCanObject') values ('','"+DBUtils.getDBOptimizedString(stmtJsonObj.optString("id"))+"','"+DBUtils.getDBOptimizedString(decodedStatement)+"')");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
}
