/*
 * Sets up the single sign-on entry screen, then hands the typed user name to SSOPresenter and
 * routes its answer to the next screen. onCreate runs init to wire the views and listeners, asks
 * for storage and camera permissions, and builds the server paths from the tenant XML in the app's
 * assets. Typing enables Next. Next or the Enter key calls navigateToSSOLogin, which prepares the
 * database paths, stores the trimmed name in username and calls reset on the presenter. The
 * SSOContract.View methods show progress, errors and dialogs, and onSsoSuccess starts SSOWebView
 * or LoginActivity under SSO_CODE. Their results come back in onActivityResult.
 */
package com.telraria.magicbox.authentication.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.constants.AuthenticationConstants;
import com.telraria.magicbox.authentication.contract.SSOContract;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.model.SSOValidateUserResponse;
import com.telraria.magicbox.authentication.parsers.TenantConfigurationXMLParser;
import com.telraria.magicbox.authentication.presenter.SSOPresenter;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.DBUtils;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.UIUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import me.anwarshahriar.calligrapher.Calligrapher;

import org.xml.sax.SAXException;

/**
 * Single sign-on entry screen. The entered user name goes to SSOPresenter, and the response code
 * then opens the SSO page in SSOWebView or the native login, for a result, or an error dialog.
 */
public class SSOActivity extends AppCompatActivity implements View.OnClickListener, WebServiceListener, SSOContract.View {

    /**
     * Request code passed to requestPermissions and checked in onRequestPermissionsResult. It has
     * the same value as SSO_CODE, but the two codes come back through different callbacks, so they
     * never meet.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * The request code for SSOWebView and LoginActivity.
     */
    private int SSO_CODE = 1;
    /**
     * Stays null until setServerPath runs after a successful parse of the tenant XML. Its guard
     * keeps an instance that already has both URLs set.
     */
    private WebConstant webConstant;
    /**
     * Java class file variables declaration
     */
    private EditText userNameEditText;
    private Button nextButton;
    private FrameLayout rootLayout;
    private ImageView imageViewBg;
    /**
     * Null means no loader exists. showProgress creates one only in that case, so repeated calls
     * never stack loaders.
     */
    private LoaderAnimation dialog = null;
    /**
     * Trimmed name captured in navigateToSSOLogin. onSsoSuccess forwards this value, not the
     * field's current text, as the "userName" extra.
     */
    private String username;
    /**
     * Created in init with this activity as its view, so the presenter's callbacks land in the
     * SSOContract.View methods below.
     */
    private SSOPresenter ssoPresenter;

