/*
 * Keeps the app's login, tenant, reader, notification, assignment, book-id and single sign-on
 * state in Android SharedPreferences through static helpers. Each helper opens a named preference
 * store, edits it and commits synchronously. Most store names come from string resources, so one
 * key such as "userName" can live in several stores at once. persistTenantConfiguration writes
 * tenantName, which persistReaderConfiguration and setReaderConfigurationDetails later read to
 * pick the current tenant's reader block, so the tenant configuration must be saved first. Module
 * and reader JSON saved here is parsed again by the set...Details methods and pushed into the
 * settings managers.
 */
package com.telraria.magicbox.common.persistance;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.managers.TenantSettings;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.authentication.model.TenantConfigurationResponse;
import com.telraria.magicbox.authentication.model.TenantModuleConfigurationResponse;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.library.model.UpdateConcurrencyOnProductArchiveRequest;
import com.telraria.magicbox.reader.managers.TenantReaderManager;
import com.telraria.magicbox.reader.model.ReaderConfigurationResponse;
import com.telraria.magicbox.reader.utils.ReaderConfig;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the unqualified context used by every method without a Context parameter from
 * PersistenceConstants, so those methods work only once that context is available.
 */
public class PersistenceManager implements PersistenceConstants {

    /**
     * Copies the token response into the auto-login store. Every field is dereferenced without a
     * null check, so a response lacking userDetail, userAttribute or the KEA token object throws
     * before anything is written. tenantId arrives as a string and is parsed here, so a
     * non-numeric value throws NumberFormatException and nothing is saved.
     */
    public static void persistLoginDetails(GetTokenResponse getTokenResponse) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // Building the whole chain before any commit means a failure in any getter leaves the
        // store exactly as it was.
        editor.putString("token", getTokenResponse.objectClass.token)
                .putString("firstName", getTokenResponse.objectClass.userDetail.firstName)
                .putString("lastName", getTokenResponse.objectClass.userDetail.lastName)
                .putInt("tenantId", Integer.parseInt(getTokenResponse.objectClass.userDetail.tenantId))
                .putString("tenantName", getTokenResponse.objectClass.userDetail.tenantName)
                .putString("title", getTokenResponse.objectClass.userDetail.title)
                .putString("guid", getTokenResponse.objectClass.userDetail.guid)
                .putString("userName", getTokenResponse.objectClass.userDetail.userName)
                .putString("userStatus", getTokenResponse.objectClass.userDetail.userStatus)
                .putString("type", getTokenResponse.objectClass.userDetail.type)
                .putString("deviceViewName", getTokenResponse.objectClass.userDetail.userAttribute.deviceViewName)
                .putString("kea_accessToken", getTokenResponse.objectClass.getKeaTokenVO().getAccessToken())
                .putString("kea_deviceViewName", getTokenResponse.objectClass.getKeaTokenVO().getRefreshToken());

        // The version name goes into this same editor, so it is written in the same commit as the
        // login fields.
        persistVersionName(context, editor);

