/*
 * Lets a user ask for a password reset by entering a user name or email, then shows the server's
 * answer in an alert. The Submit button and the Enter key both lead to onClickSubmit, which trims
 * the text and hands it to ForgotPasswordPresenter. The class implements the contract's View
 * methods for progress, errors, dialogs and results, and onForgotPasswordSuccess picks an alert by
 * server code. Cancel, and OK on the success alert, both open the login screen and finish this
 * one. Tenant settings decide whether the powered-by strip is shown.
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
import android.widget.LinearLayout;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.contract.ForgotPasswordContract;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.authentication.model.ForgotPasswordResponse;
import com.telraria.magicbox.authentication.presenter.ForgotPasswordPresenter;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.UIUtil;

import me.anwarshahriar.calligrapher.Calligrapher;

/**
 * Activity class for showing forget password screen
 *
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener,ForgotPasswordContract.View {

    /**
     * The one loader shared by showProgress and hideProgress. Null means none is on screen.
     */
    private LoaderAnimation dialog = null;
    /**
     * The powered-by strip, hidden in init when the tenant settings ask for it.
     */
    LinearLayout mLlPoweredBy;
    private Button cancelButton, submitButton;
    ForgotPasswordPresenter forgotPasswordPresenter;
    private EditText userNameEditText;
    private WebConstant webConstant;
    private FrameLayout rootLayout;
    private ImageView imageViewBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        // Keeps the keyboard closed when the screen opens; the field only gets the cursor once it
        // is touched.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        new Calligrapher(this).setFont(this, "fonts/Nunito-Regular.ttf", true);
        init();
    }

    private void init() {
        // This resource flag lets some device configurations lock the screen to portrait.
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mLlPoweredBy = (LinearLayout) findViewById(R.id.ll_powered_by);

        cancelButton = (Button) findViewById(R.id.forgotPassword_button_cancel);
        userNameEditText = (EditText) findViewById(R.id.forgotPassword_editText_userEmail);
        UIUtil.hideSoftKeyboard(this);
        rootLayout = (FrameLayout) findViewById(R.id.rootlayout);
        imageViewBg = (ImageView) findViewById(R.id.activity_imageView_bg);
        // The colour filter is set on the ImageView before setInitialScreenDesign loads any bitmap
        // into it.
        imageViewBg.setColorFilter(getResources().getColor(R.color.colorLogin_transparent));

        submitButton = (Button) findViewById(R.id.forgotPassword_button_submit);
        // Submit starts dim and unclickable because the field starts empty.
        disableLoginButton();
        // Cancel is wired at once, unlike Submit, so the user can leave even with an empty field.
        cancelButton.setOnClickListener(this);
        // rootLayout is this same view. A view keeps only one touch listener, so the listener set
        // on rootLayout below replaces this one.
        findViewById(R.id.rootlayout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                UIUtil.hideSoftKeyboard(ForgotPasswordActivity.this);
                return false;
            }
        });
        forgotPasswordPresenter = new ForgotPasswordPresenter(this);
        // Returning false lets the EditText still handle the touch itself after the cursor is made
        // visible.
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
                // Only key-down Enter submits, and only when text is present. Enter is consumed in
                // both cases; key-up and all other keys fall through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (userNameEditText.getText().length() > 0) {
                            onClickSubmit();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        userNameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // The test uses the untrimmed length, so a field holding only spaces, for example
                // "   " with length 3, still enables Submit.
                if (cs.length() != 0 && userNameEditText.getText().length() > 0) {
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

        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                UIUtil.hideSoftKeyboard(ForgotPasswordActivity.this);
                return false;
            }
        });

        // If hiding the strip throws, the stack trace is printed and the strip stays as it was.
        if (TenantUIManager.getInstance().isHidePoweredByMagicBox()) {
            try {
                mLlPoweredBy.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setInitialScreenDesign();
    }

    /**
     * Sets full opacity and makes Submit clickable. The listener is attached here, so Submit has
     * none until the field first holds text.
     */
    public void enableLoginButton() {
        submitButton.setAlpha(1f);
        submitButton.setClickable(true);
        submitButton.setOnClickListener(this);
    }

    /**
     * Sets half opacity. The listener from enableLoginButton stays, and setClickable(false) is
     * what blocks clicks.
     */
    public void disableLoginButton() {
        submitButton.setAlpha(0.5f);
        submitButton.setClickable(false);
    }

    /**
     * Picks the background bitmap for the current orientation. Orientations other than landscape
     * or portrait leave it unchanged.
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
     * Runs only for configuration changes the manifest declares as handled. It reloads the
     * background for the new orientation.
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
        // Dispatches by view id, so one listener serves both Cancel and Submit.
        switch (view.getId()) {
            case R.id.forgotPassword_button_cancel:
                onClickCancel();
                break;
            case R.id.forgotPassword_button_submit:
                onClickSubmit();
                break;
            default:
                break;
        }
    }

    private void onClickSubmit() {
        UIUtil.hideSoftKeyboard(this);

        // Trimming turns "  ann  " into "ann". Because Submit is enabled on untrimmed length, a
        // field of only spaces reaches reset as an empty string.
        String userName = userNameEditText.getText().toString().trim();
        // This method opens no loader itself.
        forgotPasswordPresenter.reset(userName);

    }

    /**
     * Called only from onClick. It opens the login screen and finishes this one, so Back does not
     * return here.
     */
    private void onClickCancel() {
        UIUtil.hideSoftKeyboard(this);
        Intent in = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
        startActivity(in);
        finish();
    }

    @Override
    public void showProgress() {
        // Creates and shows a loader only when none is held, so repeated calls do not stack
        // dialogs. The user cannot cancel it.
        if (AppUtil.isObjectEmpty(dialog)) {
            dialog = new LoaderAnimation(ForgotPasswordActivity.this, "");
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
            UIUtil.showAlertDialog(ForgotPasswordActivity.this,
                    Dialog.BUTTON_POSITIVE,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.alert_check_network),
                    null,
                    null, null, null,
                    null, AppUtil.getStringResourceByName(R.string.text_ok),
                    false);
        } else if (2 == flag) {
            UIUtil.showAlertDialog(ForgotPasswordActivity.this,
                    Dialog.BUTTON_POSITIVE,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getErrorMessage(errorId),
                    null,
                    null, null, null,
                    null, AppUtil.getStringResourceByName(R.string.text_ok),
                    false);
        } else if (3 == flag) {
            UIUtil.showAlertDialog(ForgotPasswordActivity.this, Dialog.BUTTON_POSITIVE,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getErrorMessage(errorId),
                    null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
        } else if (4 == flag) {
            UIUtil.showAlertDialog(ForgotPasswordActivity.this,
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
        // alerts. Any other code shows the check-email text, and the user stays here.
        if (response != null) {
            int serverErrorCode = ((ForgotPasswordResponse) response).userAccSrvRes.code;
            if (serverErrorCode == 200) {
                UIUtil.showAlertDialog(ForgotPasswordActivity.this, Dialog.BUTTON_POSITIVE,
                        AppUtil.getStringResourceByName(R.string.app_name),
                        AppUtil.getStringResourceByName(R.string.message_check_email),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent= new Intent(ForgotPasswordActivity.this,LoginActivity.class);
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
                UIUtil.showAlertDialog(ForgotPasswordActivity.this, Dialog.BUTTON_POSITIVE,
                        AppUtil.getStringResourceByName(R.string.app_name),
                        AppUtil.getStringResourceByName(R.string.message_invalid_user), null, null, null, null, null,
                        AppUtil.getStringResourceByName(R.string.text_ok), false);
            } else if (serverErrorCode == 705) {
                UIUtil.showAlertDialog(ForgotPasswordActivity.this, Dialog.BUTTON_POSITIVE,
                        AppUtil.getStringResourceByName(R.string.app_name),
                        AppUtil.getStringResourceByName(R.string.message_request_fail), null, null, null, null, null,
                        AppUtil.getStringResourceByName(R.string.text_ok), false);
            } else {
                UIUtil.showAlertDialog(ForgotPasswordActivity.this, Dialog.BUTTON_POSITIVE,
                        AppUtil.getStringResourceByName(R.string.app_name),
                        AppUtil.getStringResourceByName(R.string.message_check_email), null, null, null, null, null,
                        AppUtil.getStringResourceByName(R.string.text_ok), false);
            }
        }
    }


}
