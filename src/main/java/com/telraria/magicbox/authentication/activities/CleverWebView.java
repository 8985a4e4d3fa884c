/*
 * Signs a user in through Clever inside an embedded web view and passes the outcome back to the
 * calling activity. onCreate loads the Clever authorize page, and PopUpWebViewClient catches the
 * redirect to the device-login page. It stores that URL and calls dologin, which builds an
 * encrypted CleverLoginRequest from the stored Clever JSON and sends it with request code 20.
 * validateGetTokenResponse turns the answer into the activity result: RESULT_OK with code 200, or
 * RESULT_CANCELED with code 103 or 10000.
 */
package com.telraria.magicbox.authentication.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.authentication.model.CleverLoginRequest;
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

import me.anwarshahriar.calligrapher.Calligrapher;

import org.json.JSONException;
import org.json.JSONObject;

public class CleverWebView extends Activity implements WebServiceListener {
	

	/**
	 * Made visible on page start and hidden on page finish by PopUpWebViewClient.
	 */
	ProgressBar progressBar;
	public MagicBoxWebView webView;
	public String loadURL;
	/**
	 * Filled with the "code" value from the stored Clever JSON, as is password below, before being
	 * encrypted into the request.
	 */
	private String userName;
	private String password;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntent();
		try {

				// The redirect_uri here is written plainly, and shouldOverrideUrlLoading compares
				// navigation against the same address.
				loadURL = "https://clever.com/oauth/authorize?response_type=code&client_id=YOUR_CLEVER_CLIENT_ID&redirect_uri=https://portal" +
						".example/secure_clever/deeplinking/devicelogin.htm";
				Log.e("url ", "https://clever.com/oauth/authorize?response_type=code&client_id=YOUR_CLEVER_CLIENT_ID&redirect_uri=https://portal.example/secure_clever/deeplinking/devicelogin.htm");


		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.webview);