        // The flag is committed through its own editor on the same store before this editor
        // commits. For a short time the flag reads true while the fields are still unwritten. An
        // editor's commit applies only its own changes, so the flag is not overwritten here.
        setLoginDetailsPresent(true);
        // commit writes synchronously and returns whether it succeeded; the result is ignored.
        editor.commit();
    }

    /**
     * Reads back the fields written by persistLoginDetails into an insertion-ordered map. Missing
     * strings come back null, except the last three, which default to "". tenantId defaults to 0.
     * versionName, password and the single sign-on keys are not included.
     */
    public static Map<String, Object> getLoginDetails() {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);

        Map<String, Object> loginDetails = new LinkedHashMap<>();
        loginDetails.put("token", prefs.getString("token", null));
        loginDetails.put("firstName", prefs.getString("firstName", null));
        loginDetails.put("lastName", prefs.getString("lastName", null));
        loginDetails.put("tenantId", prefs.getInt("tenantId", 0));
        loginDetails.put("tenantName", prefs.getString("tenantName", null));
        loginDetails.put("title", prefs.getString("title", null));
        loginDetails.put("type", prefs.getString("type", null));
        loginDetails.put("userName", prefs.getString("userName", null));
        loginDetails.put("userStatus", prefs.getString("userStatus", null));
        loginDetails.put("guid", prefs.getString("guid", null));
        loginDetails.put("deviceViewName", prefs.getString("deviceViewName", ""));
        loginDetails.put("kea_accessToken", prefs.getString("kea_accessToken", ""));
        loginDetails.put("kea_deviceViewName", prefs.getString("kea_deviceViewName", ""));

        return loginDetails;
    }


    /**
     * Only fills the given editor; the caller commits it. If the package cannot be found, the
     * stack trace is printed and "versionName" is left as it was.
     */
    private static void persistVersionName(Context context, Editor editor) {
        PackageInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (appInfo != null)
            editor.putString("versionName", appInfo.versionName);
    }

    /**
     * Returns the version name stored at the last login. The installed version name is used only
     * as the fallback when nothing is stored. If the package lookup also fails, the fallback is
     * null.
     */
    public static String getPersistVersionName(Context context) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        return prefs.getString("versionName", versionName);
    }

    /**
     * Removes only the token. The other login fields and the login_details_present flag stay, so
     * isLoginDetailsPresent still returns true afterwards.
     */
    public static void clearAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("token");
        editor.commit();
    }

    /**
     * Writes the two credentials to the sync store. A key missing from the map gives null, and
     * putString with null removes that key.
     */
    public static void setLoginDetailsForSyncLogout(Map<String, String> credentials, Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login_sync), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userName", credentials.get("userName"))
                .putString("password", credentials.get("password"));
        editor.commit();
        // The value is read back through getUserLoginSyncDetails after the commit, so the log
        // shows what was actually stored.
        Log.v("saved values are ", getUserLoginSyncDetails(context, "userName"));

    }

    /**
     * Flattens a tenant configuration response into the tenant config store and then points the
     * app's URL constants at the tenant's hosts. Without the tenant name saved here, the reader
     * configuration cannot pick its block.
     */
    public static void persistTenantConfiguration(TenantConfigurationResponse tenantConfig) {
        String meta = "";
        JSONArray jSONArray = new JSONArray();
        // Builds two views of the enabled content metadata filters: a comma-separated list of
        // display names and a JSON array of name/displayName pairs. Example: filters A (enabled),
        // B (disabled) and C (enabled) give meta "A,C" and a two-element array for A and C. A null
        // or empty list leaves meta "" and the array "[]".
        if (tenantConfig.innerObjects.contentMetaFilterList != null && tenantConfig.innerObjects.contentMetaFilterList.size() > 0) {
            for (int i = 0; i < tenantConfig.innerObjects.contentMetaFilterList.size(); i++) {
                if (tenantConfig.innerObjects.contentMetaFilterList.get(i).enabled)
                    meta += tenantConfig.innerObjects.contentMetaFilterList.get(i).displayName + ",";
            }
            // Drops the trailing comma left by the loop. If no filter was enabled, meta is still
            // empty and nothing changes.
            if (meta.endsWith(","))
                meta = meta.substring(0, meta.length() - 1);

            // A second pass over the same list keeps the array's order in step with the comma
            // list.
            for (int i = 0; i < tenantConfig.innerObjects.contentMetaFilterList.size(); i++) {
                if (tenantConfig.innerObjects.contentMetaFilterList.get(i).enabled)
                {
                    try {
                        JSONObject jobject = new JSONObject();
                        jobject.put("name", tenantConfig.innerObjects.contentMetaFilterList.get(i).name);
                        jobject.put("displayName", tenantConfig.innerObjects.contentMetaFilterList.get(i).displayName);
                        jSONArray.put(jobject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        AppLogs.e("display metadata " + meta);

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_login_tenant_config), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Both branches write the same base keys. When the KEA block is absent, every KEA key is
        // overwritten with an empty string so values from an earlier tenant do not linger. In the
        // KEA branch, getLrsDetails() is dereferenced without a check.
        if (tenantConfig.innerObjects.getKeaTenantConfig() != null) {

            editor.putString("appId", tenantConfig.innerObjects.appId)
                    .putString("consumerKey", tenantConfig.innerObjects.consumerKey)
                    .putString("homeWorkS3Path", tenantConfig.innerObjects.homeWorkS3Path)
                    .putString("apiAccessToken", tenantConfig.innerObjects.apiAccessToken)
                    .putString("apiHostName", tenantConfig.innerObjects.apiHostName)
                    .putBoolean("httpsEnabled", tenantConfig.innerObjects.httpsEnabled)
                    .putString("nucleiBucketData", tenantConfig.innerObjects.nucleiBucketData)
                    .putString("nucleiDomain", tenantConfig.innerObjects.nucleiDomain)
                    .putString("nucleiPass", tenantConfig.innerObjects.nucleiPassword)
                    .putString("nucleiRealm", tenantConfig.innerObjects.nucleiRealm)
                    .putString("tenantPrimaryDomain", tenantConfig.innerObjects.tenantPrimaryDomain)
                    .putBoolean("studentPortalV2Enabled", tenantConfig.innerObjects.studentPortalV2Enabled)
                    .putString("tenantName", tenantConfig.innerObjects.tenantName)
                    .putString("metadata", meta)
                    .putString("metadata_name", jSONArray.toString())

                    .putString("kea_app_version", String.valueOf(tenantConfig.innerObjects.getKeaTenantConfig().getAppversion()))
                    .putString("kea_message", tenantConfig.innerObjects.getKeaTenantConfig().getMessage())
                    .putString("kea_status", tenantConfig.innerObjects.getKeaTenantConfig().getStatus())
                    .putString("kea_tenant_id", String.valueOf(tenantConfig.innerObjects.getKeaTenantConfig().getTenantId()))
                    .putString("kea_tenant_name", tenantConfig.innerObjects.getKeaTenantConfig().getTenantName())
                    .putString("kea_tenant_url", tenantConfig.innerObjects.getKeaTenantConfig().getTenantUrl())

                    .putString("kea_lrs_activity_id", tenantConfig.innerObjects.getKeaTenantConfig().getLrsDetails().getActivityId())
                    .putString("kea_lrs_end_point", tenantConfig.innerObjects.getKeaTenantConfig().getLrsDetails().getEndpoint())
                    .putString("kea_lrs_password", tenantConfig.innerObjects.getKeaTenantConfig().getLrsDetails().getPassword())
                    .putString("kea_lrs_status", tenantConfig.innerObjects.getKeaTenantConfig().getLrsDetails().getStatus())
                    .putString("kea_lrs_user", tenantConfig.innerObjects.getKeaTenantConfig().getLrsDetails().getUser())
                    .putString("kea_lrs_auth_token", tenantConfig.innerObjects.getKeaTenantConfig().getLrsDetails().getAuthToken())
                    .putString("kea_lrs_header_info", tenantConfig.innerObjects.getKeaTenantConfig().getLrsDetails().getHeaderInfo())
                    .putString("kea_lrs_leap_url", tenantConfig.innerObjects.getKeaTenantConfig().getLrsDetails().getLeapUrl())
                    .putString("kea_lrs_lrs_end_point", tenantConfig.innerObjects.getKeaTenantConfig().getLrsDetails().getLrsEndpoint())
                    .putString("kea_lrs_activity_id", tenantConfig.innerObjects.getKeaTenantConfig().getLrsDetails().getActivityId());

        } else {
            // Same base keys as above, with the KEA and LRS keys set to "" instead of being
            // removed, so readers see empty strings rather than their own defaults.
            editor.putString("appId", tenantConfig.innerObjects.appId)
                    .putString("consumerKey", tenantConfig.innerObjects.consumerKey)
                    .putString("homeWorkS3Path", tenantConfig.innerObjects.homeWorkS3Path)
                    .putString("apiAccessToken", tenantConfig.innerObjects.apiAccessToken)
                    .putString("apiHostName", tenantConfig.innerObjects.apiHostName)
                    .putBoolean("httpsEnabled", tenantConfig.innerObjects.httpsEnabled)
                    .putString("nucleiBucketData", tenantConfig.innerObjects.nucleiBucketData)
                    .putString("nucleiDomain", tenantConfig.innerObjects.nucleiDomain)
                    .putString("nucleiPass", tenantConfig.innerObjects.nucleiPassword)
                    .putString("nucleiRealm", tenantConfig.innerObjects.nucleiRealm)
                    .putString("tenantPrimaryDomain", tenantConfig.innerObjects.tenantPrimaryDomain)
                    .putBoolean("studentPortalV2Enabled", tenantConfig.innerObjects.studentPortalV2Enabled)
                    .putString("tenantName", tenantConfig.innerObjects.tenantName)
                    .putString("metadata", meta)
                    .putString("metadata_name", jSONArray.toString())


                    .putString("kea_app_version", "")
                    .putString("kea_message", "")
                    .putString("kea_status", "")
                    .putString("kea_tenant_id", "")
                    .putString("kea_tenant_name", "")
                    .putString("kea_tenant_url", "")

                    .putString("kea_lrs_activity_id", "")
                    .putString("kea_lrs_end_point", "")
                    .putString("kea_lrs_password", "")
                    .putString("kea_lrs_status", "")
                    .putString("kea_lrs_user", "")
                    .putString("kea_lrs_auth_token", "")
                    .putString("kea_lrs_header_info", "")
                    .putString("kea_lrs_leap_url", "")
                    .putString("kea_lrs_lrs_end_point", "")
                    .putString("kea_lrs_activity_id", "");
        }
        // Commits all tenant keys before the URL setup below reads from TenantManager.
        editor.commit();

        ///set the urls
        TenantManager tenantManager = TenantManager.getInstance();
        // Builds the WebConstant from the primary domain and the KEA tenant URL, using "" when
        // there is no KEA block. It is installed on the application instance so later requests use
        // this tenant's hosts.
        WebConstant instance = WebConstant.getInstance(tenantConfig.innerObjects.tenantPrimaryDomain, tenantConfig.innerObjects.getKeaTenantConfig() != null ? tenantConfig.innerObjects.getKeaTenantConfig().getTenantUrl() : "");
        MagicBoxApp.getAppInstance().setWebConstantInstance(instance);

        // The assignment URL comes from TenantManager's content server path, not from this
        // response.
        instance.setURL_ASSIGNMENT(tenantManager.getContentServerPath());
    }

    /**
     * Acts only when the response code is 200 and configDeviceJson is non-null, non-empty and
     * different from the stored copy. Identical JSON leaves both the store and
     * TenantSettingsManager untouched.
     */
    public static void persistTenantModuleConfiguration(TenantModuleConfigurationResponse tenantConfig) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_login_tenant_module_config), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        String configDeviceJson = prefs.getString("configDeviceJson", "");
        if (tenantConfig.innerObjects.code == 200) {
            if (tenantConfig.innerObjects.configDeviceJson != null && !tenantConfig.innerObjects.configDeviceJson.equals(configDeviceJson) && !tenantConfig.innerObjects.configDeviceJson.equals("")) {

                // Wipes the whole module store first, so any key not rewritten below is gone.
                editor.clear().commit();
                try {
                    // Pushes AppSettings.APP_OBJECT into TenantSettingsManager right away. If
                    // either object is missing, the JSONException is caught and the manager keeps
                    // its old values, but the raw JSON is still saved below.
                    JSONObject jsonObject = new JSONObject(tenantConfig.innerObjects.configDeviceJson);
                    JSONObject appSettings = jsonObject.getJSONObject("AppSettings");
                    JSONObject appObject = appSettings.getJSONObject("APP_OBJECT");
                    Map<String, Object> tenantSettingsMap = TenantSettings.jsonToMap(appObject);
                    TenantSettingsManager.getInstance().setValues(tenantSettingsMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // httpsEnabled is stored here as a string. The boolean of the same name read by
                // getHttpsEnabled lives in the tenant config store.
                editor.putString("configDeviceJson", tenantConfig.innerObjects.configDeviceJson)
                        .putString("httpsEnabled", tenantConfig.innerObjects.httpsEnabled)
                        .putString("showExpiryNotification", tenantConfig.innerObjects.showExpiryNotification);
                editor.commit();
            }
        }
    }

    /**
     * Replays the saved module JSON into TenantSettingsManager, for example on launch before a
     * fresh response arrives. An empty store does nothing, and malformed JSON is caught and only
     * printed.
     */
    public static void setTenantModuleConfigurationDetails()
    {
        SharedPreferences tenantModuleConfigPrefs = context.getSharedPreferences(context.getString(R.string.sp_login_tenant_module_config), Context.MODE_PRIVATE);
        String configDeviceJson = tenantModuleConfigPrefs.getString("configDeviceJson", "");
        if (configDeviceJson != null && !configDeviceJson.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(configDeviceJson);
                JSONObject appSettings = jsonObject.getJSONObject("AppSettings");
                JSONObject appObject = appSettings.getJSONObject("APP_OBJECT");
                Map<String, Object> tenantSettingsMap = TenantSettings.jsonToMap(appObject);
                AppLogs.e("on launch NucleiVisibility ", "" + tenantSettingsMap.containsKey("NucleiVisibility") + ":" + tenantSettingsMap.get("NucleiVisibility"));

                TenantSettingsManager.getInstance().setValues(tenantSettingsMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Changes the NucleiVisibility flag inside the saved module JSON and in TenantSettingsManager.
     * Because the saved copy then differs from the server's, the next
     * persistTenantModuleConfiguration with code 200 replaces it with the server version.
     */
    public static void updateTenantModuleConfigurationDetails(boolean visibility) {
        // convert existing string to json object
        // update entry with its value
        // convert updated json object to string and save it in persistence
        AppLogs.e("new value : "+visibility);
        SharedPreferences tenantModuleConfigPrefs = context.getSharedPreferences(context.getString(R.string.sp_login_tenant_module_config), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tenantModuleConfigPrefs.edit();

        String configDeviceJson = tenantModuleConfigPrefs.getString("configDeviceJson", "");
        // Nothing happens when no module JSON has been saved.
        if (configDeviceJson != null && !configDeviceJson.equals("")) {

            try {
                JSONObject jsonObject = new JSONObject(configDeviceJson);
                JSONObject appSettings = jsonObject.getJSONObject("AppSettings");
                JSONObject appObject = appSettings.getJSONObject("APP_OBJECT");
                Map<String, Object> tenantSettingsMap = TenantSettings.jsonToMap(appObject);
                AppLogs.e("tenantConfigJson size before ", ""+tenantSettingsMap.size());

                AppLogs.e("NucleiVisibility ", "" + tenantSettingsMap.containsKey("NucleiVisibility") + ":" + tenantSettingsMap.get("NucleiVisibility"));

              // Parses the current NucleiVisibility entry from its string form to recover its
              // userType array. If the entry is missing, its string form is "null", which
              // JSONObject rejects. The catch then skips the whole update, including the manager.
              JSONObject nucleiVisibilityJson = new JSONObject(String.valueOf(tenantSettingsMap.get("NucleiVisibility")));
              JSONArray userType = nucleiVisibilityJson.getJSONArray("userType");
                // The replacement entry holds only the flag and the old userType; any other fields
                // of the entry are dropped.
                Map<String, Object> nucleiVisibility = new HashMap<String, Object>();
                nucleiVisibility.put("visibilty", visibility);
                nucleiVisibility.put("userType", userType);
                tenantSettingsMap.put("NucleiVisibility", nucleiVisibility);
                AppLogs.e("changed "+nucleiVisibility);
                AppLogs.e("tenantConfigJson size before ", ""+tenantSettingsMap.size());

                AppLogs.e("NucleiVisibility ", "" + tenantSettingsMap.containsKey("NucleiVisibility") + ":" + tenantSettingsMap.get("NucleiVisibility"));
                // The manager is updated before the JSON is rebuilt, so the in-memory settings
                // change even if building the JSON below fails.
                TenantSettingsManager.getInstance().setValues(tenantSettingsMap);


                // Rebuilds the document as {"AppSettings":{"APP_OBJECT":{...}}}. Any other
                // top-level keys, or other keys under AppSettings in the saved JSON, are not
                // carried over.
                JSONObject objNew = new JSONObject(tenantSettingsMap);

                JSONObject objInnerNew = new JSONObject();
                objInnerNew.put("APP_OBJECT", objNew);


                JSONObject objMain = new JSONObject();
                objMain.put("AppSettings", objInnerNew);
                AppLogs.e("objmain "+objMain);


                // Only configDeviceJson is replaced; httpsEnabled and showExpiryNotification in
                // the same store keep their values.
                editor.putString("configDeviceJson", objMain.toString());
                editor.commit();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stores the reader configuration using the same change detection as the module configuration.
     * It acts only when the response code is 200 and the JSON is non-empty and differs from the
     * stored copy.
     */
    public static void persistReaderConfiguration(ReaderConfigurationResponse tenantConfig) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_login_reader_config), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        String configReaderJson = prefs.getString("configReaderJson", "");
        if (tenantConfig.innerObjects.code == 200)
        {
            AppLogs.e("persistReaderConfiguration :: "+tenantConfig.innerObjects.configReaderJson);

            if (tenantConfig.innerObjects.configReaderJson != null && !tenantConfig.innerObjects.configReaderJson.equals(configReaderJson) && !tenantConfig.innerObjects.configReaderJson.equals("")) {

                // Clears the whole reader store before writing the new JSON.
                editor.clear().commit();
                try {
                    // The JSON is an array of objects, and the element picked is the one that has
                    // a key equal to the tenantName saved by persistTenantConfiguration. Example:
                    // [{"X":{...}},{"Y":{...}}] with tenantName "Y" selects the second element,
                    // the whole object rather than its inner value.
                    JSONArray jsonArray = new JSONArray(tenantConfig.innerObjects.configReaderJson);
                    // entry keyed by the current tenant name
                    JSONObject tenantObject = null;
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Iterator<String> iteratorObjKeys = jsonObject.keys();
                        while(iteratorObjKeys.hasNext()) {
                            String curObjKey = iteratorObjKeys.next();
                            if(curObjKey.equals(PersistenceManager.getTenantDetails("tenantName"))) {
                                AppLogs.e("json :: "+jsonObject);
                                tenantObject = jsonObject;
                                // break leaves only the key loop, so the array scan continues and
                                // the last matching element wins. With no match, tenantObject
                                // stays null and is still passed to ReaderConfig.jsonToMap.
                                break;
                            }
                        }
                    }

                    Map<String, Object> tenantSettingsMap = ReaderConfig.jsonToMap(tenantObject);
                    TenantReaderManager.getInstance().setValues(tenantSettingsMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The raw JSON is saved even when parsing failed, so the next identical response
                // is treated as unchanged.
                editor.putString("configReaderJson", tenantConfig.innerObjects.configReaderJson);
                editor.commit();
            }
            else
            {
                // Unchanged JSON leaves both the store and TenantReaderManager as they are.
                AppLogs.e("match ho gyi :: "+configReaderJson);

            }
        }
    }

    /**
     * Replays the saved reader JSON into TenantReaderManager using the same tenant-name selection
     * as persistReaderConfiguration. The tenant config store must still hold tenantName, or no
     * element matches.
     */
    public static void setReaderConfigurationDetails()
    {
        SharedPreferences readerConfigPrefs = context.getSharedPreferences(context.getString(R.string.sp_login_reader_config), Context.MODE_PRIVATE);
        String configReaderJson = readerConfigPrefs.getString("configReaderJson", "");
        if (configReaderJson != null && !configReaderJson.equals("")) {
            try
            {
                JSONArray jsonArray = new JSONArray(configReaderJson);
                // entry keyed by the current tenant name
                JSONObject tenantObject = null;
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Iterator<String> iteratorObjKeys = jsonObject.keys();
                    while(iteratorObjKeys.hasNext()) {
                        String curObjKey = iteratorObjKeys.next();
                        if(curObjKey.equals(PersistenceManager.getTenantDetails("tenantName"))) {
                            AppLogs.e("json :: "+jsonObject);
                            tenantObject = jsonObject;
                            break;
                        }
                    }
                }
                Map<String, Object> tenantSettingsMap = ReaderConfig.jsonToMap(tenantObject);
                TenantReaderManager.getInstance().setValues(tenantSettingsMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Putting null removes each listed key and the tenantId is set to 0. The flag is cleared
     * afterwards. deviceViewName, the KEA tokens, versionName, the password and the other single
     * sign-on keys remain in the store.
     */
    public static void removeLoginDetails(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("token", null)
                .putString("firstName", null)
                .putString("lastName", null)
                .putInt("tenantId", 0)
                .putString("tenantName", null)
                .putString("title", null)
                .putString("guid", null)
                .putString("userName", null)
                .putString("userStatus", null)
                .putString("type", null)
                .putString("CLEVER_LOGIN_KEY", null);
        editor.commit();

        setLoginDetailsPresent(false);
    }

    /**
     * Opens the store by the literal name "AUTO_LOGIN_ON_SYNC" rather than through a string
     * resource, and removes both credentials by putting null.
     */
    public static void removeLoginData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AUTO_LOGIN_ON_SYNC", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userName", null)
                .putString("password", null);
        editor.commit();
    }

    /**
     * Clears the whole PREFERENCES store. That store also holds the SCORM launch data, external
     * links and the scoped-storage migration flag, not only publicKey.
     */
    public static void resetAESEncryptionKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Clears the whole auto-login store: login fields, the presence flag, every single sign-on
     * key, the book-id lists, the launch URL and the unread count.
     */
    public static void resetCleverKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * A connection error reported as an exception is not saved, so the last good data stays
     * available. Any other payload, including other exception payloads, replaces the stored value.
     */
    public static void saveNotificationsData(String notificationsData, boolean isException) {
        if (isException && notificationsData.equals("CONNECTION_ERROR")) {
            //do nothing when connection error
        } else {
            SharedPreferences prefs = context.getSharedPreferences("NOTIFICATIONS_DATA", context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            editor.putString("notif_data", notificationsData);
            editor.commit();
        }
    }

    /**
     * Returns null when nothing has been saved.
     */
    public static String getNotificationsData() {
        SharedPreferences prefs = context.getSharedPreferences("NOTIFICATIONS_DATA", context.MODE_PRIVATE);
        return prefs.getString("notif_data", null);
    }

    public static void resetNotificationsData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("NOTIFICATIONS_DATA", context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Clears the store before writing, so it only ever holds the latest assignments payload.
     */
    public static void saveAssignmentsData(Context context, String assignmentsData) {
        SharedPreferences prefs = context.getSharedPreferences("ASSIGNMENTS_DATA", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.clear();
        editor.putString("assign_data", assignmentsData);
        editor.commit();
    }

    public static void clearSalesForceData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.remove("KEY_FOR_SALESFORCE");
        editor.commit();
    }

    public static void clearCleverData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.remove("KEY_FOR_CLEVER");
        editor.commit();
    }

    /**
     * Returns null when no assignments payload has been saved or after resetAssignmentsData.
     */
    public static String getAssignmentsData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ASSIGNMENTS_DATA", context.MODE_PRIVATE);
        return prefs.getString("assign_data", null);
    }

    public static void resetAssignmentsData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ASSIGNMENTS_DATA", context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Stores the bitmap as Base64-encoded PNG text, so getProfileImage returns that text rather
     * than a bitmap.
     */
    public static void saveProfileImage(Bitmap bitmap) {
        SharedPreferences prefs = context.getSharedPreferences("USER_IMAGE", context.MODE_PRIVATE);
        String imageString = encodeTobase64(bitmap);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("imagePreferance", imageString);
        editor.commit();
    }

    public static void clearProfileImage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("USER_IMAGE", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Returns "" when no image is stored, which lets callers test for emptiness instead of null.
     */
    public static String getProfileImage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("USER_IMAGE", context.MODE_PRIVATE);
        return prefs.getString("imagePreferance", "");
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT inserts line breaks
     * in the output, which decoding with the same flag accepts.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Writes the same credentials to three stores with three separate commits. getUserLoginDetails
     * reads the tenant config copy, and getUserLoginSyncDetails reads the sync copy.
     * resetUserLoginDetails removes only the tenant config copy, along with the rest of that
     * store.
     */
    public static void setUserLoginDetails(String userName, String password) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("userName", userName);
        editor.putString("password", password);
        editor.commit();

        SharedPreferences tenantConfigPrefs = context.getSharedPreferences(context.getString(R.string.sp_login_tenant_config), Context.MODE_PRIVATE);
        SharedPreferences.Editor tenantConfigPrefsEditor = tenantConfigPrefs.edit();
        tenantConfigPrefsEditor.putString("userName", userName);
        tenantConfigPrefsEditor.putString("password", password);
        tenantConfigPrefsEditor.commit();

        SharedPreferences prefsSync = context.getSharedPreferences(context.getString(R.string.sp_auto_login_sync), Context.MODE_PRIVATE);
        Editor editorSync = prefsSync.edit();
        editorSync.putString("userName", userName);
        editorSync.putString("password", password);
        editorSync.commit();
    }

    /**
     * Reads from the tenant config store, not the auto-login store. It returns "" for a missing
     * key.
     */
    public static String getUserLoginDetails(String userCredential) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_login_tenant_config), Context.MODE_PRIVATE);
        return prefs.getString(userCredential, "");
    }

    /**
     * Single-key read from the auto-login store that returns "" when absent. Calling it for the
     * int key tenantId throws ClassCastException.
     */
    public static String getLoginDetails(String loginDetails) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        return prefs.getString(loginDetails, "");
    }

    /**
     * Single-key string read from the tenant config store that returns "" when absent. Calling it
     * with httpsEnabled or studentPortalV2Enabled, which are stored as booleans, throws
     * ClassCastException.
     */
    public static String getTenantDetails(String loginDetails) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_login_tenant_config), Context.MODE_PRIVATE);
        return prefs.getString(loginDetails, "");
    }

    /**
     * Defaults to true when the key has never been stored.
     */
    public static boolean getHttpsEnabled(String loginDetails) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_login_tenant_config), Context.MODE_PRIVATE);
        return prefs.getBoolean(loginDetails, true);
    }

    /**
     * Overwrites the boolean httpsEnabled written by persistTenantConfiguration; the next tenant
     * configuration save replaces it again.
     */
    public static void setHttpsEnabled(boolean httpsEnabled) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_login_tenant_config), Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("httpsEnabled", httpsEnabled);
        editor.commit();
    }


    /**
     * Reads the sync copy written by setUserLoginDetails or setLoginDetailsForSyncLogout.
     */
    public static String getUserLoginSyncDetails(Context context, String userCredential) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login_sync), Context.MODE_PRIVATE);
        return prefs.getString(userCredential, "");
    }


    /**
     * Clears the entire tenant config store. This includes tenantName, which the reader
     * configuration needs to pick its block, and every value written by
     * persistTenantConfiguration.
     */
    public static void resetUserLoginDetails(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_login_tenant_config), Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Stored under "publicKey" in PREFERENCES, so resetAESEncryptionKey also removes the SCORM and
     * external-link values kept there.
     */
    public static void setAESEncryptionKey(String encryptionkey) {
        SharedPreferences prefs = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("publicKey", encryptionkey);
        editor.commit();
    }

    /**
     * Returns "" when no key has been stored.
     */
    public static String getAESEncryptionKey() {
        SharedPreferences prefs = context.getSharedPreferences("PREFERENCES", context.MODE_PRIVATE);
        return prefs.getString("publicKey", "");
    }

    /**
     * Lives in PREFERENCES, so resetAESEncryptionKey wipes it too.
     */
    public static void setScormLaunchData(String scormLaunchData) {
        SharedPreferences prefs = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("scorm_launch", scormLaunchData);
        AppLogs.e("scorm_launch :: ", scormLaunchData);
        editor.commit();
    }

    public static String getScormLaunchData() {
        SharedPreferences prefs = context.getSharedPreferences("PREFERENCES", context.MODE_PRIVATE);
        return prefs.getString("scorm_launch", "");
    }

    /**
     * Kept under a separate key from the plain SCORM launch data, so the two can coexist.
     */
    public static void setScormLaunchDataKea(String scormLaunchDataKea) {
        SharedPreferences prefs = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("scorm_launch_kea", scormLaunchDataKea);
        editor.commit();
    }

    public static String getScormLaunchDataKea() {
        SharedPreferences prefs = context.getSharedPreferences("PREFERENCES", context.MODE_PRIVATE);
        return prefs.getString("scorm_launch_kea", "");
    }

    /**
     * Stored as an opaque string; this method does not parse it.
     */
    public static void setExternalLinks(String externalLinks) {
        SharedPreferences prefs = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("external_links", externalLinks);
        AppLogs.e("external_links :: ", externalLinks);
        editor.commit();
    }

    public static String getExternalLinks() {
        SharedPreferences prefs = context.getSharedPreferences("PREFERENCES", context.MODE_PRIVATE);
        return prefs.getString("external_links", "");
    }

    /**
     * Kept in its own ASSESSMENT_PREFERENCES store, so clearing PREFERENCES does not affect it.
     */
    public static void setAssessmentPlayerVersion(String assessmentPlayerVersion) {
        SharedPreferences prefs = context.getSharedPreferences("ASSESSMENT_PREFERENCES", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("assessmentPlayerVersion", assessmentPlayerVersion);
        AppLogs.e("ASSESSMENT VERSION @ PREF :" + assessmentPlayerVersion);
        editor.commit();
    }

    /**
     * Defaults to false, so a fresh install reports that it has not been migrated.
     */
    public static boolean getIsMigratedToScoppedStorage() {
        SharedPreferences prefs = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        return prefs.getBoolean("IsMigratedToScoppedStorage", false);

    }
    /**
     * Kept in PREFERENCES, so resetAESEncryptionKey resets it to false as well.
     */
    public static void setMigratedToScoppedStorage(boolean isMigrated) {
        SharedPreferences prefs = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("IsMigratedToScoppedStorage", isMigrated);
        AppLogs.e("ASSESSMENT VERSION @ PREF :" + isMigrated);
        editor.commit();
    }
    public static String getAssessmentPlayerVersion() {
        SharedPreferences prefs = context.getSharedPreferences("ASSESSMENT_PREFERENCES", context.MODE_PRIVATE);
        return prefs.getString("assessmentPlayerVersion", "");
    }

    /**
     * Uses its own NUCLEI_KEY store, untouched by the other reset methods.
     */
    public static void setNucleiKey(Context context, String nucleiKey) {
        SharedPreferences prefs = context.getSharedPreferences("NUCLEI_KEY", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("nucleiKey", nucleiKey);
        editor.commit();
    }

    public static String getNucleiKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("NUCLEI_KEY", context.MODE_PRIVATE);
        return prefs.getString("nucleiKey", "");
    }

    /**
     * Clears the poll store, after which getPollsData returns null.
     */
    public static void resetPollData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("POLL_PREF", context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Clears the store before writing, so only the latest poll response is kept.
     */
    public static void savePollData(Context context, String pollData) {
        SharedPreferences prefs = context.getSharedPreferences("POLL_PREF", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.clear();
        editor.putString("pollJSONResponse", pollData);
        editor.commit();
    }

    public static String getPollsData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("POLL_PREF", context.MODE_PRIVATE);
        return prefs.getString("pollJSONResponse", null);
    }

    /**
     * Returns null when no user type has been stored, unlike most getters here, which return "".
     */
    public static String getUserTypeFromSharedPreference(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        return prefs.getString("type", null);
    }

    /**
     * Copies selected tenant config values into an insertion-ordered map typed as HashMap.
     * Booleans are turned into strings, with httpsEnabled defaulting to "true" and
     * studentPortalV2Enabled to "false". Missing string keys map to null.
     */
    public static HashMap<String, String> getAppTenantConfigVal(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_login_tenant_config), Context.MODE_PRIVATE);

        HashMap<String, String> configValues = new LinkedHashMap<>();
        configValues.put("appId", prefs.getString("appId", null));
        configValues.put("consumerKey", prefs.getString("consumerKey", null));
        configValues.put("homeWorkS3Path", prefs.getString("homeWorkS3Path", null));
        configValues.put("httpsEnabled", String.valueOf(prefs.getBoolean("httpsEnabled", true)));
        configValues.put("nucleiBucketData", prefs.getString("nucleiBucketData", null));
        configValues.put("nucleiDomain", prefs.getString("nucleiDomain", null));
        configValues.put("nucleiPass", prefs.getString("nucleiPass", null));
        configValues.put("nucleiRealm", prefs.getString("nucleiRealm", null));
        configValues.put("tenantPrimaryDomain", prefs.getString("tenantPrimaryDomain", null));
        configValues.put("studentPortalV2Enabled", String.valueOf(prefs.getBoolean("studentPortalV2Enabled", false)));
        configValues.put("tenantName", prefs.getString("tenantName", null));
        configValues.put("kea_tenant_url", prefs.getString("kea_tenant_url", null));

        return configValues;
    }

    //methods for LTI
    public static void setLtiBookIds(List<String> lti_book_ids) {
        // The ids are saved as a string set, so duplicates collapse and the list order is lost.
        // getLtiBookIds returns them in the set's iteration order.
        SharedPreferences ltiBookIdsSP = context.getSharedPreferences(context.getString(R.string.sp_lti_book_data), Context.MODE_PRIVATE);


        SharedPreferences.Editor editor = ltiBookIdsSP.edit();
        editor.putStringSet("lti_book_ids", new HashSet<String>(lti_book_ids));
        editor.commit();


    }

    public static List<String> getLtiBookIds() {
        SharedPreferences ltiBookIdsSP = context.getSharedPreferences(context.getString(R.string.sp_lti_book_data), Context.MODE_PRIVATE);
        // When nothing is stored, the null default makes the ArrayList constructor throw
        // NullPointerException, which the catch turns into an empty list.
        try {
            return new ArrayList<String>(ltiBookIdsSP.getStringSet("lti_book_ids", null));
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }


    /**
     * Merges new ids into the stored "assigned_book_ids" JSON array, keeping the stored order and
     * appending only ids not already present. Example: stored ["a","b"] and new ["b","c"] give
     * ["a","b","c"].
     */
    public static void setAssignedBookIds(List<String> assigned_book_ids) {
        JSONArray newIdsArray = new JSONArray(assigned_book_ids);

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();


        SharedPreferences assignedBookIdsPrefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        try {
            JSONArray jsonArray = new JSONArray(assignedBookIdsPrefs.getString("assigned_book_ids", "[]"));
            ArrayList<String> bookIds = new ArrayList<String>();

            // With nothing stored, the new list is saved as given, duplicates included.
            if (jsonArray.length() == 0) {
                editor.putString("assigned_book_ids", newIdsArray.toString());
                editor.commit();
                return;
            }

            // getString converts non-string array entries to strings, so a stored number such as 5
            // becomes "5" and compares against the new ids as text.
            for (int i = 0; i < jsonArray.length(); i++) {
                bookIds.add(jsonArray.getString(i));

            }

            for (int j = 0; j < assigned_book_ids.size(); j++) {
                if (!bookIds.contains(assigned_book_ids.get(j))) {
                    bookIds.add(assigned_book_ids.get(j));
                    Log.e("yes", "here");
                }
            }

            JSONArray mergedIdsArray = new JSONArray(bookIds);

            editor.putString("assigned_book_ids", mergedIdsArray.toString());
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
            // getString throws ClassCastException when the key holds a non-string value; the new
            // list then replaces it. Any other exception, such as malformed stored JSON, leaves
            // the key unchanged.
            if (e instanceof ClassCastException) {
                try {
                    editor.putString("assigned_book_ids", newIdsArray.toString());
                    editor.commit();

                } catch (Exception e2) {
                    e2.printStackTrace();

                }
            }
        }


    }

    /**
     * A missing key parses as "[]" and gives an empty list. If parsing fails, the ids collected
     * before the failure are returned.
     */
    public static List<String> getAssignedBookIds() {

        List<String> bookIds = new ArrayList<String>();
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        try {
            JSONArray jsonArray = new JSONArray(prefs.getString("assigned_book_ids", "[]"));

            for (int i = 0; i < jsonArray.length(); i++) {
                bookIds.add(jsonArray.get(i).toString());

            }
            return bookIds;
        } catch (Exception e) {
            return bookIds;
        }
    }

    public static void clearAssignedBookIds(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("assigned_book_ids");
        editor.commit();
    }

    /**
     * Overwrites the temporary list instead of merging it, unlike setAssignedBookIds.
     */
    public static void setAssignedBookIdsTemp(List<String> assigned_book_ids) {

        JSONArray jsonArray = new JSONArray(assigned_book_ids);

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("assigned_book_ids_temp", jsonArray.toString());
        editor.commit();


    }

    public static void clearAssignedBookIdsTemp(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("assigned_book_ids_temp");
        editor.commit();
    }

    /**
     * Reads the temporary list; a missing key gives an empty list, and a parse failure returns the
     * ids read before it.
     */
    public static List<String> getAssignedBookIdsTemp() {

        List<String> bookIds = new ArrayList<String>();
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        try {
            JSONArray jsonArray = new JSONArray(prefs.getString("assigned_book_ids_temp", "[]"));

            for (int i = 0; i < jsonArray.length(); i++) {
                bookIds.add(jsonArray.get(i).toString());

            }
            return bookIds;
        } catch (Exception e) {
            return bookIds;
        }
    }

    /**
     * Merges into "assigned_book_ids_stored" the same way setAssignedBookIds does, but without the
     * ClassCastException fallback. Any exception leaves the key unchanged.
     */
    public static void setAssignedBookIdsStored(List<String> assigned_book_ids) {

        AppLogs.e("is null set");

        JSONArray newIdsArray = new JSONArray(assigned_book_ids);

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();


        SharedPreferences assignedBookIdsPrefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        try {
            JSONArray jsonArray = new JSONArray(assignedBookIdsPrefs.getString("assigned_book_ids_stored", "[]"));
            ArrayList<String> bookIds = new ArrayList<String>();

            if (jsonArray.length() == 0) {
                editor.putString("assigned_book_ids_stored", newIdsArray.toString());
                editor.commit();
                return;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                bookIds.add(jsonArray.getString(i));

            }

            for (int j = 0; j < assigned_book_ids.size(); j++) {
                if (!bookIds.contains(assigned_book_ids.get(j))) {
                    bookIds.add(assigned_book_ids.get(j));
                    Log.e("yes", "here");
                }
            }

            JSONArray mergedIdsArray = new JSONArray(bookIds);

            editor.putString("assigned_book_ids_stored", mergedIdsArray.toString());
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Reads the stored list with the same empty-list and partial-list behaviour as
     * getAssignedBookIds.
     */
    public static List<String> getAssignedBookIdsStored() {

        List<String> bookIds = new ArrayList<String>();
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        try {
            JSONArray jsonArray = new JSONArray(prefs.getString("assigned_book_ids_stored", "[]"));

            for (int i = 0; i < jsonArray.length(); i++) {
                bookIds.add(jsonArray.get(i).toString());

            }
            return bookIds;
        } catch (Exception e) {
            return bookIds;
        }
    }

    public static void clearAssignedBookIdsStored(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("assigned_book_ids_stored");
        editor.commit();
    }


    /**
     * Removes every id equal to bookName, ignoring case. Example: ["A","a","b"] with "a" becomes
     * ["b"]. The filtered list is written back even when nothing matched.
     */
    public static void removeAssignedBookIds(String bookName) {


        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        SharedPreferences assignedBookIdsPrefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);

        List<String> bookIds = getAssignedBookIds();
        for (int i = 0; i < bookIds.size(); i++) {
            if (bookIds.get(i).equalsIgnoreCase(bookName)) {
                // remove(Object) drops the first element equal to this id, which is the one at i
                // because earlier matches are already gone. Decrementing i makes the loop recheck
                // the element that shifted into this slot.
                bookIds.remove(bookIds.get(i));
                i--;
                Log.e("yes", "deleting " + bookName);
            }
        }

        editor.putString("assigned_book_ids", new JSONArray(bookIds).toString());
        editor.commit();
    }
    //methods for LTI end

    public static boolean isLoginDetailsPresent(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        System.out.println("--------isLoginDetailsPresent----------" + prefs.getBoolean("login_details_present", false));
        return prefs.getBoolean("login_details_present", false);
    }

    public static void setLoginDetailsPresent(boolean isPresent) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("login_details_present", isPresent);
        editor.commit();

    }


    /**
     * The key name comes from a string resource; the method returns null when no count has been
     * stored.
     */
    public static String getNotificationCountData() {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        return prefs.getString(context.getString(R.string.unread_cound_key), null);
    }

    /**
     * Writes the unread count to the auto-login store, so the clear-all methods on that store also
     * drop it.
     */
    public static void setNotificationCountData(String unreadCount) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(context.getString(R.string.unread_cound_key), unreadCount);
        editor.commit();
    }

    /**
     * Stored in the auto-login store, so removeLoginDetails, resetCleverKey and clearSsoKey all
     * remove it.
     */
    public static void setCleverKey(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CLEVER_LOGIN_KEY", key);
        editor.commit();
    }

    /**
     * getClassLinkJSON later splits this value on '?' and '&', so it is expected to hold a URL
     * with a query string.
     */
    public static void setClassLinkKey(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CLASS_LOGIN_KEY", key);
        editor.commit();
    }

    /**
     * getSamlJSON parses this value the same way as the ClassLink key.
     */
    public static void setSamlKey(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SAML_LOGIN_KEY", key);
        editor.commit();
    }

    public static String getClassLinkKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        return prefs.getString("CLASS_LOGIN_KEY", "");
    }

    public static String getSamlKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        return prefs.getString("SAML_LOGIN_KEY", "");
    }

    /**
     * Read back by getSsoKey with "" as the default.
     */
    public static void setSsoKey(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SSO_LOGIN_KEY", key);
        editor.commit();
    }

    /**
     * Kept in its own store, so clearing the auto-login store leaves the login type in place.
     */
    public static void setLoginType(Context context, String loginType) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login_TYPE), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("login_type", loginType);
        editor.commit();


    }

    /**
     * getSalesForce returns this value unparsed.
     */
    public static void setSalesForceKey(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SALESFORCE_LOGIN_KEY", key);
        editor.commit();
    }

    public static String getCleverKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        return prefs.getString("CLEVER_LOGIN_KEY", "");
    }

    public static String getSsoKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        return prefs.getString("SSO_LOGIN_KEY", "");
    }

    public static String getLoginType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login_TYPE), Context.MODE_PRIVATE);
        return prefs.getString("login_type", "");
    }


    /**
     * Clears the entire auto-login store, exactly as resetCleverKey does, not only SSO_LOGIN_KEY.
     */
    public static void clearSsoKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    public static String getSalesForceKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        return prefs.getString("SALESFORCE_LOGIN_KEY", "");
    }

    /**
     * Parses the query parameters of the stored Clever login key into a JSON object of URL-decoded
     * names and values. It returns null on any failure.
     */
    public static JSONObject getCleverJSON(Context context) {
        try {
            JSONObject cleverJson = new JSONObject();
            String strLoginKey = getCleverKey(context);
            // query part of the stored login key; stays empty when no known marker is found
            String query = "";
            // For the BigIdea tenant, matched ignoring case, the query is the text after the first
            // '?' for both markers. A key with no '?' throws ArrayIndexOutOfBoundsException and
            // yields null.
            if(TenantManager.getInstance().getTenant().equalsIgnoreCase("BigIdea")){
                if(strLoginKey.contains("access_token") ){
                    query = strLoginKey.split("\\?")[1];
                }else if(strLoginKey.contains("code")){
                    query = strLoginKey.split("\\?")[1];
                }
            }else{
                if(strLoginKey.contains("access_token") ){
                    query = "access_token" + strLoginKey.split("access_token")[1];
                }else if(strLoginKey.contains("code")){
                    // The "code" check matches the substring anywhere in the key, and the query is
                    // then the text after the first '?'.
                    query = strLoginKey.split("\\?")[1];
                }
            }
            // With no marker the query stays "", so there is one empty parameter. indexOf then
            // returns -1 and substring throws, so the method returns null.
            String[] params = query.split("&");

            for (String param :  params) {
                // A parameter without '=' makes the whole result null for the same reason. "a="
                // gives name "a" and value "".
                int indexEqual = param.indexOf("=");
                String name = param.substring(0,indexEqual);
                String value = param.substring(indexEqual+1,param.length());
                // Names and values are URL-decoded as UTF-8, so "%20" and "+" both become a space.
                // A repeated name keeps its last value.
                cleverJson.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }

            return cleverJson;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes the text between the first and second '?' of the ClassLink key and parses it like
     * getCleverJSON. Example: "x?code=ab&state=1" gives {"code":"ab","state":"1"}. A key with no
     * '?', including the "" default, returns null.
     */
    public static JSONObject getClassLinkJSON(Context context) {
        try {
            JSONObject classLinkJson = new JSONObject();
            String strLoginKey = getClassLinkKey(context);
            strLoginKey = strLoginKey.split("\\?")[1];
            String[] params = strLoginKey.split("&");


            for (String param :  params) {
                int indexEqual = param.indexOf("=");
                String name = param.substring(0,indexEqual);
                String value = param.substring(indexEqual+1,param.length());
                classLinkJson.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }

            return classLinkJson;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Parses the SAML key like getClassLinkJSON: the query after the first '?' is split on '&' and
     * decoded. A missing '?' or a parameter without '=' returns null.
     */
    public static JSONObject getSamlJSON(Context context) {
        try {
            JSONObject samlJson = new JSONObject();
            String strLoginKey = getSamlKey(context);
            strLoginKey = strLoginKey.split("\\?")[1];
            String[] params = strLoginKey.split("&");


            for (String param :  params) {
                int indexEqual = param.indexOf("=");
                String name = param.substring(0,indexEqual);
                String value = param.substring(indexEqual+1,param.length());
                samlJson.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }

            return samlJson;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the raw SalesForce login key, or "" when none is stored, without parsing it.
     */
    public static String getSalesForce (Context context) {
        JSONObject cleverJson = new JSONObject();
        String strLoginKey = null;
        try {
            strLoginKey = getSalesForceKey(context);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return strLoginKey;
    }

    /**
     * The login time is stored as text in the auto-login store, so clearing that store also drops
     * it.
     */
    public static void setLoginTime(String loginTime) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LOGIN_TIME_KEY", loginTime);
        editor.commit();
    }

    /**
     * Returns "" when no login time has been stored.
     */
    public static String getLoginTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);

        return prefs.getString("LOGIN_TIME_KEY", "");
    }

    /**
     * Kept in its own store and defaults to false when read.
     */
    public static void setLoginWithCompanyName(boolean loginWithCompany) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_login_with_company), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IS_LOGIN_WITH_COMPANY_KEY", loginWithCompany);
        editor.commit();
    }

    public static boolean getLoginWithCompanyName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_login_with_company), Context.MODE_PRIVATE);
        return prefs.getBoolean("IS_LOGIN_WITH_COMPANY_KEY", false);
    }

    /**
     * Kept in its own store; getAssessmentTypeProductAvailable defaults to false.
     */
    public static void setAssessmentTypeProductAvailable(boolean isAvailable) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_assessment_type_product_available), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("IS_ASSESSMENT_TYPE_PRODUCT_AVAILABLE", isAvailable);
        editor.commit();
    }

    public static boolean getAssessmentTypeProductAvailable(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_assessment_type_product_available), Context.MODE_PRIVATE);
        return prefs.getBoolean("IS_ASSESSMENT_TYPE_PRODUCT_AVAILABLE", false);
    }


    /**
     * Clears the store before writing, so it only holds the latest count, which defaults to 0 when
     * read.
     */
    public static void setAppliedFilters(int filtersSize) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_filter_applied_count), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.putInt("filterAppliedCount", filtersSize);
        editor.commit();
    }

    public static int getAppliedFilters(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_filter_applied_count), Context.MODE_PRIVATE);
        return prefs.getInt("filterAppliedCount", 0);
    }


    /**
     * Empties the filter response store, after which getUserProductFilterDataFromPreferences
     * returns "".
     */
    public static void clearUserProductFilterData() {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_user_product_filter_response), Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Clears before writing, so only the latest filter response is kept.
     */
    public static void persistUserProductFilterData(String jsonString) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_user_product_filter_response), Context.MODE_PRIVATE);
        Editor editor = prefs.edit();

        editor.clear();
        editor.putString("userProductFilterResponse", jsonString);
        editor.commit();
    }

    public static String getUserProductFilterDataFromPreferences() {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_user_product_filter_response), Context.MODE_PRIVATE);
        return prefs.getString("userProductFilterResponse", "");
    }

    //persist product details for concurrency archive
    public static void persistConcurrencyProductDetailsToArchive(List<UpdateConcurrencyOnProductArchiveRequest> concurrencyProductList) {
        // Serialises the list with Gson, replacing whatever was stored. An empty list is saved as
        // "[]".
        Editor editor = context.getSharedPreferences(context.getString(R.string.sp_concurrency_archive_book_data), Context.MODE_PRIVATE).edit();

        editor.clear();
        editor.putString("concurrencyArchiveBookData", new Gson().toJson(concurrencyProductList));
        editor.commit();
    }

    public static List<UpdateConcurrencyOnProductArchiveRequest> getConcurrencyProductDetailsToArchive() {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_concurrency_archive_book_data), Context.MODE_PRIVATE);
        String jsonString = prefs.getString("concurrencyArchiveBookData", "");
        // A missing or empty string makes Gson return null, which is mapped to an empty list.
        // Malformed JSON throws JsonSyntaxException to the caller.
        List<UpdateConcurrencyOnProductArchiveRequest> productList = new Gson().fromJson(jsonString, new TypeToken<List<UpdateConcurrencyOnProductArchiveRequest>>() {}.getType());
        if (productList == null)
            return new ArrayList<>();
        else
            return productList;
    }

    /**
     * Returns "" when no launch URL has been stored.
     */
    public static String getMobyReadLaunchUrl(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        return prefs.getString("LAUNCH_URL_MOBY_READ", "");
    }

    /**
     * Stored in the auto-login store, so resetCleverKey and clearSsoKey also remove it.
     */
    public static void setMobyReadLaunchUrl(String mobyReadLaunchUrl)
    {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("LAUNCH_URL_MOBY_READ", mobyReadLaunchUrl);
        editor.commit();
    }
}
