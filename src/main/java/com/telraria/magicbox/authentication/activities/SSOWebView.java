/*
 * Runs a sign-in page inside a web view and turns its callback redirect into an app login.
 * onCreate loads the URL passed in the launching intent. PopUpWebViewClient watches each
 * navigation, and once a URL starts with the decoded redirectUri extra it stops the page, pulls
 * out the code parameter, stores it and calls startLoginWithSso. dologin sends an encrypted
 * SSOLoginRequest through service 28. The reply comes back through the WebServiceListener
 * callbacks into validateGetTokenResponse, which saves the session and finishes with RESULT_OK, or
 * finishes with RESULT_CANCELED and a numeric code extra.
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
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.authentication.model.SSOLoginRequest;
import com.telraria.magicbox.authentication.utils.EncryptPassword;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.MagicBoxWebView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import me.anwarshahriar.calligrapher.Calligrapher;

/**
 * SSOWebView is used to load the SSO login url, and from this view the
 * login request is made using the access code received in the redirect
 */
public class SSOWebView extends Activity implements WebServiceListener {

	/**
	 * Page first loaded in the web view; onCreate sets it from the redirectUrl extra and also
	 * hands it back to the caller under the "path" extra.
	 */
	public String loadURL;
	/** Token received from the SSO provider is stored */
	public String SSOToken = null;
	/** Stores Timestamp */
	private String timeStamp = null;
	/** Shows the progress while the page is loading */
	ProgressBar progressBar;

	/**
	 * Tenant sent with every SSO login request; encryptCredentials writes it again after
	 * encrypting, so it always goes out unencrypted.
	 */
	private String tenant = "readingspot";
	/**
	 * Sign-in page URL read from the launching intent.
	 */
	private String redirectUrl;
	/**
	 * URL-encoded callback prefix; navigations that begin with its decoded form are handled by the
	 * app instead of the web view.
	 */
	private String redirectUri;
	/**
	 * User name from the intent; a callback URL ending with it sends the user to LoginActivity
	 * instead of logging in.
	 */
	private String userName;
	private String password;
	public MagicBoxWebView webView;


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try{
			loadURL="https://sso.staging.example/resource/oauth2/authorise?response_type=code&client_id=YOUR_CLIENT_ID&redirect_uri=http://callback.example/sso/security/callback/oauth.htm";
			Log.e("url ", "https://sso.staging.example/resource/oauth2/authorise?response_type=code&client_id=YOUR_CLIENT_ID&redirect_uri=http://callback.example/sso/security/callback/oauth.htm");
		}catch (Exception e){
			e.printStackTrace();
		}
		setContentView(R.layout.webview);
		new Calligrapher(this).setFont(this, "fonts/Nunito-Regular.ttf", true);
		// Devices whose resources set portrait_only are locked to portrait.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}


		// All three extras come from the launching intent; redirectUri and userName are read again
		// by shouldOverrideUrlLoading on each navigation.
		userName = getIntent().getStringExtra("userName");
		redirectUrl = getIntent().getStringExtra("redirectUrl");
		redirectUri = getIntent().getStringExtra("redirectUri");
		loadURL = redirectUrl;

