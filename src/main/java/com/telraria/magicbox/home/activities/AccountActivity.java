/*
 * Shows an account or admin web page in a WebView, using the intent's extras to choose what to
 * load. onCreate sets the layout and font, keeps the extras in bundle, finds the views in
 * initialize and then calls launchURL. launchURL configures the WebView, wipes its cache, history
 * and every cookie, then either POSTs a login form to one of two endpoints (when the "Admin" extra
 * is true) or GETs a tenant-specific address. CustomWebViewClient shows the progress bar while a
 * page loads and passes links for which getMimeType reports an extension to another app.
 */
package com.telraria.magicbox.home.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;

import java.io.File;

import me.anwarshahriar.calligrapher.Calligrapher;

import org.apache.http.util.EncodingUtils;

public class AccountActivity extends BaseActivity {

    private WebView webView;
    private  String url;
    private ImageView backImageView;
    private ProgressBar progressBar;
    /**
     * Launch extras from the starting intent. If the intent carried none, this is null and the
     * getBoolean call in launchURL throws inside its try, so no page is loaded.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Read before launchURL runs, because launchURL takes the "Admin" flag from here.
        bundle = getIntent().getExtras();
        // Must run before launchURL, which uses webView without a null check.
        initialize();
        launchURL();
    }

    /**
     * Everything here is wrapped in one try, so any failure, such as a missing extra or stored
     * value, leaves the page empty instead of closing the activity.
     */
    private void launchURL() {
        try{
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setSupportZoom(false);

            // Clearing cache, history and cookies first means the page starts with no earlier
            // session, so the login that follows comes from the values sent below.
            webView.clearCache(true);
            webView.clearHistory();
            clearCookies(getApplicationContext());
            // Installed before any load so that the first page also drives the progress bar and
            // the link routing.
            webView.setWebViewClient(new CustomWebViewClient());

            // setMixedContentMode exists only from API 21 (LOLLIPOP), so older devices skip it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            final WebConstant webConstant =
                    MagicBoxApp.getAppInstance().
                            getWebConstantInstance();
            String postData;
            // getBoolean returns false when the key is absent, which sends the activity down the
            // plain tenant-URL path.
            if (bundle.getBoolean("Admin")) {
                ((TextView) findViewById(R.id.textviewTitle)).setText(AppUtil.getStringResourceByName(R.string.text_admin));

                // Takes this branch if any one of the four stored keys is non-empty, but the
                // password field below always carries the SSO key.
                if (!"".equals(PersistenceManager.getSsoKey(getApplicationContext()))
                        || !"".equals(PersistenceManager.getSamlKey(getApplicationContext()))
                        || !"".equals(PersistenceManager.getClassLinkKey(getApplicationContext()))
                        || !"".equals(PersistenceManager.getCleverKey(getApplicationContext()))) {
                    // Example body for user jdoe, SSO key k1 and language en:
                    // j_username=jdoe&j_password=k1&hideHeaderFooter=true&lang=en.
                    postData = "j_username="
                            + PersistenceManager.getLoginDetails().get("userName") + "&j_password="
                            + PersistenceManager.getSsoKey(getApplicationContext()) + "&hideHeaderFooter=true"
                            + "&lang=" + AppConstants.deviceLanguageCode;
                    AppLogs.e("Load Admin : " + webConstant.URL_CAMPION_ASSESSMENT_LAUNCH);
                    // The login token is appended directly to the launch URL. The form body goes
                    // in the POST body.
                    webView.postUrl(webConstant.URL_CAMPION_ASSESSMENT_LAUNCH +
                            PersistenceManager.getLoginDetails("token"), EncodingUtils.getBytes(postData, "base64"));
                } else if ((LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher()
                        || LoginDetailsManager.isSchoolAdmin())) {
                    // Reached only when all four keys are empty and the user is a teacher,
                    // individual teacher or school admin. If neither branch matches, nothing is
                    // loaded and only the title changes.
                    postData = "j_username="
                            + PersistenceManager.getLoginDetails().get("userName") + "&j_password="
                            + PersistenceManager.getTenantDetails("password")
                            + "&hideHeaderFooter=true" + "&lang=" + AppConstants.deviceLanguageCode;
                    Log.d("MagicBox", "Load Admin Data URL :-"
                            + webConstant.PROTOCOL
                            + "://" + webConstant.URL_ADMIN);
                    webView.postUrl(webConstant.PROTOCOL
                            + "://" + webConstant.URL_ADMIN + PersistenceManager.getLoginDetails("token"), EncodingUtils.getBytes(postData, "base64"));
                }
            } else {
                // Non-admin path: a GET to the admin entry URL with the tenant name appended. No
                // credentials are posted.
                webView.loadUrl(webConstant.URL_GOTO_ADMIN
                        + PersistenceManager.getTenantDetails("tenantName"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initialize(){
        webView=(WebView) findViewById(R.id.webView);
        backImageView=(ImageView) findViewById(R.id.imageView_back);
        progressBar=(ProgressBar) findViewById(R.id.progress_bar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume. Each call replaces the previous listener, so repeated resumes do
        // not add more listeners.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private class CustomWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLogs.e("shouldOverrideUrlLoading URL :" + url);
            Uri videoUrl = Uri.parse(url);
            // Check the mimType of the url being loaded on the webView
            if(getMimeType(getApplicationContext(),videoUrl)!=null && getMimeType(getApplicationContext(),videoUrl) != "")
            {
                Intent videoIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                startActivity(videoIntent);
                return true;
            }else{
                view.loadUrl(url); // if mimeType is html then load the url on the webView
            return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the bar that onPageStarted showed. A redirect chain shows and hides it once
            // per page.
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
    }
    public static String getMimeType(Context context, Uri uri) {
        String extension = "";
        try {
            // A URI with no scheme makes getScheme return null, so this throws and the catch
            // returns the initial "".
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                //If scheme is a content
                final MimeTypeMap mime = MimeTypeMap.getSingleton();
                extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
            } else {
                //If scheme is a File
                //This will replace white spaces with %20 and also other special characters. This will avoid returning null values on file name with spaces and special characters.
                String mimeType = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
                if (mimeType.equalsIgnoreCase("html") || mimeType.equalsIgnoreCase("htm")) {
                    extension = "";
                } else {
                    extension = mimeType;
                }
            }
            return extension;
        }catch (Exception e){
            e.printStackTrace();
        }
        return extension;

    }
    /**
     * Removes every WebView cookie. It uses the asynchronous CookieManager API from API 22
     * (LOLLIPOP_MR1) and the older sync-manager sequence below that.
     */
    public static void clearCookies(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.d("Magicbox","Using clearCookies code for API >=" + Build.VERSION_CODES.LOLLIPOP_MR1);
            // A null callback means nothing is told when removal completes. flush then writes the
            // cookie store to disk.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else
        {
            Log.d("Magicbox","Using clearCookies code for API <" + Build.VERSION_CODES.LOLLIPOP_MR1);
            // Before API 22, cookie changes are persisted through CookieSyncManager, so the
            // removals sit between startSync and an explicit sync.
            CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager=CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }
}
