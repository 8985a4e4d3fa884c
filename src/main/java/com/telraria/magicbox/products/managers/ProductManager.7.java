package com.telraria.magicbox.products.managers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UnZipper;
import com.telraria.magicbox.explore.activities.ExploreProductDescriptionActivity;
import com.telraria.magicbox.explore.fragments.ExploreFragment;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.model.AssessmentHotspotDownloadRequest;
import com.telraria.magicbox.library.model.BookDownloadStatusRequest;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.downloader.ThemeDownloadExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports completed downloads, requests assessment data, unzips downloaded products on a single
 * queued thread, fetches reader themes and drives the extract progress views.
 */
public class ProductManager implements WebServiceListener, ResponseCodes {

	private Activity mActivity;
	private SqliteHandler dbHelper;
	public static Fragment fragment;
	public Handler unzipFailedHandler;
	//this unzip executor is used to queue the unzip works
	public ThreadPoolExecutor unzipThreadPoolExecutor= (ThreadPoolExecutor)Executors.newFixedThreadPool(1);
	/**
	 * Reports a completed download. deviceType is "Android-phone" when the app is built
	 * portrait-only and "android" otherwise.
	 */
	public void serviceAfterBookDownload(String prodcutId){
		BookDownloadStatusRequest request=new BookDownloadStatusRequest();
		request.object.appId= PersistenceManager.getTenantDetails("appId");
		request.object.downloadStatus=AppConstants.DOWNLOAD_COMPLETED;
		request.object.productId=prodcutId;
		request.object.tenantName=PersistenceManager.getLoginDetails("tenantName");
		request.object.token=PersistenceManager.getLoginDetails("token");
		request.object.uuid= AppUtil.getDeviceUUID();
		if(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
			request.object.deviceType="Android-phone";
		else request.object.deviceType="android";
		WebManager.getService(26, this).getData(request);
	}
	/**
	 * On JSONException the outer object is returned empty, since "object" is only attached after
	 * every field is set.
	 */
	public JSONObject createPostDataForService(String bookId){
		JSONObject object=new JSONObject();
		JSONObject obj=new JSONObject();
		try{
			object.put("downloadStatus", AppConstants.DOWNLOAD_COMPLETED);
			if(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
				object.put("deviceType", "Android-phone");
			else object.put("deviceType", "android");
			object.put("appId", TenantSettingsManager.getInstance().getAppID());
			object.put("productId", bookId);
			object.put("token", PersistenceManager.getLoginDetails("token"));
			object.put("uuid", AppUtil.getDeviceUUID());
			object.put("tenantName", TenantSettingsManager.getInstance().tenantName());
			obj.put("object", object);
			return obj;
		}catch(JSONException e){
			e.printStackTrace();
		}
		return obj;
	}
	/**
	 * <p>
	 * This method is used to start downloading the assessment json
	 * for a particular product, and then starts unzipping it.</p>
	 *
	 * @param bd
	 *            - the product
	 */
	public void getAssessmentJsonData(final BookData bd) {
		AppLogs.e("getAssessmentJsonData ","true");
		// The unzip runs whether or not assessments are visible; the two assessment requests are
		// sent only when a web constant instance exists.
		if(TenantSettingsManager.getInstance().isAssessmentVisible()){
			WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();
			AssessmentHotspotDownloadRequest request=new AssessmentHotspotDownloadRequest();
			request.bookID=bd.mbProductID;
			if(webConstantInstance != null){
				WebManager.getService(12, this).getData(request);
			}
			callAssessmentQuestionsService(bd);
			startUnzip(bd, false);
		}else{
			startUnzip(bd, false);
		}
	}
	public void callAssessmentQuestionsService(final BookData bd){
		if(TenantSettingsManager.getInstance().isAssessmentVisible()){
			WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();
			AssessmentHotspotDownloadRequest request=new AssessmentHotspotDownloadRequest();
			request.bookID=bd.mbProductID;
			if(webConstantInstance != null){
				WebManager.getService(50, this).getData(request);
			}
		}
	}
	public void startUnzip(final BookData bd,final boolean isKeaCourse){
		// Captured when the job is queued and read when it finishes; show and hide reassign it to
		// whatever activity is on top at that moment.
		mActivity=AppUtil.getTopActivity();

		// The worker uses this copy read fresh from the database, not the argument; bd is only
		// used as the tocLevelDictionary key.
		final BookData BD=DBConstants.dbHelper.getBookData(bd.bookID);
		unzipThreadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				System.out.println("UNZIPPING BOOK >>>>>>>>>>>>>>  "+BD.bookName);
				System.out.println("BD.productLocalPath   "+ BD.productLocalPath);
				boolean isUnzipped = new UnZipper(BD.productLocalPath, AppConstants.ProductLocation).unzip();
				System.out.println("unzipThreadPoolExecutor"+unzipThreadPoolExecutor.getActiveCount());
				// When unzip returns false the task ends here, with no progress update, database
				// change or handler message.
				if(isUnzipped){
					if(isKeaCourse){
						System.out.println("UNZIP DONE is Kea>>>>>>>>>>>>>>  "+BD.bookName);
						showProgessorAndViewProduct(BD);
						if(DBConstants.dbHelper !=null){
							// The folder becomes a sibling named after bookID, e.g. "/p/x.zip"
							// with bookID "12" gives "/p/12/".
							BD.productLocalPath=BD.productLocalPath.substring(0, BD.productLocalPath.lastIndexOf("/"))+File.separator+BD.bookID+File.separator;
							if(mActivity instanceof CourseTocActivity){
								((CourseTocActivity)mActivity).updateProgressInModel(AppConstants.tocLevelDictionary.get(bd.bookID), BD.progress, BD.productLocalPath, BD.forceUpdate, BD.newContentVersion);
								((CourseTocActivity)mActivity).updateExtractingInModel(AppConstants.tocLevelDictionary.get(bd.bookID), true);
							}
							// A failure here is only logged; the product is still marked extracted
							// below.
							try {
								setePubExtractor(AppConstants.ProductLocation +BD.bookID+".zip",BD.productLocalPath.replace(BD.bookID,"") ,BD.bookID,BD);
							} catch (Exception e) {
								e.printStackTrace();
							}
							BD.setProductExtracted("TRUE");

							AppLogs.e("right b4 adding "+BD.productLocalPath);

							// The database update and the zip deletion run on separate threads, so
							// their order relative to each other is not fixed.
							new Thread(){
								public void run() {
									if (isKeaCourse) {
										AppConstants.tocDataDictionary.put(BD.bookID, BD);
									}
									DBConstants.dbHelper.updateProduct(BD, false);
								};
							}.start();
							new Thread(new Runnable() {

								@Override
								public void run() {
									deleteZipFileForDownloadedProduct(BD, isKeaCourse);
								}
							}).start();

							int readerThemeId=BD.readerThemeId;
							String productType=BD.productType;
							
							// A theme download starts only when the device is online, the type is
							// "eBook" or "ePub" (trimmed, any case), the theme is not recorded as
							// downloaded and it is not already in progress; otherwise only the
							// progress is hidden.
							if(!(AppUtil.isInternetAvailableOnDevice() && (productType.trim().equalsIgnoreCase("eBook") 
									|| productType.trim().equalsIgnoreCase("ePub"))
									&& !NativeReaderDatabaseHandler.getInstance(mActivity).checkThemeDownloadStatus().contains(readerThemeId) 
									&& !HomeActivity.readerThemeInfoData.containsKey(readerThemeId))){
								AppLogs.e("Reader Theme", "Reader Theme Already Exist for this Book or not able to download");
								hideProgessorAndViewProduct(BD);
							} else {
								try {							
									// Registering the theme id marks it as in progress so the
									// check above skips it for other books. The finally clears
									// that mark, resets currentThemeDownloadingID to -1,
									// re-enables the grid item and hides the progress, whether the
									// download succeeds or throws.
									HomeActivity.readerThemeInfoData.put(BD.readerThemeId, BD);
									readerThemeDownloadInit(BD);
								} catch (Exception e) {
									e.printStackTrace();
								} finally{
									HomeActivity.currentThemeDownloadingID = -1;
									HomeActivity.readerThemeInfoData.remove(BD.readerThemeId);
									AppConstants.bookIDGridItemDisable.remove(BD.bookID);
									hideProgessorAndViewProduct(BD);
								}
							}
						}
					}else{
						System.out.println("UNZIP DONE isSimple>>>>>>>>>>>>>>  "+BD.bookName);
						showProgessorAndViewProduct(BD);
						if(DBConstants.dbHelper !=null){
							// E.g. ".../12.zip" becomes ".../12/"; the next call strips the slash
							// to rebuild ".../12.zip", and replace removes every occurrence of
							// bookID for the target folder.
							BD.productLocalPath=BD.productLocalPath.replaceAll(".zip", "/");
							try {
								setePubExtractor(BD.productLocalPath.substring(0, BD.productLocalPath.length()-1)+".zip",BD.productLocalPath.replace(BD.bookID,"") ,BD.bookID,BD);
							} catch (Exception e) {
								e.printStackTrace();
							}

							BD.setProductExtracted("TRUE");
							// Here the zip is deleted on the worker thread before the database
							// update starts, unlike the Kea branch.
							deleteZipFileForDownloadedProduct(BD, isKeaCourse);
							new Thread(){
								public void run() {
									if(DBConstants.dbHelper !=null && BD != null){
										DBConstants.dbHelper.updateProduct(BD, false);
									}
								};
							}.start();

							// After a successful non-Kea unzip the handler gets this message with
							// an empty bookID and the extracted BookData under "BD";
							// unzipFailedHandler must be set before such an unzip finishes.
							Message message = unzipFailedHandler.obtainMessage();
							Bundle bundle = new Bundle();
							bundle.putString("bookID", "");
							bundle.putSerializable("BD", BD);
							message.setData(bundle);
							unzipFailedHandler.sendMessage(message);

						}
					}
				}
			}
		});
	}
	public void checkReaderThemeDownload(final BookData BD){
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one; after 500 ms the same theme check as in startUnzip runs on a new thread.
		Handler h=new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				new Thread(){
					@Override
					public void run() {
						int readerThemeId=BD.readerThemeId;
						String productType=BD.productType;
						if(!(AppUtil.isInternetAvailableOnDevice() && (productType.trim().equalsIgnoreCase("eBook") 
								|| productType.trim().equalsIgnoreCase("ePub"))
								&& !NativeReaderDatabaseHandler.getInstance(mActivity).checkThemeDownloadStatus().contains(readerThemeId) 
								&& !HomeActivity.readerThemeInfoData.containsKey(readerThemeId))){
							AppLogs.e("Reader Theme", "Reader Theme Already Exist for this Book or not able to download");
							hideProgessorAndViewProduct(BD);
						} else {
							try {							
								HomeActivity.readerThemeInfoData.put(BD.readerThemeId, BD);
								readerThemeDownloadInit(BD);
							} catch (Exception e) {
								e.printStackTrace();
							} finally{
								HomeActivity.currentThemeDownloadingID = -1;
								HomeActivity.readerThemeInfoData.remove(BD.readerThemeId);
								AppConstants.bookIDGridItemDisable.remove(BD.bookID);
								hideProgessorAndViewProduct(BD);
							}
						}
					};
				}.start();
			}
		}, 500);
	}
	public ThemeDownloadExecutor downloadExecutor ;
	/**
	 * Blocks the calling thread until the theme download returns. The web constant instance is
	 * used without a null check here, and HomeActivity.context must be a HomeActivity.
	 */
	public void readerThemeDownloadInit(BookData data) throws Exception {
		AppLogs.e("Reader Theme Download Init","Reader Theme downloading Start");
		showProgessorAndViewProduct(data);
		HomeActivity context = ((HomeActivity) HomeActivity.context);
		int readerThemeID=data.readerThemeId;
		HomeActivity.currentThemeDownloadingID=readerThemeID;
		// E.g. themeZipPath "/t/" and theme 7 give the folder "/t/7", the temp folder "/t/7_temp"
		// and the download "/t/7_temp/7.zip".
		String themePath = AppConstants.themeZipPath + data.readerThemeId;
		// Holds the theme id from before version.json is read; it names the zip and is the key for
		// checkForThemeExists.
		int newThemeVersion=data.readerThemeId;
		File themeTemp = new File(themePath+"_temp");
		if(!themeTemp.exists()){
			themeTemp.mkdirs();
			AppLogs.e("Reader Theme Download Init","Making a temprory directory for new theme download");
		}
		boolean themeExists = NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(newThemeVersion);
		WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();
		String url=webConstantInstance.URL_READER_THEME_DOWNLOAD+readerThemeID+"&tenantId="+PersistenceManager.getLoginDetails("tenantName")+"&devicetype="+AppUtil.getDeviceDensityId();
		String threadName=""+readerThemeID;

		downloadExecutor = new ThemeDownloadExecutor(url,threadName,threadName+ "_temp",this);
		HashMap<String,String> serviceResponse = downloadExecutor.startThemeDownload(data.bookID);
		
		// Counts as downloaded only when Status is "Downloaded" and ResponseCode is "200", both
		// compared ignoring case.
		if(serviceResponse.get("Status").equalsIgnoreCase("Downloaded") && serviceResponse.get("ResponseCode").equalsIgnoreCase("200")) {
			UnZipper unZipper = new UnZipper(themePath+"_temp/"+newThemeVersion+".zip",themePath+"_temp/");
			if(unZipper.unzip()){			
				File versionJson = new File(themePath+"_temp/version.json");
				if(versionJson.exists()){
			        StringBuilder text = new StringBuilder();
					try {
						BufferedReader br = new BufferedReader(new FileReader(versionJson));
						String line;
				        while ((line = br.readLine()) != null) {
				            text.append(line);
				            text.append('\n');
				        }
						br.close();
				        JSONObject versionJsonObj = new JSONObject(text.toString());
				        // optString yields "" for a missing key and parseInt then throws
				        // NumberFormatException; it and JSONException are not caught by the
				        // IOException handler, so they reach the caller, though the finally still
				        // deletes the temp folder and hides the progress.
				        data.readerThemeId = Integer.parseInt(versionJsonObj.optString("readerThemeId"));
				        data.readerThemeVersion = Integer.parseInt(versionJsonObj.optString("readerThemeVersion"));
				        
				        NativeReaderDatabaseHandler.getInstance(mActivity).insertOrUpdateThemeInfoData(data.readerThemeId, data.readerThemeVersion, data.theme,themeExists);
				        AppLogs.e("Theme Download","Reader Theme unzip successfully");							
				        copyThemeFolder(themePath,themeTemp,newThemeVersion);
					} catch (IOException e) {
						e.printStackTrace();
					} finally{
						if(themeTemp.exists()){
							AppUtil.deleteDirectory(themeTemp);
						}
						hideProgessorAndViewProduct(data);
					}						
				} else {
					AppLogs.e("Theme Unzip Error", "Error while reading version.json Not able to process json");
					AppLogs.e("Theme Unzip Error", "Not able to unzip downloaded reader theme");
					if(themeTemp.exists()){
						AppUtil.deleteDirectory(themeTemp);
					}
				}
			} else {
				AppLogs.e("Theme Unzip Error", "Not able to unzip downloaded reader theme");
				if(themeTemp.exists()){
					AppUtil.deleteDirectory(themeTemp);
				}
			}
		} else {
			AppLogs.e("Theme Download Error", "Not able to download reader theme");
			if(themeTemp.exists()){
				AppUtil.deleteDirectory(themeTemp);
			}
		}
		// The version.json path already hides the progress in its finally; this call covers the
		// failure paths.
		hideProgessorAndViewProduct(data);
	}

	/**
	 * Synchronized so two theme copies from this manager do not interleave. The zip is deleted
	 * first so it is not copied into the theme folder, and an existing folder is wiped so no files
	 * from the older theme remain. A copy IOException is only logged, so the folder may be left
	 * partial.
	 */
	private synchronized void copyThemeFolder(String themePath, File themeTemp, int newThemeVersion) {
		File themeZip = new File(themePath+"_temp/"+newThemeVersion+".zip");
		
		if(themeZip.exists()){
			AppLogs.e("Theme Download", "Deleting zip file after unzipping and befor copy folder");
			themeZip.delete();
		}
		AppLogs.e("Reader Theme Download Init","Making a new directory for theme copy");
		File themePathFile = new File(themePath);
		if(!themePathFile.exists()){
			AppLogs.e("Reader Theme Download Init","Theme downloading for the first time, making directory");
			themePathFile.mkdirs();
		} else{
			AppLogs.e("Reader Theme Download Init","Theme already exists but update needed");
			AppUtil.deleteDirectory(themePathFile);
			themePathFile.mkdirs();
		}
		try {					
			AppUtil.copyFromDirectory(themeTemp, themePathFile);
		} catch(IOException e) {e.printStackTrace();}
	}
	/**
	 * Any exception, such as having no top activity, is logged rather than thrown, so callers on
	 * worker threads are not interrupted.
	 */
	public void hideProgessorAndViewProduct(final BookData BD){
		try {
			mActivity = AppUtil.getTopActivity();
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						hideProductExtractProgressor(BD);
						if(mActivity instanceof HomeActivity){
							((HomeActivity)mActivity).refreshAdapter();
						} else if(mActivity instanceof CourseTocActivity){
							((CourseTocActivity) mActivity).courseTocAdapter.refreshPositionForArtifact(AppConstants.tocLevelDictionary.get(BD.bookID), false);
							((CourseTocActivity) mActivity).courseTocAdapter.refreshPositionForMenuPage(AppConstants.tocLevelDictionary.get(BD.bookID), false);
						}
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			});
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	public void showProgessorAndViewProduct(final BookData BD){
		try {
			mActivity = AppUtil.getTopActivity();
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						showProductExtractProgressor(BD);
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			});
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	private void hideProductExtractProgressor(final BookData BD) {
		// With a fragment set and none of the three activities open, only the fragment is updated.
		// With no fragment and none open, or with only ExploreProductDescriptionActivity open,
		// nothing is updated.
		if(!(fragment != null && !ProductDescriptionActivity.activityOpen && !ExploreProductDescriptionActivity.activityOpen && !CourseTocActivity.activityOpen)){
			if(ProductDescriptionActivity.activityOpen){
				AppLogs.e("finalising complete there");
				if(fragment instanceof LibraryFragment)
					((LibraryFragment)fragment).hideProductDownloadProgressBarAndViewProduct(BD);
				if(fragment instanceof ExploreFragment)
					((ExploreFragment)fragment).hideProductDownloadProgressBarAndViewProduct(BD);
				ProductDescriptionActivity.themeDownloaded=true;
				ProductDescriptionActivity.hideProductDownloadProgressBarAndViewProduct(BD);
			}else if(CourseTocActivity.activityOpen){
				AppLogs.e("finalising complete there");
				if(fragment instanceof LibraryFragment)
					((LibraryFragment)fragment).hideProductDownloadProgressBarAndViewProduct(BD);
				if(fragment instanceof ExploreFragment)
					((ExploreFragment)fragment).hideProductDownloadProgressBarAndViewProduct(BD);
				try{
					if(mActivity instanceof CourseTocActivity)
						((CourseTocActivity)mActivity).hideProductDownloadProgressBarAndViewProduct(BD);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}else{
			AppLogs.e("finalising complete here");
			if(fragment instanceof LibraryFragment)
				((LibraryFragment)fragment).hideProductDownloadProgressBarAndViewProduct(BD);
			if(fragment instanceof ExploreFragment)
				((ExploreFragment)fragment).hideProductDownloadProgressBarAndViewProduct(BD);
		}
	}

	/**
	 * Follows the same activity and fragment rules as hideProductExtractProgressor but leaves
	 * themeDownloaded unchanged.
	 */
	private void showProductExtractProgressor(final BookData BD) {
		try{
			if(!(fragment != null && !ProductDescriptionActivity.activityOpen && !ExploreProductDescriptionActivity.activityOpen && !CourseTocActivity.activityOpen)){
				if(ProductDescriptionActivity.activityOpen){
					AppLogs.e("finalising there");
					if(fragment instanceof LibraryFragment)
						((LibraryFragment)fragment).showProductDownloadProgressBarAndViewProduct(BD);
					if(fragment instanceof ExploreFragment)
						((ExploreFragment)fragment).showProductDownloadProgressBarAndViewProduct(BD);
					ProductDescriptionActivity.showProductDownloadProgressBarAndViewProduct(BD);
				}else if(CourseTocActivity.activityOpen){
					AppLogs.e("finalising there");
					if(fragment instanceof LibraryFragment)
						((LibraryFragment)fragment).showProductDownloadProgressBarAndViewProduct(BD);
					if(fragment instanceof ExploreFragment)
						((ExploreFragment)fragment).showProductDownloadProgressBarAndViewProduct(BD);
					try{
						if(mActivity instanceof CourseTocActivity)
							((CourseTocActivity)mActivity).showProductDownloadProgressBarAndViewProduct(BD);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}else{
				AppLogs.e("finalising here");
				if(fragment instanceof LibraryFragment)
					((LibraryFragment)fragment).showProductDownloadProgressBarAndViewProduct(BD);
				if(fragment instanceof ExploreFragment)
					((ExploreFragment)fragment).showProductDownloadProgressBarAndViewProduct(BD);
			}

		}catch (Exception e) {
			e.printStackTrace();
		}

	}
}
