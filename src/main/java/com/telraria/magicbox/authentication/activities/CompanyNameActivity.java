/*
 * Collects a company name, fetches that company's tenant configuration over the network, and on
 * success stores it and opens the login screen. The Next button and the Enter key both lead to
 * onClickSubmit. It builds a WebConstant from the typed name, installs it app-wide and starts
 * request 34 with this activity as listener. The reply comes back through onServiceSuccess or
 * onServiceError, and each closes the loader that onClickSubmit opened. The class also implements
 * the forgot-password View contract, so that flow's progress, errors and results can be shown here
 * in the same dialog and snackbar style.
 */
package com.telraria.magicbox.authentication.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.contract.ForgotPasswordContract;
import com.telraria.magicbox.authentication.model.ForgotPasswordResponse;
import com.telraria.magicbox.authentication.model.TenantConfigurationResponse;
import com.telraria.magicbox.authentication.presenter.ForgotPasswordPresenter;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.UIUtil;

import me.anwarshahriar.calligrapher.Calligrapher;

/**
 * Activity class for entering the company name and loading its tenant configuration
 *
 */
public class CompanyNameActivity extends BaseActivity implements View.OnClickListener, ForgotPasswordContract.View,
        WebServiceListener, ResponseCodes {

    /**
     * The one loader shared by showProgress and hideProgress. Null means none is on screen, and
     * those two methods keep at most one alive at a time.
     */
    private LoaderAnimation dialog = null;
    private Button nextButton;
    /**
     * Presenter bound to this activity as its ForgotPasswordContract.View; it is created in init.
     */
    ForgotPasswordPresenter forgotPasswordPresenter;
    private EditText companyNameEditText;
    /**
     * WebConstant built from the typed company name. onClickSubmit also installs it as the
     * app-wide instance.
     */
    private WebConstant webConstant;
    private FrameLayout rootLayout;
    private ImageView imageViewBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before Calligrapher applies the font to its views and before
        // init looks them up by id.
        setContentView(R.layout.company_name);
        new Calligrapher(this).setFont(this, "fonts/Nunito-Regular.ttf", true);
        // Keeps the keyboard closed when the screen opens; the field only gets the cursor once it
        // is touched.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        init();
    }

    private void init() {

        // This resource flag lets some device configurations lock the screen to portrait.
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        companyNameEditText = (EditText) findViewById(R.id.editText_companyName);
        UIUtil.hideSoftKeyboard(this);
        rootLayout = (FrameLayout) findViewById(R.id.rootlayout);
        imageViewBg = (ImageView) findViewById(R.id.activity_imageView_bg);
        nextButton = (Button) findViewById(R.id.companyname_button_next);
        // The button starts dim and unclickable because the field starts empty. The TextWatcher
        // below enables it once text appears.
        disableLoginButton();
        forgotPasswordPresenter = new ForgotPasswordPresenter(this);
        // Returning false lets the EditText still handle the touch itself, so focus and cursor
        // placement work normally after the cursor is made visible.
        companyNameEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                companyNameEditText.setCursorVisible(true);
                companyNameEditText.setFocusableInTouchMode(true);
                return false;
            }
        });
        companyNameEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down Enter submits, and only when text is present. Enter is consumed in
                // both cases, so on an empty field it does nothing. Key-up and all other keys fall
                // through to normal handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (companyNameEditText.getText().length() > 0) {
                            onClickSubmit();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        companyNameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // cs is the field's current text, so both tests ask the same thing: any text at
                // all enables the button. Typing "a" gives length 1 and enables it; deleting it
                // gives 0 and disables it.
                if (cs.length() != 0 && companyNameEditText.getText().length() > 0) {
                    enableLoginButton();
                } else {
                    disableLoginButton();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Touching the background closes the keyboard. Returning false lets the touch continue to
        // its normal handling.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                UIUtil.hideSoftKeyboard(CompanyNameActivity.this);
                return false;
            }
        });

        setInitialScreenDesign();
    }

    /**
     * Sets full opacity and makes the button clickable. The click listener is attached here, so
     * the button has none until the field first holds text. Later calls just reattach the same
     * listener.
     */
    public void enableLoginButton() {
        nextButton.setAlpha(1f);
        nextButton.setClickable(true);
        nextButton.setOnClickListener(this);
    }

    /**
     * Sets half opacity. The listener attached by enableLoginButton stays in place, and
     * setClickable(false) is what blocks clicks.
     */
    public void disableLoginButton() {
        nextButton.setAlpha(0.5f);
        nextButton.setClickable(false);
    }

    /**
     * Picks the background bitmap through ImageCache for the current orientation. Any orientation
     * other than landscape or portrait leaves the image unchanged.
     */
    public void setInitialScreenDesign() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Bitmap bmap = ImageCache
                    .getImage(R.drawable.bg_login_landscape, MagicBoxApp.appContext.getResources());
            imageViewBg.setImageBitmap(bmap);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Bitmap bmap = ImageCache
                    .getImage(R.drawable.bg_login_portrait, MagicBoxApp.appContext.getResources());
            imageViewBg.setImageBitmap(bmap);
        }
    }

    /**
     * Android calls this, instead of recreating the activity, only for changes the manifest
     * declares as handled. It swaps the background for the new orientation the same way
     * setInitialScreenDesign does for the current one.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Bitmap bmap = ImageCache
                    .getImage(R.drawable.bg_login_landscape, MagicBoxApp.appContext.getResources());
            imageViewBg.setImageBitmap(bmap);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Bitmap bmap = ImageCache
                    .getImage(R.drawable.bg_login_portrait, MagicBoxApp.appContext.getResources());
            imageViewBg.setImageBitmap(bmap);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id, so one listener can serve every button that registers this
        // activity.
        switch (view.getId()) {
            case R.id.companyname_button_next:
                onClickSubmit();
                break;
            case R.id.forgotPassword_button_cancel:
                onClickCancel();
                break;
            default:
                break;
        }
    }

    /**
     * The loader is shown before the null check, and the request is only sent when the app already
     * holds a WebConstant. The name is read twice with no change between the reads, so the
     * WebConstant and the request payload use the same text.
     */
    private void onClickSubmit() {
        UIUtil.hideSoftKeyboard(this);
        showProgress();
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            // 34: tenant profile request, sent to the host the company name gives
            webConstant = WebConstant.getInstance(companyNameEditText.getText().toString(), "");
            // Replaces the previous app-wide instance before the request is built.
            MagicBoxApp.getAppInstance().setWebConstantInstance(webConstant);
            WebManager.getService(34, this).getData(companyNameEditText.getText().toString());
        }
    }

    /**
     * Called only from onClick. It opens the login screen and finishes this one, so Back does not
     * return here.
     */
    private void onClickCancel() {
        UIUtil.hideSoftKeyboard(this);
        Intent in = new Intent(CompanyNameActivity.this, LoginActivity.class);
        startActivity(in);
        finish();
    }

    @Override
    public void showProgress() {
        // Creates and shows a loader only when none is held, so repeated calls do not stack
        // dialogs. The user cannot cancel it.
        if (AppUtil.isObjectEmpty(dialog)) {
            dialog = new LoaderAnimation(CompanyNameActivity.this, "");
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void hideProgress() {
        // Dismisses the loader only if it is still showing, then drops the reference so the next
        // showProgress builds a fresh one.
        if (!AppUtil.isObjectEmpty(dialog)) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    public void showError(String errorMessage) {
        hideProgress();
        // Falls back to the generic technical error text when AppUtil treats the message as empty.
        final String displayMessage = (AppUtil.isStringEmpty(errorMessage)) ? getString(R.string.error_tech)
                : errorMessage;
        UIUtil.showSnackbar(rootLayout, displayMessage, false);
    }

    @Override
    public void showDialogMessage(int flag, int errorId) {
        // The flag picks the alert text: 1 is the network check, 2 and 3 are the message for
        // errorId, and 4 is the login-from-browser notice. Any other flag shows nothing.
        if (1 == flag) {
            UIUtil.showAlertDialog(CompanyNameActivity.this,
                    Dialog.BUTTON_POSITIVE,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.alert_check_network),
                    null,
                    null, null, null,
                    null, AppUtil.getStringResourceByName(R.string.text_ok),
                    false);
        } else if (2 == flag) {
            UIUtil.showAlertDialog(CompanyNameActivity.this,
                    Dialog.BUTTON_POSITIVE,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getErrorMessage(errorId),
                    null,
                    null, null, null,
                    null, AppUtil.getStringResourceByName(R.string.text_ok),
                    false);
        } else if (3 == flag) {
            UIUtil.showAlertDialog(CompanyNameActivity.this, Dialog.BUTTON_POSITIVE,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getErrorMessage(errorId),
                    null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
        } else if (4 == flag) {
            UIUtil.showAlertDialog(CompanyNameActivity.this,
                    Dialog.BUTTON_POSITIVE,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.login_from_browser_message),
                    null,
                    null, null, null,
                    null, AppUtil.getStringResourceByName(R.string.text_ok),
                    false);
        }
    }

    @Override
    public void onForgotPasswordSuccess(MasterResponse response) {
        // A null response is ignored. Code 200 shows the check-email alert, whose OK opens login
        // and finishes this screen. Codes 2020 and 705 show the invalid-user and request-failed
        // alerts. Any other code shows the check-email text with no navigation.
        if (response != null) {
            int serverErrorCode = ((ForgotPasswordResponse) response).userAccSrvRes.code;
            if (serverErrorCode == 200) {
                UIUtil.showAlertDialog(CompanyNameActivity.this, Dialog.BUTTON_POSITIVE,
                        AppUtil.getStringResourceByName(R.string.app_name),
                        AppUtil.getStringResourceByName(R.string.message_check_email),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(CompanyNameActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        },
                        AppUtil.getStringResourceByName(R.string.text_ok),
                        null,
                        AppUtil.getStringResourceByName(R.string.text_cancel),
                        null,
                        null, false);

            } else if (serverErrorCode == 2020) {
                UIUtil.showAlertDialog(CompanyNameActivity.this, Dialog.BUTTON_POSITIVE,
                        AppUtil.getStringResourceByName(R.string.app_name),
                        AppUtil.getStringResourceByName(R.string.message_invalid_user), null, null, null, null, null,
                        AppUtil.getStringResourceByName(R.string.text_ok), false);
            } else if (serverErrorCode == 705) {
                UIUtil.showAlertDialog(CompanyNameActivity.this, Dialog.BUTTON_POSITIVE,
                        AppUtil.getStringResourceByName(R.string.app_name),
                        AppUtil.getStringResourceByName(R.string.message_request_fail), null, null, null, null, null,
                        AppUtil.getStringResourceByName(R.string.text_ok), false);
            } else {
                UIUtil.showAlertDialog(CompanyNameActivity.this, Dialog.BUTTON_POSITIVE,
                        AppUtil.getStringResourceByName(R.string.app_name),
                        AppUtil.getStringResourceByName(R.string.message_check_email), null, null, null, null, null,
                        AppUtil.getStringResourceByName(R.string.text_ok), false);
            }
        }
    }

    /**
     * Needs no work when a request starts, because onClickSubmit already shows the loader.
     */
    @Override
    public void onServiceBegin(int serviceId) {

    }

    @Override
    public void onServiceSuccess(MasterResponse response, int serviceId) {
        hideProgress();
        // The cast holds because onClickSubmit is the only place this class starts a request.
        TenantConfigurationResponse tenantConfig = (TenantConfigurationResponse) response;
        // Only code 200 stores the configuration and moves on. Any other code just closes the
        // loader and leaves the user on this screen.
        if (tenantConfig.innerObjects.code == 200) {
            // Both the flag and the configuration are stored before the login screen starts.
            PersistenceManager.setLoginWithCompanyName(true);
            PersistenceManager.persistTenantConfiguration(tenantConfig);
            // Navigate to login screen
            Intent in = new Intent(CompanyNameActivity.this, LoginActivity.class);
            startActivity(in);
            finish();
        }
    }

    /**
     * Validation errors from the service are not handled on this screen.
     */
    @Override
    public void onValidationError(ValidationError[] errors, int serviceId) {

    }

    @Override
    public void onServiceError(String message, int serviceId, int errorCode) {
        hideProgress();
        // Error code 10 closes the loader without any message. Any other code shows the service
        // message and clears the field, which through the TextWatcher also disables the Next
        // button.
        if (errorCode != 10) {
            UIUtil.showAlertDialog(CompanyNameActivity.this, Dialog.BUTTON_POSITIVE,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    message,
                    null,
                    null, null, null,
                    null, AppUtil.getStringResourceByName(R.string.text_ok),
                    false);

            companyNameEditText.setText("");
        }
    }
}