    /**
     * Main method of activity and initializing view in entry point of activity
     *
     * @param savedInstanceState bundle object
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sso);
        // Runs after setContentView, once the inflated views exist to receive the font.
        new Calligrapher(this).setFont(this, "fonts/Nunito-Regular.ttf", true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // init must come first: it binds nextButton and imageViewBg, which the later steps and the
        // listeners depend on.
        init();
        runTimePermissions();
        isFromLogout();
        // The server paths are built at startup. A request can only go out after the user types
        // and presses Next, so they are set by then unless the parse failed.
        parseTenantConfiguration();
    }

    /**
     * This method is used to initialize java class variable and view based on designed XML layout UI
     */
    private void init() {
        // The lock comes from a boolean resource, so each resource configuration can allow or
        // forbid rotation without code changes.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        userNameEditText = (EditText) findViewById(R.id.sso_editText_userEmail);
        UIUtil.hideSoftKeyboard(this);
        rootLayout = (FrameLayout) findViewById(R.id.rootlayout);
        imageViewBg = (ImageView) findViewById(R.id.activity_imageView_bg);
        nextButton = findViewById(R.id.sso_button_next);
        // Next starts dimmed and unclickable. The text watcher below is the only thing that
        // enables it.
        disableLoginButton();
        ssoPresenter = new SSOPresenter(this);

        // Returning false hides the keyboard but does not consume the touch, so normal touch
        // handling continues.
        findViewById(R.id.rootlayout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIUtil.hideSoftKeyboard(SSOActivity.this);
                return false;
            }
        });

        // Cursor and touch focus are switched on only when the field is touched. Returning false
        // lets the EditText still place the cursor and open the keyboard.
        userNameEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userNameEditText.setCursorVisible(true);
                userNameEditText.setFocusableInTouchMode(true);
                return false;
            }
        });
        userNameEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter submits, so one press does not send twice. Enter is
                // consumed even on an empty field, so it never adds a line or triggers a default
                // action.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (userNameEditText.getText().length() > 0) {
                        navigateToSSOLogin(userNameEditText.getText().toString());
                    }
                    return (true);
                }
                return (false);
            }
        });
        userNameEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // s and the field hold the same text, so any non-empty input enables Next. A name
                // made only of spaces also enables it, and navigateToSSOLogin then trims it to an
                // empty string before calling the presenter.
                if (s.length() != 0 && userNameEditText.getText().length() > 0)
                    enableLoginButton();
                else
                    disableLoginButton();
            }

            public void afterTextChanged(Editable s) {

            }

        });

        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIUtil.hideSoftKeyboard(SSOActivity.this);
                return false;
            }
        });
        setInitialScreenDesign();
    }

    /**
     * Read the tenant configuration XML from asset folder and parse it
     */
    private void parseTenantConfiguration() {
        // Any of the three caught exceptions is only logged. setServerPath is then skipped, and
        // webConstant stays as it was.
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            InputStream in = getAssets().open(AuthenticationConstants.tenantConfigurationXML);
            try {
                parser.parse(in, new TenantConfigurationXMLParser());
            } finally {
                // The asset stream is closed in finally, so it is released even when parse throws.
                in.close();
            }
            // This runs only after parse returns without an exception, so the server paths are
            // read once the XML has been handled.
            setServerPath();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    private void setServerPath() {
        // Returns early when an instance already has both the base URL and the assignment URL, so
        // that instance is not replaced.
        if (webConstant != null && webConstant.getBASE_URL() != null && webConstant.getURL_ASSIGNMENT() != null) {
            return;
        }
        TenantManager tenantManager = TenantManager.getInstance();
        // Built from TenantManager's server path and second server path. It is registered on the
        // app object, then the content server path is set as URL_ASSIGNMENT.
        webConstant = WebConstant.getInstance(tenantManager.getServerPath(), tenantManager.getKeaServerPath());
        MagicBoxApp.getAppInstance().setWebConstantInstance(webConstant);
        webConstant.setURL_ASSIGNMENT(tenantManager.getContentServerPath());
    }

    /**
     * Change login button a clickableand add on-click listener
     */
    public void enableLoginButton() {
        // Full opacity marks the enabled state, against 0.5 when disabled. This is the only place
        // the click listener is attached.
        nextButton.setAlpha(1.0f);
        nextButton.setClickable(true);
        nextButton.setOnClickListener(this);
    }

    /**
     * Change login button color like disable and avoid clickable
     */
    public void disableLoginButton() {
        // setClickable(false) blocks clicks even though the listener set in enableLoginButton
        // stays attached.
        nextButton.setAlpha(0.5f);
        nextButton.setClickable(false);
    }

    /**
     * Image change for initial perspective base screen launch based on portrait and landscape view state
     */
    public void setInitialScreenDesign() {
        // Only landscape and portrait pick an image. Any other orientation value leaves the
        // current background unchanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Bitmap bitmap = ImageCache.getImage(R.drawable.bg_login_landscape, MagicBoxApp.appContext.getResources());
            imageViewBg.setImageBitmap(bitmap);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Bitmap bitmap = ImageCache.getImage(R.drawable.bg_login_portrait, MagicBoxApp.appContext.getResources());
            imageViewBg.setImageBitmap(bitmap);
        }


    }

    /**
     * Image change for initial perspective base screen when user change orientation state after launch
     *
     * @param newConfig on a new configuration detected start this method
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Uses the same image choice as setInitialScreenDesign but reads the orientation from
        // newConfig, so the background follows rotations after launch.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Bitmap bitmap = ImageCache.getImage(R.drawable.bg_login_landscape, MagicBoxApp.appContext.getResources());
            imageViewBg.setImageBitmap(bitmap);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Bitmap bitmap = ImageCache.getImage(R.drawable.bg_login_portrait, MagicBoxApp.appContext.getResources());
            imageViewBg.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View view) {

        // Only the Next button is handled here. Other ids fall through with no action.
        switch (view.getId()) {
            case R.id.sso_button_next:
                navigateToSSOLogin(userNameEditText.getText().toString());
                break;
        }
    }


    private void navigateToSSOLogin(String userName) {
        // Order: the keyboard closes, the database paths are set for a fresh or post-logout start,
        // and username is stored before reset. onSsoSuccess reads username when the response
        // arrives.
        UIUtil.hideSoftKeyboard(SSOActivity.this);
        boolean fromLogout = isFromLogout();
        DBUtils.setUpInitialDatabasePaths(fromLogout, SSOActivity.this);
        username = userNameEditText.getText().toString().trim();
        ssoPresenter.reset(username);
    }

    /**
     * A missing extras bundle, or one without FROM_LOGOUT, gives false, because Bundle.getBoolean
     * defaults to false. Any exception is logged and also gives false.
     */
    private boolean isFromLogout() {
        boolean isFromLogout = false;
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                isFromLogout = extras.getBoolean("FROM_LOGOUT");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFromLogout;
    }

    private void onClickCancel() {
        UIUtil.hideSoftKeyboard(this);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing happens when data is null, whatever the result code. RESULT_OK with data opens
        // LoginActivity tagged "SSO_ACTIVITY" and closes this screen.
        if (requestCode == SSO_CODE) {
            Bundle bundle = null;
            if (data != null) {
                bundle = data.getExtras();
                if (resultCode == RESULT_OK) {
                    AppLogs.e("SSO ACTIVITY onActivityResult :" + PersistenceManager.getUserLoginDetails("userName"));
                    Intent intent = new Intent(SSOActivity.this, LoginActivity.class);
                    intent.putExtra(AppConstants.CAMPION_SSO_KEY, "SSO_ACTIVITY");
                    startActivity(intent);
                    finish();
                } else if (resultCode == RESULT_CANCELED) {
                    if (bundle != null) {
                        // getInt gives 0 for a missing "code", so a cancel with no code, or with
                        // code 0, returns silently. Any other code shows dialog id 3 with that
                        // code's message.
                        if (bundle.getInt("code") != 0) {
                            showDialogMessage(3, bundle.getInt("code"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Show progress dialog when method is executing background
     */
    @Override
    public void showProgress() {
        // The loader is not cancelable, so only hideProgress can close it.
        if (AppUtil.isObjectEmpty(dialog)) {

            dialog = new LoaderAnimation(SSOActivity.this, "");

            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Method to hide if progress dialog still showing
     */
    @Override
    public void hideProgress() {
        if (!AppUtil.isObjectEmpty(dialog)) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    /**
     * Show error popup message if web service can't execute
     *
     * @param message return an error message based on the error message
     */
   @Override
    public void showError(String message) {
        // The loader is closed before the snackbar appears. A null or empty message becomes the
        // generic error_tech text.
        hideProgress();
        if (AppUtil.isStringEmpty(message)) {
            message = getString(R.string.error_tech);
        }
        UIUtil.showSnackbar(rootLayout, message, false);
    }

    /**
     * Show popup object based on supply ID
     *
     * @param id        Primary object for popup message or object
     * @param errorcode error code used to look up the message
     */
  @Override
    public void showDialogMessage(int id, int errorcode) {

        // Ids 1 and 4 show fixed texts (network check, browser login). Ids 2, 3, 6 and 7 show the
        // message for errorcode. Id 5 or any other id shows nothing.
        if (1 == id) {
            UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null,
                    AppUtil.getStringResourceByName(R.string.text_ok), false);
        } else if (2 == id) {
            UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getErrorMessage(errorcode), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
        } else if (3 == id) {
            UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getErrorMessage(errorcode), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
        } else if (4 == id) {
            UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.login_from_browser_message), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
        } else if (6 == id) {
            // Ids 6 and 7 pass an empty click listener and the OK label, in different argument
            // positions of showAlertDialog.
            UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getErrorMessage(errorcode), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
        } else if (7 == id) {
            UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getErrorMessage(errorcode), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
        }
    }

    public void ssoServiceRequest(MasterResponse masterResponse, int headerId) {

    }

    @Override
    public void onServiceBegin(int headerId) {

    }

    @Override
    public void onServiceSuccess(MasterResponse masterResponse, int headerId) {

    }

    @Override
    public void onSsoSuccess(MasterResponse masterResponse) {

        // A null response is ignored. Any non-null response must be an SSOValidateUserResponse, or
        // the cast throws ClassCastException.
        if (masterResponse != null) {

            SSOValidateUserResponse validateUserResponse = (SSOValidateUserResponse) masterResponse;
            int code = validateUserResponse.Code;
            // 1 opens the SSO page in SSOWebView, 2 means the user does not exist, and 3 or 4 open
            // the native login; both for a result. Other codes are ignored.
            if (code == 1) {
                String redirectUrl = validateUserResponse.redirectUrl;
                String redirectUri = validateUserResponse.redirectUri;
                // Saves the field's current, untrimmed text with an empty second value. An empty
                // field saves two empty strings.
                if (userNameEditText.getText().toString() != null && userNameEditText.getText().toString().length() > 0) {
                    PersistenceManager.setUserLoginDetails(userNameEditText.getText().toString(), "");
                } else {
                    PersistenceManager.setUserLoginDetails("", "");
                }

                // Open the SSO login page in SSOWebView, whose result comes back under SSO_CODE
                Intent intent = new Intent(this, SSOWebView.class);
                // Passes the trimmed username saved at submit time, together with both redirect
                // values from the response.
                intent.putExtra("userName", username);
                intent.putExtra("redirectUrl", redirectUrl);
                intent.putExtra("redirectUri", redirectUri);
                startActivityForResult(intent, SSO_CODE);

            } else if (code == 2) {
                // Code 2 only shows a dialog. The user stays here to correct the name.
                UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
                        AppUtil.getStringResourceByName(R.string.text_ueser_name_does_not_exist), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
            } else if (code == 4 || code == 3) {
                // LoginActivity is also started under SSO_CODE, so its result goes through
                // onActivityResult too. This screen stays open underneath.
                Intent loginintent = new Intent(this, LoginActivity.class);
                loginintent.putExtra("userName", username);
                startActivityForResult(loginintent, SSO_CODE);
            }
        }

    }

    @Override
    public void onServiceError(String errorMessage, int headerId, int errorCode) {

    }

    @Override
    public void onValidationError(ValidationError[] validationErrors, int headerId) {

    }

    /**
     * runTimePermissions method is used to request the android permissions
     */
    public void runTimePermissions() {

        // Runtime permissions exist from API 23 (M). Below that, permissions are granted at
        // install, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            if (ContextCompat.checkSelfPermission(SSOActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(SSOActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(SSOActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                checkAndRequestPermissions();
            }
        }
    }

    private boolean checkAndRequestPermissions() {


        int readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        List<String> listPermissionsNeeded = new ArrayList<>();
        // The list holds only ungranted permissions, in the order write, read, camera. With all
        // three granted it stays empty, no request is made, and the method returns true.
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Callback after the permission request.
     *
     * @param requestCode  - requestcode
     * @param permissions  -Manifest Permisson
     * @param grantResults -Result permission
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
            // Every permission is pre-filled as granted, so one not in this request counts as
            // granted. Example: read and write were granted earlier and only CAMERA was asked for
            // and denied. The map then holds GRANTED, GRANTED, DENIED, and the else branch runs.
            Map<String, Integer> perms = new HashMap<>();
            // Initialize the map with all three permissions
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            // Fill with actual results from user
            if (grantResults.length > 0) {
                // Results are copied by index, since permissions and grantResults match entry for
                // entry. An empty grantResults, from an interrupted request, skips every check.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check whether all permissions are granted
                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // process the normal flow
                } else {
                    //else at least one of the permissions is not granted
                    boolean showReadStorageRationale = ActivityCompat.shouldShowRequestPermissionRationale(SSOActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    // shouldShowRequestPermissionRationale returns false for a granted permission
                    // and for one denied with "don't ask again". So all three false, as with
                    // storage granted and camera permanently denied, leads to the settings dialog.
                    boolean showWriteStorageRationale = ActivityCompat.shouldShowRequestPermissionRationale(SSOActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    boolean showCameraRationale = ActivityCompat.shouldShowRequestPermissionRationale(SSOActivity.this, Manifest.permission.CAMERA);
                    // Both branches act only when OK is pressed: the first opens the app settings, the
                    // second asks again.
                    if (!showReadStorageRationale && !showWriteStorageRationale && !showCameraRationale) {

                        showDialogOK("Go to settings and enable permissions", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The "package" URI opens this app's own details page in
                                        // system settings, where the user can grant the
                                        // permissions by hand.
                                        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", getPackageName(), null));
                                        startActivity(settingsIntent);
                                        break;
                                }
                            }
                        });
                    }
                    //Show Information about why you need the permission
                    //Ask the permission again
                    else {

                        showDialogOK("Read and Write External Storage Permission required for this app",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Asks again only for the permissions still missing.
                                                // The answer comes back through this same callback,
                                                // so the dialogs can repeat until every permission
                                                // is granted or permanently denied.
                                                checkAndRequestPermissions();
                                                break;
                                        }
                                    }
                                });

                    }
                }
            }
        }
    }

    /**
     * Alert dialog to confirm the permissions
     *
     * @param message    -Permission message alert
     * @param okListener -listener for click of 'ok'
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        // The dialog cannot be cancelled and has only a positive button, so the user must press
        // OK. The listeners' switch only ever receives BUTTON_POSITIVE.
        new AlertDialog.Builder(SSOActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setCancelable(false)
                .create()
                .show();
    }
}
