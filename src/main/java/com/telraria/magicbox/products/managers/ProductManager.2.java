package com.telraria.magicbox.products.managers;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.common.util.UnZipper;
import com.telraria.magicbox.explore.activities.ExploreProductDescriptionActivity;
import com.telraria.magicbox.explore.fragments.ExploreFragment;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.model.UpdateConcurrencyOnProductArchiveRequest;
import com.telraria.magicbox.products.databeans.BookInfoDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.theme.NativeReaderTinCanHandler;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;

/**
 * Routes each product access to opening, archiving, updating or downloading. Dialog click handlers
 * carry out the follow-up work after this method has returned.
 */
public class ProductManager implements ResponseCodes, WebServiceListener {

	/**
	 * Shared by every instance. It must point to a LibraryFragment or ExploreFragment, or the
	 * archive and reader launch steps below do nothing.
	 */
	public static Fragment fragment;
	private String decryptionKEY = "";

	private Activity mActivity;
	/**
	 * Must be set before a zip is opened. The unzip thread posts the book ID and the isKeaCourse
	 * flag to it on success.
	 */
	public Handler unzipAndOpenEbookHandler;
	/**
	 * Must be set before a zip is opened. It receives the same book ID and isKeaCourse data when
	 * unzipping fails.
	 */
	public Handler unzipFailedHandler;
	private SqliteHandler dbHelper;

	public NativeReaderTinCanHandler nativeReaderTinCanHandler;

	// ################### BD-> Book Data ##################

	// Opens a downloaded product (or asks to archive it when an object id is given);
	// products that are not on the device yet are downloaded.
	public void productAccessedFor(final BookData BD, final int object_id,
								   final boolean isKeaCourse, String indexHash, String movingDirection) {

		PersistenceManager.setReaderConfigurationDetails();
		// Captured at call time and reused later by the dialog callbacks, even if another activity
		// has come to the top by then.
		mActivity = AppUtil.getTopActivity();
		// Cleared on every call so a key decrypted for an earlier product is never passed to this
		// product's reader. Only a successful decryption below sets it again.
		decryptionKEY = "";

		if (BD.productLocalPath != null && !BD.productLocalPath.equals("")) {

			// Any object_id other than -1 or -2 turns the call into an archive request. -1 and -2
			// go on to opening the product.
			if (BD.productLocalPath != null
					&& (object_id != -2 && object_id != -1)) {

				if (isKeaCourse) {
					AppLogs.e("%%% bookdata.name", BD.bookName);
					if (CourseTocActivity.activityOpen) {

						// The contains check keeps each book ID in archiveBooks only once across
						// repeated calls.
						if (!AppConstants.archiveBooks.contains(BD.bookID)) {
							AppConstants.archiveBooks.add(BD.bookID);
						}
						if (mActivity instanceof CourseTocActivity) {
							((CourseTocActivity) mActivity)
									.archiveSelectedBooks(
											AppConstants.archiveBooks, false);
						}
						// Returns while the course TOC is open even when the top activity is
						// another screen, so in that case nothing is archived or opened here.
						return;
					}
				}
				// While either description screen is open or finalizing, the archive request is
				// dropped without a dialog.
				if (!ProductDescriptionActivity.activityOpen
						&& !ProductDescriptionActivity.isFinalizingText
						&& !ExploreProductDescriptionActivity.activityOpen
						&& !ExploreProductDescriptionActivity.isFinalizingText) {
					UIUtil.showAlertDialog(
							mActivity,
							-1,
							AppUtil.getStringResourceByName(R.string.text_title_archive),
							AppUtil.getStringResourceByName(R.string.alert_content_archive),
							new OnClickListener() {

								@Override
								public void onClick(View v) {

									// Added before the fragment checks, so the ID stays in the
									// shared selection even when neither fragment handles it.
									AppConstants.selectionLinkedHashSet
											.add(BD.bookID);

									if (fragment instanceof LibraryFragment && !CourseTocActivity.activityOpen) {
										try {
											// Only products with an offline limit report the
											// archive to the server. If anything in this block
											// throws, the catch still archives the selection, so a
											// confirmed archive is never lost.
											if (!BD.offlineDays.equals("0") && !BD.offlineDays.equals("") && BD.offlineDays != null && !BD.offlineDays.equalsIgnoreCase("null")) {
												UpdateConcurrencyOnProductArchiveRequest request = new UpdateConcurrencyOnProductArchiveRequest();
												request.appId = PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") != null ? (String) PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : TenantManager.getInstance().getAppID();
												request.token = PersistenceManager.getLoginDetails("token");
												request.bookID = BD.bookID;

												// Offline, the request is queued instead of sent.
												// The stored list is read, extended and written back
												// whole.
												if(AppUtil.isInternetAvailableOnDevice())
													WebManager.getService(52, null).getData(request);
												else {
													List<UpdateConcurrencyOnProductArchiveRequest> concurrencyProductDetailsToArchive = PersistenceManager.getConcurrencyProductDetailsToArchive();
													concurrencyProductDetailsToArchive.add(request);
													PersistenceManager.persistConcurrencyProductDetailsToArchive(concurrencyProductDetailsToArchive);
												}

												((LibraryFragment) fragment).archiveSelectedBooks(
														AppConstants.selectionLinkedHashSet,
														false);
											} else

												((LibraryFragment) fragment).archiveSelectedBooks(
														AppConstants.selectionLinkedHashSet,
														false);
										} catch (Exception e) {
											e.printStackTrace();
											((LibraryFragment) fragment).archiveSelectedBooks(
													AppConstants.selectionLinkedHashSet,
													false);
										}
									} else if (fragment instanceof ExploreFragment && !CourseTocActivity.activityOpen) {
										((ExploreFragment) fragment).archiveSelectedBooks(
												AppConstants.selectionLinkedHashSet,
												false);
									}

									UIUtil.dismissDialog();
								}
							},
							AppUtil.getStringResourceByName(R.string.text_yes),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									UIUtil.dismissDialog();
								}
							},
							AppUtil.getStringResourceByName(R.string.text_no),
							null, null, true);
					return;
				} else {
					return;
				}
			}

