/*
 * Shows a splash image for three seconds, then sends the user to the next screen. onCreate first
 * parses the tenant configuration XML and builds the shared WebConstant. It then keeps any launch
 * URI containing "com.magiccallbacks.connect" and posts a delayed Runnable on handler that picks
 * HomeActivity, LoginActivity, SSOActivity or CompanyNameActivity. While that delay runs, content
 * from the old external app folder is moved into the scoped Downloads folder and database paths
 * are updated. The static logout and logOutTinCanStatement clear session state and are called from
 * other screens as well.
 */
package com.telraria.magicbox.authentication.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.constants.AuthenticationConstants;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.authentication.parsers.TenantConfigurationXMLParser;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.theme.NativeReaderTinCanHandler;
import com.telraria.magicbox.tincan.TinCanTimeTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Splash Screen will display the first screen to the user. 
 * 
 * This is coded to display a static screen for a fixed time. 
 *
 */
public class Splash extends Activity {

	private ImageView splashViewer;
	/**
	 * Delay in milliseconds before routing: 3000 ms, three seconds.
	 */
	private final int SPLASH_DISPLAY_TIME = 3000;
	private WebConstant webConstant;
	/**
	 * Shared by every logout call; created on the first one and reused afterwards.
	 */
	private static Timer timer;
	/**
	 * Launch URI, kept only when it contains "com.magiccallbacks.connect"; its username query
	 * parameter decides the routing.
	 */
	Uri incomingUri;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_splash);

		
		splashViewer = (ImageView) findViewById(R.id.splashView);
		if(getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

		// Tenant configuration is parsed here, before the delayed routing, so server paths are set
		// before any next screen starts.
		setInitialScreenDesign();		
		parseTenantConfiguration();

		Intent appLaunchIntent = getIntent();
		if(appLaunchIntent.getData() != null && appLaunchIntent.getData().toString().contains("com.magiccallbacks.connect")){
			this.incomingUri = getIntent().getData();		
			AppLogs.e("1==>", incomingUri.getPath());
		}
		
		
		
		
		// Example: a link with username=Ann, a stored user name of "ann" and no hasExtras extra
		// logs out, then opens LoginActivity carrying the URI; with hasExtras it opens
		// HomeActivity with isUserNameSame. A different user name also logs out and opens
		// LoginActivity with the URI, and a missing one does the same without the URI.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				String userName = "";
				if(incomingUri != null ){
					// The parameter is read once in the condition; null or empty falls through to
					// the last branch.
					if ((userName = incomingUri.getQueryParameter("username")) != null && !userName.isEmpty() ) {
						if(userName.equalsIgnoreCase(PersistenceManager.getUserLoginDetails("userName"))){
							if(getIntent().getStringExtra("hasExtras") != null){
								Intent intent = new Intent(Splash.this,HomeActivity.class);
								intent.setData(incomingUri);
								intent.putExtra("isUserNameSame", true);
								startActivity(intent);
								finish();
							}else{
								logout(Splash.this);
								AppConstants.iSLoginWithCompanyName = false;
								Intent intent = new Intent(Splash.this,LoginActivity.class);
								intent.setData(incomingUri);
								startActivity(intent);
								finish();
							}
						}else{
							logout(Splash.this);
							AppConstants.iSLoginWithCompanyName = false;
							Intent intent = new Intent(Splash.this,LoginActivity.class);
								intent.setData(incomingUri);
								startActivity(intent);
								finish();
						}
					} else {
						logout(Splash.this);
						AppConstants.iSLoginWithCompanyName = false;
						Intent intent = new Intent(Splash.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}else{
					
					// Without a link the order is: hasExtras goes home, then a tenant that shows
					// SSO goes to SSOActivity, then a non-company-name login whose app ID is the
					// string "null" goes to CompanyNameActivity, and anything else goes to
					// LoginActivity.
					if(getIntent().getStringExtra("hasExtras") != null){
						Intent intent = new Intent(Splash.this,HomeActivity.class);
						intent.setData(incomingUri);
						startActivity(intent);
						finish();
						
					}else if (TenantUIManager.getInstance().isCampionSsoVisible()) {
						Intent intent = new Intent(Splash.this, SSOActivity.class);
						startActivity(intent);
						finish();
					} else if(!PersistenceManager.getLoginWithCompanyName(MagicBoxApp.appContext)  && TenantManager.getInstance().getAppID().equals("null")) {
						Intent intent = new Intent(Splash.this,CompanyNameActivity.class);
						startActivity(intent);
						finish();
					} else {
						AppConstants.iSLoginWithCompanyName = false;
						Intent intent = new Intent(Splash.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}
					
				}
			}
		}, SPLASH_DISPLAY_TIME);
		//Migration Code
		File appContentPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + MagicBoxApp.appContext.getPackageName() + "/");
		// appContentPath is the old package folder on external storage; its content/en subfolder
		// marks old downloads.
		File appContentEnPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + MagicBoxApp.appContext.getPackageName() + "/content/en/");
		
		// Target folder in the app's scoped Downloads directory; the leading dot makes it a hidden
		// folder.
		File magicFolderPath = new File(MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/.MagicFolder/");

		// Migration runs only when the new folder is missing and old content exists; the move
		// creates the target, so later launches skip this block.
		if(!magicFolderPath.exists() && appContentEnPath.exists()){
			try{
				// Files are moved before the old tree is deleted and before the three databases
				// rewrite stored paths; the flag is set only if every step returned without an
				// exception.
				moveDirectory(appContentPath, magicFolderPath);
				deleteDir(appContentPath);
				DBConstants.dbHelper.getAllDownloadedProductsAndUpdateLocalPath();
				AudioAnnotationsDBHandler.getInstance(this).updateLocalPathAfterMigrationtToScopped();
				NativeReaderDatabaseHandler.getInstance(this).updateLocalPathAfterMigrationtToScopped();
				PersistenceManager.setMigratedToScoppedStorage(true);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Created along with the instance, so it exists before onCreate posts to it; onBackPressed
	 * clears it so the routing does not fire after the user leaves.
	 */
	private Handler handler = new Handler();

	/** Set the initial screen according to the Default Orientation Specified*/
	public void setInitialScreenDesign() {
		// Orientations other than landscape or portrait leave the image unset.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			Bitmap bitmapDefaultLandscape = ImageCache.getImage(R.drawable.bg_splash_landscape, MagicBoxApp.appContext.getResources());
			splashViewer.setImageBitmap(bitmapDefaultLandscape);

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {


			Bitmap bitmapDefaultPortrait = ImageCache.getImage(R.drawable.bg_splash_portrait, MagicBoxApp.appContext.getResources());
			splashViewer.setImageBitmap(bitmapDefaultPortrait);

		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Repeats the orientation choice so the matching splash bitmap follows a rotation that is
		// handled without recreating the activity.
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			Bitmap bitmapDefaultLandscape = ImageCache.getImage(R.drawable.bg_splash_landscape, MagicBoxApp.appContext.getResources());
			splashViewer.setImageBitmap(bitmapDefaultLandscape);

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			Bitmap bitmapDefaultPortrait = ImageCache.getImage(R.drawable.bg_splash_portrait, MagicBoxApp.appContext.getResources());
			splashViewer.setImageBitmap(bitmapDefaultPortrait);

		}
	}


	/**
	 * This method is to used to parse the tenantConfiguration xml and set the server path in memory
	 */
	private void parseTenantConfiguration(){
		SAXParser saxParser;
		SAXParserFactory parserFactory;
		TenantConfigurationXMLParser tenantConfigurationXMLParser = new TenantConfigurationXMLParser();

		try {

			parserFactory = SAXParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			saxParser = parserFactory.newSAXParser();
			// The asset stream is closed in the finally block even if parsing throws;
			// setServerPath runs only after a successful parse, and any parser or IO error skips
			// it.
			InputStream configStream = getAssets().open(AuthenticationConstants.tenantConfigurationXML);
			try {
				saxParser.parse(configStream,
						tenantConfigurationXMLParser);
			} finally {
				configStream.close();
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
	 * This method is to set the server path and cdn server path to the WebConstant instance
	 */
	private void setServerPath(){
		// An instance that already has both a base URL and an assignment URL is kept.
		if ( webConstant != null && webConstant.getBASE_URL() != null && webConstant.getURL_ASSIGNMENT() != null) {
			return;
		}

		TenantManager tenantManager=	TenantManager.getInstance();
		// After a company-name login the stored company configuration names the tenant's server, as in LoginActivity
		webConstant = !PersistenceManager.getLoginWithCompanyName(this) ?
				WebConstant.getInstance(tenantManager.getServerPath(), tenantManager.getKeaServerPath()) :
				WebConstant.getInstance(PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("tenantPrimaryDomain"), PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("kea_tenant_url"));
		// The app keeps this instance for other screens; the assignment URL always comes from the
		// tenant configuration, even after a company-name login.
		MagicBoxApp.getAppInstance().setWebConstantInstance(webConstant);
		webConstant.setURL_ASSIGNMENT(tenantManager.getContentServerPath());
	}

	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back finishes the splash and drops the pending routing Runnable, so no next screen
		// opens.
		super.onBackPressed();
		handler.removeCallbacksAndMessages(null);	
	}

	
	/**
	 * Clears the saved login; HomeActivity's logout menu item runs it too.
	 */
	public static void logout(Activity activity){
		// Any exception in the steps below is printed and ends the logout there, leaving the later
		// steps undone.
		try{
	    
			// The SSO flag is reset to whether the tenant shows SSO.
			AppConstants.isCampionSSOUser = TenantUIManager.getInstance().isCampionSsoVisible();
			AppLogs.d("MAGICBOX", "----------Logout here----------");
			
			AppConstants.isLoginDetailsPresent = false;
			AppConstants.mCredential = null;
			AppConstants.LICENSE_KEYCODE= 0;
			AppUtil.deleteFile(AppConstants.PRODUCT_FILTER_DATA_PATH);
			if(AppConstants.selectedFiltersList != null){
				AppConstants.selectedFiltersList.clear();
			}
			
			if (AppConstants.selectedFilters != null) {
				AppConstants.selectedFilters.clear();
			}
			// The next user's library is fetched whole, not only the products the last user lacked.
			AppConstants.bookDataDictionary.clear();

			// The logout statement is built before login details are removed, while the user type
			// is still stored.
			logOutTinCanStatement(activity);
			PersistenceManager.removeLoginDetails(activity);
			PersistenceManager.resetAESEncryptionKey(activity);
			PersistenceManager.resetPollData(activity);
			PersistenceManager.clearProfileImage(activity);
			PersistenceManager.resetNotificationsData(activity);
			PersistenceManager.resetAssignmentsData(activity);
			
			// After a company-name login the saved user login details are kept; otherwise they are
			// reset.
			if(!PersistenceManager.getLoginWithCompanyName(activity)){
				PersistenceManager.resetUserLoginDetails(activity);			
			}
			PersistenceManager.clearCleverData(activity);
			PersistenceManager.clearSalesForceData(activity);
			PersistenceManager.clearSsoKey(activity);
			if (timer == null) {
				timer = new Timer();
			}
			// Runs a TinCanTimeTask at once and then every 120000 ms (two minutes) on the shared
			// timer; each call adds another such task.
			timer.schedule(new TinCanTimeTask(activity), 0, 120000);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * This method is used to call all the Tin can statements when logout from the application
	 */
	public static void logOutTinCanStatement(Activity activity) {
		// Builds a NativeReaderTinCanHandler for the "logout" action from the stored user type,
		// Wi-Fi IP, device UUID, app name and device type. Errors are printed and swallowed so
		// logout carries on.
		try {
			
			String userType = PersistenceManager.getUserTypeFromSharedPreference(activity);
			TenantManager tenantManager = TenantManager.getInstance();
			
			if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {

				new NativeReaderTinCanHandler(activity, userType, AppUtil.wifiIpAddress(activity), AppUtil.getDeviceUUID(), "logout", tenantManager.getAppName(), TenantManager.getInstance().getDeviceType());

			} else {

				new NativeReaderTinCanHandler(activity, userType, AppUtil.wifiIpAddress(activity), AppUtil.getDeviceUUID(), "logout", tenantManager.getAppName(), TenantManager.getInstance().getDeviceType());
			}

		} catch (Exception ex) {

			ex.printStackTrace();
			
		}
	}

	/**
	 * Recreates the directory tree of sourceLocation under targetLocation and moves each file by
	 * renaming it; any entry named "files", in any letter case and at any depth, stays where it
	 * is. Example: old/content/en/a.pdf moves to .MagicFolder/content/en/a.pdf. A failed mkdir or
	 * rename throws IOException and stops the walk.
	 */
	public void moveDirectory(File sourceLocation, File targetLocation)
			throws IOException {

		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists() && !targetLocation.mkdirs()) {
				throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
			}

			String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++) {
				if(!children[i].equalsIgnoreCase("files")){
					moveDirectory(new File(sourceLocation, children[i]),
							new File(targetLocation, children[i]));
				}
			}
		} else {

			AppLogs.e("Copy", sourceLocation.getName());

			File parent = targetLocation.getParentFile(); // create the parent dir
			if (parent != null && !parent.exists() && !parent.mkdirs()) {
				throw new IOException("Cannot create dir " + parent.getAbsolutePath());
			}

			if (!sourceLocation.renameTo(targetLocation)) {
				throw new IOException("Cannot move file " + sourceLocation.getAbsolutePath());
			}

		}
	}
	
	
	/**
	 * Deletes children first, then the entry itself, skipping any entry named "files". A directory
	 * that still holds a skipped "files" entry is not empty, so its delete fails without an error
	 * and it stays.
	 */
	public static void deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list(); //get child names
			for (int i = 0; i < children.length; i++) {
				if(!children[i].equalsIgnoreCase("files")){
					deleteDir(new File(dir, children[i]));
				}
			}
		}

		if(!dir.getName().equalsIgnoreCase("files")){
			dir.delete();            // delete file
		}
	}

}
