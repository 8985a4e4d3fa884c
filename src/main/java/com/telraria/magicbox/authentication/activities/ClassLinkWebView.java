/*
 * Signs a user in through ClassLink inside an embedded web view and reports the outcome to the
 * calling activity. PopUpWebViewClient watches navigation and, on the redirect to the device-login
 * address, stores the full URL and calls dologin. dologin builds an encrypted
 * ClassLinkLoginRequest from the stored ClassLink JSON and sends it with request code 47.
 * onServiceSuccess routes the answer to validateGetTokenResponse, which saves the login and
 * finishes with RESULT_OK and code 200, or finishes with RESULT_CANCELED and code 103 or 10000.
 */
package com.telraria.magicbox.authentication.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.authentication.model.ClassLinkLoginRequest;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.authentication.utils.EncryptPassword;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.MagicBoxWebView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassLinkWebView extends Activity implements WebServiceListener {
	

	/**
	 * Shown when a page starts loading and hidden when it finishes, both by PopUpWebViewClient.
	 */
	ProgressBar progressBar;
	public MagicBoxWebView webView;
	public String loadURL;
	/**
	 * Filled from the "code" entry of the stored ClassLink JSON, as is password below, and copied
	 * into the request before encryption.
	 */
	private String userName;
	private String password;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntent();
		try {

				// The redirect_uri here is percent-encoded. shouldOverrideUrlLoading decodes the
				// same address to recognise the redirect when it returns.
				loadURL = "https://launchpad.classlink.com/oauth2/v2/auth?scope=full&redirect_uri=https%3A%2F%2Flogin" +
						".example%2FclassLink%2Fdeeplinking%2FdeviceLogin" +
						".htm&client_id=YOUR_CLASSLINK_CLIENT_ID&response_type=code";

				Log.e("url ", "https://launchpad.classlink.com/oauth2/v2/auth?scope=full&redirect_uri=https%3A%2F%2Flogin.example%2FclassLink%2Fdeeplinking%2FdeviceLogin.htm&client_id=YOUR_CLASSLINK_CLIENT_ID&response_type=code");


		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.webview);
		// The same portrait_only flag later chooses the device string sent with the login request.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		webView = (MagicBoxWebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		// Installed before loadUrl so that navigation from the first page already goes through the
		// redirect check.
		webView.setWebViewClient(new PopUpWebViewClient());

		webView.getSettings().setJavaScriptEnabled(true);

		WebSettings webSettings = webView.getSettings();



		webSettings.setAllowUniversalAccessFromFileURLs(true);

		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);


		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setDisplayZoomControls(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.loadUrl(loadURL);
		webView.setInitialScale(100);

		// A provisional result: RESULT_OK with the start URL under "path". onClose, onBackPressed
		// and the finishing branches of validateGetTokenResponse overwrite it with their own
		// result.
		Intent intent = new Intent();
		intent.putExtra("path", loadURL);
		setResult(Activity.RESULT_OK, intent);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onClose(View view) {
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	public void movePrevious(View view) {
		if (webView.canGoBack()) {
			webView.goBack();
		}
	}

	public void moveNext(View view) {
		if (webView.canGoForward()) {
			webView.goForward();
		}
	}

	/**
	 * Back closes the screen with code 0 instead of stepping back in the page; movePrevious is
	 * what steps back.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("code", 0);
		setResult(RESULT_CANCELED, intent);
		finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onServiceSuccess(MasterResponse masterResponse, int requestCode) {

		// Only 47, the code dologin passes to WebManager, is handled. The cast assumes that
		// service answers with a GetTokenResponse.
		switch (requestCode) {


			case 47:

				validateGetTokenResponse((GetTokenResponse)masterResponse);

				break;

			default:
				break;
		}

	}

	@Override
	public void onServiceBegin(int requestCode) {

	}

	@Override
	public void onServiceError(String errorMessage, int requestCode,
			int responseCode) {

	}

	@Override
	public void onValidationError(ValidationError[] errorArr, int requestCode) {

	}

	public void validateGetTokenResponse(GetTokenResponse getTokenServiceResponse){


		// If the answer is empty while the device is offline, no result is set and the activity
		// stays open.
		if(AppUtil.isObjectEmpty(getTokenServiceResponse)){
			if(AppUtil.isInternetAvailableOnDevice()){
				Intent intent = new Intent();
				intent.putExtra("code", 103);
				setResult(RESULT_CANCELED, intent);
				finish();
			}




			return;
		}
		switch (getTokenServiceResponse.objectClass.code) {
			case 200:
				// A 200 answer is accepted only when deviceViewName is SCREEN_ONE or SCREEN_TWO;
				// any other view name finishes with code 103.
				if(AppUtil.isEqual(getTokenServiceResponse.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_ONE") || AppUtil.isEqual(getTokenServiceResponse.objectClass.userDetail.userAttribute.deviceViewName,"SCREEN_TWO")){
					//Everything went fine, user is good to go.
					PersistenceManager.persistLoginDetails(getTokenServiceResponse);


					// The user id is stored as LOGIN_PASSWORD and saved with the user name, so
					// later reads of the stored password return this id.
					AppConstants.LOGIN_PASSWORD = getTokenServiceResponse.objectClass.userDetail.id;
					PersistenceManager.setUserLoginDetails(getTokenServiceResponse.objectClass.userDetail.userName, AppConstants.LOGIN_PASSWORD);

					Intent intent = new Intent();
					intent.putExtra("code", 200);
					setResult(Activity.RESULT_OK, intent);
					finish();



				} else {
					Intent intent = new Intent();
					intent.putExtra("code", 103);
					setResult(RESULT_CANCELED, intent);
					finish();
				}

				break;


			// This case has no break and falls into default, which only breaks.
			case 10000:
				Intent intent = new Intent();
				intent.putExtra("code", 10000);
				setResult(RESULT_CANCELED, intent);
				finish();




			default:

				break;
		}



	}



	/**
	 * Reads html/style.css whole into a buffer sized by available(), then Base64-encodes it
	 * without line breaks so it fits in one single-quoted JavaScript string. In the page, atob
	 * decodes it and the CSS is appended to head as a style element.
	 */
	private void injectCSS() {
		try {
			InputStream inputStream;
			inputStream = getAssets().open("html/style.css");
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
			webView.loadUrl("javascript:(function() {"
					+ "var parent = document.getElementsByTagName('head').item(0);"
					+ "var style = document.createElement('style');"
					+ "style.type = 'text/css';"
					+ "style.innerHTML = window.atob('"
					+ encoded
					+ "');"
					+ "parent.appendChild(style)"
					+ "})()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class PopUpWebViewClient extends WebViewClient {



		/*
		 * 
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onLoadResource(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
		}

		/*
		 * 
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		/*
		 * 
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);

		}

		/*
		 * 
		 * (non-Javadoc)
		 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// the query string may carry the authorization code, so it is not logged
			Log.e("shouldOverride",url.split("\\?")[0]);
			String decodedURL = "";
			try {
					 // Decoding turns the encoded redirect address used in onCreate into plain
					 // form, for example %3A%2F%2F into ://, so it can be compared with the
					 // navigated URL.
					 decodedURL = URLDecoder.decode(
							 "https%3A%2F%2Flogin.example%2FclassLink%2Fdeeplinking%2FdeviceLogin.htm", "UTF-8");


			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// redirect back from ClassLink: log in with the returned URL
			if(url.startsWith(decodedURL)){

				// Returning true below keeps the WebView from loading the redirect page itself.
				webView.stopLoading();

				// The whole URL, query string included, is passed on as the key.
				startLoginWithClassLink(url);
				// Runs after the login request has been started, so later pages begin without this
				// session's cookies.
				CookieManager.getInstance().removeAllCookie();
				
				return true;
			}
			else {
				return super.shouldOverrideUrlLoading(view, url);
			}

			
			
			
		}




	}


	/**
	 * Storing comes first because dologin reads the ClassLink data back from PersistenceManager
	 * rather than taking the URL as an argument.
	 */
	void startLoginWithClassLink(String key){

		PersistenceManager.setClassLinkKey(this, key);
		dologin();

	}



	public void sendBackToLogin(String key) {
		Intent intent = new Intent();
		intent.putExtra("result", key);
		setResult(Activity.RESULT_OK, intent);
		finish();		
	}
	


	
	public void dologin() {
		
		
		JSONObject classLinkJSON = PersistenceManager.getClassLinkJSON(this);
		// Sends nothing if there is no stored JSON, if ClassLink login is off for the tenant, or
		// if the code is empty. The page has already stopped loading, so the screen is left
		// waiting.
		if(classLinkJSON == null || !TenantUIManager.getInstance().isClassLinkLogInVisible() || classLinkJSON.optString("code", "").equalsIgnoreCase("") ){
			return;
		}

		userName = classLinkJSON.optString("code","");
		password = classLinkJSON.optString("code","");

		ClassLinkLoginRequest classLinkLoginRequest = new ClassLinkLoginRequest();
		classLinkLoginRequest.object.email = userName;
		classLinkLoginRequest.object.password = password;
		// The tenant comes from the persisted tenant configuration under "tenantName".
		classLinkLoginRequest.object.tenantID = PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("tenantName");

		boolean isPortraitOnly = MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only);

		if(isPortraitOnly){
			classLinkLoginRequest.object.device="Android-phone";
		}else{
			classLinkLoginRequest.object.device="android";
		}


		try {
			// The code goes into the request in plain form here, while the email and password
			// copies are encrypted next.
			classLinkLoginRequest.object.classLinkInstantLogin.code = classLinkJSON.getString("code");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		classLinkLoginRequest = encryptCredentials(classLinkLoginRequest);


		// The answer arrives through this activity's WebServiceListener methods, and
		// onServiceSuccess matches it by 47.
		WebManager.getService(47, this).getData(classLinkLoginRequest);






	}
	
	/**
	 * Encrypts email and password in place, using a secret derived from a fresh random IV, and
	 * puts that secret in the key field.
	 */
	private ClassLinkLoginRequest encryptCredentials(ClassLinkLoginRequest classLinkLoginRequest) {
		
		// An empty password is replaced by the stored login detail named "password".
		if(AppUtil.isStringEmpty(classLinkLoginRequest.object.password)){
			classLinkLoginRequest.object.password = PersistenceManager.getUserLoginDetails("password");
		}
		
		try {
			EncryptPassword encryptPassword = new EncryptPassword();
			// A new IV of length 32 is made for each request. The secret is the 32-length SHA256
			// helper result over it, and the same pair encrypts both fields.
			String ivKey = EncryptPassword.generateRandomIV(32);
			String aesSecret = EncryptPassword.SHA256(ivKey, 32);
			classLinkLoginRequest.object.email = encryptPassword
					.encrypt(classLinkLoginRequest.object.email,
							aesSecret, ivKey);
			classLinkLoginRequest.object.password = encryptPassword
					.encrypt(classLinkLoginRequest.object.password,
							aesSecret, ivKey);
			classLinkLoginRequest.object.key = aesSecret;
		} catch (Exception e) {
			// If an exception is thrown, fields already encrypted keep their new values and the
			// others stay as they were. The request is still returned and sent.
			e.printStackTrace();
		}
		
		return classLinkLoginRequest;
	}


}
