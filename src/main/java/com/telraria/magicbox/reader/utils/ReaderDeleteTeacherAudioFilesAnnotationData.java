/*
 * Asks the server to delete one teacher audio recording and, when the server accepts, removes the
 * matching rows from the local teacher audio table. The constructor stores the identifiers and the
 * activity. callDeleteFileService sends the request only while the device is online. Its callback
 * bumps a counter on the activity for each finished call, then deletes by hotspot or by object id.
 */
package com.telraria.magicbox.reader.utils;

import android.net.Uri;
import android.util.Log;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.async.AfterPostExecute;
import com.telraria.magicbox.async.MreadOfflineHTTPRequestHandler;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;

import org.json.JSONObject;

public class ReaderDeleteTeacherAudioFilesAnnotationData
{
	/**
	 * All four values go into the request URL; hotspot_id also decides which local delete runs.
	 */
	private String productID, object_id, page_title, hotspot_id;
	WebConstant webConstant;
	private ReaderLaunchActivity readerLaunchActivity;
	
	public ReaderDeleteTeacherAudioFilesAnnotationData(String productID, String object_id, String page_title, String hotspot_id, ReaderLaunchActivity readerLaunchActivity)
	{
		this.productID = productID;
		this.object_id = object_id;
		this.page_title = page_title;
		this.hotspot_id = hotspot_id;
		this.readerLaunchActivity = readerLaunchActivity;
		
		webConstant              = MagicBoxApp.getAppInstance().getWebConstantInstance();
	}
	
	public void callDeleteFileService() 
	{
		// When offline, nothing is sent and the activity's counter is not bumped.
		if (AppUtil.isInternetAvailableOnDevice() == true) 
		{
			// resource_type is fixed at 2 and action at DELETE; productID and token are appended
			// unencoded, the other values through Uri.encode.
			new MreadOfflineHTTPRequestHandler(true, 
									new AfterPostExecute() {

								@Override
								public void takeActionAfterPostExecute(
										String response) 
								{
									// Bumped before the response is checked, so it counts every
									// finished call, failed ones included.
									readerLaunchActivity.audioFileTeacherDeleteUpdateValue = readerLaunchActivity.audioFileTeacherDeleteUpdateValue + 1; 
									
									System.out.println("============ ||||  ============= " + response);
									if(response==null){return;}
									
									// On a connectivity error or a NOT_OK answer, the local rows
									// are kept.
									if(response.equals("CONNECTIVITY_ERROR") || response.startsWith("NOT_OK")) return;
									
									try {

										JSONObject mainObject = new JSONObject(response);
										JSONObject uniObject = (JSONObject) mainObject.get("object");
										
										System.out.println("AUDIO ReaderDeleteAudioFilesAnnotationData RESPONSE  "+ uniObject);
										
										// Any of these four codes removes the local rows; any
										// other code is logged and the rows stay.
										if (uniObject.optInt("code") == 200
												|| uniObject.optInt("code") == 2607
												|| uniObject.optInt("code") == 2602
												||  uniObject.optInt("code")==2042)
										{
											// An empty or "0" hotspot removes all of this user's
											// teacher rows for the object id in this product;
											// otherwise only the row for that one hotspot is
											// removed.
											if(hotspot_id.equals("") || hotspot_id.equals("0"))
											{
												AudioAnnotationsDBHandler.getInstance(readerLaunchActivity)
												.deleteTeacherFileDataFromTableForObjectId(productID,
														object_id, MagicBoxApp.loginDetails
																.getUserName());
											}
											else 
											{
												AudioAnnotationsDBHandler.getInstance(readerLaunchActivity)
												.deleteTeacherFileDataFromTable(productID,
														hotspot_id, MagicBoxApp.loginDetails
																.getUserName());
											}
										} 
										else 
										{
											Log.wtf("Call Delete File Service", "Error is delete audio file service");
										}

									} catch (Exception w) {
										w.printStackTrace();
									}

								}

							}, false).execute(new String[] { webConstant.URL_DELETE_AUDIO_FILE
					+ productID + "&object_id="+Uri.encode(object_id)+"&page_title=" + Uri.encode(page_title) + "&resource_type=2"
					+ "&action=DELETE"+"&token="+ PersistenceManager.getLoginDetails("token") + "&hotspotId="+Uri.encode(hotspot_id),"" });
		}
		
		
	} // end of call delete service method

}
