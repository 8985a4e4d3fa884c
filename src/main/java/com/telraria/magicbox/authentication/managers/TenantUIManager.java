/*
 * Loads tenant UI settings from a bundled JSON asset into one lazily created shared object, which
 * the rest of the app then reads as on/off flags and URLs. parseTenantUISettingJSON gets the text
 * from loadJSONFromAsset and walks every top-level key. For each key it recognises, it copies the
 * object's "Visibility" boolean into a flag and, for some keys, the "Link" string into a URL
 * field. The getters only return these fields. Flags read false and URL getters fall back to an
 * empty string or a bundled asset page until a parse has stored values, so the parse must run
 * before the values mean anything.
 */
package com.telraria.magicbox.authentication.managers;

import android.app.Activity;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TenantUIManager {
    /**
     * Shared instance. It is created on the first getInstance call and kept in a static field
     * after that.
     */
    private static TenantUIManager instance;

    /**
     * These are the top-level key names expected in the JSON asset. Each one is final and set from
     * a literal, which makes it a constant variable, so the switch in parseTenantUISettingJSON can
     * use it as a case label. Renaming a literal changes which JSON key is matched.
     */
    private final String isClassLinkLogInVisibleString = "isClassLinkLogInVisible";
    private final String isSamlLogInVisibleString = "isSamlLogInVisible";
    private final String isPearsonLtiVisibleString = "isPearsonLtiVisible";
    private final String isLoginFormHideString = "isLoginFormHide";
    private final String isNavHeaderLineString = "isNavHeaderLine";
    private final String isHidePoweredByMagicBoxString = "isHidePoweredByMagicBox";
    private final String isHideCopyRightTextInsideAboutPopupString = "isHideCopyRightTextInsideAboutPopup";
    private final String isCleverLogInVisibleString = "isCleverLogInVisible";
    private final String isGoogleClassRoomLogInVisibleString = "isGoogleClassRoomLogInVisible";
    private final String isGoogleClassSDKLogInString = "isGoogleClassSDKLogIn";
    private final String isCampionSsoVisibleString = "isCampionSsoVisible";
    private final String isVoiceSearchEnableString = "isVoiceSearchEnable";
    private final String isLocalHelpVisibleString = "isLocalHelpVisible";
    private final String isLocalCopyrightVisibleString = "isLocalCopyrightVisible";
    private final String isAboutUsVisibleString = "isAboutUsVisible";
    private final String isPrivacyPolicyVisibleString = "isPrivacyPolicyVisible";
    private final String isToolbarApplyThemeString = "isToolbarApplyTheme";
    private final String isUserConsentOnLoginVisibleString = "isUserConsentOnLoginVisible";
    private final String isLoginPrivacyPolicyVisibleString = "isLoginPrivacyPolicyVisible";
    private final String isLoginTermsAndConditionsVisibleString = "isLoginTermsAndConditionsVisible";
    private final String isSupportScriptEnableString = "isSupportScriptEnable";
    private final String isResetPasswordInWebViewString = "isResetPasswordInWebView";
    private final String isFlurryEnabledString = "isFlurryEnabled";

    /**
     * Each flag holds the raw "Visibility" boolean of its key, even for keys whose names say hide
     * or enable. A flag stays false until a parse sets it.
     */
    private boolean isClassLinkLogInVisible;
    private boolean isSamlLogInVisible;
    private boolean isPearsonLtiVisible;
    private boolean isLoginFormHide;
    private boolean isNavHeaderLine;
    private boolean isHidePoweredByMagicBox;
    private boolean isHideCopyRightTextInsideAboutPopup;
    private boolean isCleverLogInVisible;
    private boolean isGoogleClassRoomLogInVisible;
    private boolean isGoogleClassSDKLogIn;
    private boolean isCampionSsoVisible;
    private boolean isVoiceSearchEnable;
    private boolean isLocalHelpVisible;
    private boolean isLocalCopyrightVisible;
    private boolean isAboutUsVisible;
    private boolean isPrivacyPolicyVisible;
    private boolean isToolbarApplyTheme;
    private boolean isUserConsentOnLoginVisible;
    private boolean isLoginPrivacyPolicyVisible;
    private boolean isLoginTermsAndConditionsVisible;
    private boolean isSupportScriptEnable;
    private boolean isResetPasswordInWebView;
    private boolean isFlurryEnabled;

    /**
     * Each URL comes from the "Link" entry of its key, and flurryKey comes from the
     * isFlurryEnabled entry's "Link". Each stays null until set, and its getter turns null or
     * empty into a fallback value.
     */
    private String classLinkURL;
    private String samlURL;
    private String ltiURL;
    private String localHelpURL;
    private String aboutUsURL;
    private String privacyPolicyURL;
    private String userAcceptanceURL;
    private String resetPasswordURL;
    private String copyRightURL;
    private String googleClassRoomURL;
    private String cleverURL;
    private String flurryKey;


    /**
     * Creates the instance the first time it is called, then returns the same object every time.
     * No settings are loaded here.
     */
    public static TenantUIManager getInstance() {
        if (instance == null) {
            instance = new TenantUIManager();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get an object. Every flag starts false and every
     * URL null.
     */
    private TenantUIManager() {
    }

    public boolean isGoogleClassRoomLogInVisible() {
        return isGoogleClassRoomLogInVisible;
    }

    public boolean isGoogleClassSDKLogIn() {
        return isGoogleClassSDKLogIn;
    }

    public boolean isCampionSsoVisible() {
        return isCampionSsoVisible;
    }

    public boolean isVoiceSearchEnable() {
        return isVoiceSearchEnable;
    }

    public boolean isLocalHelpVisible() {
        return isLocalHelpVisible;
    }

    public boolean isLocalCopyrightVisible() {
        return isLocalCopyrightVisible;
    }

    public boolean isClassLinkLogInVisible() {
        return isClassLinkLogInVisible;
    }

    public boolean isSamlLogInVisible() {
        return isSamlLogInVisible;
    }

    public boolean isPearsonLtiVisible() {
        return isPearsonLtiVisible;
    }

    public boolean isLoginFormHide() {
        return isLoginFormHide;
    }

    public boolean isNavHeaderLine() {
        return isNavHeaderLine;
    }

    public boolean isHidePoweredByMagicBox() {
        return isHidePoweredByMagicBox;
    }

    public boolean isHideCopyRightTextInsideAboutPopup() {
        return isHideCopyRightTextInsideAboutPopup;
    }

    public boolean isCleverLogInVisible() {
        return isCleverLogInVisible;
    }

    public boolean isAboutUsVisible() {
        return isAboutUsVisible;
    }

    public boolean isPrivacyPolicyVisible() {
        return isPrivacyPolicyVisible;
    }

    public boolean isToolbarApplyTheme() {
        return isToolbarApplyTheme;
    }

    public boolean isUserConsentOnLoginVisible() {
        return isUserConsentOnLoginVisible;
    }

    public boolean isLoginPrivacyPolicyVisible() {
        return isLoginPrivacyPolicyVisible;
    }

    public boolean isLoginTermsAndConditionsVisible() {
        return isLoginTermsAndConditionsVisible;
    }

    public boolean isSupportScriptEnable() {
        return isSupportScriptEnable;
    }

    public boolean isResetPasswordInWebView() {
        return isResetPasswordInWebView;
    }

    public boolean isFlurryEnabled() { return isFlurryEnabled; }

    /**
     * TextUtils.isEmpty is true for both null and "", so callers get "" instead of null when no
     * link was loaded. For example, an unparsed aboutUsURL (null) returns "".
     */
    public String getAboutUsURL() {
        if (TextUtils.isEmpty(aboutUsURL)) return "";
        return aboutUsURL;
    }

    /**
     * When no privacy link is set, this points at a privacy page bundled in the app's assets
     * instead of returning "".
     */
    public String getPrivacyPolicyURL() {
        if (TextUtils.isEmpty(privacyPolicyURL))
            return "file:///android_asset/PrivacyHtml/privacy-policy.html";
        return privacyPolicyURL;
    }

    /**
     * userAcceptanceURL is filled from the isLoginTermsAndConditionsVisible entry's "Link". With
     * no link set, the bundled user-acceptance page is returned.
     */
    public String getUserAcceptanceURL() {
        if (TextUtils.isEmpty(userAcceptanceURL))
            return "file:///android_asset/PrivacyHtml/user-acceptance.html";
        return userAcceptanceURL;
    }

    public String getLocalHelpURL() {
        if (TextUtils.isEmpty(localHelpURL)) return "file:///android_asset/html/help.html";
        return localHelpURL;
    }

    /**
     * Falls back to the same bundled help page that getLocalHelpURL uses.
     */
    public String getResetPasswordURL() {
        if (TextUtils.isEmpty(resetPasswordURL)) return "file:///android_asset/html/help.html";
        return resetPasswordURL;
    }

    public String getCopyRightURL() {
        if (TextUtils.isEmpty(copyRightURL)) return "";
        return copyRightURL;
    }

    public String getGoogleClassRoomURL() {
        if (TextUtils.isEmpty(googleClassRoomURL)) return "";
        return googleClassRoomURL;
    }

    public String getCleverURL() {
        if (TextUtils.isEmpty(cleverURL)) return "";
        return cleverURL;
    }

    public String getClassLinkURL() {
        if (TextUtils.isEmpty(classLinkURL)) return "";
        return classLinkURL;
    }

    public String getSamlURL() {
        if (TextUtils.isEmpty(samlURL)) return "";
        return samlURL;
    }

    /**
     * Returns the value stored from the isFlurryEnabled entry's "Link" field, or "" when none was
     * read.
     */
    public String getFlurryKey() {
        if (TextUtils.isEmpty(flurryKey)) return "";
        return flurryKey;
    }

    public String getLtiURL() {
        if (TextUtils.isEmpty(ltiURL)) return "";
        return ltiURL;
    }

    /**
     * Reads TenantUISettings.json from the activity's assets and decodes it as UTF-8. It returns
     * null if any exception is thrown, and the parse treats null as nothing to apply.
     */
    private String loadJSONFromAsset(Activity activity) {
        String json = null;
        try {
            InputStream is = activity.getAssets().open("TenantUISettings.json"); //tenant json file
            // The buffer is sized from available(), and the whole asset is taken with a single
            // read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Applies the asset's settings to this instance. For example,
     * {"isClassLinkLogInVisible":{"Visibility":true,"Link":"u"}} sets isClassLinkLogInVisible to
     * true and classLinkURL to "u". Calling it again overwrites the flag of every recognised key
     * that is present. A URL is kept from the earlier call when its key has no "Link".
     */
    public void parseTenantUISettingJSON(Activity activity) {
        try {
            String json = loadJSONFromAsset(activity);
            // A null here means the asset could not be read, so the current values stay as they
            // are.
            if (json == null) return;
            JSONObject jsonObj = new JSONObject(json);
            Iterator<String> keys = jsonObj.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                // getJSONObject throws JSONException if this key's value is not a JSON object.
                // That jumps to the catch block and skips every remaining key.
                JSONObject setting = jsonObj.getJSONObject(key);
                // Starts at false so that a recognised setting with no "Visibility" entry turns
                // its flag off instead of keeping an older value.
                boolean visibility=false;
                if (setting.has("Visibility")) visibility = setting.getBoolean("Visibility");
                // The switch matches with String.equals. There is no default case, so unknown keys
                // are silently ignored.
                switch (key){
                    case isClassLinkLogInVisibleString : isClassLinkLogInVisible = visibility;
                        // The URL is replaced only when "Link" exists. getString throws if "Link"
                        // is JSON null, which ends the parse here.
                        if(setting.has("Link")) classLinkURL = setting.getString("Link");
                        break;
                    case isSamlLogInVisibleString : isSamlLogInVisible = visibility;
                        if(setting.has("Link")) samlURL = setting.getString("Link");
                        break;
                    case isPearsonLtiVisibleString : isPearsonLtiVisible = visibility;
                        if(setting.has("Link")) ltiURL = setting.getString("Link");
                        break;
                    // Keys like this one only set a flag; any "Link" they contain is not read.
                    case isLoginFormHideString : isLoginFormHide = visibility;
                        break;
                    case isNavHeaderLineString : isNavHeaderLine = visibility;
                        break;
                    case isHidePoweredByMagicBoxString : isHidePoweredByMagicBox = visibility;
                        break;
                    case isHideCopyRightTextInsideAboutPopupString : isHideCopyRightTextInsideAboutPopup = visibility;
                        break;
                    case isCleverLogInVisibleString : isCleverLogInVisible = visibility;
                        if(setting.has("Link")) cleverURL = setting.getString("Link");
                        break;
                    case isGoogleClassRoomLogInVisibleString : isGoogleClassRoomLogInVisible = visibility;
                        if(setting.has("Link")) googleClassRoomURL = setting.getString("Link");
                        break;
                    case isGoogleClassSDKLogInString : isGoogleClassSDKLogIn = visibility;
                        break;
                    case isCampionSsoVisibleString : isCampionSsoVisible = visibility;
                        break;
                    case isVoiceSearchEnableString : isVoiceSearchEnable = visibility;
                        break;
                    case isLocalHelpVisibleString : isLocalHelpVisible = visibility;
                        if(setting.has("Link")) localHelpURL = setting.getString("Link");
                        break;
                    case isLocalCopyrightVisibleString : isLocalCopyrightVisible = visibility;
                        if(setting.has("Link")) copyRightURL = setting.getString("Link");
                        break;
                    case isAboutUsVisibleString : isAboutUsVisible = visibility;
                        if(setting.has("Link")) aboutUsURL = setting.getString("Link");
                        break;
                    case isPrivacyPolicyVisibleString : isPrivacyPolicyVisible = visibility;
                        if(setting.has("Link")) privacyPolicyURL = setting.getString("Link");
                        break;
                    case isToolbarApplyThemeString : isToolbarApplyTheme = visibility;
                        break;
                    case isUserConsentOnLoginVisibleString : isUserConsentOnLoginVisible = visibility;
                        break;
                    case isLoginPrivacyPolicyVisibleString : isLoginPrivacyPolicyVisible = visibility;
                        break;
                    case isLoginTermsAndConditionsVisibleString : isLoginTermsAndConditionsVisible = visibility;
                        // The terms-and-conditions entry provides the user acceptance page URL,
                        // not a terms URL field.
                        if(setting.has("Link")) userAcceptanceURL = setting.getString("Link");
                        break;
                    case isSupportScriptEnableString : isSupportScriptEnable = visibility;
                        break;
                    case isResetPasswordInWebViewString : isResetPasswordInWebView = visibility;
                        if(setting.has("Link")) resetPasswordURL = setting.getString("Link");
                        break;
                    case isFlurryEnabledString : isFlurryEnabled = visibility;
                        // Here the "Link" value is stored as the Flurry key rather than as a URL.
                        if(setting.has("Link")) flurryKey = setting.getString("Link");
                        break;

                }
            }
        } catch (JSONException e) {
            // Malformed JSON, a non-object value, or a non-boolean "Visibility" ends up here.
            // Settings applied before the failing key stay in place.
            e.printStackTrace();
        }
    }
}
