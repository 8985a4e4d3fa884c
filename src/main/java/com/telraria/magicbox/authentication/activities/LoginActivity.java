/*
 * Runs the login screen. It lays out the username/password form plus whichever alternative sign-in
 * rows the TenantUIManager flags enable, and hands each attempt to LoginPresenter, whose success
 * callback opens HomeActivity. Sign-ins that leave the app come back three ways: browser links
 * read in onCreate and onNewIntent, child web views answered in onActivityResult, and a Google
 * Classroom OAuth token fetched through GoogleAccountCredential. Codes from returning links are
 * stored in PersistenceManager, encrypted into request objects and sent through WebManager;
 * onServiceSuccess passes the reply to validateGetTokenResponse, which on code 200 runs the
 * ordinary presenter login. init must run before the link handling in onCreate because it creates
 * loginPresenter, and incomingUri is kept so a storage-permission grant can resume a pending
 * callback login.
 */
package com.telraria.magicbox.authentication.activities;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.client.util.Strings;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.constants.AuthenticationConstants;
import com.telraria.magicbox.authentication.contract.LoginContract;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.authentication.model.ClassLinkLoginRequest;
import com.telraria.magicbox.authentication.model.CleverLoginRequest;
import com.telraria.magicbox.authentication.model.CleverLoginTokenRequest;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.authentication.model.GoogleClassroomLoginRequest;
import com.telraria.magicbox.authentication.model.SamlLoginRequest;
import com.telraria.magicbox.authentication.parsers.TenantConfigurationXMLParser;
import com.telraria.magicbox.authentication.presenter.LoginPresenter;
import com.telraria.magicbox.authentication.utils.EncryptPassword;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.DBUtils;
import com.telraria.magicbox.common.util.DialogUtils;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.home.activities.PrivacyPolicyActivity;
import com.telraria.magicbox.notification.contract.NotificationContract;
import com.telraria.magicbox.notification.presenter.NotificationPresenter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import me.anwarshahriar.calligrapher.Calligrapher;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the view for LoginPresenter and NotificationPresenter and receives permission results
 * through EasyPermissions. It is also the WebServiceListener for the token requests sent by the
 * doLoginWith methods, so those replies arrive in onServiceSuccess keyed by service ID.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginContract.View, NotificationContract.View, EasyPermissions.PermissionCallbacks, WebServiceListener {
    private TextView textviewPoweredByName;
    private TextView termsAndConditionsLink;
    private EditText editTextUsername;
    private EditText editTextPassword;
    private Button btnLogin;
    private Button btnLoginGoogleClassRoom;
    private TextView textViewForgotPassword;
    private FrameLayout rootLayout;
    private LinearLayout oRLinearLayout;
    private ImageView imageViewBg;
    private LoginPresenter loginPresenter;
    private NotificationPresenter notificationPresenter;
    private TextView textviewPoweredBy;
    /**
     * Request code for the storage and camera permission request. It shares the value 1 with
     * CLEVER_CODE without clashing, because permission results reach onRequestPermissionsResult
     * and child-activity results reach onActivityResult.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private Button btnLoginLti;
    private Button btnLoginClever;
    private Button btnLoginClassLink;
    private Button btnLoginSaml;
    private LinearLayout mLlLoginForm;
    private LinearLayout mLlPoweredBy;
    private LinearLayout classLinkLinearLayout;
    private LinearLayout samlLinearLayout;
    private LinearLayout pearsonLtiLayout;
    private LinearLayout cleverLinearLayout;
    private LinearLayout googleClassRoomLinearLayout;
    private TextView termsAndConditionsSeparator;
    private static final String BUTTON_TEXT = "Call Classroom API";
    /**
     * OAuth credential for the Google Classroom path, built in init with SCOPES. Its selected
     * account stays null until chooseAccount or the account picker result sets it, and
     * getResultsFromApi treats a null account as the cue to choose one.
     */
    private GoogleAccountCredential mCredential = null;
    private TextView privacyPolicyLink;
    /**
     * Progress Dialog.
     */
    private ProgressDialog mProgress;

    /**
     * Google Sign-in Token.
     */
    private String token = "";

    /**
     * Request codes for child activities, each with a case in onActivityResult. CLEVER_CODE and
     * CLASS_LINK_CODE are used when the matching web view is opened for a result instead of the
     * browser.
     */
    static final int CLEVER_CODE = 1;
    /**
     * The REQUEST_ codes belong to the Google Classroom chain: the account picker, the consent
     * screen raised by UserRecoverableAuthException, the Play services repair dialog and the
     * EasyPermissions GET_ACCOUNTS request. That last code also ties chooseAccount's
     * AfterPermissionGranted annotation to the request.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_AUTHORIZATION = 1001;
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;
    static final int GOOGLE_CLASS_ROOM_CODE = 2;
    static final int CLASS_LINK_CODE = 4;
    static final int SAML_CODE = 5;
    /**
     * Key of the chosen Google account in this activity's private preferences (getPreferences).
     * chooseAccount reuses a stored name and skips the picker, so onClick clears this key to force
     * a fresh choice.
     */
    private static final String PREF_ACCOUNT_NAME = "accountName";
    /**
     * Loader shown by MyTask. It is created only while this field is empty, and hideProgress sets
     * it back to null after dismissing, so the next showProgress builds a new one instead of
     * stacking a second.
     */
    private LoaderAnimation dialog = null;


    /**
     * OAuth scopes passed to GoogleAccountCredential.usingOAuth2. The token fetched in
     * getResultsFromApi covers all of them at once, so adding a scope here changes what the
     * consent screen asks the user to grant.
     */
    private static final String[] SCOPES = {"https://www.googleapis.com/auth/classroom.courses.readonly",
            "https://www.googleapis.com/auth/classroom.coursework.students",
            "https://www.googleapis.com/auth/classroom.courses",
            "https://www.googleapis.com/auth/classroom.coursework.students.readonly",
            "https://www.googleapis.com/auth/classroom.profile.emails",
            "https://www.googleapis.com/auth/classroom.rosters"};
    /**
     * Callback link that opened the screen. It is kept so onRequestPermissionsResult can finish
     * the login after a permission prompt, and so navigateToHomeScreen can pass it on to
     * HomeActivity.
     */
    Uri incomingUri;
    /**
     * Server URL set for the tenant. init copies the app-wide instance here, and setServerPath
     * keeps it only when it already has both a base and an assignment URL.
     */
    private WebConstant webConstant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Calligrapher restyles the views that are already inflated, so it has to run after
        // setContentView.
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
        // Keeps the soft keyboard closed when the screen opens, even if the username field takes
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // init comes first because it creates loginPresenter, which the link handling below calls.
        init();
        try {
            if (getIntent().getData().toString().contains("com.8w3y81z7b4.magicsso")) {
                String loginType = getIntent().getData().toString().split("redirectUrl=")[0].split("loginType=")[1];
                if (loginType.contains("SSO")) {
                    if (getIntent().getData().toString().contains("code")) {
                        String dataString = getIntent().getData().toString();
                        // The code comes from the query after the last '?'. The pieces split on
                        // '&' default to the last one, any piece starting with code= replaces it,
                        // and everything up to the first '=' is cut. For ...?state=s1&code=abc the
                        // result is abc. If no piece starts with code=, the last piece's value is
                        // used, so x=1 gives 1.
                        String[] codeValue = dataString.substring(dataString.lastIndexOf('?') + 1).split("&");
                        String splitedCode = codeValue[codeValue.length - 1];
                        for (String section : codeValue) {
                            if (section.startsWith("code=")) {
                                splitedCode = section;
                            }
                        }
                        splitedCode = splitedCode.substring(splitedCode.indexOf('=') + 1);
                        splitedCode = splitedCode.split("&state=")[0];
                        AppLogs.e("SSO Token received");
                        // The flag and the stored key are both set before startLoginWithSso runs.
                        // The key is the code itself.
                        AppConstants.isCampionSSOUser = true;
                        PersistenceManager.setSsoKey(this, splitedCode);
                        loginPresenter.startLoginWithSso(splitedCode);
                    } else {
                        // A link of the SSO type that carries no code only pre-fills the last
                        // stored username.
                        editTextUsername.setText(PersistenceManager.getUserLoginDetails("userName"));
                    }
                }
            }
        } catch (Exception e) {
            // An intent with no data, or a data string without loginType=, throws inside the
            // block. The catch prints it, and the rest of onCreate still runs.
            e.printStackTrace();
        }

        // On Android 6.0 and later, asks for storage and camera permissions up front. The request
        // is asynchronous, and its answer arrives in onRequestPermissionsResult.
        runTimePermissions();

        // Loads the tenant XML from assets and fixes the server URLs before the link handling
        // below can send any login request.
        parseTenantConfiguration();
        // A callback link carries either code (with username and bookid) for the LTI login, or a
        // password for doAutoLoginFromUri; with neither, nothing happens. On Android 6.0 and later
        // the login waits until checkAndRequestPermissions reports all three permissions granted.
        // If it has to ask, onRequestPermissionsResult resumes from incomingUri. Example:
        // ...?code=c1&username=u&bookid=b runs startLoginWithLTI("c1", "u", "b").
        if(getIntent().getData()!=null && getIntent().getData().toString().contains("com.magiccallbacks.connect")){
            incomingUri = getIntent().getData();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(checkAndRequestPermissions()) {
                    String code = incomingUri.getQueryParameter("code");
                    String username = incomingUri.getQueryParameter("username");
                    if (code != null && !code.isEmpty()) {
                        DBUtils.setUpInitialDatabasePaths(isFromLogout(), this);
                        loginPresenter.startLoginWithLTI(code,
                                username, incomingUri.getQueryParameter("bookid"));
                    } else if (!Strings.isNullOrEmpty(incomingUri.getQueryParameter("password"))) {
                        doAutoLoginFromUri(incomingUri);
                    }
                }
            }else{
                    // Before Android 6.0, permissions are granted at install time, so the same
                    // code-or-password choice runs at once.
                    String code = incomingUri.getQueryParameter("code");
                    String username = incomingUri.getQueryParameter("username");
                if (code != null && !code.isEmpty()) {
                    DBUtils.setUpInitialDatabasePaths(isFromLogout(), this);
                    loginPresenter.startLoginWithLTI(code, username, incomingUri.getQueryParameter("bookid"));
                } else if (!Strings.isNullOrEmpty(incomingUri.getQueryParameter("password"))) {
                    doAutoLoginFromUri(incomingUri);
                }
            }
        }

        // SSOActivity opens this screen once SSOWebView has stored the SSO sign-in
        if (getIntent().getStringExtra(AppConstants.CAMPION_SSO_KEY) != null) {
            // Only the presence of the extra matters; its value is never read, and the login uses
            // the username and password held in PersistenceManager.
            loginPresenter.login(PersistenceManager.getUserLoginDetails("userName"), PersistenceManager.getUserLoginDetails("password"));
        }

        // for finding already login method is sso or login or other
        if (isFromLogout()) {
            // After a logout, extra handling applies only to tenants that show the LTI row and
            // whose stored login type is PEARSON_EASY_BRIDGE_LOGIN or GOOGLE_CLASSLINK_LOGIN. An
            // ordinary logout opens PEARSON_LOGOUT_URL in the browser; a logout flagged
            // isHeartBeatLogout shows the session-expired alert instead. Every other login type
            // just shows the form.
            if (TenantUIManager.getInstance().isPearsonLtiVisible()
                    && (PersistenceManager.getLoginType(this).equalsIgnoreCase(AppConstants.PEARSON_EASY_BRIDGE_LOGIN)
                    || PersistenceManager.getLoginType(this).equalsIgnoreCase(AppConstants.GOOGLE_CLASSLINK_LOGIN))
                    && !getIntent().getBooleanExtra("isHeartBeatLogout", false)) {

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(AppConstants.PEARSON_LOGOUT_URL));
                startActivity(intent);

            } else if (TenantUIManager.getInstance().isPearsonLtiVisible()
                    && (PersistenceManager.getLoginType(this).equalsIgnoreCase(AppConstants.PEARSON_EASY_BRIDGE_LOGIN)
                    || PersistenceManager.getLoginType(this).equalsIgnoreCase(AppConstants.GOOGLE_CLASSLINK_LOGIN))
                    && getIntent().getBooleanExtra("isHeartBeatLogout", false)) {

                UIUtil.showAlertDialog(this, -1,
                        AppUtil.getStringResourceByName(R.string.app_name),
                        AppUtil.getStringResourceByName(R.string.ID_SESSION_EXPIRED_MSG),
                        null,
                        null,
                        null,
                        null,
                        null,
                        AppUtil.getStringResourceByName(R.string.text_ok),
                        false
                );

            }
        }
    }


    /**
     * Check if user is navigated here after logout
     *
     * @return true if user is navigated after logout and false otherwise
     */
    private boolean isFromLogout() {
        // Reads the FROM_LOGOUT extra. Missing extras, a false value or any exception all give
        // false. Every login path passes the result to DBUtils.setUpInitialDatabasePaths before
        // logging in.
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.getBoolean("FROM_LOGOUT")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void doAutoLoginFromUri(Uri uri) {
        // The LTI flag is set on the presenter before login is called, so it is already in place
        // when the presenter handles this attempt.
        loginPresenter.isLoginFromLTI = true;
        UIUtil.hideSoftKeyboard(this);
        // Database paths are set up before login, as in the other login paths of this class.
        DBUtils.setUpInitialDatabasePaths(isFromLogout(), this);
        String userName = uri.getQueryParameter("username");
        String password = uri.getQueryParameter("password");

        showProgress();
        // A bookid in the link is merged, without duplicates, into the list of book IDs persisted
        // earlier, and the merged list is handed to the presenter. Stored [b1] with bookid b2
        // gives [b1, b2]; bookid b1 leaves [b1]. With no persisted list, a new list holding only
        // this ID is used.
        if (!Strings.isNullOrEmpty(uri.getQueryParameter("bookid"))) {
            if (PersistenceManager.getLtiBookIds().size() > 0) {
                loginPresenter.LtiBookIds = (ArrayList<String>) PersistenceManager.getLtiBookIds();
            } else {
                loginPresenter.LtiBookIds = new ArrayList<>();
            }
            if (!loginPresenter.LtiBookIds.contains(uri.getQueryParameter("bookid"))) {
                loginPresenter.LtiBookIds.add(uri.getQueryParameter("bookid"));
            }
        }
        loginPresenter.login(userName, password);
    }

    /**
     * parse the Tenant Configuration XML
     */
    private void parseTenantConfiguration() {
        // Parses the tenant configuration asset with a namespace-aware SAX parser, and
        // TenantConfigurationXMLParser receives the callbacks. The stream is closed in finally
        // even when parsing fails. setServerPath runs only after a complete parse; on a parse,
        // read or setup error the old server settings stay in place.
        try {
            AssetManager asset = getAssets();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser saxParser = factory.newSAXParser();
            InputStream in = asset.open(AuthenticationConstants.tenantConfigurationXML);
            try {
                saxParser.parse(in, new TenantConfigurationXMLParser());
            } finally {
                in.close();
            }
            setServerPath();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * fills the web constants with the tenant configuration
     */
    private void setServerPath() {
        // Outside company-name login, an existing WebConstant that already has both a base URL and
        // an assignment URL is kept as it is. In company-name login it is always rebuilt, from the
        // persisted tenantPrimaryDomain and kea_tenant_url values instead of TenantManager's
        // server paths.
        if(!PersistenceManager.getLoginWithCompanyName(this)) {
            if (webConstant != null
                    && webConstant.getBASE_URL() != null
                    && webConstant.getURL_ASSIGNMENT() != null) {
                return;
            }
        }
        TenantManager tenantManager = TenantManager.getInstance();
        webConstant = !PersistenceManager.getLoginWithCompanyName(this) ?
                WebConstant.getInstance(tenantManager.getServerPath(), tenantManager.getKeaServerPath()) :
                WebConstant.getInstance(PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("tenantPrimaryDomain"), PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("kea_tenant_url"));
        MagicBoxApp.getAppInstance().setWebConstantInstance(webConstant);
        // In both modes the new instance is first registered on the application, and its
        // assignment URL then comes from TenantManager's content server path.
        webConstant.setURL_ASSIGNMENT(tenantManager.getContentServerPath());
}
    /**
     * Initialize view elements.
     */
    private void init() {
        // When the portrait_only resource is true, the screen is locked to portrait. The same
        // resource later picks the device string in the ClassLink and SAML requests.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        rootLayout = (FrameLayout) findViewById(R.id.rootlayout);
        textviewPoweredByName = (TextView) findViewById(R.id.forgotPassword_textView_appName);
        textviewPoweredBy = (TextView) findViewById(R.id.forgotPassword_textView_poweredBy);
        privacyPolicyLink = (TextView) findViewById(R.id.activity_login_textView_privacy_policy);
        termsAndConditionsSeparator = (TextView) findViewById(R.id.terms_and_conditions_textView_separator_vertical);
        termsAndConditionsLink = (TextView) findViewById(R.id.activity_login_textView_terms_and_condition);
        // One named tenant hides both powered-by texts; every other tenant shows them.
        if(PersistenceManager.getLoginDetails("tenantName").equalsIgnoreCase("puertoestradadigita")){
            textviewPoweredByName.setVisibility(View.GONE);
            textviewPoweredBy.setVisibility(View.GONE);
        }
        else{
            textviewPoweredByName.setVisibility(View.VISIBLE);
            textviewPoweredBy.setVisibility(View.VISIBLE);
        }
        editTextUsername = (EditText) findViewById(R.id.activity_login_editText_UserName);
        editTextPassword = (EditText) findViewById(R.id.activity_login_editText_Password);
        // Masks the typed password.
        editTextPassword.setTransformationMethod(new PasswordTransformationMethod());
        try {
            // Pre-fills the username from the userName extra. With no extra, setText receives null
            // and the field stays empty.
            editTextUsername.setText(getIntent().getStringExtra("userName"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        editTextUsername.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Makes the cursor visible, then returns false so the field still handles the
                // touch in the normal way.
                editTextUsername.setCursorVisible(true);
                editTextUsername.setFocusableInTouchMode(true);
                return false;
            }
        });
        editTextPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent ke) {
                // A key-down of Enter is always consumed, but it logs in only when both fields
                // have text, the same rule that enables the login button. Other keys, and the
                // key-up of Enter, pass through.
                if ((ke.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (editTextUsername.getText().length() > 0 && editTextPassword.getText().length() > 0) {
                        onClickLogin();
                    }
                    return true;
                }
                return false;
            }
        });


        editTextUsername.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The login button is enabled only while both fields are non-empty. Both watchers
                // apply the same test, so editing either field updates it. Example: username a
                // with an empty password keeps the button disabled.
                if (s.length() != 0 && editTextUsername.getText().length() > 0 && editTextPassword.getText().length() > 0) {
                    enableLoginButton();
                } else {
                    disableLoginButton();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
            }
        });

        editTextPassword.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() != 0 && editTextUsername.getText().length() > 0 && editTextPassword.getText().length() > 0) {
                    enableLoginButton();
                } else {
                    disableLoginButton();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
            }
        });

        textviewPoweredByName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the app-wide WebConstant at tap time, so it follows any instance that
                // setServerPath registered later.
                WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(webConstant.URL_POWERED_BY));
                startActivity(intent);
            }
        });

        btnLogin = (Button) findViewById(R.id.activity_login_button_login);


        // The button starts disabled, and its click listener is attached only in
        // enableLoginButton, so it cannot log in until both fields have text.
        disableLoginButton();

        googleClassRoomLinearLayout = (LinearLayout) findViewById(R.id.activity_login_linearLayout_login_google_class_room);
        btnLoginGoogleClassRoom = (Button) findViewById(R.id.activity_login_button_login_google_class_room);
        btnLoginGoogleClassRoom.setOnClickListener(this);

        oRLinearLayout = (LinearLayout) findViewById(R.id.linearLayoutOR);

        classLinkLinearLayout = (LinearLayout) findViewById(R.id.activity_login_linearLayout_login_class_link);
        btnLoginClassLink = (Button) findViewById(R.id.activity_login_button_login_class_link);
        btnLoginClassLink.setOnClickListener(this);

        samlLinearLayout = (LinearLayout) findViewById(R.id.activity_login_linearLayout_login_saml);
        btnLoginSaml = (Button) findViewById(R.id.activity_login_button_login_saml);
        btnLoginSaml.setOnClickListener(this);

        pearsonLtiLayout = (LinearLayout) findViewById(R.id.activity_login_linearLayout_login_lti);
        btnLoginLti = (Button) findViewById(R.id.activity_login_button_login_lti);
        btnLoginLti.setOnClickListener(this);

        cleverLinearLayout = (LinearLayout) findViewById(R.id.activity_login_linearLayout_login_clever);
        btnLoginClever = (Button) findViewById(R.id.activity_login_button_login_clever);
        btnLoginClever.setOnClickListener(this);
        mLlLoginForm = (LinearLayout) findViewById(R.id.activity_login_linearLayout);
        mLlPoweredBy = (LinearLayout) findViewById(R.id.ll_powered_by);

        PersistenceManager.setTenantModuleConfigurationDetails();

        // Each alternative sign-in row is shown or removed according to its own TenantUIManager
        // flag.
        if (TenantUIManager.getInstance().isCleverLogInVisible()) {
            cleverLinearLayout.setVisibility(View.VISIBLE);
        } else {
            cleverLinearLayout.setVisibility(View.GONE);
        }

        if (TenantUIManager.getInstance().isGoogleClassRoomLogInVisible()) {
            googleClassRoomLinearLayout.setVisibility(View.VISIBLE);
        } else {
            googleClassRoomLinearLayout.setVisibility(View.GONE);
        }

        if (TenantUIManager.getInstance().isClassLinkLogInVisible()) {
            classLinkLinearLayout.setVisibility(View.VISIBLE);
        } else {
            classLinkLinearLayout.setVisibility(View.GONE);
        }

        if (TenantUIManager.getInstance().isSamlLogInVisible()) {
            samlLinearLayout.setVisibility(View.VISIBLE);
        } else {
            samlLinearLayout.setVisibility(View.GONE);
        }

        if (TenantUIManager.getInstance().isPearsonLtiVisible()) {
            pearsonLtiLayout.setVisibility(View.VISIBLE);
        } else {
            pearsonLtiLayout.setVisibility(View.GONE);
        }

        try {
            // The OR divider appears when at least one alternative sign-in row is visible. It is
            // hidden again below when the tenant hides the whole login form.
            if (TenantUIManager.getInstance().isCleverLogInVisible() || TenantUIManager.getInstance().isGoogleClassRoomLogInVisible() || TenantUIManager.getInstance().isClassLinkLogInVisible() || TenantUIManager.getInstance().isSamlLogInVisible() || TenantUIManager.getInstance().isPearsonLtiVisible()) {
                oRLinearLayout.setVisibility(View.VISIBLE);
            } else {
                oRLinearLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        textViewForgotPassword = (TextView) findViewById(R.id.activity_login_textView_forgotPassword);
        imageViewBg = (ImageView) findViewById(R.id.activity_imageView_bg);
        // Tints the background image with the login overlay colour.
        imageViewBg.setColorFilter(getResources().getColor(R.color.colorLogin_transparent));

        webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        textViewForgotPassword.setOnClickListener(this);

        // Both presenters take this activity as their view, so their callbacks land in the
        // LoginContract and NotificationContract methods below.
        loginPresenter = new LoginPresenter(this);
        notificationPresenter = new NotificationPresenter(this);
        // Tapping outside the fields hides the keyboard. Returning false keeps the touch available
        // to the rest of the layout.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIUtil.hideSoftKeyboard(LoginActivity.this);
                return false;
            }
        });

        setInitialScreenDesign();


        // Initialize credentials and service object.
        mCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());

        // Passing Login Form Hide Condition
        if (TenantUIManager.getInstance().isLoginFormHide()) {
            try {
                mLlLoginForm.setVisibility(View.GONE);
                btnLogin.setVisibility(View.GONE);
                textViewForgotPassword.setVisibility(View.GONE);
                oRLinearLayout.setVisibility(View.GONE);
                // With the form gone, the LTI row is given full width, wrapped height and a fixed
                // top margin of 5 dp, converted to pixels through dpToPx.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, dpToPx(5), 0, 0);
                pearsonLtiLayout.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TenantUIManager.getInstance().isHidePoweredByMagicBox()) {
            try {
                mLlPoweredBy.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TenantUIManager.getInstance().isUserConsentOnLoginVisible()) {
            // The consent dialog opens as soon as the screen is built, before any login.
            DialogUtils.termsAndConditionsWebViewDialogShow(this);
        }

        // The separator is set twice, and the terms block wins: it is visible only when the terms
        // link is, whatever the privacy flag says. Example: privacy visible with terms hidden
        // shows the privacy link and removes the separator.
        if (TenantUIManager.getInstance().isLoginPrivacyPolicyVisible()) {
            privacyPolicyLink.setVisibility(View.VISIBLE);
            termsAndConditionsSeparator.setVisibility(View.VISIBLE);
        } else {
            privacyPolicyLink.setVisibility(View.GONE);
            termsAndConditionsSeparator.setVisibility(View.GONE);
        }

        if (TenantUIManager.getInstance().isLoginTermsAndConditionsVisible()) {
            termsAndConditionsSeparator.setVisibility(View.VISIBLE);
            termsAndConditionsLink.setVisibility(View.VISIBLE);
        } else {
            termsAndConditionsSeparator.setVisibility(View.GONE);
            termsAndConditionsLink.setVisibility(View.GONE);
        }

        privacyPolicyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The privacy policy screen opens only with a network connection; otherwise the
                // network alert is shown.
                if (AppUtil.isInternetAvailableOnDevice()) {
                    Intent intent = new Intent(
                            LoginActivity.this,
                            PrivacyPolicyActivity.class
                    );
                    startActivity(intent);
                } else {
                    UIUtil.showAlertDialog(LoginActivity.this, -1,
                            AppUtil.getStringResourceByName(R.string.app_name),
                            AppUtil.getStringResourceByName(R.string.alert_check_network),
                            null,
                            null,
                            null,
                            null,
                            null,
                            AppUtil.getStringResourceByName(R.string.text_ok),
                            false);
                }

            }
        });

        termsAndConditionsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.termsAndConditionsWebViewDialogShow(LoginActivity.this);
            }
        });

    }

    /**
     * Converts density-independent pixels to pixels for this activity through UIUtil.
     */
    public int dpToPx(int dp) {
        return UIUtil.dpToPx(dp, this);
    }

    /**
     * On click event for View.
     *
     * @param v clicked view
     */
    @Override
    public void onClick(View v) {
        // Every sign-in button stores its login type in PersistenceManager before leaving. After a
        // logout, onCreate reads that type back to decide whether a browser logout or the session
        // alert is needed. The forgot-password link stores nothing.
        switch (v.getId()) {
            case R.id.activity_login_button_login:
                PersistenceManager.setLoginType(this, AppConstants.EMAIL_LOGIN);
                onClickLogin();
                break;
            case R.id.activity_login_textView_forgotPassword:
                navigateToForgotPasswordScreen();
                break;
            case R.id.activity_login_button_login_google_class_room:
                // The tenant sets one of two Google Classroom modes: open the tenant's Classroom
                // URL in the browser, or sign in through the Google account APIs inside the app.
                if (!TenantUIManager.getInstance().isGoogleClassSDKLogIn()) {
                    PersistenceManager.setLoginType(this, AppConstants.GOOGLE_CLASSLINK_LOGIN);
                    // Launch Tenant Specified Google Class room
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(TenantUIManager.getInstance().getGoogleClassRoomURL()));
                    startActivity(intent);
                } else {
                    PersistenceManager.setLoginType(this, AppConstants.GOOGLE_SDK_CLASSLINK_LOGIN);
                    // Launch Google Class room with SDK
                    mCredential.setSelectedAccountName(null);
                    // Both the credential's account and the saved preference are cleared. Clearing
                    // only the credential would let chooseAccount reuse the stored name and skip
                    // the picker. commit writes the empty value before getResultsFromApi reads it.
                    SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(PREF_ACCOUNT_NAME, null);
                    editor.commit();

                    navigateToGoogleClassRoomLogin();
                }
                break;
            case R.id.activity_login_button_login_lti:
                PersistenceManager.setLoginType(this, AppConstants.PEARSON_EASY_BRIDGE_LOGIN);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(TenantUIManager.getInstance().getLtiURL()));
                startActivity(intent);
                break;

            case R.id.activity_login_button_login_clever:
                PersistenceManager.setLoginType(this, AppConstants.CLEVER_LOGIN);
                navigateToCleverLogin();
                break;
            case R.id.activity_login_button_login_class_link:
                PersistenceManager.setLoginType(this, AppConstants.CLASSLINK_LOGIN);
                navigateToClassLinkLogin();
                break;
            case R.id.activity_login_button_login_saml:
                PersistenceManager.setLoginType(this, AppConstants.SAML_LOGIN);
                navigateToSamlLogin();
                break;
        }
    }

    private void navigateToCleverLogin() {
        // With isLaunchCleverWithDeepLinking, the sign-in page opens in the browser with
        // CLEAR_TASK and NO_HISTORY, and its answer returns as a link through onNewIntent and
        // handleIntent. Otherwise CleverWebView runs for a result under CLEVER_CODE, answered in
        // onActivityResult.
        UIUtil.hideSoftKeyboard(this);
        DBUtils.setUpInitialDatabasePaths(isFromLogout(), this);
        if (AppConstants.isLaunchCleverWithDeepLinking) {
            String cleverURL = TenantUIManager.getInstance().getCleverURL();
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(cleverURL));
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.putExtra("Clever", 1);
            startActivity(i);

        } else {
            Intent intent = new Intent(this, CleverWebView.class);
            startActivityForResult(intent, CLEVER_CODE);
        }
    }

    private void onClickLogin() {
            // Hides the keyboard, sets up database paths and logs in with both fields trimmed, so
            // " user " and "user" are sent the same.
            UIUtil.hideSoftKeyboard(this);
            DBUtils.setUpInitialDatabasePaths(isFromLogout(), this);
                String username = editTextUsername.getText().toString().trim();
                String password = editTextPassword.getText().toString().trim();
                // Performing Login Action
                loginPresenter.login(username, password);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must come before handleIntent. The callback part of handleIntent and
        // isFromLogout read getIntent(), which would otherwise still return the intent that first
        // launched the screen.
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {

        try {
            // Clever
            String valueData = intent.getData().toString();
            String scopeCode = valueData.split("redirectUrl=")[0];
            String loginTypeSplit[] = scopeCode.split("loginType=");
            if (loginTypeSplit[1].contains("Clever")) {
                if (valueData.split("redirectUrl=").length > 0) {
                    AppLogs.e("Clever @@@ " + valueData.split("redirectUrl=")[0]);
                    String cleverURLParam = valueData.split("redirectUrl=")[1];
                    startLoginWithClever(cleverURLParam);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            } else if (loginTypeSplit[1].contains("ClassLink")) {
                // ClassLink
                if (valueData.split("redirectUrl=").length > 0) {
                    AppLogs.e("ClassLink @@@ " + valueData.split("redirectUrl=")[0]);
                    String classLinkURLParam = valueData.split("redirectUrl=")[1];
                    startLoginWithClassLink(classLinkURLParam);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            } else if (loginTypeSplit[1].contains("saml")) {
                // Saml
                if (valueData.split("redirectUrl=").length > 0) {
                    AppLogs.e("Saml @@@ " + valueData.split("redirectUrl=")[0]);
                    String samlURLParam = valueData.split("redirectUrl=")[1];
                    startLoginWithSaml(samlURLParam);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }

            // Same callback-link handling as in onCreate, run against the intent just delivered.
            if(getIntent().getData()!=null && getIntent().getData().toString().contains("com.magiccallbacks.connect")){
                incomingUri = getIntent().getData();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(checkAndRequestPermissions()) {
                        String code = incomingUri.getQueryParameter("code");
                        String username = incomingUri.getQueryParameter("username");
                        if (code != null && !code.isEmpty()) {
                            DBUtils.setUpInitialDatabasePaths(isFromLogout(), this);
                            loginPresenter.startLoginWithLTI(code,
                                    username, incomingUri.getQueryParameter("bookid"));
                        } else if (!Strings.isNullOrEmpty(incomingUri.getQueryParameter("password"))) {
                            doAutoLoginFromUri(incomingUri);
                        }
                    }
                }else{
                    String code = incomingUri.getQueryParameter("code");
                    String username = incomingUri.getQueryParameter("username");
                    if (code != null && !code.isEmpty()) {
                        DBUtils.setUpInitialDatabasePaths(isFromLogout(), this);
                        loginPresenter.startLoginWithLTI(code, username, incomingUri.getQueryParameter("bookid"));
                    } else if (!Strings.isNullOrEmpty(incomingUri.getQueryParameter("password"))) {
                        doAutoLoginFromUri(incomingUri);
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or lookup failure in the link is printed and ignored, and the screen stays
            // as it was.
            e.printStackTrace();
        }
    }

    private void navigateToGoogleClassRoomLogin() {
        // The token flow in getResultsFromApi may first detour through the Play services dialog,
        // the account picker or the permission request. Each of these calls back into
        // getResultsFromApi.
        UIUtil.hideSoftKeyboard(this);
        DBUtils.setUpInitialDatabasePaths(isFromLogout(), this);
        getResultsFromApi();
    }

    private void navigateToClassLinkLogin() {
        UIUtil.hideSoftKeyboard(this);
        DBUtils.setUpInitialDatabasePaths(isFromLogout(), this);
        if (AppConstants.isLaunchClassLinkWithDeepLinking) {
            String classLinkURL = TenantUIManager.getInstance().getClassLinkURL();
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(classLinkURL));
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.putExtra("ClassLink", 4);
            startActivity(i);
        } else {
            Intent intent = new Intent(LoginActivity.this, ClassLinkWebView.class);
            startActivityForResult(intent, CLASS_LINK_CODE);
        }
    }

    private void navigateToSamlLogin() {
        String urlPrefix;
        UIUtil.hideSoftKeyboard(this);
        DBUtils.setUpInitialDatabasePaths(isFromLogout(), this);

        if (PersistenceManager.getHttpsEnabled("httpsEnabled")) {
            urlPrefix = "https://";
        } else {
            urlPrefix = "http://";
        }

        if (AppConstants.isLaunchSamlWithDeepLinking) {
            String samlUrl = urlPrefix + TenantManager.getInstance().getServerPath() + TenantUIManager.getInstance().getSamlURL();
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(samlUrl));
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.putExtra("Saml", 5);
            startActivity(i);
        } else {
            // No SAML web view exists: the school's SAML page opens in the browser and hands the code
            // back through the app link (handleIntent).
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlPrefix + TenantManager.getInstance().getServerPath() + TenantUIManager.getInstance().getSamlURL())));
        }
    }

    @Override
    public synchronized void showProgress() {
        new MyTask().execute();
    }

    @Override
    public void hideProgress() {
        // Dismisses the loader only if it is showing, then drops it; with no loader this does
        // nothing. Errors while dismissing are printed and ignored.
        try {
            if (!AppUtil.isObjectEmpty(dialog)) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show dialogue and progress for async task.
     */
    public class MyTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            if (AppUtil.isObjectEmpty(LoginActivity.this.dialog)) {
                dialog = new LoaderAnimation(LoginActivity.this, "");
                dialog.setCancelable(false);
                dialog.show();
            }
        }

        /**
         * Returns at once. The task exists for its onPreExecute step, and onPostExecute leaves the
         * loader up for hideProgress or showError to remove.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    @Override
    public void clearFields() {
        editTextUsername.setText("");
        editTextPassword.setText("");
    }

    @Override
    public void clearUserName() {
        editTextUsername.setText("");
    }

    @Override
    public void clearPassword() {
        editTextPassword.setText("");
    }

    @Override
    public void showDialogMessage(int dialogType, int errorCode) {
        if (1 == dialogType) {
            UIUtil.showAlertDialog(this, -1,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.alert_check_network),
                    null,
                    null,
                    null,
                    null,
                    null,
                    AppUtil.getStringResourceByName(R.string.text_ok),
                    false);
        } else if (
                2 == dialogType
                        ||
                        3 == dialogType) {
            UIUtil.showAlertDialog(this, -1,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getErrorMessage(errorCode),
                    null,
                    null,
                    null,
                    null,
                    null,
                    AppUtil.getStringResourceByName(R.string.text_ok),
                    false);
        } else if (4 == dialogType) {
            UIUtil.showAlertDialog(this, -1,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.login_from_browser_message),
                    null,
                    null,
                    null,
                    null,
                    null,
                    AppUtil.getStringResourceByName(R.string.text_ok),
                    false);
        } else if (6 == dialogType) {
            UIUtil.showAlertDialog(this, -1,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getErrorMessage(errorCode),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LoginActivity.this.editTextUsername.setText("");
                            LoginActivity.this.editTextPassword.setText("");
                            UIUtil.dismissDialog();
                        }
                    },
                    AppUtil.getStringResourceByName(R.string.text_ok),
                    null,
                    null,
                    null,
                    null,
                    false);
        } else if (7 == dialogType) {
            AppLogs.e("@@@CODE 10000"+errorCode);
            UIUtil.showAlertDialog(this, -1,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getErrorMessage(errorCode),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtil.dismissDialog();
                        }
                    },
                    null,
                    null,
                    null,
                    null,
                    AppUtil.getStringResourceByName(R.string.text_ok),
                    false);
        } else if (9 == dialogType) {
            AppLogs.e("@@@CODE: "+errorCode);
            UIUtil.showAlertDialog(this, -1,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getErrorMessage(errorCode),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtil.dismissDialog();
                        }
                    },
                    null,
                    null,
                    null,
                    null,
                    AppUtil.getStringResourceByName(R.string.text_ok),
                    false);
        }
    }

    @Override
    public void showErrorInUsername(int messageId) {

    }

    @Override
    public void showError(String reason) {
        hideProgress();
        if (AppUtil.isStringEmpty(reason)) {
            reason = getString(R.string.error_tech);
        }
        UIUtil.showSnackbar(rootLayout, reason, false);
    }

    public void enableLoginButton() {
        // Attaching the click listener here is what lets the button log in, and setOnClickListener
        // also makes it clickable again. The button takes focus and becomes visible to
        // accessibility services.
        btnLogin.requestFocus();
        btnLogin.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        btnLogin.setContentDescription(getString(R.string.ACCESSIBILITY_LOGIN_BUTTON_DISABLED_HINT));

        btnLogin.setAlpha(1f);
        btnLogin.setClickable(true);
        btnLogin.setOnClickListener(this);
    }

    public void disableLoginButton() {
        // Half opacity marks the disabled state. setClickable(false) keeps taps from reaching
        // onClick even though a listener attached by an earlier enable stays in place, and
        // accessibility services skip the button.
        btnLogin.setContentDescription(" ");
        btnLogin.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        btnLogin.setAlpha(0.5f);
        btnLogin.setClickable(false);
    }

    @Override
    public void startPublisherView(boolean isPublisherView) {
        // Opens URL_PUBLISHER_VIEW from the app-wide WebConstant in the default browser, whatever
        // value isPublisherView has.
        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // Start the Default browser for Publisher View of Digital book
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(webConstant.URL_PUBLISHER_VIEW));
        startActivity(intent);
    }

    @Override
    public void onLoginSuccess() {
        // Called by the presenter once a login succeeds; the screen hands over to HomeActivity and
        // closes.
        navigateToHomeScreen();
    }


    @Override
    public void onNotificationSuccess(MasterResponse masterResponse) {

    }

    @Override
    public void setSSOuserName(String userName) {
        if (!userName.isEmpty()) {
            editTextUsername.setText(userName);
        } else {
            editTextUsername.setText("");
        }
    }

    @Override
    public void setSSOPassword(String password) {
        if (!password.isEmpty()) {
            editTextPassword.setText(password);
        } else {
            editTextPassword.setText("");
        }
    }

    /**
     * Navigates to HomeScreen and clears backfeed
     */
    private void navigateToHomeScreen() {
        // incomingUri, which may be null, becomes HomeActivity's data. A callback link also clears
        // the task, so Back cannot reach earlier screens, and finish removes this screen in both
        // cases.
        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
        intent.setData(incomingUri);
        if(incomingUri!=null && incomingUri.toString().contains("com.magiccallbacks.connect")){
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);

        finish();
    }

    /**
     * Navigates to ForgotPasswordActivity screen
     */
    private void navigateToForgotPasswordScreen() {
        // The tenant picks either a reset-password web view, which opens only with a network
        // connection, or the native ForgotPasswordActivity, which replaces this screen through
        // finish.
        if (TenantUIManager.getInstance().isResetPasswordInWebView()) {
            if (AppUtil.isInternetAvailableOnDevice()) {
                Intent intent = new Intent(this, ResetPasswordWebView.class);
                startActivity(intent);
            } else {
                UIUtil.showAlertDialog(LoginActivity.this, -1,
                        AppUtil.getStringResourceByName(R.string.app_name),
                        AppUtil.getStringResourceByName(R.string.alert_check_network),
                        null,
                        null,
                        null,
                        null,
                        null,
                        AppUtil.getStringResourceByName(R.string.text_ok),
                        false);
            }
        } else {
            Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
            startActivity(intent);
            finish();
        }

    }

    public void runTimePermissions() {

        // Runs only on Android 6.0 and later, and only when at least one of the three permissions
        // is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                checkAndRequestPermissions();
            }
        }
    }

    private boolean checkAndRequestPermissions() {
        // Collects the missing permissions in the order write storage, read storage, camera, and
        // requests them together under REQUEST_ID_MULTIPLE_PERMISSIONS. Returns true only when
        // none are missing; false means a request is now pending and will be answered in
        // onRequestPermissionsResult. Example: with only camera missing, it requests [CAMERA] and
        // returns false.
        int readStoragePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStoragePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.CAMERA);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
            // Both storage entries start at 0, which is PackageManager.PERMISSION_GRANTED, and are
            // then overwritten by the actual results. A storage permission not in this request
            // therefore counts as granted: if only CAMERA was asked for and denied, the pending
            // callback login still proceeds. The camera result never decides whether to proceed.
            Map<String, Integer> perms = new HashMap<>();
            // Initial
            perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, 0);
            perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
            // An empty result array, which the system returns when the request is interrupted,
            // does nothing here.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Resumes the callback login that onCreate or handleIntent held back while
                    // permissions were requested, with the same code-or-password choice.
                    if (incomingUri != null) {
                        String code = incomingUri.getQueryParameter("code");
                        String username = incomingUri.getQueryParameter("username");
                        if (code != null && !code.isEmpty()) {
                            DBUtils.setUpInitialDatabasePaths(isFromLogout(), this);
                            loginPresenter.startLoginWithLTI(code,
                                    username, incomingUri.getQueryParameter("bookid"));
                        } else if (!Strings.isNullOrEmpty(incomingUri.getQueryParameter("password"))) {
                            doAutoLoginFromUri(incomingUri);
                        }
                    }
                } else {
                    // Both branches show the same dialog. Its OK opens the app's system settings
                    // page, where storage access can be turned on.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showDialogOK("It seems you have forcefully denied some of the required permissions for this action. Please enable the permission for data storage.", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case Dialog.BUTTON_POSITIVE:
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(intent);
                                        break;
                                }
                            }
                        });
                    } else {
                        showDialogOK("It seems you have forcefully denied some of the required permissions for this action. Please enable the permission for data storage.", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case Dialog.BUTTON_POSITIVE:
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(intent);
                                        break;
                                }
                            }
                        });
                    }
                }
            }
        }

        // Forwarding to EasyPermissions resolves the GET_ACCOUNTS request; when that is granted,
        // chooseAccount runs again through its annotation.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        // Builds a non-cancelable dialog with one OK button; the listener receives BUTTON_POSITIVE
        // when that button is tapped.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setCancelable(false)
                .create()
                .show();
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }

    /**
     * This method set layout according to orientation.
     */
    public void setInitialScreenDesign() {
        Bitmap background;
        // Picks the landscape or portrait background through ImageCache. Any other orientation
        // value leaves the image unchanged.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            background = ImageCache.getImage(R.drawable.bg_login_landscape, MagicBoxApp.appContext.getResources());
            imageViewBg.setImageBitmap(background);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            background = ImageCache.getImage(R.drawable.bg_login_portrait, MagicBoxApp.appContext.getResources());
            imageViewBg.setImageBitmap(background);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Same choice as setInitialScreenDesign, driven by the orientation of the new
        // configuration.
        super.onConfigurationChanged(newConfig);
        Bitmap background;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            background = ImageCache.getImage(R.drawable.bg_login_landscape, MagicBoxApp.appContext.getResources());
            imageViewBg.setImageBitmap(background);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            background = ImageCache.getImage(R.drawable.bg_login_portrait, MagicBoxApp.appContext.getResources());
            imageViewBg.setImageBitmap(background);
        }
    }


    /**
     * Called when an activity launched here (specifically, AccountPicker
     * and authorization) exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     *
     * @param requestCode The request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult()
     * @param data        The result data returned by the child activity
     */
    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The web-view results follow one pattern. RESULT_OK logs in with the username and
        // password read from PersistenceManager. RESULT_CANCELED with a non-zero code extra shows
        // dialog type 3 for that code, while a zero or missing code stays silent. The Google codes
        // further down retry getResultsFromApi once the blocker is resolved.
        switch (requestCode) {
            case CLEVER_CODE:
                Bundle cleverExtras = data.getExtras();
                if (resultCode == Activity.RESULT_OK) {
                    editTextUsername.setText(PersistenceManager.getUserLoginDetails("userName"));
                    editTextPassword.setText(PersistenceManager.getUserLoginDetails("password"));
                    loginPresenter.login(PersistenceManager.getUserLoginDetails("userName"), PersistenceManager.getUserLoginDetails("password"));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (cleverExtras.getInt("code") != 0) {
                        showDialogMessage(3, cleverExtras.getInt("code"));
                    }
                }
                break;
            case GOOGLE_CLASS_ROOM_CODE:
                Bundle googleClassRoomExtras = data.getExtras();
                if (resultCode == Activity.RESULT_OK) {
                    editTextUsername.setText(PersistenceManager.getUserLoginDetails("userName"));
                    editTextPassword.setText(PersistenceManager.getUserLoginDetails("password"));
                    loginPresenter.login(PersistenceManager.getUserLoginDetails("userName"), PersistenceManager.getUserLoginDetails("password"));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (googleClassRoomExtras.getInt("code") != 0) {
                        showDialogMessage(3, googleClassRoomExtras.getInt("code"));
                    }
                }
                break;
            case CLASS_LINK_CODE:
                Bundle classLinkExtras = data.getExtras();
                if (resultCode == Activity.RESULT_OK) {
                    // ClassLink and SAML empty the form instead of showing the stored credentials,
                    // but the login still uses them.
                    editTextUsername.setText("");
                    editTextPassword.setText("");
                    loginPresenter.login(PersistenceManager.getUserLoginDetails("userName"), PersistenceManager.getUserLoginDetails("password"));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (classLinkExtras.getInt("code") != 0) {
                        showDialogMessage(3, classLinkExtras.getInt("code"));
                    }
                }
                break;
            case SAML_CODE:
                Bundle samlExtras = data.getExtras();
                if (resultCode == Activity.RESULT_OK) {
                    editTextUsername.setText("");
                    editTextPassword.setText("");
                    loginPresenter.login(PersistenceManager.getUserLoginDetails("userName"), PersistenceManager.getUserLoginDetails("password"));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (samlExtras.getInt("code") != 0) {
                        showDialogMessage(3, samlExtras.getInt("code"));
                    }
                }
                break;
            case REQUEST_GOOGLE_PLAY_SERVICES:
                // Only a successful Play services repair retries; any other result ends the
                // Classroom login here.
                if (resultCode == RESULT_OK) {
                    getResultsFromApi();
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                // A picked account is saved with apply and set on the credential before the retry,
                // so a later chooseAccount finds it and skips the picker.
                if (resultCode == RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        SharedPreferences settings =
                                getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(PREF_ACCOUNT_NAME, accountName);
                        editor.apply();
                        mCredential.setSelectedAccountName(accountName);
                        getResultsFromApi();
                    }
                }
                break;
            case REQUEST_AUTHORIZATION:
                // Granted consent retries the token fetch; a refusal ends the Classroom login
                // without a message.
                if (resultCode == RESULT_OK) {
                    getResultsFromApi();
                }
                break;
        }
    }

    /**
     * Attempt to call the API, after verifying that all the preconditions are satisfied. The preconditions are: Google Play Services installed, an
     * account was selected and the device currently has online access. If any of the preconditions are not satisfied, the app will prompt the user as appropriate.
     */
    private void getResultsFromApi() {
        // Checks the preconditions in order and fixes only the first one that fails: Play
        // services, then an account, then the network. Each fix comes back here through
        // onActivityResult or chooseAccount, so the chain resumes until the token fetch runs.
        if (!isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices();
        } else if (mCredential.getSelectedAccountName() == null) {
            chooseAccount();
        } else if (!AppUtil.isInternetAvailableOnDevice()) {
            UIUtil.showAlertDialog(this, -1,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.alert_check_network),
                    null,
                    null,
                    null,
                    null,
                    null,
                    AppUtil.getStringResourceByName(R.string.text_ok),
                    false);
        } else {
            // getToken waits on the network, so it runs in doInBackground, away from the main
            // thread.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    token = null;
                    try {
                        token = mCredential.getToken();
                    } catch (UserRecoverableAuthException e) {
                        // When the user still has to grant the scopes, the consent screen starts
                        // under REQUEST_AUTHORIZATION and the token stays null, so onPostExecute
                        // returns early. onActivityResult retries after consent.
                        startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                    } catch (Exception e) {
                        // Other failures are shown on the UI thread with the message for error
                        // code 3001, because this code runs off the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UIUtil.showAlertDialog(LoginActivity.this, -1,
                                        AppUtil.getStringResourceByName(R.string.app_name),
                                        AppUtil.getErrorMessage(3001),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                UIUtil.dismissDialog();
                                            }
                                        },
                                        AppUtil.getStringResourceByName(R.string.text_ok),
                                        null,
                                        null,
                                        null,
                                        null,
                                        false);
                            }
                        });

                    }
                    return token;
                }

                @Override
                protected void onPostExecute(String token) {
                    // Without a token there is nothing to log in with
                    if (Strings.isNullOrEmpty(token)) {
                        return;
                    }
                    try {

                        AppLogs.e("Google Classroom Token received");
                        // The token is stored as the SSO key before the login request, and
                        // doLoginWithGoogleClassroom reads it back from there.
                        PersistenceManager.setSsoKey(LoginActivity.this, token);
                        doLoginWithGoogleClassroom(token);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }.execute();
        }
    }

    private void doLoginWithGoogleClassroom(String token) {
        System.out.println("sso webview do Login>>>>>>>>>" + Environment.getExternalStorageState());
        // The key comes from PersistenceManager, not from the argument, and is passed to the
        // presenter's Classroom login together with the token.
        String ssoKey = PersistenceManager.getSsoKey(this);
        String userName = PersistenceManager.getSsoKey(this);
        loginPresenter.googleClassroomLogin(userName, ssoKey, token);
    }

    private GoogleClassroomLoginRequest encryptCredentials(GoogleClassroomLoginRequest request) {
        // Each call makes a fresh 32-character IV, derives the key from it with
        // EncryptPassword.SHA256, encrypts username and password with that pair, and sets the
        // tenant. The request is changed in place and also returned. If encryption throws, fields
        // already replaced stay encrypted and the rest keep their plain values.
        try {
            EncryptPassword encryptPassword = new EncryptPassword();
            String ivString = EncryptPassword.generateRandomIV(32);
            String secretKey = EncryptPassword.SHA256(ivString, 32);

            request.object.userName = encryptPassword.encrypt(request.object.userName, secretKey, ivString);
            request.object.password = encryptPassword.encrypt(request.object.password, secretKey, ivString);
            request.object.tenant = TenantManager.getInstance().getTenant();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Attempts to set the account used with the API credentials. If an account
     * name was previously saved it will use that one; otherwise an account
     * picker dialog will be shown to the user. Note that the setting the
     * account to use with the credentials object requires the app to have the
     * GET_ACCOUNTS permission, which is requested here if it is not already
     * present. The EasyPermissions library is used to help us obtain the
     * permission.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {
        // A saved account name skips the picker and retries at once. Without the GET_ACCOUNTS
        // permission, the EasyPermissions prompt is shown instead, and a grant reruns this method
        // through the annotation.
        if (EasyPermissions.hasPermissions(
                this, Manifest.permission.GET_ACCOUNTS)) {
            String accountName = getPreferences(Context.MODE_PRIVATE)
                    .getString(PREF_ACCOUNT_NAME, null);
            if (accountName != null) {
                mCredential.setSelectedAccountName(accountName);
                getResultsFromApi();
            } else {
                // Start a dialog from which the user can choose an account
                startActivityForResult(
                        mCredential.newChooseAccountIntent(),
                        REQUEST_ACCOUNT_PICKER);
            }
        } else {
            // Request the GET_ACCOUNTS permission via a user dialog
            EasyPermissions.requestPermissions(
                    this,
                    "This app needs to access your Google account (via Contacts).",
                    REQUEST_PERMISSION_GET_ACCOUNTS,
                    Manifest.permission.GET_ACCOUNTS);
        }
    }

    /**
     * Check that Google Play services APK is installed and up to date.
     *
     * @return true if Google Play Services is available and up to
     * date on this device; false otherwise.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        // Any status other than SUCCESS counts as unavailable, including one the user could
        // repair.
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(this);
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Attempt to resolve a missing, out-of-date, invalid or disabled Google
     * Play Services installation via a user dialog, if possible.
     */
    private void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(this);
        // Only errors the user can repair get a dialog. For any other error nothing is shown, and
        // the Classroom login stops here.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }


    /**
     * Display an error dialog showing that Google Play Services is missing
     * or out of date.
     *
     * @param connectionStatusCode code describing the presence (or lack of)
     *                             Google Play Services on this device.
     */
    void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The dialog is tied to REQUEST_GOOGLE_PLAY_SERVICES, so a successful repair lands in
        // onActivityResult and restarts getResultsFromApi.
        Dialog dialog = apiAvailability.getErrorDialog(
                this,
                connectionStatusCode,
                REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    public void startLoginWithClever(String cleverKey) {
        // Stores the text taken after redirectUrl= before logging in. The login then reads its
        // input from PersistenceManager.getCleverJSON, not from this argument.
        PersistenceManager.setCleverKey(this, cleverKey);
        doLoginWithClever();
    }

    void startLoginWithClassLink(String classLinkKey) {
        // Same order as startLoginWithClever: store the key, then doLoginWithClassLink reads
        // PersistenceManager.getClassLinkJSON.
        PersistenceManager.setClassLinkKey(this, classLinkKey);
        doLoginWithClassLink();
    }

    void startLoginWithSaml(String samlKey) {
        // Same order again: store the key, then doLoginWithSaml reads
        // PersistenceManager.getSamlJSON.
        PersistenceManager.setSamlKey(this, samlKey);
        doLoginWithSaml();
    }

    public void doLoginWithClever() {
        System.out.println("LoginActivity.onCreate()>>>>>>>>>" + Environment.getExternalStorageState());
        JSONObject cleverData = PersistenceManager.getCleverJSON(this);
        String userName;
        String password;
        // One named tenant signs in with access_token and scope under service ID 48. Every other
        // tenant sends code and scope, with isDeepLinking set, under service ID 20. A request is
        // sent only when the stored JSON exists, the tenant shows the login row and both values
        // are non-empty; otherwise nothing is sent and no message appears.
        if (TenantManager.getInstance().getTenant().equalsIgnoreCase("BigIdea")) {
            if (cleverData != null)
                if (TenantUIManager.getInstance().isCleverLogInVisible()) {
                    if (!cleverData.optString("scope", "").equalsIgnoreCase("") && !cleverData.optString("access_token", "").equalsIgnoreCase("")) {
                        // The access token fills both email and password before encryption, so the
                        // non-empty password never triggers the stored-password fallback in
                        // encryptCredentials.
                        userName = cleverData.optString("access_token", "");
                        password = cleverData.optString("access_token", "");
                        CleverLoginTokenRequest request = new CleverLoginTokenRequest();
                        request.object.email = userName;
                        request.object.password = password;
                        request.object.tenantID = TenantManager.getInstance().getTenant();
                        try {
                            request.object.cleverSo.accessToken = cleverData.getString("access_token");
                            request.object.cleverSo.scope = cleverData.getString("scope");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        encryptCredentials(request);
                        // The reply returns to onServiceSuccess under this same service ID.
                        WebManager.getService(48, LoginActivity.this).getData(request);
                    }
                }
        } else {
            if (cleverData != null)
                if (TenantUIManager.getInstance().isCleverLogInVisible()) {
                    if (!cleverData.optString("scope", "").equalsIgnoreCase("") && !cleverData.optString("code", "").equalsIgnoreCase("")) {
                        // Example: stored {scope: s, code: c} gives email c, password c, and
                        // cleverInstantLogin code c with scope s. A missing scope sends nothing.
                        userName = cleverData.optString("code", "");
                        password = cleverData.optString("code", "");
                        CleverLoginRequest request = new CleverLoginRequest();
                        request.object.email = userName;
                        request.object.password = password;
                        request.object.tenantID = TenantManager.getInstance().getTenant();
                        try {
                            request.object.cleverInstantLogin.code = cleverData.getString("code");
                            request.object.cleverInstantLogin.scope = cleverData.getString("scope");
                            request.object.cleverInstantLogin.isDeepLinking = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        encryptCredentials(request);
                        WebManager.getService(20, LoginActivity.this).getData(request);
                    }
                }
        }
    }

    private CleverLoginRequest encryptCredentials(CleverLoginRequest request) {
        // An empty password is replaced by the stored login password before encryption. Email and
        // password are encrypted with one fresh IV and the key derived from it, and tenantID is
        // reset to the current tenant. This overload puts neither the IV nor the key into the
        // request.
        if (AppUtil.isStringEmpty(request.object.password)) {
            request.object.password = PersistenceManager.getUserLoginDetails("password");
        }
        try {
            EncryptPassword encryptPassword = new EncryptPassword();
            String ivString = EncryptPassword.generateRandomIV(32);
            String secretKey = EncryptPassword.SHA256(ivString, 32);

            request.object.email = encryptPassword.encrypt(request.object.email, secretKey, ivString);
            request.object.password = encryptPassword.encrypt(request.object.password, secretKey, ivString);
            request.object.tenantID = TenantManager.getInstance().getTenant();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    public void doLoginWithClassLink() {
        JSONObject classLinkData = PersistenceManager.getClassLinkJSON(this);
        String userName;
        String password;
        if (classLinkData != null)
            if (TenantUIManager.getInstance().isClassLinkLogInVisible()) {
                // The code is required, and it fills email, password and
                // classLinkInstantLogin.code. The device string is Android-phone when
                // portrait_only is true and android otherwise, and the request goes out under
                // service ID 47.
                if (!classLinkData.optString("code", "").equalsIgnoreCase("")) {
                    userName = classLinkData.optString("code", "");
                    password = classLinkData.optString("code", "");
                    ClassLinkLoginRequest request = new ClassLinkLoginRequest();
                    request.object.email = userName;
                    request.object.password = password;
                    request.object.tenantID = TenantManager.getInstance().getTenant();
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        request.object.device = "Android-phone";
                    } else {
                        request.object.device = "android";
                    }
                    try {
                        request.object.classLinkInstantLogin.code = classLinkData.getString("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    encryptCredentials(request);
                    WebManager.getService(47, LoginActivity.this).getData(request);
                }
            }
    }

    public void doLoginWithSaml() {
        JSONObject samlData = PersistenceManager.getSamlJSON(this);
        String userName;
        String password;
        if (samlData != null)
            if (TenantUIManager.getInstance().isSamlLogInVisible()) {
                if (!samlData.optString("code", "").equalsIgnoreCase("")) {
                    // A code equal to 11002 is handled as an error and shows dialog type 9 for it,
                    // with no request sent. Otherwise the username value becomes the email and the
                    // code the password, and the request goes out under service ID 49.
                    if (!samlData.optString("code", "").equalsIgnoreCase(String.valueOf(11002))) {
                        userName = samlData.optString("username", "");
                        password = samlData.optString("code", "");
                        SamlLoginRequest request = new SamlLoginRequest();
                        request.object.email = userName;
                        request.object.password = password;
                        request.object.tenantID = TenantManager.getInstance().getTenant();
                        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                            request.object.device = "Android-phone";
                        } else {
                            request.object.device = "android";
                        }
                        try {
                            request.object.samlInstantLogin.code = samlData.getString("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        encryptCredentials(request);
                        WebManager.getService(49, LoginActivity.this).getData(request);
                    } else {
                        AppLogs.e("Error Code: " + samlData.optString("code", ""));
                        showDialogMessage(9, 11002);
                    }
                }
            }
    }

    private CleverLoginTokenRequest encryptCredentials(CleverLoginTokenRequest request) {
        // Same steps as the CleverLoginRequest overload, applied to the token-based request.
        if (AppUtil.isStringEmpty(request.object.password)) {
            request.object.password = PersistenceManager.getUserLoginDetails("password");
        }
        try {
            EncryptPassword encryptPassword = new EncryptPassword();
            String ivString = EncryptPassword.generateRandomIV(32);
            String secretKey = EncryptPassword.SHA256(ivString, 32);

            request.object.email = encryptPassword.encrypt(request.object.email, secretKey, ivString);
            request.object.password = encryptPassword.encrypt(request.object.password, secretKey, ivString);
            request.object.tenantID = TenantManager.getInstance().getTenant();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    private ClassLinkLoginRequest encryptCredentials(ClassLinkLoginRequest request) {
        // Unlike the Clever overloads, this one stores the derived key in request.object.key and
        // leaves tenantID as the caller set it.
        if (AppUtil.isStringEmpty(request.object.password)) {
            request.object.password = PersistenceManager.getUserLoginDetails("password");
        }
        try {
            EncryptPassword encryptPassword = new EncryptPassword();
            String ivString = EncryptPassword.generateRandomIV(32);
            String secretKey = EncryptPassword.SHA256(ivString, 32);

            request.object.email = encryptPassword.encrypt(request.object.email, secretKey, ivString);
            request.object.password = encryptPassword.encrypt(request.object.password, secretKey, ivString);
            request.object.key = secretKey;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    private SamlLoginRequest encryptCredentials(SamlLoginRequest request) {
        // Same as the ClassLinkLoginRequest overload: stored-password fallback, encryption with a
        // fresh IV and derived key, and the key sent in request.object.key.
        if (AppUtil.isStringEmpty(request.object.password)) {
            request.object.password = PersistenceManager.getUserLoginDetails("password");
        }
        try {
            EncryptPassword encryptPassword = new EncryptPassword();
            String ivString = EncryptPassword.generateRandomIV(32);
            String secretKey = EncryptPassword.SHA256(ivString, 32);

            request.object.email = encryptPassword.encrypt(request.object.email, secretKey, ivString);
            request.object.password = encryptPassword.encrypt(request.object.password, secretKey, ivString);
            request.object.key = secretKey;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    @Override
    public void onServiceBegin(int serviceID) {

    }

    @Override
    public void onServiceSuccess(MasterResponse response, int serviceID) {

        // All four token services (48 and 20 from doLoginWithClever, 47 from doLoginWithClassLink,
        // 49 from doLoginWithSaml) get the same handling; any other service ID is ignored. The
        // cast assumes these services answer with a GetTokenResponse.
        if (serviceID == 48 || serviceID == 20) {
            validateGetTokenResponse((GetTokenResponse) response);
        } else if (serviceID == 47 || serviceID == 49) {
            validateGetTokenResponse((GetTokenResponse) response);
        }
    }

    public void validateGetTokenResponse(GetTokenResponse response) {
        // A null response shows the network alert when the device is offline and the generic error
        // otherwise.
        if (AppUtil.isObjectEmpty(response)) {
            if (!AppUtil.isInternetAvailableOnDevice()) {
                hideProgress();
                showDialogMessage(1, 0);
            } else {
                showError(null);
            }
        } else {
            // Code 200 finishes the sign-in through the normal password login. 10000 and 11001
            // show their messages, 781 clears the stored login, and any other code is ignored,
            // with the loader left as it is.
            switch (response.objectClass.code) {
                case 10000:
                    showDialogMessage(3, 10000);
                    break;
                case 200:
                    // For the SCREEN_ONE and SCREEN_TWO device views, the response is persisted
                    // first and the user's id becomes the stored password, so the presenter logs
                    // in with userName and id. Other views log in with whatever credentials were
                    // stored before, then close this screen at once.
                    if (AppUtil.isEqual(response.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_ONE") || AppUtil.isEqual(response.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_TWO")) {
                        PersistenceManager.persistLoginDetails(response);
                        AppConstants.LOGIN_PASSWORD = response.objectClass.userDetail.id;
                        PersistenceManager.setUserLoginDetails(response.objectClass.userDetail.userName, AppConstants.LOGIN_PASSWORD);
                        editTextUsername.setText(PersistenceManager.getUserLoginDetails("userName"));
                        editTextPassword.setText(PersistenceManager.getUserLoginDetails("password"));
                        loginPresenter.login(PersistenceManager.getUserLoginDetails("userName"), PersistenceManager.getUserLoginDetails("password"));
                    } else {
                        editTextUsername.setText(PersistenceManager.getUserLoginDetails("userName"));
                        editTextPassword.setText(PersistenceManager.getUserLoginDetails("password"));
                        loginPresenter.login(PersistenceManager.getUserLoginDetails("userName"), PersistenceManager.getUserLoginDetails("password"));
                        finish();
                    }
                    break;
                case 781:
                    clearPreferencesData();
                    break;
                case 11001:
                    hideProgress();
                    UIUtil.showAlertDialog(this, -1,
                            getString((R.string.app_name)),
                            AppUtil.getErrorMessage(11001),
                            null,
                            null,
                            null,
                            null,
                            null,
                            getString(R.string.text_ok),
                            false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This method clears the preferences set if exits
     */
    private void clearPreferencesData() {
        // Clears the in-memory login flag and licence code, then removes the persisted login
        // details and resets the stored AES encryption key.
        AppConstants.isLoginDetailsPresent = false;
        AppConstants.LICENSE_KEYCODE = 0;
        PersistenceManager.removeLoginDetails(MagicBoxApp.appContext);
        PersistenceManager.resetAESEncryptionKey(MagicBoxApp.appContext);
    }

    @Override
    public void onValidationError(ValidationError[] error, int serviceID) {


    }

    @Override
    public void onServiceError(String error, int serviceID, int requestID) {

    }


}
