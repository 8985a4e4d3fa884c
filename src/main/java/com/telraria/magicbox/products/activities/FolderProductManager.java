/*
 * Drives the life cycle of products shown in a library folder screen: starting, pausing and
 * resuming downloads, unzipping and indexing ePub content, checking for content updates, and
 * launching each product type in its viewer. Download state lives in static AppConstants
 * collections: productDownloads holds the ids being downloaded, folderConnectionPool maps each id
 * to its FolderProductDownloadThread, and bookDataDictionary maps ids to BookData. A typical path
 * runs productAccessedFor to startDownloadForProduct, then onProductDownloadCompleted to
 * startUnzip and setePubExtractor, and a later productAccessedFor or checkForUpdate ends in
 * openProduct. Background unzip and decryption work reports back through Handlers keyed by the
 * numeric book id, or through runOnUiThread. Progress UI goes to the fragment and, while it is
 * open, the product description screen, and web service replies arrive through the
 * WebServiceListener callbacks, which dispatch on the integer service code.
 */
package com.telraria.magicbox.products.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;
import com.telraria.magicbox.authentication.model.ValidateTokenResponse;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.database.AESCrypt;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.FileDecryptionManager;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.database.SqliteEncryDecryHandler;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.MagicBoxWebView;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.common.util.UnZipper;
import com.telraria.magicbox.home.presenter.HomePresenter;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.library.activities.FolderActivity;
import com.telraria.magicbox.library.activities.FolderProductDescriptionActivity;
import com.telraria.magicbox.library.activities.PSSXActivity;
import com.telraria.magicbox.library.fragments.LibraryFolderFragment;
import com.telraria.magicbox.library.model.BookDownloadStatusRequest;
import com.telraria.magicbox.library.model.GetUserProviderInfoRequest;
import com.telraria.magicbox.library.model.GetUserProviderInfoResponse;
import com.telraria.magicbox.products.databeans.BookInfoDataBean;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.products.downloader.FolderProductDownloadThread;
import com.telraria.magicbox.products.epubExtractor.ContentInfo;
import com.telraria.magicbox.products.epubExtractor.EPubExtractor;
import com.telraria.magicbox.products.epubExtractor.TOCDataBean;
import com.telraria.magicbox.products.model.ProductMetaDataUpdateRequest;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesLinkActivity;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.downloader.ThemeDownloadExecutor;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each WebManager request made here passes this object as its listener, so the callbacks near the
 * end tell the replies apart only by service code.
 */
public class FolderProductManager implements ResponseCodes,WebServiceListener {

	/**
	 * Static and reassigned by every constructor call, so all instances and static readers use the
	 * fragment of the most recently built manager. Progress routing, archiving and
	 * result-returning launches all go through it.
	 */
	public static LibraryFolderFragment fragment;
	/**
	 * Runs FolderProductDownloadThread tasks, including the replacement task started after a
	 * redirect. startDownloadForProduct admits at most five downloads, or two on Chromebook,
	 * before it refuses new ones.
	 */
	private ExecutorService threadPoolExecutor = Executors.newFixedThreadPool(10);
	private FileDecryptionManager decryptionManager;

	private File encryptedContentInput;
	/**
	 * Static so updateTimeTakenOnProduct can reach the web view created by
	 * initiatingTINCANForProduct; it is set to null after each time report.
	 */
	public static WebView webview;
	/**
	 * Wall-clock start in milliseconds of the current product session, set in
	 * initiatingTINCANForProduct and subtracted in updateTimeTakenOnProduct.
	 */
	public static long startTime;

	/**
	 * Replaced on each encrypted audio or video launch in openProduct before decryptContent
	 * starts; the decryption thread sends what 0 on success and the book id on failure.
	 */
	private Handler launchDecryptedProductHandler;
	/**
	 * Decrypted per-book key handed to the reader intent, the media decryption and the reader URL.
	 * It is reset to an empty string at the start of productAccessedFor and openProduct so a key
	 * from an earlier book is not passed along when the current book has no stored key.
	 */
	private String decryptionKEY = "";

	public ThemeDownloadExecutor downloadExecutor;

	public static final String IS_BOOK = "isbook";
	public static final String BOOK_ID = "bookid";

	/**
	 * One worker thread, so downloaded zips are unzipped and indexed one at a time in the order
	 * startUnzip queued them.
	 */
	public  ThreadPoolExecutor unzipThreadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

	/**
	 * Kept from onPssPssxClick so parseGetUserProviderInfoResponse can read the book and tool ids
	 * when the reply arrives; a second click before the reply replaces it.
	 */
	private GetUserProviderInfoRequest getUserProviderInfoRequest;

	/**
	 * Book id stored by onLTIClick and read by validateValidateTokenResponse; it must still hold
	 * the clicked book when the token reply comes back.
	 */
	private String productBookId;
	/**
	 * Loader for the token validation request; null means nothing is showing, which showProgress
	 * checks and hideProgress restores.
	 */
	private LoaderAnimation dialog = null;

	private EPubExtractor extractor;

	private Activity mActivity;

	private AppUtil appUtil;

	private AppConstants appConstants;

	private SqliteHandler dbHelper;

	/**
	 * Set by setePubExtractor when the unzipped book has an OPS folder, and passed to the
	 * extractor for both the content and the search structure.
	 */
	private boolean isOPSFolder;

	/**
	 * Written by the decryption thread and read by launchDecryptedProductHandler after the what 0
	 * message, so the player is pointed at the temporary decrypted file.
	 */
	private File decryptedContentInput;


	/**
	 * Both handlers receive the book id as message what and look the BookData up in
	 * AppConstants.bookDataDictionary by its string form.
	 */
	public Handler unzipAndOpenEbookHandler;
	public Handler unzipFailedHandler;