		webView = (MagicBoxWebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		// The client is set before loadUrl so that even the first redirect passes through the
		// callback check.
		webView.setWebViewClient(new PopUpWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		WebSettings mWebSettings = webView.getSettings();
		// JavaScript is on for the sign-in page, but pages loaded from file URLs may not reach
		// other file or web origins.
		mWebSettings.setAllowUniversalAccessFromFileURLs(false);
		mWebSettings.setAllowFileAccessFromFileURLs(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// Turn on Zoom controls
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setDatabaseEnabled(true);
		// DOM storage and the database API are available to the page's scripts, and LOAD_NO_CACHE
		// below makes each load fetch from the network.
		mWebSettings.setDomStorageEnabled(true);
		// Turn off the HTML5 default Zoom Controls
		mWebSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NORMAL);
		// Pinch zoom stays available through the built-in controls while their on-screen buttons
		// are hidden.
		mWebSettings.setDisplayZoomControls(false);
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		Log.e("Load URL", loadURL);
		webView.loadUrl(loadURL);
		webView.setInitialScale(100);

		// Default result: if the activity finishes without setting another, the caller gets
		// RESULT_OK with the sign-in URL under "path". The back, close and response paths replace
		// it; the redirect to LoginActivity does not.
		Bundle bundle = new Bundle();
		bundle.putString("path", loadURL);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Layout click handler; cancels without a code extra.
	 */
	public void onClose(View view) {
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * Toolbar handlers step through the web view history and do nothing at either end of it.
	 */
	public void movePrevious(View view) {
		if (webView.canGoBack())
			webView.goBack();
	}

	public void moveNext(View view) {
		if (webView.canGoForward())
			webView.goForward();
	}

	@Override
	public void onBackPressed() {

		// Back leaves the sign-in instead of moving back in the page history; the caller gets
		// RESULT_CANCELED with code 0.
		Intent intent = new Intent();
		intent.putExtra("code", 0);
		setResult(RESULT_CANCELED, intent);
		finish();

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration
	 * )
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Intercepts navigations to the callback and shows the progress bar while a page loads.
	 */
	private class PopUpWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shown at each page start and hidden at each finish, so during a chain of redirects
			// it stays up until the last page is done.
			progressBar.setVisibility(view.VISIBLE);


		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);

		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String toUrl;
			Log.e("shouldOverride", url);
			try {
				// If decoding fails, toUrl is empty, and because every string starts with "", each
				// navigation is then treated as the callback.
				toUrl = URLDecoder.decode(redirectUri, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				toUrl = "";
			}

			if (url.startsWith(toUrl)) {
				// Stopping here keeps the web view from requesting the callback URL itself;
				// returning true below tells the web view that the app handled it.
				webView.stopLoading();
				// A callback ending with the user name returns to the normal login screen with the
				// name prefilled and closes this one.
				if (url.endsWith(userName)) {
					Intent i = new Intent(SSOWebView.this, LoginActivity.class);
					i.putExtra("userName", userName);
					SSOWebView.this.startActivity(i);
					SSOWebView.this.finish();

				} else if (url.contains("code=")) {
					// Example: ".../callback?code=abc123&state=xyz" gives sections ["code=abc123",
					// "state=xyz"]; the loop picks "code=abc123" and the value is "abc123". If no
					// section starts with "code=", the last section is used.
					String[] urlSections = url.substring(url.indexOf('?') + 1).split("&");

					String lastSection = urlSections[urlSections.length - 1];
					for (String section : urlSections) {
						if (section.startsWith("code=")) {
							lastSection = section;
						}
					}
					String azurToken = lastSection.substring(lastSection.indexOf('=') + 1);

					String[] parameters = azurToken.split("&state=");
					SSOToken = parameters[0];
					AppLogs.e("SSO Token received");
					// The flag and the stored key mark this as an SSO session; startLoginWithSso
					// stores the key again before logging in.
					AppConstants.isCampionSSOUser = true;
					PersistenceManager.setSsoKey(SSOWebView.this, SSOToken);
					startLoginWithSso(SSOToken);
				}
				// Cookies are cleared on any callback, whether or not a code was found, so the
				// next sign-in starts without the provider's session. If neither branch matched,
				// the activity stays open on the stopped page.
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				return true;
			}
			// Other URLs load normally in the web view.
			return super.shouldOverrideUrlLoading(view, url);
		}
	}






	private void injectCSS() {
		try {
			InputStream inputStream = getAssets().open("html/style.css");
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
			webView.loadUrl("javascript:(function() {" +
					"var parent = document.getElementsByTagName('head').item(0);" +
					"var style = document.createElement('style');" +
					"style.type = 'text/css';" +
					// The page decodes the Base64 stylesheet itself
					"style.innerHTML = window.atob('" + encoded + "');" +
					"parent.appendChild(style)" +
					"})()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the code as the SSO key before dologin, which reads that stored value back.
	 */
	void startLoginWithSso(String ssoKey) {
		PersistenceManager.setSsoKey(this, ssoKey);
		dologin(ssoKey);
	}

	/**
	 * Hands a message back to the caller under "result" with RESULT_OK and closes.
	 */
	public void sendBackToLogin(String message) {
		Intent i = new Intent();
		i.putExtra("result", message);
		setResult(RESULT_OK, i);
		this.finish();
	}

	public void dologin(String accessToken) {
		System.out.println("sso webview do Login>>>>>>>>>" + Environment.getExternalStorageState());

		// Both credential fields are filled from the stored SSO key, and the access token goes in
		// campionSO.
		String userName = PersistenceManager.getSsoKey(this);
		String password = PersistenceManager.getSsoKey(this);

		SSOLoginRequest request = new SSOLoginRequest();
		request.object.userName = userName;
		request.object.password = password;
		request.object.tenant = tenant;
		request.object.campionSO.accessToken = accessToken;
		request = encryptCredentials(request);
		// Sent with service id 28; onServiceSuccess routes that id to validateGetTokenResponse.
		WebManager.getService(28, this).getData(request);
	}

	/**
	 * Generates a new IV and key on each call and encrypts userName and password with them. On any
	 * exception the trace is printed and the request is returned as it stands at that point.
	 */
	private SSOLoginRequest encryptCredentials(SSOLoginRequest request) {
		try {
			EncryptPassword encryptPassword = new EncryptPassword();
			String ivString = EncryptPassword.generateRandomIV(32);
			String secretKey = EncryptPassword.SHA256(ivString, 32);
			request.object.userName = encryptPassword.encrypt(request.object.userName, secretKey, ivString);
			request.object.password = encryptPassword.encrypt(request.object.password, secretKey, ivString);
			request.object.tenant = tenant;
		} catch (Exception e) {
			e.printStackTrace();
		}


		return request;
	}


	@Override
	public void onValidationError(ValidationError[] results, int serviceId) {

	}

	@Override
	public void onServiceBegin(int serviceCode) {
	}

	@Override
	public void onServiceSuccess(MasterResponse response, int serviceId) {
		// 28 is the SSO login service
		if (serviceId == 28) {
			validateGetTokenResponse((GetTokenResponse) response);
		}

	}

	/**
	 * Service errors and validation errors leave the activity open and the result unchanged.
	 */
	@Override
	public void onServiceError(String message, int errorCode, int errorType) {
	}

	/**
	 * Finishes the activity with a result chosen by response.objectClass.code; any status not
	 * handled below leaves it open.
	 */
	public void validateGetTokenResponse(GetTokenResponse response) {

		// With no response and a working connection the caller gets code 103; with no connection
		// the method returns and the page stays up.
		if (AppUtil.isObjectEmpty(response)) {
			if (AppUtil.isInternetAvailableOnDevice()) {
				Intent intent = new Intent();
				intent.putExtra("code", 103);
				setResult(RESULT_CANCELED, intent);
				finish();
			}
			return;
		}
		int statusCode = response.objectClass.code;
		switch (statusCode) {
		case 200: {
			AppLogs.e("Partner SSO Successfully login. and verified token");
			// Only the SCREEN_ONE and SCREEN_TWO device views may log in here; any other view name
			// cancels with code 103 and saves nothing.
			if ((AppUtil.isEqual(response.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_ONE")) ||
					(AppUtil.isEqual(response.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_TWO"))) {
					// The session is saved before setLoginInfo and setLoginTime, and the stored
					// user name is paired with an empty string.
					PersistenceManager.persistLoginDetails(response);
					AppConstants.LOGIN_PASSWORD = response.objectClass.userDetail.id;
					PersistenceManager.setUserLoginDetails(response.objectClass.userDetail.userName, "");
					setLoginInfo(response);
					setLoginTime();
					setResult(RESULT_OK, new Intent());
					finish();
			} else {
				Intent intent = new Intent();
				intent.putExtra("code", 103);
				setResult(RESULT_CANCELED, intent);
				finish();
			}
			break;
		}

		// Codes 10000 and 11001 are passed back unchanged in the code extra.
		case 10000: {
			Intent intent = new Intent();
			intent.putExtra("code", 10000);
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		}
		case 11001: {
			Intent intent = new Intent();
			intent.putExtra("code", 11001);
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		}

		}
	}

	/**
	 * Sets one LoginDetailsManager role flag from the user type; an unlisted type sets none, but
	 * the device view type is stored in every case. Flags are only set to true here, never
	 * cleared.
	 */
	public void setLoginInfo(GetTokenResponse ssoResponse) {
		switch (ssoResponse.objectClass.userDetail.type) {
		case "IND_LEARNER":
			LoginDetailsManager.setIndividualLearner(true);
			break;
		case "SCHOOL_ADMIN":
			LoginDetailsManager.setSchoolAdmin(true);
			break;
		case "DISTRICT_ADMIN":
			LoginDetailsManager.setDistrictAdmin(true);
			break;
		case "ECOM_USER":
			LoginDetailsManager.setEcomUser(true);
			break;
		case "IND_USER":
			LoginDetailsManager.setIndividualUser(true);
			break;
		case "IND_TEACHER":
			LoginDetailsManager.setIndividualTeacher(true);
			break;
		case "LEARNER":
			LoginDetailsManager.setStudent(true);
			break;
		case "TEACHER":
			LoginDetailsManager.setTeacher(true);
			break;
		}

		LoginDetailsManager.setViewType(ssoResponse.objectClass.userDetail.userAttribute.deviceViewName);

	}

	/*
	 * set last login in Shared preferences
	 */
	public void setLoginTime() {
		// Stores the current time, formatted with AppConstants.DATE_FORMAT_1 in the default locale
		// and time zone.
		Calendar c = Calendar.getInstance();
		AppLogs.e("Current time => " + c.getTime());
		SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT_1);
		String formattedDate = dateFormat.format(c.getTime());
		PersistenceManager.setLoginTime(formattedDate);
	}

}
