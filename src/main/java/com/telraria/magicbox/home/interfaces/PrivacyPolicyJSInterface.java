/*
 * Exposes the device language code to JavaScript in a WebView: a page script calls getLang() on
 * the object this class is registered as.
 */
package com.telraria.magicbox.home.interfaces;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.telraria.magicbox.common.constants.AppConstants;

public class PrivacyPolicyJSInterface {

    private Activity activity;

    public PrivacyPolicyJSInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String getLang() {
        return AppConstants.deviceLanguageCode;
    }
}
