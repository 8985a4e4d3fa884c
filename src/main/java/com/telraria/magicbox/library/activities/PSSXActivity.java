/*
 * Lets the user enter or update a provider user name and password for a tool, using the book, tool
 * and credential values passed as intent extras. The portrait_only resource picks a full-screen
 * theme or a sized dialog window. toolType ("PSSX" or otherwise) picks the layout, the title,
 * whether the user name can be edited, and which HTML template fills the info WebView. Save
 * validates the fields and then sends a SaveUserProviderInfoRequest through WebManager with this
 * activity as listener. The begin and success callbacks are passed on to
 * HomeActivity.homePresenter, and success closes the activity.
 */
package com.telraria.magicbox.library.activities;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.model.SaveUserProviderInfoRequest;

import me.anwarshahriar.calligrapher.Calligrapher;

public class PSSXActivity extends BaseActivity implements WebServiceListener {

	private TextView titleTextview;
	private ImageView backImageView;
	private ImageView closeButton;
	private Button saveButton;
	private String bookID;
	private String providerUserName;
	private String providerUserPassword;
	private String toolID;
	private String toolType;
	private String toolName;
	private EditText userNameEditText;
	private EditText passwordEditText;
	private ImageView productImageView;
	private Bitmap bmp;
	/**
	 * Null means no loader is showing; showProgress creates one only while it is null, and
	 * hideProgress resets it to null.
	 */
	private LoaderAnimation dialog = null;
	private WebView pssxWebView;
	private LinearLayout linearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme and the no-title feature have to be applied before super.onCreate and
		// setContentView, because the framework rejects window features requested after the
		// content is set.
		if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
			// landscape mode
			setTheme(R.style.DialogActivityTheme);
			supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

		} else {
			// portrait mode
			setTheme(R.style.AppTheme);

		}
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		new Calligrapher(this).setFont(this, "fonts/Nunito-Regular.ttf", true);
		// Assumes the intent carries extras and a non-null toolType, since equals is called on
		// toolType below.
		bookID = getIntent().getExtras().getString("bookID");
		providerUserName = getIntent().getExtras().getString("providerUserName");
		providerUserPassword = getIntent().getExtras().getString("providerUserPassword");
		toolID = getIntent().getExtras().getString("toolId");
		toolType = getIntent().getExtras().getString("toolType");
		toolName = getIntent().getExtras().getString("toolName");
		// For example, "PSSX" always gets activity_pssx, and "PSS" on a portrait_only device gets
		// activity_pss. Any other combination, such as "PSS" when not portrait_only, falls back to
		// activity_pssx.
		if (toolType.equals("PSSX"))
			setContentView(R.layout.activity_pssx);
		else {
		if(toolType.equals("PSS") && MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
			setContentView(R.layout.activity_pss);
		else
			setContentView(R.layout.activity_pssx);
		}
		// The toolbar and every view looked up in init exist only after setContentView, so this
		// order is required.
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		init();
		// The thumbnail path is productThumbnailLibraryPath + bookID + pngExtension; the image is
		// shown only in the dialog (non-portrait_only) layout.
		bmp = ImageCache.getImageBitmap(
				AppConstants.productThumbnailLibraryPath + bookID + AppConstants.pngExtension);
		if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
			productImageView.setImageBitmap(bmp);
		if (toolType.equals("PSSX")) {
			titleTextview.setText(getResources().getString(R.string.text_id_password_setup));
			userNameEditText.setText(providerUserName);
			saveButton.setText(AppUtil.getStringResourceByName(R.string.text_save));
		} else {
			titleTextview.setText(getResources().getString(R.string.text_password_setup));
			userNameEditText.setText(providerUserName);
			userNameEditText.setBackgroundResource(R.color.light_grey);
			userNameEditText.setAlpha(0.5f);
			userNameEditText.setEnabled(false);
			saveButton.setText(AppUtil.getStringResourceByName(R.string.text_update_pss));
		}
		passwordEditText.setText(providerUserPassword);
		// toolName is inserted as literal text, so characters such as '$' or '\' are kept as-is.
		if(toolType.equals("PSSX"))
			pssxWebView.loadData(AppConstants.pssx.replace("toolName",toolName),
				"text/html; charset=utf-8", "UTF-8");
		else
			pssxWebView.loadData(AppConstants.pss.replace("toolName",toolName),
					"text/html; charset=utf-8", "UTF-8");
		// Nothing is sent when validation fails; when the device is offline, a network alert is
		// shown instead.
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateTextFields()) {
					if (AppUtil.isInternetAvailableOnDevice()) {
						SaveUserProviderInfoRequest request = new SaveUserProviderInfoRequest();
						request.data.providerUserName = userNameEditText.getText().toString().trim();
						request.data.providerUserPassword = passwordEditText.getText().toString().trim();
						request.data.toolID = toolID;
						// The session token comes from the stored login details rather than from
						// the intent.
						request.data.token = PersistenceManager.getLoginDetails("token");
						// The 22 passed here selects the service call; because this activity is
						// the listener, its results come back through onServiceBegin,
						// onServiceSuccess, onValidationError and onServiceError below.
						WebManager.getService(22, PSSXActivity.this)
								.getData(request);
					}
					else
						UIUtil.showAlertDialog(PSSXActivity.this, -1,
								AppUtil.getStringResourceByName(R.string.app_name),
								AppUtil.getStringResourceByName(R.string.alert_check_network),
								null, null, null, null, null,
								AppUtil.getStringResourceByName(R.string.text_ok),
								true);
				}
			}
		});
	}

	/**
	 * Stops at the first failure, shows an alert and returns false. The user name is checked only
	 * for "PSSX" and "PSS", and the password is checked for every type. Only exactly empty text
	 * counts as missing.
	 */
	public boolean validateTextFields() {
		if (toolType.equals("PSSX")) {
				if (userNameEditText.getText().toString().equals("")) {
					UIUtil.showAlertDialog(PSSXActivity.this, -1,
							AppUtil.getStringResourceByName(R.string.app_name),
							AppUtil.getStringResourceByName(R.string.error_email_empty),
							null, null, null, null, null,
							AppUtil.getStringResourceByName(R.string.text_ok),
							true);
					return false;
				}
		}
		else if (toolType.equals("PSS")) {
			if (userNameEditText.getText().toString().equals("")) {
				UIUtil.showAlertDialog(PSSXActivity.this, -1,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.error_email_empty),
						null, null, null, null, null,
						AppUtil.getStringResourceByName(R.string.text_ok),
						true);
				return false;
			}
		}
		if (passwordEditText.getText().toString().equals("")) {
			UIUtil.showAlertDialog(PSSXActivity.this, -1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.error_password_empty),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok),
					true);
			return false;
		}
		return true;
	}

	public void init() {
		// Reads the same extras again, which gives init its own toolType for the window sizing
		// below.
		bookID = getIntent().getExtras().getString("bookID");
		providerUserName = getIntent().getExtras().getString("providerUserName");
		providerUserPassword = getIntent().getExtras().getString("providerUserPassword");
		toolID = getIntent().getExtras().getString("toolId");
		toolType = getIntent().getExtras().getString("toolType");
		toolName = getIntent().getExtras().getString("toolName");
		titleTextview = (TextView) findViewById(R.id.textviewTitle);
		backImageView = (ImageView) findViewById(R.id.backImageView);
		closeButton = (ImageView) findViewById(R.id.closeButton);
		productImageView = (ImageView) findViewById(R.id.imageView_product_thumbnail_pssx);
		linearLayout = (LinearLayout) findViewById(R.id.content_about);
		saveButton = (Button) findViewById(R.id.activity_pss_button_save);
		pssxWebView = (WebView) findViewById(R.id.pssxWebView);
		userNameEditText = (EditText) findViewById(R.id.activity_pss_editText_UserName);
		passwordEditText = (EditText) findViewById(R.id.activity_pss_editText_Password);
		passwordEditText.setTransformationMethod(new PasswordTransformationMethod());

		// Returning false lets the normal touch handling still focus the field and place the
		// cursor.
		userNameEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				userNameEditText.setCursorVisible(true);
				userNameEditText.setFocusableInTouchMode(true);
				return false;
			}
		});

		//Hide for already open keyboard
		linearLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed after the keyboard is hidden.
				UIUtil.hideSoftKeyboard(PSSXActivity.this);
				return false;
			}
		});

		// In the dialog layout, both tool types get a window of 650 dp high by 550 dp wide,
		// converted to pixels, together with a close button and a black title. The portrait layout
		// shows the back arrow and a white title instead.
		if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
			// landscape mode
			WindowManager.LayoutParams params = this.getWindow().getAttributes();
			if (toolType.equals("PSSX")) {
				params.height = UIUtil.dpToPx(650, this);  //use preferred height
				params.width = UIUtil.dpToPx(550, this); //user preferred width
			} else {
				params.height = UIUtil.dpToPx(650, this); //use preferred height
				params.width = UIUtil.dpToPx(550, this); //user preferred width
			}
			this.getWindow().setAttributes(
					(android.view.WindowManager.LayoutParams) params);
			closeButton.setVisibility(View.VISIBLE);
			titleTextview.setTextColor(getResources().getColor(R.color.black));

		} else {
			// portrait mode
			backImageView.setVisibility(View.VISIBLE);
			titleTextview.setTextColor(getResources().getColor(R.color.white));
		}
		UIUtil.hideSoftKeyboard(PSSXActivity.this);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				PSSXActivity.this.finish();
			}
		});
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PSSXActivity.this.finish();
			}
		});
	}
	/**
	 * Relies on HomeActivity.homePresenter already being set, since it is read statically here.
	 */
	@Override
	public void onServiceBegin(int calledAPI) {
		HomeActivity.homePresenter.onServiceBegin(calledAPI);
	}

	@Override
	public void onServiceSuccess(MasterResponse masterResponse, int calledAPI) {
		HomeActivity.homePresenter.onServiceSuccess(masterResponse, calledAPI);
		// Finishes only after the presenter has received the response.
		this.finish();
	}

	/**
	 * Validation and service errors are not handled here, so the activity stays open with the
	 * entered values.
	 */
	@Override
	public void onValidationError(ValidationError[] errorMessage, int calledAPI) {
	}

	@Override
	public void onServiceError(String errorMessage, int calledAPI, int type) {
	}

	/**
	 * The task's onPreExecute runs on the UI thread and creates the loader only if none exists;
	 * its background and post steps do nothing.
	 */
	public synchronized void showProgress() {
		final MyTask task = new MyTask();
		task.execute();
	}

	public class MyTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			if (AppUtil.isObjectEmpty(dialog)) {
				dialog = new LoaderAnimation(PSSXActivity.this, "");
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Dismisses the loader if it is still showing and clears the field, so the next showProgress
	 * builds a fresh loader.
	 */
	public synchronized void hideProgress() {
		if (!AppUtil.isObjectEmpty(dialog)) {
			if (dialog.isShowing())
				dialog.dismiss();
			dialog = null;
		}
	}
}