	/**
	 * The activity comes from the static FolderActivity.activity, not from the fragment. The
	 * no-argument Handler constructor binds each handler to the Looper of the calling thread, so
	 * this must run on the main thread for the handlers to show dialogs and refresh views.
	 */
	public FolderProductManager( LibraryFolderFragment fragment, SqliteHandler dbHelper, AppUtil appUtil,
								 ReadOfflineDatabaseHandler mInstance) {

		this.fragment = fragment;
		this.mActivity = FolderActivity.activity;
		this.dbHelper = dbHelper;
		this.appUtil = appUtil;

		unzipAndOpenEbookHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The key is the book id as a string, e.g. what 123 becomes "123". When the app is
				// in the background the message is dropped without opening the product.
				BookData BD = AppConstants.bookDataDictionary.get(""+msg.what);
				if(AppConstants.isAppInForeGround)
					openProduct(BD);
			}
		};

		unzipFailedHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				System.out.println("Unzip failed for product ID : "+msg.what);
				if(AppConstants.isAppInForeGround) {
					AppLogs.e("unzip", "unzip failed");
					BookData bd = AppConstants.bookDataDictionary.get("" + msg.what);
					// Re-enables the grid item, removes the half-extracted folder, archives the
					// book and shows the content-not-found alert, worded for students or for other
					// login types.
					AppConstants.bookIDGridItemDisable.remove(bd.bookID);
					if(bd.productLocalPath!=null) {
						// Derives the extraction folder from the zip path, e.g. /p/123.zip becomes
						// /p/123; with a null path deletion is skipped but archiving still runs.
						String extractionFolder = bd.productLocalPath.replace(".zip", "");
						AppUtil.deleteFile(extractionFolder);
					}
					archiveCorruptedContent(bd.bookID);
					((FolderActivity)mActivity).refreshAdapter();
					if(MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGINTYPE_STUDENT){
						UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString (R.string.alert_content_not_found_student), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
					}else{
						UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString (R.string.alert_content_not_found_teacher), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
					}
				}
			}
		};

	}


	/**
	 * True for any non-null BookData whose productLocalPath is non-null, even an empty string;
	 * false for null input.
	 */
	public static boolean checkForBookAvailable(BookData bookData) {

		boolean bookIsAvailable = false;

		if (bookData == null)
			return bookIsAvailable;
		else if (bookData.productLocalPath != null)
			return true;

		return bookIsAvailable;
	}

	/**
	 * Expects productLocalPath in folder form ending with a slash. Example: /p/123/ cut at its
	 * last slash gives /p/123, and appending .zip targets /p/123.zip, the archive startUnzip
	 * extracted from.
	 */
	public void deleteZipFileForDownloadedProduct(BookData BD){

		String zipLocalPath = BD.productLocalPath.substring(0,BD.productLocalPath.lastIndexOf("/"));
		zipLocalPath += ".zip";
		AppUtil.deleteFile(zipLocalPath);
	}

	/**
	 * Used for response code 416. Only the grid re-enable and folder deletion depend on the app
	 * being in the foreground; archiving, clearing both download maps, the refresh and the alert
	 * happen either way. Path /p/123.zip deletes /p/123.
	 */
	public void deleteContentOnDownloadFailError(BookData BD){
		if(AppConstants.isAppInForeGround){
			AppConstants.bookIDGridItemDisable.remove(BD.bookID);
			AppUtil.deleteFile(BD.productLocalPath.replace(".zip", ""));
		}
		archiveCorruptedContent(BD.bookID);
		AppConstants.productDownloads.remove(BD.bookID);
		AppConstants.folderConnectionPool.remove(BD.bookID);
		((FolderActivity)mActivity).refreshAdapter();

		if(MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGINTYPE_STUDENT){
			UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString (R.string.alert_content_not_found_student), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
		}else{
			UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString (R.string.alert_content_not_found_teacher), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
		}
	}

	/**
	 * Routing shared by the progress helpers: with the description screen closed only a non-null
	 * fragment is updated; with it open, both the fragment and the description screen are updated.
	 */
	private void showProductDownloadProgressBar( String bookID) {

		if ( fragment != null && !FolderProductDescriptionActivity.activityOpen) {
			AppLogs.e("show progress here");

			fragment.showProductDownloadProgressBar(bookID);

		} else if(FolderProductDescriptionActivity.activityOpen) {

			AppLogs.e("show progress FolderProductDescriptionActivity there");

			fragment.showProductDownloadProgressBar(bookID);
			FolderProductDescriptionActivity.showProductDownloadProgressBar( bookID);

		}

	}

	/**
	 * Does nothing for null params or when no activity is attached, then forwards the progress map
	 * with the same fragment and description-screen routing.
	 */
	public void updateProgress(HashMap<String, String> params) {

		if(params!=null) {

			if(mActivity==null){
			}else {
				if (fragment != null && !FolderProductDescriptionActivity.activityOpen) {
					AppLogs.e("working here");

					fragment.updateProductDownloadProgress(params);

				} else if (FolderProductDescriptionActivity.activityOpen) {

					AppLogs.e("working FolderProductDescriptionActivity there");

					fragment.updateProductDownloadProgress(params);
					FolderProductDescriptionActivity.updateProductDownloadProgress(params);

				}
			}
		}
	}

	/**
	 * isDownloadCompleted is false on the error paths of onProductDownloadCompleted and true after
	 * a successful download.
	 */
	private void hideProductDownloadProgressBar(String bookID, boolean isDownloadCompleted ){

		if(fragment!=null && !FolderProductDescriptionActivity.activityOpen) {

			AppLogs.e("unzipping here");

			fragment.hideProductDownloadProgressBar(bookID, isDownloadCompleted);

		}else if(FolderProductDescriptionActivity.activityOpen){

			AppLogs.e("unzipping FolderProductDescriptionActivity there");

			fragment.hideProductDownloadProgressBar(bookID, isDownloadCompleted);
			FolderProductDescriptionActivity.hideProductDownloadProgressBar(bookID, isDownloadCompleted);

		}

	}

	/**
	 * Reads the launch tool id from SQLite; null, an empty string and the literal "null" all count
	 * as missing. With a tool id and a network, the request is stored in a field and sent as
	 * service 21, whose reply goes to parseGetUserProviderInfoResponse.
	 */
	public void onPssPssxClick(String bookID){

		String toolId = SqliteHandler.getInstance(mActivity).getlaunchToolId( bookID);

		if(toolId != null && !toolId.equals("") && !toolId.equals("null")){
			getUserProviderInfoRequest = new GetUserProviderInfoRequest();
			getUserProviderInfoRequest.toolID = toolId;
			getUserProviderInfoRequest.bookID = bookID;

			if (AppUtil.isInternetAvailableOnDevice()) {
				WebManager.getService(21, this).getData(getUserProviderInfoRequest);
			}else{
				UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok),true);
			}
		}else{
			UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.toolIdMissing), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok),false);
		}

	}

	/**
	 * Remembers the book id, then sends service 4 with no request body; onServiceBegin shows the
	 * loader and the reply is checked in validateValidateTokenResponse.
	 */
	public void onLTIClick(String bookId) {
		productBookId = bookId;
		if(AppUtil.isInternetAvailableOnDevice()) {
			WebManager.getService(4, this).getData();
		}else {
			UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok),false);
		}
	}

	/**
	 * Opens the link inside ContentNotesLinkActivity with the title and URL as extras, or shows
	 * the network alert when offline.
	 */
	public void onLinkClick(String title, String linkUrl) {
		if(AppUtil.isInternetAvailableOnDevice()) {
			Intent intent = new Intent(mActivity, ContentNotesLinkActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("LoadUrl", linkUrl);
			mActivity.startActivity(intent);
		}else {
			UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok),false);
		}
	}

	/**
	 * Opens another FolderActivity for a nested folder, passing its title and id; no network check
	 * is made here.
	 */
	public void onFolderClick(String title, String bookId) {

		Intent intent = new Intent(mActivity, FolderActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("bookID", bookId);
		mActivity.startActivity(intent);
	}

	/**
	 * Opens the stored book's zipDownloadPath with ACTION_VIEW when the reply code is 200 and
	 * shows the token-validation alert for other codes; an empty response does nothing here,
	 * though onServiceSuccess still hides the loader.
	 */
	public void validateValidateTokenResponse(ValidateTokenResponse response){
		if(!AppUtil.isObjectEmpty(response)){
			if(AppUtil.isEqual(response.innerObjects.code, 200)){
				BookData book = DBConstants.dbHelper.getBookData(productBookId);
				Intent newintent = new Intent(Intent.ACTION_VIEW, Uri.parse(book.zipDownloadPath));
				mActivity.startActivity(newintent);
			}else{
				UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_lti_token_validation), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok),false);
			}
		}
	}

	/**
	 * Deletes only a regular file; a missing path or a directory is left alone.
	 */
	private void deleteZipFile(String path){
		File file = new File(path);
		if(file.isFile())
			file.delete();

	}

	/**
	 * Entry point for a tap on a product. Without a local path it hands over to
	 * startDownloadForProduct, which also pauses a running download. With a path, an object_id
	 * other than -1 and -2 leads to the archive prompt, eBook and ePub products not flagged
	 * readerseparated go to the native reader, zipped products are unzipped first, and the rest
	 * pass through checkForUpdate to openProduct.
	 */
	public void productAccessedFor( final BookData BD, final int object_id, boolean switchingProduct) {

		decryptionKEY ="";

		if (BD.productLocalPath == null || BD.productLocalPath.equals("")) {
			startDownloadForProduct( BD);
		} else {
			// productLocalPath is non-null here because the first branch took the null and empty
			// cases; the prompt appears only while the description screen is closed, otherwise the
			// tap does nothing.
			if ( BD.productLocalPath != null && object_id != -2 && object_id != -1) {
				if (!FolderProductDescriptionActivity.activityOpen) {
					UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.text_title_archive), AppUtil.getStringResourceByName(R.string.alert_content_archive), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Yes archives through the fragment with false as the second argument,
							// using the shared selection set.
							AppConstants.selectionLinkedHashSet.add(BD.bookID);
							fragment.archiveSelectedBooks(AppConstants.selectionLinkedHashSet, false);
							UIUtil.dismissDialog();
						}
					}, AppUtil.getStringResourceByName(R.string.text_yes), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							UIUtil.dismissDialog();
						}
					}, AppUtil.getStringResourceByName(R.string.text_no), null, null, true);
				}
			} else if ((BD.productType.equalsIgnoreCase("eBook") || BD.productType.equalsIgnoreCase("ePub")) && !BD.metaData.startsWith("readerseparated")) {

				// On Chromebook a book whose stored render type is "true" is refused with a toast;
				// setePubExtractor writes that value from the fixed-layout flag. A missing book
				// info row throws, is printed, and the launch continues.
				if(AppUtil.isChromebookEnvironment()){
					BookInfoDataBean  bookInfoDataBean= NativeReaderDatabaseHandler.getInstance(mActivity).getBookInfoData(BD.bookID);
					try {
						if (bookInfoDataBean.getRenderType().equalsIgnoreCase("true")){
							Toast.makeText(mActivity,  R.string.no_reflowable_support, Toast.LENGTH_LONG).show();
							return ;
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}

				// Update decision: all three version fields must be non-null and newContentVersion
				// non-empty. Differing versions with forceUpdate "true" give the forced dialog,
				// with "false" the optional one, and equal versions or another forceUpdate value
				// open the reader. Example: contentVersion "3", newContentVersion "4", forceUpdate
				// "false" gives the optional dialog.
				if (BD.newContentVersion!=null && BD.contentVersion!=null && BD.forceUpdate!=null && !BD.newContentVersion.equals("")) {
					if (!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("true")) {
						// The dialog is anchored on the description screen while it is open,
						// otherwise on the folder activity.
						if(FolderProductDescriptionActivity.activityOpen){

							UIUtil.showAlertDialog(FolderProductDescriptionActivity.productDescriptionActivity, -1,AppUtil.getStringResourceByName(R.string.app_name),AppUtil.getStringResourceByName(R.string.alert_force_update), new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									if(AppUtil.isInternetAvailableOnDevice()){
										acrhiveAndDownloadContent(BD.bookID);

										// After the re-download is requested, the description
										// screen hides its update controls and archive button.
										FolderProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
										FolderProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
										FolderProductDescriptionActivity.mArchive.setVisibility(View.GONE);
										UIUtil.dismissDialog();
									}else{
										UIUtil.showAlertDialog(FolderProductDescriptionActivity.productDescriptionActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString (R.string.alert_check_network), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
									}

								}
							}, AppUtil.getStringResourceByName(R.string.text_update), new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									UIUtil.dismissDialog();
								}
							}, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);

						}else{
							UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_force_update), new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									if(AppUtil.isInternetAvailableOnDevice()) {
										acrhiveAndDownloadContent(BD.bookID);

										UIUtil.dismissDialog();
									}else{
										UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString (R.string.alert_check_network), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
									}

								}
							}, AppUtil.getStringResourceByName(R.string.text_update), new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									UIUtil.dismissDialog();
								}
							}, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);

						}
					}else if (!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("false")) {
						if(FolderProductDescriptionActivity.activityOpen){
							UIUtil.showAlertDialog(FolderProductDescriptionActivity.productDescriptionActivity, -1, AppUtil.getStringResourceByName(R.string.text_update), AppUtil.getStringResourceByName(R.string.alert_optional_update), new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									if(AppUtil.isInternetAvailableOnDevice()){
										acrhiveAndDownloadContent(BD.bookID);

										FolderProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
										FolderProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
										FolderProductDescriptionActivity.mArchive.setVisibility(View.GONE);

										UIUtil.dismissDialog();
									}else{
										UIUtil.showAlertDialog(FolderProductDescriptionActivity.productDescriptionActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString (R.string.alert_check_network), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
									}

								}
							}, AppUtil.getStringResourceByName(R.string.text_update), new View.OnClickListener() {

								// Not now keeps the installed version: the reader theme must
								// exist, a stored AES key is decrypted, and the reader starts for
								// a result with request code 102 after the book is recorded in
								// bookDataLaunched.
								@Override
								public void onClick(View v) {
									//open older version
									if (!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
										showThemeNotAvailableDialog();
										return;
									}
									if (!SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID).equals("")) {
										try {
											// A key that fails to decrypt stops the launch with a
											// toast rather than opening the book without its key.
											decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
										} catch (Exception e) {
											Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();
											return;
										}
									}
									Intent intent = new Intent(FolderProductDescriptionActivity.productDescriptionActivity, ReaderLaunchActivity.class);
									intent.putExtra("BookPath", BD.productLocalPath);
									intent.putExtra("BookID", BD.bookID);
									intent.putExtra("EncryptionKey", decryptionKEY);
									intent.putExtra("Object_ID", object_id);
									intent.putExtra("ReaderThemeID", "" + BD.readerThemeId);
									System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);

									AppConstants.bookDataLaunched = BD;
									fragment.startActivityForResult(intent, 102);
									dbHelper.updateDate(BD);
									UIUtil.dismissDialog();
								}
							}, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
						}else{
							UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.text_update), AppUtil.getStringResourceByName(R.string.alert_optional_update), new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									if(AppUtil.isInternetAvailableOnDevice()){
										// Clears the shared selection first so
										// getFragmentArchiveAction acts on this book alone.
										AppConstants.selectionLinkedHashSet.clear();
										AppConstants.selectionLinkedHashSet.add(BD.bookID);
										getFragmentArchiveAction();
										UIUtil.dismissDialog();
									}else{
										UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString (R.string.alert_check_network), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
									}
								}
							}, AppUtil.getStringResourceByName(R.string.text_update), new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									//open older version
									if (!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
										showThemeNotAvailableDialog();
										return;
									}
									if (!SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID).equals("")) {
										try {
											decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
										} catch (Exception e) {
											Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();
											return;
										}
									}
									Intent intent = new Intent(mActivity, ReaderLaunchActivity.class);
									intent.putExtra("BookPath", BD.productLocalPath);
									intent.putExtra("BookID", BD.bookID);
									intent.putExtra("EncryptionKey", decryptionKEY);
									intent.putExtra("Object_ID", object_id);
									intent.putExtra("ReaderThemeID", "" + BD.readerThemeId);
									System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);

									AppConstants.bookDataLaunched = BD;
									fragment.startActivityForResult(intent, 102);
									dbHelper.updateDate(BD);
									UIUtil.dismissDialog();
								}
							}, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
						}
					}else{
						// No pending update: the same theme check, key decryption and reader
						// launch as the not-now paths, also passing the book name.
						if (!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
							showThemeNotAvailableDialog();
							return;
						}
						if (!SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID).equals("")) {
							try {
								decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
							} catch (Exception e) {
								Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();
								return;
							}
						}
						Intent intent = new Intent(mActivity, ReaderLaunchActivity.class);
						intent.putExtra("BookPath", BD.productLocalPath);
						intent.putExtra("BookID", BD.bookID);
						intent.putExtra("BookName",BD.bookName);
						intent.putExtra("EncryptionKey", decryptionKEY);
						intent.putExtra("Object_ID", object_id);
						intent.putExtra("ReaderThemeID", "" + BD.readerThemeId);
						System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);

						AppConstants.bookDataLaunched = BD;
						fragment.startActivityForResult(intent, 102);
						dbHelper.updateDate(BD);
					}
				} else {
					// Version fields missing or newContentVersion empty: the reader opens without
					// asking about updates.
					if (!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
						showThemeNotAvailableDialog();
						return;
					}
					if (!SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID).equals("")) {
						try {
							decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
						} catch (Exception e) {
							Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();
							return;
						}
					}
					Intent intent = new Intent(mActivity, ReaderLaunchActivity.class);
					intent.putExtra("BookPath", BD.productLocalPath);
					intent.putExtra("BookID", BD.bookID);
					intent.putExtra("BookName",BD.bookName);
					intent.putExtra("EncryptionKey", decryptionKEY);
					intent.putExtra("Object_ID", object_id);
					intent.putExtra("ReaderThemeID", "" + BD.readerThemeId);
					System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);

					AppConstants.bookDataLaunched = BD;
					fragment.startActivityForResult(intent, 102);
					dbHelper.updateDate(BD);
				}
			}else{
				// Zipped non-reader product: the archive is unzipped into
				// AppConstants.ProductLocation on a plain thread, and the handlers carry the
				// outcome back to the main thread.
				if (BD.productLocalPath.endsWith("zip")) {

					new Thread() {
						public void run() {
							UnZipper unzip = new UnZipper(BD.productLocalPath,AppConstants.ProductLocation);
							boolean isUnzipped = unzip.unzip();

							if(isUnzipped) {
								// On success the zip is removed and the path turned into folder
								// form, e.g. /p/123.zip to /p/123/, before the record is saved on
								// another thread and the open is posted.
								deleteZipFile(BD.productLocalPath);
								BD.productLocalPath = BD.productLocalPath.replaceAll(".zip", "/");
								new Thread(){
									public void run() {
										DBConstants.dbHelper.updateProduct(BD, false);
									};
								}.start();
								// The book id is parsed as an int to fit message what, so it must
								// be numeric.
								unzipAndOpenEbookHandler.sendEmptyMessage(Integer.parseInt(BD.bookID));
							}else{
								unzipFailedHandler.sendEmptyMessage(Integer.parseInt(BD.bookID));
							}
						}
					}.start();

				}else{
					// Already extracted: check for a content update before opening.
					checkForUpdate(BD);
				}
			}
		}
	}

	private void showThemeNotAvailableDialog(){
		UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString (R.string.Theme_not_available_message), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
	}
	
	/**
	 * Applies the same version rule as productAccessedFor to non-reader products. Forced updates
	 * go through acrhiveAndDownloadContent; optional updates put this book alone in the selection
	 * set and call getFragmentArchiveAction. Not now opens the reader when the description screen
	 * is open and openProduct otherwise, and missing version data opens at once.
	 */
	public void checkForUpdate(final BookData BD){

		if (BD.newContentVersion!=null && BD.contentVersion!=null && BD.forceUpdate!=null && !BD.newContentVersion.equals("")) {
			if (!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("true")) {
				if(FolderProductDescriptionActivity.activityOpen){

					UIUtil.showAlertDialog(FolderProductDescriptionActivity.productDescriptionActivity, -1,AppUtil.getStringResourceByName(R.string.text_update),AppUtil.getStringResourceByName(R.string.alert_force_update), new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if(AppUtil.isInternetAvailableOnDevice()){
								acrhiveAndDownloadContent(BD.bookID);

								FolderProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
								FolderProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
								FolderProductDescriptionActivity.mArchive.setVisibility(View.VISIBLE);
								UIUtil.dismissDialog();
							}else{
								UIUtil.showAlertDialog(FolderProductDescriptionActivity.productDescriptionActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString (R.string.alert_check_network), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
							}

						}
					}, AppUtil.getStringResourceByName(R.string.text_update), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							UIUtil.dismissDialog();
						}
					}, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);

				}else {
					UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.text_update), AppUtil.getStringResourceByName(R.string.alert_force_update), new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if(AppUtil.isInternetAvailableOnDevice()){
								acrhiveAndDownloadContent(BD.bookID);
								UIUtil.dismissDialog();
							}else{
								UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString (R.string.alert_check_network), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
							}
						}
					}, AppUtil.getStringResourceByName(R.string.text_update), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							UIUtil.dismissDialog();
						}
					}, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
				}
			}else if(!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("false")){

				if(FolderProductDescriptionActivity.activityOpen){
					UIUtil.showAlertDialog(FolderProductDescriptionActivity.productDescriptionActivity, -1, AppUtil.getStringResourceByName(R.string.text_update), AppUtil.getStringResourceByName(R.string.alert_optional_update), new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if(AppUtil.isInternetAvailableOnDevice()){
								AppConstants.selectionLinkedHashSet.clear();
								AppConstants.selectionLinkedHashSet.add(BD.bookID);
								getFragmentArchiveAction();

								FolderProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
								FolderProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
								FolderProductDescriptionActivity.mArchive.setVisibility(View.VISIBLE);

								UIUtil.dismissDialog();
							}else{
								UIUtil.showAlertDialog(FolderProductDescriptionActivity.productDescriptionActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString (R.string.alert_check_network), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
							}

						}
					}, AppUtil.getStringResourceByName(R.string.text_update), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							//open older version
							if (!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
								showThemeNotAvailableDialog();
								return;
							}
							if (!SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID).equals("")) {
								try {
									decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
								} catch (Exception e) {
									Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();
									return;
								}
							}
							Intent intent = new Intent(FolderProductDescriptionActivity.productDescriptionActivity, ReaderLaunchActivity.class);
							intent.putExtra("BookPath", BD.productLocalPath);
							intent.putExtra("BookID", BD.bookID);
							intent.putExtra("EncryptionKey", decryptionKEY);
							
							intent.putExtra("ReaderThemeID", ""+	BD.readerThemeId);
							System.out.println("BD.readerThemeId >>>>>>>>>>  "+	BD.readerThemeId);

							AppConstants.bookDataLaunched = BD;
							fragment.startActivityForResult(intent, 102);
							dbHelper.updateDate(BD);
							UIUtil.dismissDialog();

						}
					}, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
				}else{
					UIUtil.showAlertDialog(mActivity, -1,AppUtil.getStringResourceByName(R.string.text_update), AppUtil.getStringResourceByName(R.string.alert_optional_update), new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if(AppUtil.isInternetAvailableOnDevice()){
								AppConstants.selectionLinkedHashSet.clear();
								AppConstants.selectionLinkedHashSet.add(BD.bookID);
								getFragmentArchiveAction();
								UIUtil.dismissDialog();
							}else{
								UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString (R.string.alert_check_network), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
							}
						}
					}, AppUtil.getStringResourceByName(R.string.text_update), new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							openProduct(BD);
							UIUtil.dismissDialog();
						}
					}, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
				}
			}
		}else{

			openProduct(BD);
		}
	}

	/**
	 * Works on a copy of productDownloads because pauseDownloadingProduct removes each id from it
	 * during the loop. An exception ends the loop before the refresh and is only printed.
	 */
	public void pauseAllDownloadingProducts(){

		try{
			ArrayList<String> downloadList = new ArrayList<String>(AppConstants.productDownloads);
			for(String bookId : downloadList){
				BookData bookData = AppConstants.bookDataDictionary.get(bookId);
				pauseDownloadingProduct(bookData);
			}

			((FolderActivity)mActivity).refreshAdapter();

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Saves the book with its current progress on a background thread, mirrors that progress to
	 * the description screen, then cancels the running task. A missing task throws inside the try
	 * and is printed; the id still leaves both maps, so the next tap starts a fresh download.
	 */
	public void pauseDownloadingProduct(final BookData BD){

		new Thread(){
			public void run() {
				DBConstants.dbHelper.updateProduct(BD, false);
			};
		}.start();

		
		FolderProductDescriptionActivity.updatedValue = BD.progress;

		FolderProductDownloadThread downloader = AppConstants.folderConnectionPool.get(BD.bookID);

		if (BD.zipDownloadPath.startsWith("https")) {
			System.out.println("GOING TO REMOVE DOWNLOADER OBJECT  " + downloader);
		}
		
		try {
			if (!downloader.isCancelled()) {
				downloader.cancelDownload();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		AppConstants.productDownloads.remove(BD.bookID);
		AppConstants.folderConnectionPool.remove(BD.bookID);
		
	}

	/**
	 * Acts as a toggle: a book already in productDownloads is paused and its description-screen
	 * progress redrawn; otherwise a new download starts if the limit allows. Example: with five
	 * active downloads on a phone the sixth tap shows the limit alert, while on Chromebook the
	 * third does.
	 */
	public void startDownloadForProduct(final BookData BD){

		if (AppConstants.productDownloads.contains(BD.bookID)) {

			pauseDownloadingProduct(BD);

			if(mActivity instanceof FolderActivity)
				((FolderActivity) mActivity).refreshAdapter();
			else if(mActivity instanceof FolderActivity)
				((FolderActivity) mActivity).refreshAdapter();

			if (FolderProductDescriptionActivity.activityOpen) {
				FolderProductDescriptionActivity.progressBarFrameLayout.setVisibility(View.VISIBLE);
				FolderProductDescriptionActivity.progressBarFrameLayout2.setVisibility(View.GONE);
				FolderProductDescriptionActivity.progressBarStatusTextview.setVisibility(View.VISIBLE);
				FolderProductDescriptionActivity.progressBarTextview.setVisibility(View.VISIBLE);

				FolderProductDescriptionActivity.progressBar.setVisibility(View.VISIBLE);
				FolderProductDescriptionActivity.progressBar.setProgress(BD.progress);

				// A negative progress such as -1 is shown as 0%.
				if(BD.progress < 0){
					FolderProductDescriptionActivity.progressBarStatusTextview.setText("0% downloaded");

				}else{
					FolderProductDescriptionActivity.progressBarStatusTextview.setText(BD.progress + "% downloaded");
				}
			}
		} else {

			int MAX_DOWNLOADS_SUPPORTED = 5;

			if (AppUtil.isChromebookEnvironment()) {
				MAX_DOWNLOADS_SUPPORTED = 2;
			}

			if(AppConstants.productDownloads.size()<MAX_DOWNLOADS_SUPPORTED){

				try{
					// Only for progress -1: isAvlToTeachers 2 clears the pending version and saves
					// it on a thread, others request fresh metadata with service 13. Errors here
					// are printed and the download still starts.
					if(BD.progress == -1){
						if(BD.isAvlToTeachers == 2){
							new Thread() {
								public void run() {
									BD.newContentVersion = "";
									SqliteHandler.getInstance(mActivity).updateProductMetaData(BD);
								};
							}.start();
						}else
							getProductUpdatedInfo(BD.bookID);
					}
				}catch(Exception e){
					e.printStackTrace();
				}

				// -1 becomes 0 so the progress bar starts empty.
				if(BD.progress == -1){
					BD.progress = 0;
				}

				showProductDownloadProgressBar( BD.bookID);
				// Added before the task starts, so the next tap finds the book in productDownloads
				// and pauses it, and the limit check counts it.
				AppConstants.productDownloads.add(BD.bookID);

				FolderProductDescriptionActivity.updatedValue = BD.progress;

				// Default case: the token is appended with "&", so zipDownloadPath must already
				// carry a query string, and the file is saved as ProductLocation + id + ".zip".
				// The task is registered in folderConnectionPool so pause and completion can find
				// and cancel it.
				if(BD.isAvlToTeachers != 2){
					FolderProductDownloadThread downloader = new FolderProductDownloadThread(this);
					downloader.executeOnExecutor(threadPoolExecutor,BD.zipDownloadPath +"&token="+ PersistenceManager.getLoginDetails("token"),AppConstants.ProductLocation +  BD.bookID+".zip" ,BD.bookID,"Book");
					AppConstants.folderConnectionPool.put(BD.bookID, downloader);
				}else{
					// isAvlToTeachers 2: the file keeps its own extension, taken from the part
					// before "?productid". Example: files/sheet.pdf?productid=9 gives
					// files/sheet.pdf and so pdf, saved as ProductLocation/9/9.pdf after the
					// folder is created.
					String [] downloadURL = BD.zipDownloadPath.split("\\?productid");
					String extension = downloadURL[0].substring(downloadURL[0].lastIndexOf('.') + 1).trim();

					String location = AppConstants.ProductLocation
							+ File.separator
							+ BD.bookID;
					File file = new File(location);
					if (!file.exists()){
						file.mkdirs();
					}
					FolderProductDownloadThread downloader = new FolderProductDownloadThread(this);
					downloader.executeOnExecutor(threadPoolExecutor,BD.zipDownloadPath +"&token="+ PersistenceManager.getLoginDetails("token"),location +  File.separator + BD.bookID+"."+extension ,BD.bookID,"Book");
					AppConstants.folderConnectionPool.put(BD.bookID, downloader);
				}

				BD.zipDownloadPath.startsWith("https");

			}else{

				UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString (R.string.alert_max_download_limit), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
			}
		}

	}

	/**
	 * Sent only when the web constants are loaded; the reply reaches
	 * parseProductMetaDataUpdateResponse through onServiceSuccess with code 13.
	 */
	public void getProductUpdatedInfo(String bookID) {
		ProductMetaDataUpdateRequest productMetaDataUpdateRequest = new ProductMetaDataUpdateRequest();

		productMetaDataUpdateRequest.productId = bookID;
		if(MagicBoxApp.getAppInstance().getWebConstantInstance() != null)
			WebManager.getService(13, this).getData(productMetaDataUpdateRequest);
	}


	/**
	 * Forwards theme download progress to the fragment only; null params or no activity do
	 * nothing.
	 */
	public void updateThemeProgress(HashMap<String, String> params) {

		if(params!=null) {
			if(mActivity==null){
			}else {
				if ( fragment != null) {

					fragment.updateThemeDownloadProgress(params);
				}
			}
		}
	}

	/**
	 * Looks the book up by its BookID entry and saves its thumbnail version; a missing entry
	 * reaches the database helper as null.
	 */
	public void updateDataForThumbnailDownload(HashMap<String, String> params) {
		BookData BD = AppConstants.bookDataDictionary.get(params.get("BookID"));
		DBConstants.dbHelper.updateThumbnailVersion(BD);
	}

	/**
	 * Handles the end of a download task from its result map, keyed by BookID, Status,
	 * ResponseCode, Path, an optional redirectPath and SERVER_ERROR_CODE. Four outcomes: error
	 * status with response code 99999, a redirect to an https address, other errors by response
	 * code, and success, which leads to unzipping.
	 */
	public void onProductDownloadCompleted(HashMap<String, String> params){

		// Error with code 99999: the limited-memory alert is shown, the task is cancelled and the
		// book leaves both download maps.
		if(params.get("Status").equalsIgnoreCase("Error") && params.get("ResponseCode").equals("99999")){

			UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString(R.string.alert_limited_memory), null, null, null, null, null, mActivity.getString(R.string.text_ok), false);

			BookData bookData = AppConstants.bookDataDictionary.get(params.get("BookID"));

			FolderProductDownloadThread downloadThread = AppConstants.folderConnectionPool.get(bookData.bookID);
			if((downloadThread!=null) && (!downloadThread.isCancelled())){
				downloadThread.cancel(true);
			}
			AppConstants.productDownloads.remove(bookData.bookID);
			AppConstants.folderConnectionPool.remove(bookData.bookID);



			hideProductDownloadProgressBar(bookData.bookID, false );

			((FolderActivity)mActivity).refreshAdapter();



		}else if(params.containsKey("redirectPath") && params.get("redirectPath").startsWith("https")){
			// Redirect: the old task is cancelled and replaced by one that downloads the redirect
			// address into the same zip path. The new address is used as given, with no token
			// appended, and productDownloads keeps the id so the book still counts as downloading.
			try{
				System.out.println(">>>>>>>>>>>> <<<<<<<<<<<<<");

				BookData bookData = AppConstants.bookDataDictionary.get(params.get("BookID"));

				FolderProductDownloadThread downloadThread = AppConstants.folderConnectionPool.get(bookData.bookID);
				if((downloadThread!=null) && (!downloadThread.isCancelled())){
					downloadThread.cancel(true);
					downloadThread.cancelDownload();
				}
				AppConstants.folderConnectionPool.remove(bookData.bookID);

				FolderProductDownloadThread threadNew = new FolderProductDownloadThread(this);
				threadNew.executeOnExecutor(threadPoolExecutor,params.get("redirectPath") ,AppConstants.ProductLocation + bookData.bookID+".zip",bookData.bookID,"Book");
				AppConstants.folderConnectionPool.put(bookData.bookID, threadNew);
				System.out.println("PUTTING AMAZON DOWNLOAD THREAD OBJECT  =====  "+threadNew);

			}catch(Exception e){

				e.printStackTrace();

			}
		}else{

			if(AppConstants.bookDataDictionary==null){
				System.out.println("-----------AppConstants.bookDataDictionary is null");
			}

			// The remaining outcomes look the book up by its BookID entry.
			BookData BD = AppConstants.bookDataDictionary.get(params.get("BookID"));

			if (params.get("Status").equals("Error")) {
				// 416: the reported Path becomes the local path so
				// deleteContentOnDownloadFailError removes the matching folder, then the book is
				// archived.
				if(params.get("ResponseCode").equals("416")){
					BD.productLocalPath = params.get("Path");
					deleteContentOnDownloadFailError(BD);
				}else{
					// These codes remove the book from both maps without archiving it or resetting
					// its progress, so a later tap can start it again.
					if(params.get("ResponseCode").equals("Offline") || params.get("ResponseCode").equals(String.valueOf(206)) || params.get("ResponseCode").equals(String.valueOf(200)) || params.get("ResponseCode").equals("-1")){
						if (AppConstants.productDownloads.contains(BD.bookID)) {
							// The alert appears only for the last remaining download and not while
							// the user is exiting. Example: three downloads failing together see
							// sizes 3, 2 and 1, so only the third shows an alert.
							if(AppConstants.productDownloads.size()==1){
								if(!AppConstants.isUserExit){
									String error_code = params.get("SERVER_ERROR_CODE");
                                    if(null != error_code){
                                        // SERVER_ERROR_CODE must be an integer string for
                                        // getErrorMessage; without it the network alert is shown.
                                        UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), AppUtil.getErrorMessage(Integer.parseInt(error_code)), null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                                    }else{
                                        UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString (R.string.alert_check_network), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
                                    }

								}

							}
							AppConstants.productDownloads.remove(BD.bookID);
							AppConstants.folderConnectionPool.remove(BD.bookID);
						}
					}else{

						// Any other error code resets progress to 0 and saves it; if the book was
						// still downloading it is archived and the content-not-found alert is
						// shown.
						BD.progress = 0;

						new Thread(){
							public void run() {
								DBConstants.dbHelper.updateProduct(BD, false);
							};
						}.start();

						if (AppConstants.productDownloads.contains(BD.bookID)) {
							if (params.get("ResponseCode") != null) {

								archiveCorruptedContent(BD.bookID);

								if (MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGINTYPE_STUDENT) {
									UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString(R.string.alert_content_not_found_student), null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
								} else {
									UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString(R.string.alert_content_not_found_teacher), null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
								}

							}

							AppConstants.productDownloads.remove(BD.bookID);
							AppConstants.folderConnectionPool.remove(BD.bookID);
						}

					}
				}

				// Every error outcome ends here with the progress bar hidden as not completed.
				hideProductDownloadProgressBar(BD.bookID, false );

			} else {

				// Success: the server is told the download finished before the local record
				// changes.
				serviceAfterBookDownload(BD.bookID);

				// Path reported by the task, e.g. ProductLocation + id + ".zip" for normal
				// products.
				BD.productLocalPath = params.get("Path");

				BD.progress = 100;

				// isAvlToTeachers 2 files are not unzipped: they are marked extracted right away
				// and the local path is set to the book folder, e.g. ProductLocation + "9" +
				// separator.
				if(BD.isAvlToTeachers == 2){
					BD.setProductExtracted("TRUE");
					BD.newContentVersion = "";
					BD.productLocalPath = AppConstants.ProductLocation +BD.bookID + File.separator;
				}

				AppConstants.productDownloads.remove(BD.bookID);

				AppConstants.folderConnectionPool.remove(BD.bookID);

				hideProductDownloadProgressBar(BD.bookID, true );

				new Thread(){
					public void run() {
						DBConstants.dbHelper.updateProduct(BD, false);
					};
				}.start();

				// Other products go to the unzip queue after the download overlay is cleared.
				if(BD.isAvlToTeachers == 2){
					((FolderActivity)mActivity).refreshAdapter();
				}else{
					hideProductExtractProgressor(BD);
					getAssessmentJsonData(BD);
				}
			}
		}
	}


	/**
	 * Builds the download-finished report from persisted tenant and login details. deviceType is
	 * "Android-phone" when the portrait_only boolean resource is true and "android" otherwise.
	 * onServiceSuccess has no case for 26, so a successful reply is not used, while a failure
	 * still shows the 503 alert through onServiceError.
	 */
	public void serviceAfterBookDownload(String productId) {
		BookDownloadStatusRequest bookDownloadRequest = new BookDownloadStatusRequest();
		bookDownloadRequest.object.appId = PersistenceManager.getTenantDetails("appId");
		bookDownloadRequest.object.downloadStatus = AppConstants.DOWNLOAD_COMPLETED;
		bookDownloadRequest.object.productId = productId;
		bookDownloadRequest.object.tenantName = PersistenceManager.getLoginDetails("tenantName");
		bookDownloadRequest.object.token = PersistenceManager.getLoginDetails("token");
		bookDownloadRequest.object.uuid = AppUtil.getDeviceUUID();
		if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
			bookDownloadRequest.object.deviceType = "Android-phone";
		}else{
			bookDownloadRequest.object.deviceType = "android";
		}
		WebManager.getService(26, this).getData(bookDownloadRequest);
	}



	/**
	 * Builds the same report as JSON wrapped under an "object" key, e.g.
	 * {"object":{"downloadStatus":...,"productId":"123",...}}; appId and tenantName come from
	 * TenantSettingsManager here. A JSONException is printed and the partly filled object is
	 * returned.
	 */
	public JSONObject createPostDataForService(String productId) {

		JSONObject jObj = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		try {
			jObj.put("downloadStatus", AppConstants.DOWNLOAD_COMPLETED);

			if(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
				jObj.put("deviceType","Android-phone");
			else
				jObj.put("deviceType","android");


			jObj.put("appId", TenantSettingsManager.getInstance().getAppID());
			jObj.put("productId", productId);
			jObj.put("token", PersistenceManager.getLoginDetails("token"));
			jObj.put("uuid", AppUtil.getDeviceUUID());
			jObj.put("tenantName", TenantSettingsManager.getInstance().tenantName());

			jsonObject.put("object", jObj);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Delegates straight to startUnzip.
	 */
	public void getAssessmentJsonData(final BookData BD) {
	    startUnzip(BD);
	}


	/**
	 * Queues unzip and indexing on the single unzip thread. On success it shows the extract
	 * overlay, switches the path to folder form, indexes the ePub, marks the book extracted,
	 * deletes the zip, saves the record on another thread and hides the overlay. Failure goes to
	 * unzipFailedHandler with the numeric book id.
	 */
	public void startUnzip(final BookData BD){
		unzipThreadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {

				System.out.println("UNZIPPING BOOK >>>>>>>>>>>>>>  "+BD.bookName);
				System.out.println("BD.productLocalPath   "+BD.productLocalPath);
				UnZipper unzip = new UnZipper(BD.productLocalPath,AppConstants.ProductLocation);
				boolean isUnzipped = unzip.unzip();
				System.out.println("unzipThreadPoolExecutor"+unzipThreadPoolExecutor.getActiveCount());

				if(isUnzipped) {

					System.out.println("UNZIP DONE >>>>>>>>>>>>>>  "+BD.bookName);
					// Need to Show Bar
					showProgessorAndViewProduct(BD);
					// When DBConstants.dbHelper is null nothing after the unzip runs, so the path
					// keeps its .zip form.
					if(DBConstants.dbHelper != null) {
						BD.productLocalPath = BD.productLocalPath.replaceAll(".zip", "/");

						try {
							// FILE_PATH rebuilds the zip name from the folder path, /p/123/ giving
							// /p/123.zip, and the unzip location is the path with the book id
							// removed, the parent products folder. Indexing failures are printed
							// and the book is still marked extracted.
							setePubExtractor(BD.productLocalPath.substring(0, BD.productLocalPath.length()-1) + ".zip", BD.productLocalPath.replace(BD.bookID,""), BD.bookID, BD);
						}catch (Exception e){
							e.printStackTrace();
						}
						BD.setProductExtracted("TRUE");

						// The zip is removed after indexing has been handed its path.
						deleteZipFileForDownloadedProduct(BD);

						new Thread() {
							public void run() {
								if(DBConstants.dbHelper!=null && BD!=null)
								DBConstants.dbHelper.updateProduct(BD, false);
							}

							;
						}.start();

						int readerThemeId = BD.readerThemeId;

						String bProductType = BD.productType;

						// Both branches hide the overlay and refresh the grid; only the first also
						// re-enables the grid item, when online, the product is an eBook or ePub
						// and its reader theme id is not in the downloaded-theme list.
						if (AppUtil.isInternetAvailableOnDevice() && (bProductType.trim().equalsIgnoreCase("eBook") || bProductType.trim().equalsIgnoreCase("ePub")) && !NativeReaderDatabaseHandler.getInstance(mActivity).checkThemeDownloadStatus().contains(readerThemeId)) {
							AppConstants.bookIDGridItemDisable.remove(BD.bookID);

							hideProgessorAndViewProduct(BD);

						}else{
							AppLogs.e("Reader Theme","Reader Theme Already Exist for this Book or not able to download");

							hideProgessorAndViewProduct(BD);
						}
					}
				} else{
					unzipFailedHandler.sendEmptyMessage(Integer.parseInt(BD.bookID));
				}
			}
		});
	}


	/**
	 * Replaces a theme folder with a copy of src. A leftover destFilePath_temp/<themeId>.zip file
	 * is deleted first, e.g. /t/7 with theme 7 gives /t/7_temp/7.zip; an existing destination is
	 * wiped and recreated so no files from an older version remain. synchronized keeps two copies
	 * on this manager from interleaving. A copy error is printed, leaving the destination partly
	 * filled.
	 */
	private synchronized void copyThemeFolder(String destFilePath, File src, int selectedThemeId) {

		String tempThemeZipPath = destFilePath+"_temp/"+selectedThemeId+"."+ "zip";

		File tempDir = new File(tempThemeZipPath);
		if(tempDir.exists()){
			AppLogs.e("Theme Download","Deleting zip file after unzipping and befor copy folder");
			tempDir.delete();
		}

		/*Copy unzipped theme folder*/
		AppLogs.e("Reader Theme Download Init","Making a new directory for theme copy");
		File dest = new File(destFilePath);

		if(!dest.exists()) {
			AppLogs.e("Reader Theme Download Init","Theme downloading for the first time, making directory");
			dest.mkdirs();
		}else {
			AppLogs.e("Reader Theme Download Init","Theme already exists but update needed");
			AppUtil.deleteDirectory(dest);//delete folder old version to update to latest
			dest.mkdirs();
		}

		try {
			AppUtil.copyFromDirectory(src, dest);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * startUnzip runs on a worker thread, so hiding the overlay and refreshing the grid are posted
	 * to the UI thread; errors there are printed.
	 */
	public void hideProgessorAndViewProduct(final BookData BD) {

      mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					hideProductExtractProgressor(BD);
                    ((FolderActivity)mActivity).refreshAdapter();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posts the extract overlay to the UI thread for the same reason; errors are printed.
	 */
	public void showProgessorAndViewProduct(final BookData BD) {

		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					showProductExtractProgressor(BD);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same routing as showProductDownloadProgressBar, applied to finishing the extract overlay.
	 */
	private void hideProductExtractProgressor(BookData BD) {

		if (fragment != null && !FolderProductDescriptionActivity.activityOpen) {
			AppLogs.e("finalising complete here");

			fragment.hideProductDownloadProgressBarAndViewProduct(BD);

		} else if (FolderProductDescriptionActivity.activityOpen) {

			AppLogs.e("finalising complete there");

			fragment.hideProductDownloadProgressBarAndViewProduct(BD);
			FolderProductDescriptionActivity.hideProductDownloadProgressBarAndViewProduct(BD);

		}

	}

	private void showProductExtractProgressor(BookData BD) {
		if (fragment != null && !FolderProductDescriptionActivity.activityOpen) {
			AppLogs.e("finalising here");

			fragment.showProductDownloadProgressBarAndViewProduct(BD);

		} else if (FolderProductDescriptionActivity.activityOpen) {

			AppLogs.e("finalising there");

			fragment.showProductDownloadProgressBarAndViewProduct(BD);
			FolderProductDescriptionActivity.showProductDownloadProgressBarAndViewProduct(BD);

		}
	}

	/**
	 * Indexes an unzipped ePub into the native reader database. The extractor returns a positional
	 * list: index 0 the content map, 1 the spine list, 2 the fixed-layout flag, and 3 to 7 view
	 * type, orientation, spread property, image type and SMIL highlight. Content, TOC and book
	 * info rows are then inserted, with spine and search rows only when non-null. Errors from
	 * building the structure propagate to the caller.
	 */
	public void setePubExtractor(String FILE_PATH,
			String UNZIP_LOCATION_PATH, String productId, BookData BD) throws Exception {
		extractor = new EPubExtractor(FILE_PATH,UNZIP_LOCATION_PATH,productId);
		File opsFile = new File(UNZIP_LOCATION_PATH+productId+"/OPS");
		// The OPS check looks for UNZIP_LOCATION_PATH + productId + "/OPS".
		isOPSFolder = opsFile.exists();
		String aesKey = BD.contentAesKey;
		ArrayList<Object> mainStructure =extractor.setContentStructuture(isOPSFolder,aesKey);

		HashMap<String, ContentInfo> hashMap = (HashMap<String, ContentInfo>) mainStructure.get(0);
		ArrayList result = (ArrayList) mainStructure.get(1);
		boolean isFixedLayout = (Boolean) mainStructure.get(2);
		String ViewType = (String) mainStructure.get(3);
		String Orientation = (String) mainStructure.get(4);
		String SpreadProperty = (String) mainStructure.get(5);
		String ContentImageType = (String) mainStructure.get(6);
		String SmilHighlight = (String) mainStructure.get(7);
		ArrayList<ContentInfo> contentData = new ArrayList<ContentInfo>();
		try {

			// Keeps only entries whose MIME type is in this list, compared ignoring case except
			// the two openxml types, which must match exactly. A null type throws, ends the loop
			// and keeps the entries already added.
			for (Map.Entry<String, ContentInfo> entry : hashMap.entrySet())
			{
				ContentInfo info = entry.getValue();
				if(info.getType().equalsIgnoreCase("application/xhtml+xml") ||
						info.getType().equalsIgnoreCase("application/smil+xml") ||
						info.getType().equalsIgnoreCase("audio/mpeg") ||
						info.getType().equalsIgnoreCase("video/mp4") ||
						info.getType().equalsIgnoreCase("video/quicktime") ||
						info.getType().equalsIgnoreCase("application/pdf") ||
						info.getType().equalsIgnoreCase("application/doc") ||
						info.getType().equalsIgnoreCase("image/png") ||
						info.getType().equalsIgnoreCase("image/jpeg") ||
						info.getType().equalsIgnoreCase("audio/mp3") ||
						info.getType().equalsIgnoreCase("text/plain") ||
						info.getType().equalsIgnoreCase("application/hta") ||
						info.getType().equalsIgnoreCase("application/msword") ||
						info.getType().equalsIgnoreCase("application/rtf") ||
						info.getType().equalsIgnoreCase("application/vnd.ms-excel") ||
						info.getType().equalsIgnoreCase("application/vnd.ms-powerpoint")||
						info.getType().equalsIgnoreCase("application/html")||
						info.getType().equalsIgnoreCase("text/contentnote")||
						info.getType().equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")||
						info.getType().equals("application/vnd.openxmlformats-officedocument") ){
					contentData.add(info);
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
		ArrayList<TOCDataBean> tocList = new ArrayList<TOCDataBean>();
		try {
			ArrayList<Object> tocInfo = extractor.setTOCforePub(extractor.tocContentInfo);
			// Index 0 holds the top-level entries, stored with no parents.
			if(tocInfo.size()>0) {
				JSONArray jsTocArr = (JSONArray) tocInfo.get(0);
				int i;
				for (i = 0; i < jsTocArr.length(); ++i) {
					JSONObject jsobj = (JSONObject) jsTocArr.get(i);

					TOCDataBean bean = new TOCDataBean();
					bean.setProductID(productId);
					bean.setHref(jsobj.get("HREF").toString());
					bean.setTitle(jsobj.get("TITLE").toString());
					bean.setParent1(null);
					bean.setParent2(null);
					bean.setContentID(extractor.tocContentInfo.getContentID());
					tocList.add(bean);

				}
			}
			// Index 1 maps each parent entry to its children; each child stores its parent's TITLE
			// as parent1 and parent2 stays null.
			if(tocInfo.size()>1){
				HashMap<JSONObject, JSONArray> jsTocMap = (HashMap<JSONObject, JSONArray>) tocInfo.get(1);
				for (Map.Entry<JSONObject, JSONArray> entry : jsTocMap.entrySet())
				{
					JSONArray jsTocArr = entry.getValue();
					JSONObject jsTockey = entry.getKey();

					int i;
					for (i = 0; i < jsTocArr.length(); ++i){
						JSONObject jsobj = (JSONObject) jsTocArr.get(i);
						TOCDataBean bean = new TOCDataBean();
						bean.setProductID(productId);
						bean.setHref(jsobj.get("HREF").toString());
						bean.setTitle(jsobj.get("TITLE").toString());
						bean.setParent1(jsTockey.get("TITLE").toString());
						bean.setParent2(null);
						bean.setContentID(extractor.tocContentInfo.getContentID());
						tocList.add(bean);

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HashMap<String, String> bookInfo = new HashMap<String, String>();
		bookInfo.put("productID", productId);
		// rendertype stores the fixed-layout flag as "true" or "false"; productAccessedFor reads
		// it back on Chromebook.
		bookInfo.put("rendertype", Boolean.toString(isFixedLayout));
		bookInfo.put("title", BD.bookName);
		bookInfo.put("date", BD.SYSDate);
		bookInfo.put("author", BD.authorName);
		bookInfo.put("language", "");
		// Fixed-layout books are stored as portrait whatever orientation the extractor reported.
		if (isFixedLayout)
			bookInfo.put("orientation", "portrait");
		else
			bookInfo.put("orientation", Orientation);
		bookInfo.put("contentImageType", ContentImageType);
		bookInfo.put("viewtype", ViewType);
		bookInfo.put("fontstyle", "");
		bookInfo.put("fontsize", "");
		bookInfo.put("spreadProperty", SpreadProperty);
		bookInfo.put("smilHighlight", SmilHighlight);
		ArrayList<SearchDATFileDataBean> searchInfo = extractor
				.setContentStructureForSearch(isOPSFolder, productId);
		NativeReaderDatabaseHandler.getInstance(mActivity).insertContent(contentData);
		if(result != null)
			NativeReaderDatabaseHandler.getInstance(mActivity).insertSpineData(result, productId);
		NativeReaderDatabaseHandler.getInstance(mActivity).insertTOCData(tocList);
		NativeReaderDatabaseHandler.getInstance(mActivity).insertBookInfo(bookInfo);
		if(searchInfo != null)
			NativeReaderDatabaseHandler.getInstance(mActivity).insertProductSearchData(searchInfo, productId);

	}

	/**
	 * Returns the input unchanged when the app key is null or the input is null or blank, e.g. ""
	 * comes back as "". From SDK 28 it uses AESCrypt, before that SqliteEncryDecryHandler.
	 * Exceptions propagate; each caller shows the decr_fail toast and stops.
	 */
	public String DecrData(String encrKeyString) throws Exception {

		if(AppConstants.AES_ENCRYPTION_DECRYPTION_KEY!=null && encrKeyString!=null && !encrKeyString.trim().equals("")){
			if(Build.VERSION.SDK_INT >=28){
				encrKeyString = AESCrypt.decrypt(AppConstants.AES_ENCRYPTION_DECRYPTION_KEY,encrKeyString);
			}else {
				encrKeyString = SqliteEncryDecryHandler.decrypt(AppConstants.AES_ENCRYPTION_DECRYPTION_KEY,encrKeyString);
			}
		}
		return encrKeyString;
	}

	/**
	 * Decrypts a media file on a new thread. tempDecryptionPath is created as a directory, and
	 * File.createTempFile places a file in it named from BookID, a generated middle part and the
	 * extension, marked for deletion when the VM exits. Success sends what 0 and an exception
	 * sends the book id, which the handler archives; the handler must be assigned before this
	 * call.
	 */
	private void decryptContent(final String encryptedBookPath,final String tempDecryptionPath ,final String decryptionKEY ,final String BookID,final String extention){

		new Thread(){
			public void run() {
				try{

					decryptionManager = new FileDecryptionManager();
					encryptedContentInput = new File(encryptedBookPath);

					decryptedContentInput = new File(tempDecryptionPath);
					decryptedContentInput.mkdirs();
					decryptedContentInput =  File.createTempFile(BookID, extention, decryptedContentInput);
					decryptedContentInput.deleteOnExit();

					decryptionManager.decrypt(encryptedContentInput, decryptedContentInput, decryptionKEY );
					launchDecryptedProductHandler.sendEmptyMessage(0);

				}catch (InvalidKeyException ivke){
					ivke.printStackTrace();
					launchDecryptedProductHandler.sendEmptyMessage(Integer.parseInt(BookID));
				} catch (GeneralSecurityException e) {
					e.printStackTrace();

					launchDecryptedProductHandler.sendEmptyMessage(Integer.parseInt(BookID));
				} catch (IOException e) {
					e.printStackTrace();
					launchDecryptedProductHandler.sendEmptyMessage(Integer.parseInt(BookID));

				} catch (Exception e) {
					e.printStackTrace();
					launchDecryptedProductHandler.sendEmptyMessage(Integer.parseInt(BookID));
				}
			};
		}.start();
	}

	/**
	 * Passes a one-id set to archiveSelectedBooks with false as the second argument.
	 */
	public void archiveCorruptedContent(String bookID) {
		LinkedHashSet<String> contentIDs = new LinkedHashSet<String>();
		contentIDs.add(bookID);
		fragment.archiveSelectedBooks(contentIDs ,false);
	}

	/**
	 * Same as archiveCorruptedContent but with true as the second argument, as the forced update
	 * dialogs use it.
	 */
	public void acrhiveAndDownloadContent(String bookID) {
		LinkedHashSet<String> contentIDs = new LinkedHashSet<String>();
		contentIDs.add(bookID);
		fragment.archiveSelectedBooks(contentIDs ,true);
	}

	/**
	 * Uses the shared selection set, so the callers here clear it and add the book first.
	 */
	public void getFragmentArchiveAction(){
		fragment.archiveSelectedBooks(AppConstants.selectionLinkedHashSet,true);
	}

	/**
	 * Logged-in launches go here so the fragment gets a result with request code 101; guests use
	 * loadActivity.
	 */
	private void loadActivityForResult(final Intent intent) {
		fragment.startActivityForResult(intent, 101);
	}

	private void loadActivityForResultForPPTDoc(final Intent intent) {
		UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString (R.string.no_supported_program), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
	}
	
	private void loadActivity(final Intent intent) {
		fragment.startActivity(intent);
	}

	/**
	 * Checks for an app that handles the intent before starting; with none, the
	 * no-supported-program alert is shown. Exceptions are printed here.
	 */
	private void loadActivityForPPtDoc(final Intent intent) {
		try {

			ComponentName cn = intent.resolveActivity(mActivity.getPackageManager());

			if (cn == null) {
				UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString (R.string.no_supported_program), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
			} else {
				fragment.startActivity(intent);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Launches a ready product by type, compared ignoring case: audio, video, game, simulation,
	 * course, EXT_RESOURCE, epub, pdf, ppt, word and excel, then readerseparated metadata, then
	 * the web reader for everything else. A stored AES key is decrypted first, and failure shows a
	 * toast and launches nothing. For logged-in users most branches call
	 * initiatingTINCANForProduct, and media, HTML and pdf launches start for a result.
	 */
	public void openProduct(final BookData BD) {

		decryptionKEY ="";
		String aesKey = SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID);
		if(!aesKey.equals("")){
			try {
				decryptionKEY = DecrData(aesKey);
			} catch (Exception e) {

				Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();
				return;
			}
		}

		// The quotes are stripped before comparing, so this matches "audio" in any case.
		if (BD.productType.equalsIgnoreCase("'audio'".replace("'", ""))) {
			if (PersistenceManager.getLoginDetails("userName") != null) {

				initiatingTINCANForProduct(BD);

			}

			// Encrypted audio is decrypted into the cache folder .tempFilesMusic and played from
			// that copy; on failure the book whose id came back in what is archived.
			if (decryptionKEY !=null && !decryptionKEY.equals("")) {


				try {
					showProductLaunchingMask();

					launchDecryptedProductHandler = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							hideProductLaunchingMask();
							if(msg.what == 0){
								//Launch Product here

								Intent in = new Intent(mActivity, ProductVideoActivity.class);
								in.putExtra("video_path", decryptedContentInput.getAbsolutePath());
								in.putExtra("isAudio", true);
								in.putExtra("title", BD.bookName);
								if (PersistenceManager.getLoginDetails("userName") != null) {
									loadActivityForResult(in);
								} else {
									loadActivity(in);
								}
								dbHelper.updateDate(BD);
							}else{

								archiveCorruptedContent(msg.what + "");
							}
						};
					};

					// Source is productLocalPath + id + ".mp3", e.g. /p/123/123.mp3.
					decryptContent(BD.productLocalPath+BD.bookID+".mp3",new File(mActivity.getCacheDir(), ".tempFilesMusic").getAbsolutePath() + "/"+BD.bookID+".mp3",decryptionKEY,BD.bookID,".mp3");
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// Unencrypted audio plays straight from the product folder.
				final Intent in = new Intent(mActivity, ProductVideoActivity.class);
				in.putExtra("isAudio", true);
				in.putExtra("video_path", BD.productLocalPath+BD.bookID+".mp3");
				in.putExtra("title", BD.bookName);
				if (PersistenceManager.getLoginDetails("userName") != null) {
					loadActivityForResult(in);
				} else {
					loadActivity(in);
				}
				dbHelper.updateDate(BD);
			}

		}else if (BD.productType.equalsIgnoreCase("'video'".replace("'", ""))) {
				if (PersistenceManager.getLoginDetails("userName") != null) {

					initiatingTINCANForProduct(BD);

				}

				// Encrypted video uses the cache folder .MagicFolder and the same handler pattern
				// as audio, reading productLocalPath + id + ".mp4".
				if (decryptionKEY!=null && !decryptionKEY.equals("")) {

					try {

						showProductLaunchingMask();

						launchDecryptedProductHandler = new Handler(){
							@Override
							public void handleMessage(Message msg) {
								hideProductLaunchingMask();
								if(msg.what == 0){
									//Launch Product here

									Intent in = new Intent(mActivity, ProductVideoActivity.class);
									in.putExtra("video_path", decryptedContentInput.getAbsolutePath());
									in.putExtra("title", BD.bookName);
									if (PersistenceManager.getLoginDetails("userName") != null) {
										loadActivityForResult(in);
									} else {
										loadActivity(in);
									}
									dbHelper.updateDate(BD);
								}else{

									archiveCorruptedContent(msg.what + "");
								}
							};
						};

						decryptContent(BD.productLocalPath+BD.bookID+".mp4",new File(mActivity.getCacheDir(), ".MagicFolder").getAbsolutePath() + "/"+BD.bookID+".mp4",decryptionKEY,BD.bookID,".mp4");
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					final Intent in = new Intent(mActivity, ProductVideoActivity.class);
					in.putExtra("video_path", BD.productLocalPath+BD.bookID+".mp4");
					in.putExtra("title", BD.bookName);
					if (PersistenceManager.getLoginDetails("userName") != null) {
						loadActivityForResult(in);
					} else {
						loadActivity(in);
					}
					dbHelper.updateDate(BD);

				}

		} else if (BD.productType
				.equalsIgnoreCase("'game'".replace("'", ""))) {
			if (PersistenceManager.getLoginDetails("userName") != null) {

				initiatingTINCANForProduct(BD);
			}
			// Launch page search: productLocalPath/index.htm or index.html, then
			// productLocalPath/<id>/index.htm or index.html, with .htm chosen when both exist.
			// With no page in either place the book is archived and nothing opens.
			String launchPath;
			File f = new File(BD.productLocalPath + "index.html");
			File f2 = new File(BD.productLocalPath + "index.htm");
			if (f.exists() || f2.exists()) {
				if (f2.exists()) {
					launchPath = "file:///" + BD.productLocalPath
							+ "index.htm";
				} else {
					launchPath = "file:///" + BD.productLocalPath
							+ "index.html";
				}
			} else {
				File f3 = new File(BD.productLocalPath + BD.bookID
						+ "/index.html");
				File f4 = new File(BD.productLocalPath + BD.bookID
						+ "/index.htm");
				if (f3.exists() || f4.exists()) {
					if (f4.exists()) {
						launchPath = "file:///" + BD.productLocalPath
								+ BD.bookID + "/index.htm";
					} else {
						launchPath = "file:///" + BD.productLocalPath
								+ BD.bookID + "/index.html";
					}
				} else {
					archiveCorruptedContent(BD.bookID);
					return;
				}
			}
			// The page address travels through the shared AppConstants.launchPath, not the intent.
			AppConstants.launchPath = launchPath;

			Intent in = new Intent(mActivity, ProductLaunchActivity.class);
			in.putExtra("IsLandscapeOnly", true);
			in.putExtra("IsGame", true);
			in.putExtra("title", BD.bookName);
			if (PersistenceManager.getLoginDetails("userName") != null) {
				loadActivityForResult(in);
			} else {
				loadActivity(in);
			}
			dbHelper.updateDate(BD);

		} else if (BD.productType.equalsIgnoreCase("'simulation'"
				.replace("'", ""))) {
			// The simulationLaunched flag is set before launching, so while it stays true further
			// simulation or course taps do nothing here.
			if (!AppUtil.getAppUtilInstance(mActivity).simulationLaunched) {
				AppUtil.getAppUtilInstance(mActivity).simulationLaunched = true;

				if (PersistenceManager.getLoginDetails("userName") != null) {
					initiatingTINCANForProduct(BD);
				}
				String launchPath;

				File f = new File(BD.productLocalPath + "index.html");
				File f2 = new File(BD.productLocalPath + "index.htm");
				if (f.exists() || f2.exists()) {
					if (f2.exists()) {
						launchPath = "file:///" + BD.productLocalPath
								+ "index.htm";
					} else {
						launchPath = "file:///" + BD.productLocalPath
								+ "index.html";
					}
				} else {
					// Without a page in the product folder the address points into the book-id
					// subfolder.
					if (f2.exists()) {
						launchPath = "file:///" + BD.productLocalPath
								+ BD.bookID + "/index.htm";
					} else {
						launchPath = "file:///" + BD.productLocalPath
								+ BD.bookID + "/index.html";
					}
				}

				AppConstants.launchPath = launchPath;
				Intent in = new Intent(mActivity, ProductLaunchActivity.class);
				in.putExtra("IsLandscapeOnly", true);
				in.putExtra("title", BD.bookName);
				if (PersistenceManager.getLoginDetails("userName") != null) {
					loadActivityForResult(in);
				} else {
					loadActivity(in);
				}
				dbHelper.updateDate(BD);
			}

		} else if (BD.productType.equalsIgnoreCase("'course'".replace(
				"'", ""))) {

			if (!AppUtil.getAppUtilInstance(mActivity).simulationLaunched) {
				AppUtil.getAppUtilInstance(mActivity).simulationLaunched = true;

				if (PersistenceManager.getLoginDetails("userName") != null) {
					initiatingTINCANForProduct(BD);
				}

				String launchPath;
				File f = new File(BD.productLocalPath + "index.html");
				File f2 = new File(BD.productLocalPath + "index.htm");
				if (f.exists() || f2.exists()) {
					if (f2.exists()) {
						launchPath = "file:///" + BD.productLocalPath
								+ "index.htm";
					} else {
						launchPath = "file:///" + BD.productLocalPath
								+ "index.html";
					}
				} else {
					if (f2.exists()) {
						launchPath = "file:///" + BD.productLocalPath
								+ "index.htm";
					} else {
						launchPath = "file:///" + BD.productLocalPath
								+ "index.html";
					}
				}

				AppConstants.launchPath = launchPath;
				Intent in = new Intent(mActivity, ProductLaunchActivity.class);
				in.putExtra("IsLandscapeOnly", true);
				in.putExtra("title", BD.bookName);
				if (PersistenceManager.getLoginDetails("userName") != null) {
					loadActivityForResult(in);
				} else {
					loadActivity(in);
				}
				dbHelper.updateDate(BD);
			}

		} else if ("'EXT_RESOURCE'".contains(BD.productType)) {
			// External resource: opens EXT_RESOURCE_LAUNCH_PATH with the token and product id
			// through a browser chooser; offline shows the network alert.
			WebConstant webInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();
			if (AppUtil.isInternetAvailableOnDevice()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(webInstance.EXT_RESOURCE_LAUNCH_PATH + "?token=" + PersistenceManager.getLoginDetails("token") + "&productid=" + BD.bookID));
				mActivity.startActivity(Intent.createChooser(intent, mActivity.getString (R.string.SELECT_BROWSER)));
			} else {
				UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString (R.string.alert_check_network), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
			}
		} else if (BD.productType
				.equalsIgnoreCase("'epub'".replace("'", ""))) {
			// epub only calls dbHelper.updateDate and launches nothing here.
			dbHelper.updateDate(BD);
		} else if (BD.productType.equalsIgnoreCase("'pdf'".replace("'",
				""))) {

			// PDF is not supported on Chromebook
			if(AppUtil.isChromebookEnvironment()){
				Toast.makeText(mActivity,  R.string.no_pdf_support, Toast.LENGTH_LONG).show();
				return;
			}

			if (PersistenceManager.getLoginDetails("userName") != null) {
				initiatingTINCANForProduct(BD);
			}

			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setAction(Intent.ACTION_VIEW);



			// The file is expected at productLocalPath + id + ".pdf" and shared through the
			// FileProvider authority package name plus ".provider", with a read grant so the
			// viewer can open it.
			File file = new File(BD.productLocalPath + BD.bookID + ".pdf");

			Uri uriForPDF = FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName() + ".provider", file);
			intent.setDataAndType(uriForPDF, "application/pdf");

			try {
				if (PersistenceManager.getLoginDetails("userName") != null) {
					loadActivityForResult(intent);
				} else {
					loadActivity(intent);
				}
			} catch (ActivityNotFoundException e) {
				// Without an app to view PDFs the start throws ActivityNotFoundException and
				// askToDownloadApp is offered instead.
				e.printStackTrace();
				appUtil.askToDownloadApp(mActivity, true);
			}
			dbHelper.updateDate(BD);
		}  else if (BD.productType.equalsIgnoreCase("ppt")|| BD.productType.equalsIgnoreCase("pptx")) {

			// PPT is not supported on Chromebook
			if(AppUtil.isChromebookEnvironment()){
				Toast.makeText(mActivity,  R.string.no_pdf_support, Toast.LENGTH_LONG).show();
				return;
			}

			if (PersistenceManager.getLoginDetails("userName") != null) {
				initiatingTINCANForProduct(BD);
			}

			// The extension is read from the product folder, so ppt and pptx files both resolve to
			// the stored file name.
			String extension = getExtension(BD);

			File file = new File(BD.productLocalPath + BD.bookID + "." + extension);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setAction(Intent.ACTION_VIEW);

			Uri uriForPPt = FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName() + ".provider", file);
			intent.setDataAndType(uriForPPt, "application/vnd.ms-powerpoint");

			try {
				// loadActivityForPPtDoc resolves a handler first and shows the
				// no-supported-program alert when none exists.
				loadActivityForPPtDoc(intent);
				dbHelper.updateDate(BD);
			} catch (android.content.ActivityNotFoundException e) {
				e.printStackTrace();
				UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString (R.string.install), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (BD.productType.equalsIgnoreCase("word")|| BD.productType.equalsIgnoreCase("docx")
		 || BD.productType.equalsIgnoreCase("doc")) {

			// Word is not supported on Chromebook
			if(AppUtil.isChromebookEnvironment()){
				Toast.makeText(mActivity,  R.string.no_pdf_support, Toast.LENGTH_LONG).show();
				return;
			}

			if (PersistenceManager.getLoginDetails("userName") != null) {
				initiatingTINCANForProduct(BD);
			}

			String extension = getExtension(BD);

			// Same pattern as ppt with the Word MIME type; the real extension again comes from the
			// folder listing.
			File file = new File(BD.productLocalPath + BD.bookID + "." + extension);

			Intent intent = new Intent();

			Uri newFile = FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName() + ".provider", file);

			intent.setDataAndType(newFile, "application/msword");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setAction(Intent.ACTION_VIEW);


			try {
				loadActivityForPPtDoc(intent);
				dbHelper.updateDate(BD);
			} catch (android.content.ActivityNotFoundException e) {
				e.printStackTrace();
				UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString (R.string.install), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (BD.productType.equalsIgnoreCase("excel")) {


			// Excel is not supported on Chromebook
			if(AppUtil.isChromebookEnvironment()){
				Toast.makeText(mActivity,  R.string.no_pdf_support, Toast.LENGTH_LONG).show();
				return;
			}

			if (PersistenceManager.getLoginDetails("userName") != null) {
				initiatingTINCANForProduct(BD);
			}


			String extension = getExtension(BD);

			// Same pattern for spreadsheets with the Excel MIME type.
			File file = new File(BD.productLocalPath + BD.bookID + "." + extension);
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setAction(Intent.ACTION_VIEW);


			Uri uriForXL = FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName() + ".provider", file);
            intent.setDataAndType(uriForXL, "application/vnd.ms-excel");

			try {
				loadActivityForPPtDoc(intent);
				dbHelper.updateDate(BD);
			} catch (android.content.ActivityNotFoundException e) {
				e.printStackTrace();
				UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString (R.string.install), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(BD.metaData.startsWith("readerseparated")){

			if(PersistenceManager.getLoginDetails("userName") != null) {

				WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();
				try {
					StringBuilder activate_Product_URL = new StringBuilder();
					String userName = "";
					activate_Product_URL.append("file:///");
					activate_Product_URL.append(AppConstants.BOOK_SHELF_DATA_PATH);
					activate_Product_URL.append("reader/index.html");
					activate_Product_URL.append("?");
					activate_Product_URL.append("isNative=true");
					activate_Product_URL.append("&userName=");
					userName = PersistenceManager.getLoginDetails("userName");
					activate_Product_URL.append(userName);
					activate_Product_URL.append("&url=");
					activate_Product_URL.append(webConstantInstance.URL_ACTIVATE_PRODUCT);
					activate_Product_URL.append("&productID=");
					activate_Product_URL.append(BD.bookID);
					activate_Product_URL.append("&productType=");
					activate_Product_URL.append(BD.productType);
					activate_Product_URL.append("&productTitle=");
					activate_Product_URL.append(BD.bookName);
					activate_Product_URL.append("&tenant=");
					activate_Product_URL.append(PersistenceManager.getLoginDetails("tenantName"));
					activate_Product_URL.append("&deviceName=");
					activate_Product_URL.append(AppUtil.getDeviceName());
					activate_Product_URL.append("&OsVersion=");
					activate_Product_URL.append(AppUtil.getOSVersion());
					activate_Product_URL.append("&appVersion=");
					activate_Product_URL.append(AppUtil.getAppVersionCode());
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} else {
				StringBuilder activate_Product_URL = new StringBuilder();
				activate_Product_URL.append(AppConstants.BOOK_SHELF_DATA_PATH);
			}

			// For readerseparated metadata this method only sets launchPath to the local path; no
			// activity is started.
			AppConstants.launchPath = BD.productLocalPath;

		}else {

            if (PersistenceManager.getLoginDetails("userName") != null) {

            	WebConstant webInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();
                TenantSettingsManager tenantInstance = TenantSettingsManager.getInstance();

                try {
                	// Values other than the user name are joined as they are, and the content key travels in the query.
                	// Guests get the same page with only id, key and empty fields.
                	AppConstants.launchPath = "file:///"
							+ AppConstants.BOOK_SHELF_DATA_PATH
							+ "reader/index.html"
							+ "?isNative=true"
                            + "&userName="
                            + Uri.encode(PersistenceManager.getLoginDetails("userName"))
                            + "&url="
                            + webInstance.URL_ACTIVATE_PRODUCT + "&productID="
                            + BD.bookID + "&productType="
                            + BD.productType + "&productTitle="
                            + BD.bookName + "&tenant="
                            + PersistenceManager.getLoginDetails("tenantName") + "&id="
                            + BD.bookID + "&domain="
                            + webInstance.getBASE_URL()
							+ "&protocol=normal"
                            + "&isTinCanEnable="
                            + tenantInstance.isTinCanEnable() + "&isMReadOfflineEnable="
                            + tenantInstance.isMReadOfflineEnable() + "&key="+decryptionKEY
                            + "&deviceName="
                            + AppUtil.getDeviceName() + "&OsVersion="
                            + AppUtil.getOSVersion() + "&appVersion="
                            + AppUtil.getAppVersionCode();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {

            	AppConstants.launchPath = "file:///"
						+ AppConstants.BOOK_SHELF_DATA_PATH
						+ "reader/index.html"
						+ "?id="
                        + BD.bookID
                        + "&isNative=true"
						+ "&userName="
						+ "&url="
						+ "&productID="
						+ "&productType="
						+ "&productTitle="
						+ "&tenant="
						+ "&domain="
						+ "&protocol=normal"
						+ "&key="+decryptionKEY;//AES Key Passed
            }

			// Starts the web reader with the book id as request code, so the id must parse as an
			// int; launchPath was set above on AppConstants and is not put in the intent.
			Intent in = new Intent(mActivity, ProductLaunchActivity.class);
			in.putExtra("IsLandscapeOnly", false);
			in.putExtra(IS_BOOK, true);
			in.putExtra(BOOK_ID, BD.bookID);
			fragment.startActivityForResult(in, Integer.parseInt(BD.bookID));
			dbHelper.updateDate(BD);
		}
	}

	/**
	 * Returns the text after the last dot of the first name File.list reports for the product
	 * folder, e.g. 123.pptx gives pptx. The listing order is not specified, so the folder should
	 * hold only the product file; an empty or missing folder throws.
	 */
	public String getExtension(BookData bookData){
        File contentFiles = new File(bookData.productLocalPath);
        String tempP = contentFiles.list()[0];
        String[] arr = tempP.split("\\.");
        return arr[arr.length -1];
    }

	/**
	 * When TenantManager reports isTinCanEnable nothing is done. Otherwise a fresh web view,
	 * tagged with the product type and given a JavaScript interface named JS_INTERFACE, loads the
	 * page from AppUtil.getTinCanHTMLURL, and startTime is taken so updateTimeTakenOnProduct can
	 * measure the session.
	 */
	private void initiatingTINCANForProduct(BookData bookData){

		if (TenantManager.getInstance().isTinCanEnable()) {

		} else {
			webview = new MagicBoxWebView(mActivity,null);

			String url = null;

			webview.setTag(bookData.productType);

			JavaScriptInterface1 jsInterface = new JavaScriptInterface1();
			webview.addJavascriptInterface(jsInterface, "JS_INTERFACE");

			startTime = System.currentTimeMillis();
			String typeTemp = (String) webview.getTag();

			System.out.println("-----TINCAN statement-------- type: " + typeTemp);

			try {
				url = AppUtil.getTinCanHTMLURL(typeTemp,
						bookData.bookID,
						bookData.bookName, AppUtil.wifiIpAddress(mActivity));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			webview.loadUrl(url);

		}

	}

	/**
	 * Reports whole seconds since startTime to the page's AnalyticsManager.setProductTimeSpentData
	 * with the product type tag. Example: startTime 10,000 ms and now 17,500 ms give 7 seconds,
	 * sending setProductTimeSpentData('7', 'video'); sessions of 4 seconds or less are not
	 * reported. The web view is released afterwards either way.
	 */
	public void updateTimeTakenOnProduct(){

		if (TenantManager.getInstance().isTinCanEnable()) {
			return;
		}

		// elapsed time in seconds
		int time = (int) ((System.currentTimeMillis() - startTime) / 1000L);

		if (time > 4) {

			try {
				if (webview.getTag() != null) {
					System.out
							.println("-----TINCAN statement-------- type: "
									+ (String) webview.getTag()
									+ ", start time :" + startTime);

					webview.loadUrl("javascript:AnalyticsManager.setProductTimeSpentData('"
							+ time
							+ "', '"
							+ (String) webview.getTag()
							+ "')");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		webview = null;
	}

	/**
	 * Creates the loader only when none is showing, so repeated service 4 starts show one dialog.
	 */
	public void showProgress (){
		if(AppUtil.isObjectEmpty(dialog)) {
			dialog =new LoaderAnimation(mActivity, "");
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * Dismisses and clears the loader so the next showProgress creates a new one; it expects
	 * showProgress to have run first.
	 */
	public void hideProgress(){
		dialog.dismiss();
		dialog = null;
	}

	private void showProductLaunchingMask(){
	}

	private void hideProductLaunchingMask(){
	}

	/**
	 * Only service 4 shows the loader; its success and error callbacks hide it.
	 */
	@Override
	public void onServiceBegin(int serviceCode) {
		if(serviceCode == 4)
			showProgress();
	}

	/**
	 * Dispatch by service code: 13 goes to parseProductMetaDataUpdateResponse, 21 to
	 * parseGetUserProviderInfoResponse and 4 to validateValidateTokenResponse. Other codes, such
	 * as 26, are ignored.
	 */
	@Override
	public void onServiceSuccess(MasterResponse object, int serviceCode) {
		if(serviceCode == 13)
			parseProductMetaDataUpdateResponse((ProductCatalogueResponse)object);
		else if(serviceCode== 21)
			parseGetUserProviderInfoResponse((GetUserProviderInfoResponse)object);
		else if(serviceCode == 4) {
			validateValidateTokenResponse((ValidateTokenResponse) object);
			hideProgress();
		}
	}

	/**
	 * Every failing service shows the same 503 message, whatever the error text and status code.
	 */
	@Override
	public void onServiceError(String error, int serviceCode, int statusCode) {
		if(serviceCode == 4)
			hideProgress();
		UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), AppUtil.getErrorMessage(503), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
	}

	@Override
	public void onValidationError(ValidationError[] validationError, int serviceCode) {

	}

	/**
	 * For each product in the reply a BookData is built and saved by two independent threads, one
	 * through DBConstants.dbHelper.updateProduct with true and one through updateProductMetaData;
	 * their order is not fixed. Empty entries are skipped.
	 */
	public void parseProductMetaDataUpdateResponse(ProductCatalogueResponse response){

		for(int i = 0 ; i < response.productDetail.size(); i++){

			final BookData bookDataObj = HomePresenter.getBookDataFromResponse(response,i);

			if(!AppUtil.isObjectEmpty(bookDataObj)){

				new Thread() {
					public void run() {
						try {

							DBConstants.dbHelper.updateProduct(bookDataObj, true);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}.start();

				new Thread() {
					public void run() {
						SqliteHandler.getInstance(mActivity).updateProductMetaData(bookDataObj);
					}

				}.start();
			}
		}
	}

	/**
	 * Code 200 with tool type PSSX, or another type with a provider user name, opens PSSXActivity
	 * with the tool details and provider credentials as extras; another type with an empty
	 * provider user name opens the external resource page in a browser when online. Codes 304, 503
	 * and any other code show getErrorMessage for that code.
	 */
	public void parseGetUserProviderInfoResponse(GetUserProviderInfoResponse responseObject){

		if(!AppUtil.isObjectEmpty(responseObject)){

			if(responseObject.externalToolValueServiceRes.code == 200){

				if(responseObject.externalToolValueServiceRes.thirdPartyUserInfoVO.toolType.equals("PSSX")){

					Intent intent = new Intent(mActivity, PSSXActivity.class);
					intent.putExtra("bookID", getUserProviderInfoRequest.bookID);
					intent.putExtra("providerUserName", responseObject.externalToolValueServiceRes.thirdPartyUserInfoVO.providerUserName);
					intent.putExtra("providerUserPassword", responseObject.externalToolValueServiceRes.thirdPartyUserInfoVO.providerUserPassword);
					intent.putExtra("toolId", getUserProviderInfoRequest.toolID);
					intent.putExtra("toolType", responseObject.externalToolValueServiceRes.thirdPartyUserInfoVO.toolType);
					intent.putExtra("toolName", responseObject.externalToolValueServiceRes.thirdPartyUserInfoVO.toolName);
					mActivity.startActivity(intent);

				}else{
					if(responseObject.externalToolValueServiceRes.thirdPartyUserInfoVO.providerUserName.equals("")){
						WebConstant webInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();
						if (!AppUtil.isInternetAvailableOnDevice()) {
							UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString (R.string.alert_check_network), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(webInstance.EXT_RESOURCE_LAUNCH_PATH + "?token=" + PersistenceManager.getLoginDetails("token") + "&productid=" + getUserProviderInfoRequest.bookID));
						mActivity.startActivity(Intent.createChooser(intent, mActivity.getString (R.string.SELECT_BROWSER)));

					}else{
						Intent intent = new Intent(mActivity, PSSXActivity.class);
						intent.putExtra("bookID", getUserProviderInfoRequest.bookID);
						intent.putExtra("providerUserName", responseObject.externalToolValueServiceRes.thirdPartyUserInfoVO.providerUserName);
						intent.putExtra("providerUserPassword", responseObject.externalToolValueServiceRes.thirdPartyUserInfoVO.providerUserPassword);
						intent.putExtra("toolId", getUserProviderInfoRequest.toolID);
						intent.putExtra("toolType", responseObject.externalToolValueServiceRes.thirdPartyUserInfoVO.toolType);
						intent.putExtra("toolName", responseObject.externalToolValueServiceRes.thirdPartyUserInfoVO.toolName);
						mActivity.startActivity(intent);
					}
				}

			}else if(responseObject.externalToolValueServiceRes.code == 304){
				UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), AppUtil.getErrorMessage(304), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
			}else if(responseObject.externalToolValueServiceRes.code == 503){
				UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), AppUtil.getErrorMessage(503), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
			}else{
				UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), AppUtil.getErrorMessage(responseObject.externalToolValueServiceRes.code), null, null, null, null, null, mActivity.getString (R.string.text_ok), false);
			}
		}


	}

	public void openLink(String PID, String url, String title, boolean isKeaCourse, String indexHash, String TransViewAnimation){
		mActivity = (CourseTocActivity) CourseTocActivity.context;
		AppLogs.e("Launch URL :"+url);

		if(AppUtil.isInternetAvailableOnDevice()) {
		Intent intent = new Intent(mActivity, ProductTemplateActivity.class);
		if(!url.startsWith("http://") && !url.startsWith("https://")){
			url = "https://"+url;
		}

		intent.putExtra("LoadUrl", url);
		intent.putExtra("title", title);
		intent.putExtra("isKeaCourse", isKeaCourse);
		intent.putExtra("indexHash", indexHash);
			mActivity.startActivityForResult(intent, 101, getBundleAnimation(mActivity, TransViewAnimation));
	}else{
		UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
	}
	}

	/**
	 * MOVING_FORWARD uses the slideinleft and slideoutright animations and MOVING_BACKWARD the
	 * slideinright and slideoutleft ones, compared ignoring case. Any other value, or a null one
	 * whose exception is printed, returns a null bundle, and the activity then starts with its
	 * default transition.
	 */
	public Bundle getBundleAnimation(Activity activity, String TransViewAnimation){
		ActivityOptions options = null;
		Bundle bundle = null;
		try{
			if(TransViewAnimation.equalsIgnoreCase(AppConstants.MOVING_FORWARD)){
				options = ActivityOptions.makeCustomAnimation(activity, R.anim.slideinleft, R.anim.slideoutright);
				bundle = options.toBundle();
			}else if(TransViewAnimation.equalsIgnoreCase(AppConstants.MOVING_BACKWARD)){
				options = ActivityOptions.makeCustomAnimation(activity, R.anim.slideinright, R.anim.slideoutleft);
				bundle = options.toBundle();
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return bundle;
	}


}