		// Applies the Nunito font from assets to the inflated views, so it must come after
		// setContentView.
		Calligrapher mCalligrapher = new Calligrapher(this);
		mCalligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);

		// The portrait_only resource locks the screen to portrait when true.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		webView = (MagicBoxWebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		// Set before the first loadUrl so the redirect check covers every navigation.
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

		// A provisional RESULT_OK carrying the start URL under "path". The close, back and
		// validation paths replace it with their own result.
		Intent intent = new Intent();
		intent.putExtra("path", loadURL);
		setResult(Activity.RESULT_OK, intent);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Ends with RESULT_CANCELED and an empty intent, while back adds code 0.
	 */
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
	 * Closes the screen with code 0 rather than moving back in the page; movePrevious handles page
	 * history.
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

		// Handles only 20, the request code dologin passes to WebManager, and casts the answer to
		// GetTokenResponse.
		switch (requestCode) {


			case 20:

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


		// An empty answer while offline sets no result and leaves the activity open.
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
				// otherwise the activity finishes with code 103.
				if(AppUtil.isEqual(getTokenServiceResponse.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_ONE") || AppUtil.isEqual(getTokenServiceResponse.objectClass.userDetail.userAttribute.deviceViewName,"SCREEN_TWO")){
					//Everything went fine, user is good to go.
					getTokenServiceResponse.objectClass.token="";
					// Because token was set to "" just above, the persisted login details hold an
					// empty token.
					PersistenceManager.persistLoginDetails(getTokenServiceResponse);

					// Saves the user id as LOGIN_PASSWORD alongside the user name, so the stored
					// password reads back as that id.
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


			// No break here, so control falls into default, which only breaks.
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
	 * Loads html/style.css into one buffer and Base64-encodes it with NO_WRAP so it stays a single
	 * JavaScript string literal. The page decodes it with atob and adds it to head as a style
	 * element.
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
				 // The address contains no percent escapes, so decoding returns it unchanged
				 // before the prefix comparison.
				 decodedURL = URLDecoder.decode(
						"https://portal.example/secure_clever/deeplinking/devicelogin.htm", "UTF-8");


			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// redirect back from Clever: log in with the returned URL
			if(url.startsWith(decodedURL)){

				// Stops the redirect page, and returning true tells the WebView the URL was
				// handled here.
				webView.stopLoading();

				// The full redirect URL, including its query, becomes the Clever key.
				startLoginWithClever(url);
				// Clears the WebView cookies once the login request has been started.
				CookieManager.getInstance().removeAllCookie();
				
				return true;
			}
			else {
				return super.shouldOverrideUrlLoading(view, url);
			}

			
			
			
		}




	}


	void startLoginWithClever(String key){

		// Must be stored before dologin, which reads the Clever data back through
		// PersistenceManager.
		PersistenceManager.setCleverKey(this, key);
		dologin();

	}



	/**
	 * Passes the key back under "result" with RESULT_OK.
	 */
	public void sendBackToLogin(String key) {
		Intent intent = new Intent();
		intent.putExtra("result", key);
		setResult(Activity.RESULT_OK, intent);
		finish();		
	}
	


	
	public void dologin() {
		
		System.out.println("LoginActivity.onCreate()>>>>>>>>>" + Environment.getExternalStorageState());
		
		
		JSONObject cleverJSON = PersistenceManager.getCleverJSON(this);
		// Returns without a request when the JSON is absent, Clever login is hidden for the
		// tenant, or scope or code is empty; both values are required.
		if(cleverJSON == null || !TenantUIManager.getInstance().isCleverLogInVisible() || cleverJSON.optString("scope","").equalsIgnoreCase("") || cleverJSON.optString("code","").equalsIgnoreCase("") ){
			return;
		}

		userName = cleverJSON.optString("code","");
		password = cleverJSON.optString("code","");

		CleverLoginRequest cleverLoginRequest = new CleverLoginRequest();
		cleverLoginRequest.object.email = userName;
		cleverLoginRequest.object.password = password;
		// The tenant name comes from a string resource; encryptCredentials assigns the same value
		// again.
		cleverLoginRequest.object.tenantID = getString(R.string.tenant_name);

		try {
			// Code and scope are copied in plain form, while only email and password are encrypted
			// afterwards.
			cleverLoginRequest.object.cleverInstantLogin.code = cleverJSON.getString("code");
			cleverLoginRequest.object.cleverInstantLogin.scope = cleverJSON.getString("scope");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		cleverLoginRequest = encryptCredentials(cleverLoginRequest);


		// Request code 20 is the value onServiceSuccess matches to route the answer to
		// validateGetTokenResponse.
		WebManager.getService(20, this).getData(cleverLoginRequest);






	}
	
	/**
	 * Encrypts email and password in place with a secret derived from a random IV, then resets
	 * tenantID from the string resource.
	 */
	private CleverLoginRequest encryptCredentials(CleverLoginRequest cleverLoginRequest) {
		
		// An empty password falls back to the stored login detail named "password".
		if(AppUtil.isStringEmpty(cleverLoginRequest.object.password)){
			cleverLoginRequest.object.password = PersistenceManager.getUserLoginDetails("password");
		}
		
		try {
			EncryptPassword encryptPassword = new EncryptPassword();
			// A fresh IV of length 32 is made per call, and the secret is the SHA256 helper's
			// 32-length result over it; one pair encrypts both fields.
			String ivKey = EncryptPassword.generateRandomIV(32);
			String aesSecret = EncryptPassword.SHA256(ivKey, 32);
			cleverLoginRequest.object.email = encryptPassword
					.encrypt(cleverLoginRequest.object.email,
							aesSecret, ivKey);
			cleverLoginRequest.object.password = encryptPassword
					.encrypt(cleverLoginRequest.object.password,
							aesSecret, ivKey);
			cleverLoginRequest.object.tenantID = getString(R.string.tenant_name);
		} catch (Exception e) {
			// After an exception, fields already replaced keep their encrypted values and the rest
			// remain unchanged. The request is returned and sent anyway.
			e.printStackTrace();
		}
		
		return cleverLoginRequest;
	}


}