			String type = null;
			try {

				// productType wins. bookType is used only when productType is null.
				type = BD.productType != null ? BD.productType : BD.bookType;
			} catch (Exception e) {
				e.printStackTrace();
				type = BD.bookType;
			}
			// Offline-use limit, checked only from the library. Example: offlineDays 7 and
			// downloadedTimestamp T block opening from T + 7 × millisecondsInADay onward, the
			// boundary included. Zero days or an empty timestamp skip the check. A missing or
			// non-numeric value throws, is logged, and the product opens as usual.
			if(fragment instanceof LibraryFragment ) {
				//checking if offline period exhausted
				DBConstants.dbHelper =  SqliteHandler.getInstance(MagicBoxApp.appContext);
				HashMap<String, String> map =  dbHelper.getConcurrencyData(BD.bookID);

				try {
					if(Integer.parseInt(map.get("offlineDays")) > 0 && !map.get("downloadedTimestamp").equals("")) {
						if(System.currentTimeMillis() >= Long.parseLong(map.get("downloadedTimestamp")) + (Long.parseLong(map.get("offlineDays"))* AppConstants.millisecondsInADay)) {
							// Expired content is archived before the alert, and the method returns
							// without opening it.
							archiveCorruptedContent(BD.bookID);
							if(ProductDescriptionActivity.activityOpen)
								UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.offline_use_limit_reached), null, null, null, null, null,
										AppUtil.getStringResourceByName(R.string.text_ok), false);
							else
								UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.offline_use_limit_reached), null, null, null, null, null,
										AppUtil.getStringResourceByName(R.string.text_ok), false);
							return;
						}
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			// Only ePub and eBook products whose metaData lacks the "readerseparated" prefix go to
			// the native reader. Everything else is unzipped or passed to checkForUpdate.
			if ((type.equalsIgnoreCase("ePub") || type.equalsIgnoreCase("eBook"))
					&& !BD.metaData.startsWith("readerseparated")) {

				// On a Chromebook, a book whose render type is "true" is refused with a toast. If
				// its info cannot be read, the exception is logged and the launch continues.
				if(AppUtil.isChromebookEnvironment()) {
					BookInfoDataBean bid = null;
					bid = NativeReaderDatabaseHandler.getInstance(mActivity).getBookInfoData(BD.bookID);
					try {
						if(bid.getRenderType().equalsIgnoreCase("true")) {
							Toast.makeText(mActivity, R.string.no_reflowable_support, Toast.LENGTH_LONG).show();
							return;
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}

				// Update prompts need all three version fields and a non-empty new version. A
				// forceUpdate other than "true" or "false" opens the current copy with no prompt.
				if (BD.newContentVersion != null
						&& BD.contentVersion != null && BD.forceUpdate != null
						&& !BD.newContentVersion.equals("")) {
					// forceUpdate is compared case-sensitively, so "TRUE" is not treated as
					// forced.
					if (!BD.contentVersion.equals(BD.newContentVersion)
							&& BD.forceUpdate.equals("true")) {
						// With either description screen open, the dialog is hosted by
						// ProductDescriptionActivity.productDescriptionActivity instead of the top
						// activity.
						if (!ProductDescriptionActivity.activityOpen
								&& !ExploreProductDescriptionActivity.activityOpen) {
							UIUtil.showAlertDialog(
									mActivity,
									-1,
									AppUtil.getStringResourceByName(R.string.app_name),
									AppUtil.getStringResourceByName(R.string.alert_force_update),
									new OnClickListener() {

										@Override
										public void onClick(View v) {

											if (AppUtil.isInternetAvailableOnDevice()) {
												acrhiveAndDownloadContent((BD.bookID));
												UIUtil.dismissDialog();
											} else {
												UIUtil.showAlertDialog(mActivity,
														-1, mActivity.getString(R.string.app_name),
														mActivity.getString(R.string.alert_check_network), null, null, null, null,null,
														mActivity.getString(R.string.text_ok), false);
											}
										}
									},
									AppUtil.getStringResourceByName(R.string.text_update),
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											UIUtil.dismissDialog();
										}
									},
									AppUtil.getStringResourceByName(R.string.text_not_now),
									null, null, true);
							// A forced update never opens the current copy: "Not now" only
							// dismisses the dialog.
							return;
						} else {
							UIUtil.showAlertDialog(
									ProductDescriptionActivity.productDescriptionActivity,
									-1,
									AppUtil.getStringResourceByName(R.string.app_name),
									AppUtil.getStringResourceByName(R.string.alert_force_update),
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											if (AppUtil.isInternetAvailableOnDevice()) {
												// Start Downloading new Version
												acrhiveAndDownloadContent((BD.bookID));
												// The update controls are hidden only after the
												// download has been requested.
												ProductDescriptionActivity.updateFrameLayout
														.setVisibility(View.GONE);
												ProductDescriptionActivity.updateIconFrameLayout
														.setVisibility(View.GONE);
												ProductDescriptionActivity.mArchive
														.setVisibility(View.GONE);
												UIUtil.dismissDialog();
											} else {
												UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity,
														-1, mActivity.getString(R.string.app_name),
														mActivity.getString(R.string.alert_check_network), null, null, null, null,null,
														mActivity.getString(R.string.text_ok), false);
											}
										}
									},
									AppUtil.getStringResourceByName(R.string.text_update),
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											UIUtil.dismissDialog();
										}
									},
									AppUtil.getStringResourceByName(R.string.text_not_now),
									null, null, true);
							return;
						}
					} else if (!BD.contentVersion.equals(BD.newContentVersion)
							&& BD.forceUpdate.equals("false")) {
						// On an optional update, "Update" replaces the copy and "Not now" opens
						// the current one after the same theme and key checks as the direct path
						// below.
						if (ProductDescriptionActivity.activityOpen) {
							UIUtil.showAlertDialog(
									ProductDescriptionActivity.productDescriptionActivity,
									-1,
									AppUtil.getStringResourceByName(R.string.text_update),
									AppUtil.getStringResourceByName(R.string.alert_optional_update),
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											if (AppUtil.isInternetAvailableOnDevice()) {
												acrhiveAndDownloadContent((BD.bookID));
												ProductDescriptionActivity.updateFrameLayout
														.setVisibility(View.GONE);
												ProductDescriptionActivity.updateIconFrameLayout
														.setVisibility(View.GONE);
												ProductDescriptionActivity.mArchive
														.setVisibility(View.GONE);
												UIUtil.dismissDialog();
											} else {
												UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity,
														-1, mActivity.getString(R.string.app_name),
														mActivity.getString(R.string.alert_check_network), null, null, null, null, null,
														mActivity.getString(R.string.text_ok), false);
											}
										}
									},
									AppUtil.getStringResourceByName(R.string.text_update),
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											if(!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
												showThemeNotAvailableDialog();
												return;
											}
											if (!SqliteHandler.getInstance(mActivity)
													.getAESKey(BD.bookID).equals("")) {
												// Here any decryption failure shows the toast and
												// stops, with no sync prompt on Android 9.
												try {
													decryptionKEY = DecrData(SqliteHandler
															.getInstance(mActivity)
															.getAESKey(BD.bookID));
												} catch (Exception e) {
													Toast.makeText(mActivity,
															R.string.decr_fail,
															Toast.LENGTH_LONG).show();
													return;
												}
											}

											mActivity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if(!isKeaCourse) {
														if (PersistenceManager.getLoginDetails("userName") != null) {
															initiatingTINCANForProduct(BD);
														}
													} else {
														nativeReaderTinCanHandler.initializeAttempt();
													}
												}
											});

											Intent readerIntent = new Intent(
													ProductDescriptionActivity.productDescriptionActivity,
													ReaderLaunchActivity.class);
											readerIntent.putExtra("BookName", AppUtil.printAllCharacters(BD.bookName));
											readerIntent.putExtra("BookPath",
													BD.productLocalPath);

											if (BD.mbProductID != null) {

												if (BD.mbProductID
														.equalsIgnoreCase("0")
														|| BD.mbProductID
														.equalsIgnoreCase("null")
														|| BD.mbProductID
														.equalsIgnoreCase("")) {

													readerIntent.putExtra(
															"mbProductID",
															BD.bookID);

												} else {
													readerIntent.putExtra(
															"mbProductID",
															BD.mbProductID);
												}

											} else {
												readerIntent.putExtra(
														"mbProductID", BD.bookID);
											}

											readerIntent.putExtra("BookID",
													BD.bookID);
											readerIntent.putExtra(
													"EncryptionKey",
													decryptionKEY);
											readerIntent.putExtra("Object_ID",
													object_id);
											readerIntent.putExtra("ReaderThemeID", "" + BD.readerThemeId);
											readerIntent.putExtra("isKeaCourse", isKeaCourse);
											readerIntent.putExtra("productId",
													BD.bookID);
											readerIntent.putExtra("indexHash", indexHash);

											System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);

											AppConstants.bookDataLaunched = BD;

										if (fragment instanceof LibraryFragment){
										fragment.startActivityForResult(readerIntent, 102);
										}
			else if (fragment instanceof ExploreFragment){
				fragment.startActivityForResult(readerIntent, 102);
			}
											dbHelper.updateDate(BD);
											UIUtil.dismissDialog();
										}
									},
									AppUtil.getStringResourceByName(R.string.text_not_now),
									null, null, true);
						} else {
							// Cleared before the prompt, whichever button is pressed afterwards.
							AppConstants.isProductLinking = false;

							UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.text_update),
									AppUtil.getStringResourceByName(R.string.alert_optional_update), new OnClickListener() {
										@Override
										public void onClick(View v) {

											if (AppUtil.isInternetAvailableOnDevice()) {
												// Cleared first so getFragmentArchiveAction acts on
												// this book only.
												AppConstants.selectionLinkedHashSet.clear();
												AppConstants.selectionLinkedHashSet.add(BD.bookID);

												getFragmentArchiveAction();
												UIUtil.dismissDialog();
											} else {
												UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
														mActivity.getString(R.string.alert_check_network), null, null, null, null, null,
														mActivity.getString(R.string.text_ok), false);
											}
										}
									},
									AppUtil.getStringResourceByName(R.string.text_update),
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											if(!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
												showThemeNotAvailableDialog();
												return;
											}
											if (!SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID).equals("")) {
												try {
													decryptionKEY = DecrData(
															SqliteHandler.getInstance(mActivity)
																	.getAESKey(BD.bookID));
												} catch (Exception e) {
													Toast.makeText(mActivity,
															R.string.decr_fail,
															Toast.LENGTH_LONG).show();
													return;
												}
											}

											mActivity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if(!isKeaCourse) {
														if (PersistenceManager.getLoginDetails("userName") != null) {
															initiatingTINCANForProduct(BD);
														}
													} else {
														nativeReaderTinCanHandler.initializeAttempt();
													}
												}
											});

											Intent readerIntent = new Intent(mActivity, ReaderLaunchActivity.class);
											readerIntent.putExtra("BookPath", BD.productLocalPath);

											if (BD.mbProductID != null) {
												if (BD.mbProductID.equalsIgnoreCase("0") || BD.mbProductID.equalsIgnoreCase("null") || BD.mbProductID.equalsIgnoreCase("")) {
													readerIntent.putExtra("mbProductID", BD.bookID);
												} else {
													readerIntent.putExtra("mbProductID", BD.mbProductID);
												}
											} else {
												readerIntent.putExtra("mbProductID", BD.bookID);
											}

											readerIntent.putExtra("BookID", BD.bookID);
											readerIntent.putExtra("EncryptionKey", decryptionKEY);
											readerIntent.putExtra("Object_ID", object_id);
											readerIntent.putExtra("BookName", BD.bookName);
											readerIntent.putExtra("isKeaCourse", isKeaCourse);
											readerIntent.putExtra("productId", BD.bookID);
											readerIntent.putExtra("indexHash", indexHash);
											readerIntent.putExtra("ReaderThemeID", "" + BD.readerThemeId);

											System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);

											AppConstants.bookDataLaunched = BD;

											if (fragment instanceof LibraryFragment)
												fragment.startActivityForResult(readerIntent, 102);

		else if (fragment instanceof ExploreFragment) {
			fragment.startActivityForResult(
					readerIntent,
			102);
		}

											dbHelper.updateDate(BD);
											UIUtil.dismissDialog();
										}
									},
									AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
						}

						// Returns after the optional prompt, so opening happens only through its
						// "Not now" button.
						return;
					}
				}
				// The reader theme must already be stored locally, or the product is not opened.
				if(!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
					showThemeNotAvailableDialog();
					return;
				}
				if (!SqliteHandler.getInstance(mActivity)
						.getAESKey(BD.bookID).equals("")) {
					try {
						decryptionKEY = DecrData(SqliteHandler.getInstance(
								mActivity).getAESKey(BD.bookID));
					} catch(BadPaddingException | NoSuchAlgorithmException e){
						// On Android 9 (API 28) and later, these two failures offer a full sync
						// instead of a toast. Older versions only show the toast. Every decryption
						// failure returns without launching the reader.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
							if(ProductDescriptionActivity.activityOpen){
								UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1,
										AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_product_reqire_update_pie_changes), new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												if (AppUtil.isInternetAvailableOnDevice()) {
													if(AppUtil.isInternetAvailableOnDevice()) {
														Animation animation = AnimationUtils
																.loadAnimation(mActivity, R.anim.button_rotate);
														animation.setRepeatCount(Animation.INFINITE);
														// The sync button keeps spinning indefinitely.
														// Nothing in this method stops it.
														HomeActivity.syncImageButton.startAnimation(animation);

														// Syncs with the stored user name and password, then
														// syncs annotations.
														HomeActivity.syncPresenter.sync(PersistenceManager.getUserLoginDetails("userName"),PersistenceManager.getUserLoginDetails("password"));
														HomeActivity.syncAnnotations();
													}
													UIUtil.dismissDialog();
												} else {
													UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
															mActivity.getString(R.string.alert_check_network), null, null, null, null,null,
															mActivity.getString(R.string.text_ok), false);
												}
											}
										}, AppUtil.getStringResourceByName(R.string.text_sync), new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												UIUtil.dismissDialog();
											}
										}, AppUtil.getStringResourceByName(R.string.text_cancel), null, null, true);
							}else{
								UIUtil.showAlertDialog(mActivity, -1,
										AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_product_reqire_update_pie_changes), new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												if (AppUtil.isInternetAvailableOnDevice()) {
													if(AppUtil.isInternetAvailableOnDevice()) {
														Animation animation = AnimationUtils
																.loadAnimation(mActivity, R.anim.button_rotate);
														animation.setRepeatCount(Animation.INFINITE);
														HomeActivity.syncImageButton.startAnimation(animation);

														HomeActivity.syncPresenter.sync(PersistenceManager.getUserLoginDetails("userName"),PersistenceManager.getUserLoginDetails("password"));
														HomeActivity.syncAnnotations();
													}
													UIUtil.dismissDialog();
												} else {
													UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
															mActivity.getString(R.string.alert_check_network), null, null, null, null,null,
															mActivity.getString(R.string.text_ok), false);
												}
											}
										}, AppUtil.getStringResourceByName(R.string.text_sync), new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												UIUtil.dismissDialog();
											}
										}, AppUtil.getStringResourceByName(R.string.text_cancel), null, null, true);
							}
						}else {
							Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();
						}
						return;

					}
					catch (Exception e){
						Toast.makeText(mActivity, R.string.decr_fail,
								Toast.LENGTH_LONG).show();
						return;
					}
				}

				// Tin Can tracking starts on the UI thread. Plain products start it only when a
				// user name is stored. Courses use nativeReaderTinCanHandler, which must be
				// assigned before a course is opened.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(!isKeaCourse) {
							if (PersistenceManager.getLoginDetails("userName") != null) {
								initiatingTINCANForProduct(BD);
							}
						} else {
							nativeReaderTinCanHandler.initializeAttempt();
						}
					}
				});

				Intent readerIntent = new Intent(mActivity,
						ReaderLaunchActivity.class);
				readerIntent.putExtra("BookPath", BD.productLocalPath);

				// Falls back to bookID when mbProductID is null, empty, "0" or "null" in any case.
				// For example, "NULL" sends bookID and "4512" sends "4512".
				if (BD.mbProductID != null) {

					if (BD.mbProductID.equalsIgnoreCase("0")
							|| BD.mbProductID.equalsIgnoreCase("null")
							|| BD.mbProductID.equalsIgnoreCase("")) {

						readerIntent.putExtra("mbProductID", BD.bookID);

					} else {
						readerIntent.putExtra("mbProductID", BD.mbProductID);
					}

				} else {
					readerIntent.putExtra("mbProductID", BD.bookID);
				}

				readerIntent.putExtra("BookID", BD.bookID);
				readerIntent.putExtra("BookName", AppUtil.printAllCharacters(BD.bookName));
				readerIntent.putExtra("EncryptionKey", decryptionKEY);
				readerIntent.putExtra("Object_ID", object_id);
				readerIntent.putExtra("isKeaCourse", isKeaCourse);
				readerIntent.putExtra("productId", BD.bookID);
				readerIntent.putExtra("indexHash", indexHash);
				readerIntent.putExtra("ReaderThemeID", "" + BD.readerThemeId);

				System.out.println("BD.readerThemeId >>>>>>>>>>  "
						+ BD.readerThemeId);


				// Stored in shared state before the reader activity is started.
				AppConstants.bookDataLaunched = BD;

							// The reader starts only from a library or explore fragment, with
							// request code 102. dbHelper.updateDate still runs when neither is
							// set.
							if (fragment instanceof LibraryFragment)
								fragment.startActivityForResult(readerIntent, 102);
	else if (fragment instanceof ExploreFragment)
			fragment.startActivityForResult(readerIntent, 102);

				dbHelper.updateDate(BD);

			} else {
				AppConstants.isProductLinking = false;
				if (BD.productLocalPath != null) {
					// A zip is unzipped on a worker thread. The result reaches the UI only through
					// the two handlers, which must be set beforehand.
					if (BD.productLocalPath.endsWith("zip")) {
						// unzip in the background, then report success or failure through the handlers
						new Thread() {
							@Override
							public void run() {
								if (new UnZipper(BD.productLocalPath, AppConstants.ProductLocation).unzip()) {
									// The zip is deleted only after a successful unzip. A failed
									// unzip leaves it in place.
									deleteZipFile(BD.productLocalPath);
									// Rewritten before the database thread and the message are
									// started, so both see the folder path. For example,
									// ".../book12.zip" becomes ".../book12/".
									BD.productLocalPath = BD.productLocalPath.replaceAll(".zip", "/");

									// The database update runs on its own thread, and the success
									// message below is sent without waiting for it.
									new Thread() {
										@Override
										public void run() {
											if (isKeaCourse) {
												AppConstants.tocDataDictionary.put(BD.bookID, BD);
											}
											// The unzip time is stored as the download time.
											BD.downloadedTimeStamp = String.valueOf(System.currentTimeMillis());
											DBConstants.dbHelper.updateProduct(BD, false);
										}
									}.start();

									Message message = unzipAndOpenEbookHandler.obtainMessage();
									Bundle bundle = new Bundle();
									bundle.putString("bookID", BD.bookID);
									bundle.putBoolean("isKeaCourse", isKeaCourse);
									message.setData(bundle);
									unzipAndOpenEbookHandler.sendMessage(message);
								} else {
									Message message = unzipFailedHandler.obtainMessage();
									Bundle bundle = new Bundle();
									bundle.putString("bookID", BD.bookID);
									bundle.putBoolean("isKeaCourse", isKeaCourse);
									message.setData(bundle);
									unzipFailedHandler.sendMessage(message);
								}
							}
						}.start();
					} else {
						// A local path not ending in zip goes to checkForUpdate with an empty last
						// argument.
						checkForUpdate(mActivity, BD, isKeaCourse, indexHash, "");
					}
				}
			}
		} else {
			AppLogs.e("tester ", " startDownloadForProduct");
			// movingDirection is used only here, when there is no local path.
			startDownloadForProduct(BD, isKeaCourse, movingDirection);
		}

	}

}
