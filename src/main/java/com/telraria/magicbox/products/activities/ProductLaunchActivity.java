/*
 * Hosts a web view whose content is picked in onCreate from the launching intent's extras: an
 * assessment page, an account page, a product launchpad posted to the admin endpoint, or the local
 * page in AppConstants.launchPath. In assessment mode, links carrying "params=" open a second web
 * view as an overlay with the locally stored assessment player; a token-validation call (service
 * 4) reloads that overlay when it succeeds. Web-service results are routed by request id: 4 for
 * token validation and 23 for annotations, which are stored in the offline database and then
 * handed to readerActivity. For course items, bottom arrows step through CourseTocActivity's
 * product list and record the direction in isNext. While alive, the activity holds a screen-state
 * receiver and publishes itself in AppConstants.productLaunchActivity; onDestroy releases both.
 */
package com.telraria.magicbox.products.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.ValidateTokenResponse;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.MagicBoxWebView;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.products.receivers.ScreenReceiver;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;
import com.telraria.magicbox.reader.model.GetAnnotationsRequest;
import com.telraria.magicbox.reader.model.GetAnnotationsResponse;
import com.telraria.magicbox.reader.model.SyncAnnotationsRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import me.anwarshahriar.calligrapher.Calligrapher;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductLaunchActivity extends BaseActivity implements ResponseCodes, WebServiceListener {

	private MagicBoxWebView wv;
	private String title;
	/**
	 * Set only on the local-launch path in onCreate, which also installs
	 * ProductLaunchBrowserClient; that client reads it only outside assessment mode.
	 */
	private Boolean isGameProduct;
	private ProgressDialog dialog;
	private TextView textViewTitle;
	private MagicBoxWebView assessmentWebView;
	public String assessmentURL;
	public String assessmentID;
	/**
	 * Public so other code can set it; parseGetAnnotationsResponse reads it to decide whether to
	 * push bookmark data into readerActivity.
	 */
	public Boolean isBookClosed;
	private ProgressDialog pdBookOpening;
	WebConstant webConstant;
	private Bitmap roundedBitmapImage;
	private File outPutFile = null;
	private Button btn_camera;
	private Button btn_gallery;
	/**
	 * Request codes for startActivityForResult: the camera and gallery picks in selectImageOption,
	 * and the crop started by performImageCrop.
	 */
	private static final int CAMERA_CODE = 101, GALLERY_CODE = 201, CROPING_CODE = 301;
	private final int SELECT_PICTURE = 11;
	private final int CAMERA_CAPTURE = 22;
	private ReaderLaunchActivity readerActivity;
	private SyncAnnotationsRequest syncAnnotationsRequest;
	private GetAnnotationsRequest getAnnotationsRequest;
	private ReadOfflineDatabaseHandler mreadOfflineDBHandler;
	private ImageView backImageView;
	private ProgressBar progressBar;
	private BroadcastReceiver mReceiver;
	private String productID;
	ConstraintLayout mClBottomLayout;
	ImageView mIvLeftNavigation,mIvRightNavigation;
	boolean isKeaCourse,isNext;
	String indexHash;
	private List<ResolveInfo> imageResultList;
	/**
	 * Stored by showAssessmentView so the service-4 success callback and closeAssessmentView can
	 * rebuild or reopen the same assessment.
	 */
	private String mAssessmentID;
	private String mAssessmentPlayerVersion;
	/**
	 * Two mebibytes: 1024 * 1024 * 2 = 2,097,152 bytes.
	 */
	final long FILE_SIZE = 1024 * 1024 * 2;
	private boolean isAssessment = false;
	/**
	 * One worker thread, created in the constructor so it exists before onCreate runs.
	 */
	private ThreadPoolExecutor executorService;
	ArrayList<Uri> imageUriList;

	// Dismisses the upload progress dialog once an image upload reports back.
	final Handler imageUploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};

	/**
	 * Sends mImageCaptureUri to the first activity that answers the system crop action, asking for
	 * a 512 x 512 square (aspect 1:1, scaling on); the result comes back under CROPING_CODE. If no
	 * crop activity resolves, it shows a toast and returns without starting anything.
	 */
	private void performImageCrop(int from) {
		Intent i = new Intent("com.android.camera.action.CROP");
		i.setType("image/*");
		/** Check for camera crop app **/
		imageResultList = getPackageManager().queryIntentActivities(i, 0);
		if (imageResultList.size() == 0) {
			Toast.makeText(this, getResources().getString(R.string.crop_app_not_found), Toast.LENGTH_SHORT).show();
			return;
		}
		// mImageCaptureUri is set only by the camera choice in selectImageOption, so it is the
		// crop input for camera captures.
		i.setData(mImageCaptureUri);
		i.putExtra("outputX", 512);
		i.putExtra("outputY", 512);
		i.putExtra("aspectX", 1);
		i.putExtra("aspectY", 1);
		i.putExtra("scale", true);
		// Only non-camera sources get an explicit output file; outPutFile is the temp0001.jpg file
		// set up by selectImageOption, the same file the camera writes to.
		if (from != CAMERA_CODE) {
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outPutFile));
		}
		Intent intent = new Intent(i);
		// Get the first crop application available in device
		ResolveInfo res = imageResultList.get(0);
		// Pinning the component to the first match starts that crop app directly, so no chooser is
		// shown.
		intent.setComponent(new ComponentName(res.activityInfo.packageName,
				res.activityInfo.name));
		/** Start Croping Activity **/
		startActivityForResult(intent, CROPING_CODE);
	}

	public ProductLaunchActivity() {
		super();
		executorService = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
	}

	/**
	 * Extras are read before super.onCreate and without a null check, so the launching intent must
	 * carry an extras bundle.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		final Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		isKeaCourse = getIntent().getBooleanExtra("isKeaCourse", false);
		indexHash = getIntent().getStringExtra("indexHash");
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_product_launch);
		Calligrapher calligrapher = new Calligrapher(this);
		calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
		System.out.println("ProductLaunchActivity");

		webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
		// Tenant name and language are appended as raw text; with tenant "acme" and language "en"
		// the result is URL_ASSESSMENT + "acme&lang=en".
		assessmentURL = webConstant.URL_ASSESSMENT + PersistenceManager.getLoginDetails("tenantName") + "&lang=" +
				AppConstants.deviceLanguageCode;

		// ScreenReceiver gets screen on, screen off and user-present broadcasts with this activity
		// as its argument; onDestroy unregisters it.
		final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mReceiver = new ScreenReceiver(this);
		registerReceiver(mReceiver, filter);

		setupToolbar("", true);

		mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(this);

		progressBar = (ProgressBar) findViewById(R.id.progressor);
		progressBar.setVisibility(View.INVISIBLE);
        mClBottomLayout = findViewById(R.id.bottom_navigation_for_folder_hierarchy);
        mIvLeftNavigation = findViewById(R.id.left_navigation);
        mIvRightNavigation = findViewById(R.id.right_navigation);

		imageUriList = new ArrayList<>();

		assessmentWebView = (MagicBoxWebView)findViewById(R.id.assessmentWebView);
		assessmentWebView.setWebInterface(new AssessmentWebInterface(null,this,null));
		backImageView = (ImageView) findViewById(R.id.imageView_back);

		textViewTitle = (TextView) findViewById(R.id.textViewProductLaunchTitle);
		textViewTitle.setText(title);

		wv = (MagicBoxWebView) findViewById(R.id.blogview);

		// Hides the progress bar when a page finishes. The assessment and local-launch branches
		// below replace this client with ProductLaunchBrowserClient, so it stays in use only for
		// the account and productID branches.
		wv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view,
                                                    final String urlNewString) {
                // Returning the default lets the web view follow every link itself.
                return super.shouldOverrideUrlLoading(view, urlNewString);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
				try {
					progressBar.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }

        });
		wv.clearCache(true);

		productID = bundle.getString("ProductID");
		isAssessment = bundle.getBoolean("isAssessment");
		// The checks run in order, so the assessment flag wins over the account flag, which wins
		// over a product id; with none of them the local launch path is loaded.
		if (isAssessment) {
			wv.setWebViewClient(new ProductLaunchBrowserClient());
			// A missing "id" extra becomes "", which loadAssessment turns into a fragment with no
			// id suffix.
			loadAssessment(bundle.containsKey("id") ? bundle.getInt("id") + "" : "");
		} else if(bundle.getBoolean(getString(R.string.isIndAccount))){

			try {

				loadIndAccount();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (productID != null) {
			// The second call replaces the first, so the screen ends up free to rotate into all
			// four orientations with the sensor.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
			// The landing-page parameter is a '|' separated list ending in a fragment; with
			// product "P1" and tenant "acme" it reads productId=P1|isNative=true|tenant=acme#blog.
			String lPageParamVal = "productId=" + productID+"|isNative=true"+"|tenant="+PersistenceManager.getTenantDetails("tenantName")+"#blog";
			String postData = "hideHeaderFooter=true&lang="+AppConstants.deviceLanguageCode+"&landingPage=launchpad/index.html&landingPageParam=" + lPageParamVal;
			// The login token is appended straight after URL_ADMIN; the body is the form string in
			// the platform default charset, UTF-8 on Android.
			wv.postUrl(webConstant.URL_ADMIN + PersistenceManager.getLoginDetails("token") + "&hideHeaderFooter=true", postData.getBytes());

		} else {
			boolean isLandscapeOnly = getIntent().getExtras().getBoolean("IsLandscapeOnly");
			isGameProduct = getIntent().getExtras().getBoolean("IsGame");
			wv.setWebViewClient(new ProductLaunchBrowserClient());
			if (isLandscapeOnly) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				// Pages whose launch path contains "audio.htm" keep the action bar; all other
				// portrait-capable pages hide it.
				if(!AppConstants.launchPath.contains("audio.htm")) {
					try {
						if (getActionBar() != null)
							getActionBar().hide();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			}
			wv.loadUrl(AppConstants.launchPath);

			Resources resources = this.getResources();
			// The "opening book" dialog stays up until ProductLaunchBrowserClient.onPageFinished
			// dismisses it.
			if (pdBookOpening == null) {
				try {
					pdBookOpening = AppUtil.getAppUtilInstance(this).showProgressDialog(resources.getString(R.string.app_name), resources.getString(R.string.ID_OPENING_BOOK));
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		// Cleared again in onDestroy, so other code reaches this activity only while it is alive.
		AppConstants.productLaunchActivity = this;
		// CourseTocActivity.context must hold a CourseTocActivity here, since it is cast without a
		// check.
		if (isKeaCourse){
			mClBottomLayout.setVisibility(View.VISIBLE);
			// The arrows are hidden at the ends of the list: in a list of three, index 0 hides the
			// left arrow and index 2 hides the right one, and a one-item list hides both. If
			// indexHash is not in the list, both arrows stay visible.
			if (((CourseTocActivity)CourseTocActivity.context).getProductIdList().contains(indexHash)){
				int position = ((CourseTocActivity)CourseTocActivity.context).getProductIdList().indexOf(indexHash);
				if (position == 0){
					mIvLeftNavigation.setVisibility(View.INVISIBLE);
				}
				if (position == ((CourseTocActivity)CourseTocActivity.context).getProductIdList().size()-1){
					mIvRightNavigation.setVisibility(View.INVISIBLE);
				}
			}
		}else {
			mClBottomLayout.setVisibility(View.GONE);
		}
		// movePrev reports whether there is earlier content. If there is, isNext is set to false
		// so onConfigurationChanged can repeat the same download; if there is none, the activity
		// finishes after 500 ms. Any exception is only printed.
		mIvLeftNavigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					boolean contentAvailable = ((CourseTocActivity) CourseTocActivity.context).movePrev(indexHash,ProductLaunchActivity.this);
					if (contentAvailable){
						isNext = false;
						((CourseTocActivity)CourseTocActivity.context).downloadNextOrPreviousContent(indexHash,ProductLaunchActivity.this,false);
					}else {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 500L);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		// Mirror of the left arrow: moveNext decides, isNext becomes true before the download, and
		// with no next item the activity finishes after 500 ms.
		mIvRightNavigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					boolean contentAvailable = ((CourseTocActivity)CourseTocActivity.context).moveNext(indexHash,ProductLaunchActivity.this);
					if (contentAvailable){
						isNext = true;
						((CourseTocActivity)CourseTocActivity.context).downloadNextOrPreviousContent(indexHash,ProductLaunchActivity.this,true);
					}else {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 500L);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Posts the account-detail landing page. Unlike the productID branch, the URL here is prefixed
	 * with PROTOCOL and "://".
	 */
	private void loadIndAccount() throws Exception {
		WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

		String accountData = "hideHeaderFooter=true&lang="+AppConstants.deviceLanguageCode+"&landingPage=accountdetail.htm";

		// The logged URL shows the tenant name where the posted URL carries the token.
		Log.d("MagicBox", "LoadAccount Data :" + accountData + "URL :- " + webConstant.PROTOCOL + "://"
				+ webConstant.URL_ADMIN + PersistenceManager.getUserLoginDetails("tenantName") + "&hideHeaderFooter=true");
		wv.postUrl(webConstant.PROTOCOL + "://" + webConstant.URL_ADMIN + PersistenceManager.getLoginDetails("token") + "&hideHeaderFooter=true",
				accountData.getBytes());

	}

	/**
	 * Adds two always-visible items (ids 100 and 200) to the text-selection action mode. Both
	 * share one listener, which passes the tapped item's title, including the leading space added
	 * when the items are created, to the page's handleAnnotations script and then closes the mode.
	 */
	@Override
	public void onActionModeStarted(final ActionMode mode) {

		MenuItem.OnMenuItemClickListener menuItemOnClick = new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				CharSequence title = menuItem.getTitle();
				wv.loadUrl("javascript:MG.ScrollViewOperator.prototype.handleAnnotations('"
						+ title.toString() + "')");
				mode.finish();
				return true;
			}
		};
		// The listener is built first but only used after the superclass has set up the mode and
		// its menu.
		super.onActionModeStarted(mode);

		Menu menu = mode.getMenu();

		Resources resources = this.getResources();

		MenuItem highlightSubmenu = menu.add(Menu.NONE, 100, Menu.NONE, " " +
				resources.getString(R.string.native_reader_activity_submenu1));
		highlightSubmenu.setOnMenuItemClickListener(menuItemOnClick).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		MenuItem notesSubmenu = menu.add(Menu.NONE, 200, Menu.NONE, " " +
				resources.getString(R.string.native_reader_activity_submenu2));
		notesSubmenu.setOnMenuItemClickListener(menuItemOnClick).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

	}


	/**
	 * Clears the static reference and the simulation flag, then loads about:blank into the main
	 * web view so its page stops running. The receiver is unregistered once, and the field is
	 * nulled so a second call skips it.
	 */
	@Override
	protected void onDestroy() {

		AppConstants.productLaunchActivity = null;

		if (AppUtil.getAppUtilInstance(this).simulationLaunched){
			AppUtil.getAppUtilInstance(this).simulationLaunched = false;
		}
		super.onDestroy();
		wv.loadUrl("about:blank");

		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
	
	/**
	 * The home (up) button closes this screen; every other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			return true;
		}
		default: {
			return super.onOptionsItemSelected(item);
		}
		}
	}

	/**
	 * If CourseTocActivity is open and showing its download dialog, the download is requested
	 * again with the direction stored by the last arrow tap. Exceptions are only printed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		try {

			if (CourseTocActivity.activityOpen && ((CourseTocActivity)CourseTocActivity.context).isShowingDownloadDialog()) {

				((CourseTocActivity)CourseTocActivity.context).downloadNextOrPreviousContent(indexHash,ProductLaunchActivity.this,isNext);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Only delegates to the superclass; none of the request codes above are handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Offers capture, pick or cancel. Choices are matched by comparing the tapped label with the
	 * string resources, so the three labels must stay distinct.
	 */
	public void selectImageOption() {
		final CharSequence[] items = { getResources()
				.getString(R.string.capture_pic),
				getResources().getString(R.string.select_pic),
				getResources().getString(R.string.cancel) };

		// Fixed name in the external-storage root, reused on every call, so each new image
		// overwrites the previous one.
		outPutFile = new File(Environment.getExternalStorageDirectory(),
				"temp0001.jpg");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.change_pic_msg));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				if (items[item]
						.equals(getResources().getString(R.string.capture_pic))) {

					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					File f = new File(Environment
							.getExternalStorageDirectory(), "temp0001.jpg");
					// The same temp0001.jpg file becomes the camera's output and, through
					// mImageCaptureUri, the later crop input.
					mImageCaptureUri = Uri.fromFile(f);

					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							mImageCaptureUri);
					startActivityForResult(cameraIntent, CAMERA_CODE);
				} else if (items[item].equals(getResources().getString(
						R.string.select_pic))) {

					Intent intent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

					// The gallery result arrives under GALLERY_CODE and carries the picked item's
					// content URI.
					startActivityForResult(intent, GALLERY_CODE);

				} else if (items[item].equals(getResources().getString(
						R.string.cancel))) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	public byte[] bitmapToByteArray(Bitmap roundCornerImage) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 has no effect on the output.
		roundCornerImage.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}

	/**
	 * Decodes in two passes: the first reads only the dimensions, the second decodes with a
	 * power-of-two sample size. Returns null if the file cannot be opened.
	 */
	private Bitmap decodeFile(File f) {
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);
			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 512;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Halves while both sides would stay at least 512: a 3000 x 2000 image goes to 1500 x
			// 1000 (scale 2), then stops because 1000 / 2 = 500 is below 512, so the decoded
			// bitmap is about 1500 x 1000.
			while (width_tmp / 2 >= REQUIRED_SIZE
					&& height_tmp / 2 >= REQUIRED_SIZE) {
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {
		}
		return null;
	}

	/**
	 * Set by the camera choice in selectImageOption and read by performImageCrop.
	 */
	private Uri mImageCaptureUri;

	/**
	 * After 500 ms, reloads the main page for the stored assessment id on the UI thread, shows the
	 * action bar, and hides and blanks the overlay. The Handler binds to the calling thread's
	 * looper, so the caller's thread needs one.
	 */
	public void closeAssessmentView() {
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((ProductLaunchActivity.this)).loadAssessment(mAssessmentID);
						getActionBar().show();
						assessmentWebView.setVisibility(View.GONE);
						assessmentWebView.loadUrl("about:blank");
					}
				});
			}
		};
		handler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Stores the raw id in the public field, then turns it into a fragment suffix: "42" gives
	 * "#assessment?42", and "" gives "#assessment".
	 */
	public void loadAssessment(String assessmentID) {
		this.assessmentID = assessmentID;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

		WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();

		if(String.valueOf(assessmentID).equalsIgnoreCase("")){
			assessmentID = "";
		}else{
			assessmentID = "?"+assessmentID;
		}

		String lpageParam = "|isNative=true"+"|tenant="+PersistenceManager.getLoginDetails("tenantName")+"#assessment"+assessmentID;

		// With a non-empty SSO key, the form goes to the launch endpoint with the token appended
		// and no hideHeaderFooter suffix; otherwise it goes to URL_ADMIN like the product branch.
		if(!"".equals(PersistenceManager.getSsoKey(getApplicationContext()))){
			String postData = "hideHeaderFooter=true&lang="+AppConstants.deviceLanguageCode+"&landingPage=launchpad/index.html&landingPageParam=" + lpageParam;
			AppLogs.e("ASSESSMENT : "+webConstant.URL_CAMPION_ASSESSMENT_LAUNCH+"\n  Post Data :"+postData);
			wv.postUrl(webConstant.URL_CAMPION_ASSESSMENT_LAUNCH + PersistenceManager.getLoginDetails("token"),
					EncodingUtils.getBytes(postData, "base64"));
		}else{
			String postData = "hideHeaderFooter=true&lang="+AppConstants.deviceLanguageCode+"&landingPage=launchpad/index.html&landingPageParam=" + lpageParam;
			AppLogs.e("ASSESSMENT : "+webConstant.URL_ADMIN+"\n  Post Data :"+postData);
			wv.postUrl(webConstant.URL_ADMIN + PersistenceManager.getLoginDetails("token") + "&hideHeaderFooter=true", EncodingUtils.getBytes(postData, "base64"));
		}

	}
	/**
	 * Needs a stored player version and a live connection. If either is missing, it shows an alert
	 * and opens nothing.
	 */
	private void loadStandaloneAssessment(String assessmentID, String productID) {
		String assessPlayerVersion = PersistenceManager.getAssessmentPlayerVersion();

		if ( assessPlayerVersion.equals("")) {
			UIUtil.showAlertDialog(getApplicationContext(), -1, AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.assessment_player_not_available_msg), null, null,
					null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
			return;
		}
		System.out.println("getAssessmentValue id : "+assessmentID);
		if(AppUtil.isInternetAvailableOnDevice()){
			showAssessmentView(assessmentID,assessPlayerVersion);
		}else{

			UIUtil.showAlertDialog(getApplicationContext(), -1, AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.ID_DEVICE_ACCESS_LIVE_INTERNET_MSG), null, null, null,
					null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
		}

	}

	/**
	 * In assessment mode it consumes player links and hands them to loadStandaloneAssessment.
	 * Otherwise it handles js-frame commands, sends document links to outside viewers, and
	 * dismisses the opening dialog when a page finishes.
	 */
	private class ProductLaunchBrowserClient extends WebViewClient {
		private ReadOfflineDatabaseHandler mreadOfflineDBHandler = ReadOfflineDatabaseHandler
				.getInstance(getApplicationContext());

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the web view from loading the URL. In assessment mode, every
			// URL containing "params=" is consumed; the text after it is split on commas, so
			// "...params=77,P9" calls loadStandaloneAssessment("77", "P9"). Any other URL returns
			// false and loads.
			if (isAssessment) {
				if (url.contains("params=")) {
					String[] assessmentParams = url.split("params=");
					if (assessmentParams.length > 1) {
						String params = assessmentParams[1];
						String[] paramValues = params.split(",");
						if (paramValues.length > 0) {
							loadStandaloneAssessment(paramValues[0], paramValues.length > 1 ? paramValues[1] : null);
						}
					}
				}else{
					return false;
				}
			} else {
				// Every js-frame URL is consumed. Only a decoded URL containing closeContentViewer
				// closes the activity.
				if (url.startsWith("js-frame:")) {
					String decodeURL = null;
					try {
						decodeURL = URLDecoder.decode(url, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (decodeURL.contains("closeContentViewer")) {
						finish();
					}
				} else if (!url.contains("index.html") && !url.contains("about:blank")
						&& !url.contains("?iframe")) {
					try {
						// The pdf and doc tests match anywhere in the URL, and "doc" also covers
						// docx; spreadsheets must end in xls or xlsx. URLs containing index.html,
						// about:blank or ?iframe skip all of this and reach the final return true,
						// so they are not loaded either.
						if (url.contains("pdf")) {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse(url),
									"application/pdf");
							startActivity(intent);
						} else if (url.contains("doc") || url.contains("docx")) {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse(url),
									"application/msword");
							startActivity(intent);
						} else if (url.endsWith("xls") || url.endsWith("xlsx")) {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.parse(url),
									"application/vnd.ms-excel");
							startActivity(intent);
						}else if(url.startsWith("file://")&& !isGameProduct) {
							// local files are swallowed for non-game products
						} else {
							// Only links matching none of the cases load inside the web view.
							return false;
						}
					} catch (ActivityNotFoundException e) {
						// The exception message ends with the intent's description, whose type
						// field closes with the MIME type, so a message ending in "pdf }" means no
						// PDF viewer was found.
						boolean isPdf = e.getMessage().endsWith("pdf }");
						AppUtil.getAppUtilInstance(ProductLaunchActivity.this).askToDownloadApp(ProductLaunchActivity.this, isPdf);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			ProductLaunchActivity.this.getIntent();

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			if (pdBookOpening != null && pdBookOpening.isShowing()) {
				try {
					pdBookOpening.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			super.onPageFinished(view, url);
		}

		/**
		 * If offline edits exist in the database, it goes through syncAndGet; otherwise it goes
		 * straight to fetching annotations for the content id.
		 */
		private void syncToServerBeforeOpeningBook(String content_id) {
			JSONArray annotationsData = mreadOfflineDBHandler.getAnnotationsData();
			String annotations = null;
			if (annotationsData.length() > 0) {
				// if any modification in Annotations on offline mode and want
				// to sync to server before downloading bookmarks
				annotations = annotationsData.toString();
				syncAndGet(annotations, content_id);
			} else {
				// if there is no any modification in offline mode then simply
				// go
				// for downloading bookmarks from server.
				getAnnotations(content_id);
			}
		}

		/**
		 * Goes straight to getAnnotations for the content id.
		 */
		private void syncAndGet(String annotations, String content_id) {
			getAnnotations(content_id);
		}

		private void getAnnotations(String content_id) {
			// Kept in the activity's field because parseGetAnnotationsResponse reads its
			// content_id when the service-23 response arrives.
			getAnnotationsRequest = new GetAnnotationsRequest();
			getAnnotationsRequest.content_id = content_id;
			// 23: get annotations service
			WebManager.getService(23,ProductLaunchActivity.this).getData(getAnnotationsRequest);
		}

		/**
		 * Colors the whole app-name title with one span from 0 to its length, and sets the bar's
		 * background and up arrow.
		 */
		private void setActionBarTitleColor() {
			ActionBar actionbar = getActionBar();
			Spannable text = new SpannableString(getResources().getString(R.string.app_name));
			text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.actionbar_appname_color)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			actionbar.setTitle(text);
			actionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setHomeAsUpIndicator(R.drawable.ic_back_arrow);
		}
	}

	/**
	 * Loads the player page into the overlay right away, whether or not the device is online. When
	 * online, it also starts token validation, whose success reloads the same page. Only the user
	 * name is URI-encoded; the ids and tokens go in as given.
	 */
	public void showAssessmentView(String mAssessmentID, String mAssessmentPlayerVersion) {

		this.mAssessmentID = mAssessmentID;
		this.mAssessmentPlayerVersion = mAssessmentPlayerVersion;

		if (AppUtil.isInternetAvailableOnDevice()) {
			// 4: validate token service
			WebManager.getService(4, this).getData();
		} else {

			UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_check_network), null, null,
					null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
		}

		WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();

		String path = "file://"+MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()+"/.MagicFolder/assessment_player/ARS/index.html?lsType=android&domain="+webConstant.URL_ADMIN + PersistenceManager.getLoginDetails("token")+"&assignmentID="+mAssessmentID+"&username="+Uri.encode(PersistenceManager.getUserLoginDetails("userName"))+"&ws=false&integrated=true&showHeader=true&_="+mAssessmentPlayerVersion+"&token="+PersistenceManager.getUserLoginDetails("token");
		assessmentWebView.loadUrl(path);
 		assessmentWebView.setVisibility(View.VISIBLE);
	}

	// Web-service callback methods.
	@Override
	public void onServiceBegin(int requestId) {
		// readerActivity is checked for null in every callback; without it, progress is simply not
		// shown.
		if (readerActivity != null) {
			readerActivity.showProgress();
		}
	}

	@Override
	public void onServiceSuccess(MasterResponse response, int requestId) {
		// Results for any request id other than 23 and 4 are ignored.
		if (requestId == 23) {
			if (readerActivity != null) {
				readerActivity.hideProgress();
			}
			parseGetAnnotationsResponse((GetAnnotationsResponse) response);
		}
		if (requestId == 4) {
			ValidateTokenResponse responsevalidateToken = (ValidateTokenResponse) response;
			if(!AppUtil.isObjectEmpty(responsevalidateToken)){
				// The overlay is reloaded only for a non-empty response whose inner code is 200;
				// any other result leaves the page loaded by showAssessmentView.
				if(AppUtil.isEqual(responsevalidateToken.innerObjects.code,200)){
					 System.out.println("response is 200");
					 WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
					 // This reload uses the mAssessmentID stored by showAssessmentView, the same
					 // id it loaded.
					 String path = "file://"+MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()+"/.MagicFolder/assessment_player/ARS/index.html?lsType=android&domain="+webConstant.URL_ADMIN + PersistenceManager.getLoginDetails("token")+"&assignmentID="+mAssessmentID+"&username="+Uri.encode(PersistenceManager.getUserLoginDetails("userName"))+"&ws=false&integrated=true&showHeader=true&_="+ mAssessmentPlayerVersion +"&token="+PersistenceManager.getUserLoginDetails("token");
					 assessmentWebView.loadUrl(path);
					 assessmentWebView.setVisibility(View.VISIBLE);
				 }
			}

		}
	}

	@Override
	public void onServiceError(String errorMsg, int requestId, int errorState) {
		// A failed token validation (id 4) changes nothing here.
		if (requestId == 23) {
			if (readerActivity != null) {
				readerActivity.hideProgress();
			}
		}
	}

	/**
	 * Replaces the user's stored annotations for the requested content with the server copy. The
	 * delete must come first, or the insert would add to the old rows. Needs getAnnotationsRequest
	 * to be set by getAnnotations, and needs readerActivity whenever the book is open.
	 */
	public void parseGetAnnotationsResponse(GetAnnotationsResponse response) {

		/**
		 * deleting all the previous existing bookmarks of a
		 * product for that user. as user may deleted bookmarks from other
		 * devices and we need to sync that bookmarks accordingly in offline
		 * mode.
		 **/
		mreadOfflineDBHandler.deleteAnnotations(MagicBoxApp.loginDetails
				.getUserName(), getAnnotationsRequest.content_id);

		/**
		 * insering JSONArray of bookmarks into DB.
		 */
		mreadOfflineDBHandler
				.insertAnnotations(response.annotations.toString());

		// The steps below run only while the book is open; the database is updated either way.
		if (!isBookClosed) {

			/**
			 * get bookmarks from DB about bookmarks provided by server
			 */
			
			readerActivity.bookmarksDict = mreadOfflineDBHandler
					.getBookMarksDataForProduct(productID,
							MagicBoxApp.loginDetails.getUserName(), 0);
			
			/**
			 * get auto bookmark data from DB about the bookmarks provided by
			 * server
			 */
			readerActivity.rootPageAnno = mreadOfflineDBHandler
					.getAutoBookMarkForProductAndUser(productID,
							MagicBoxApp.loginDetails.getUserName());
			
			/**
			 * if auto bookmark is present then forwarding user to auto
			 * bookmark, other wise to the first page of the book
			 */

            int nextPageProgammatically = 0;

			if (readerActivity.rootPageAnno != null) {

				// getting autobookmarked page json object

				JSONObject rootAnnotationPageJSONObject = readerActivity.rootPageAnno;

				if (!rootAnnotationPageJSONObject.optString("object_id", "")
						.equals("")) {
					try {
						// object_id counts pages from 1 and the reader from 0, so "5" gives page
						// index 4. A missing or non-numeric value leaves 0, the first page.
						nextPageProgammatically = Integer
								.parseInt(rootAnnotationPageJSONObject
										.optString("object_id")) - 1;

					} catch (Exception e) {
					}

				}

			}
			// Collaboration launches keep their current page instead of jumping to the
			// auto-bookmark.
			if(!readerActivity.isCollaborationLaunch)
			readerActivity.moveToRecentPage(nextPageProgammatically);
		}
	}

	/**
	 * Validation errors from any service are ignored.
	 */
	@Override
	public void onValidationError(ValidationError[] errors, int requestId) {

	}

}
