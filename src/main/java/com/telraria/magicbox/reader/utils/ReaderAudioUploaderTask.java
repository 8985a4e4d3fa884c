/*
 * Uploads recorded audio files to the server as one multipart POST per file, then stores the
 * server's answer in the local audio annotation tables. uploadtoserver builds a query URL for each
 * readable file and hands it to a three-thread pool, whose tasks add a Volley request. The
 * response callback copies the returned checksum into the bean and inserts the bean into the table
 * chosen by caller. A repeating timer polls the pool; once the pool is shut down and every task
 * has completed, it calls back into the activity, and it stops early if the device goes offline.
 * Both callbacks read isBookCloseCall and caller, so uploadtoserver sets the flag before any
 * request goes out.
 */
package com.telraria.magicbox.reader.utils;

import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.network.MultiPartRequest;
import com.telraria.magicbox.common.network.NetworkHandler;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.products.databeans.ContentAudioPageDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class ReaderAudioUploaderTask
{
	/**
	 * Compared with the activity's PAGE_AUDIO_REC and TEACHER_AUDIO_REC to pick the database table
	 * and the follow-up call; any other value stores nothing and triggers no follow-up.
	 */
	private String caller;
	private ReaderLaunchActivity mActivity;
	/**
	 * uploadtoserver shuts this pool down at the end, and a shut-down pool rejects new tasks, so
	 * one instance serves one upload batch.
	 */
	private final ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * Chooses what happens once the batch is done: with the book closing, a server delete call;
	 * otherwise a refetch of download URLs for page audio.
	 */
	private boolean isBookCloseCall;
	
	public ReaderAudioUploaderTask(ReaderLaunchActivity mActivity,String caller)
	{
		this.mActivity = mActivity;
		this.caller = caller;
	}
	
	public void uploadtoserver(ArrayList<ContentAudioPageDataBean> audioFileData, boolean isBookClose)
	{
		this.isBookCloseCall = isBookClose;
		
		// Started before any task is submitted; it cannot report completion until the shutdown
		// after the loop, so ticks that land mid-batch never count as done.
		startCheckAllUploadCompleteTimer();
		
		WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();
		String fileServerURL = null;
		for (int i = 0; i < audioFileData.size(); i++) 
		{
			// Files with a null or unreadable path are only logged, so they are never submitted
			// and never counted by the timer.
			if (audioFileData.get(i).getFileLocalPath() == null || !new File(audioFileData.get(i).getFileLocalPath()).canRead())
			{
				Log.e("ReaderAudioUploaderTask", "Audio file not readable: " + audioFileData.get(i).getFileLocalPath());
				continue;
			}
			
			// Each value is passed through Uri.encode, and the product id follows the base URL
			// directly with no key of its own added here.
			fileServerURL = webConstantInstance.URL_UPLOAD_AUDIO_FILE + Uri.encode(String.valueOf(audioFileData.get(i).getProductID()))
					+ "&object_id=" + Uri.encode(String.valueOf(audioFileData.get(i).getObjectID())) + "&page_title=" + Uri.encode(String.valueOf(audioFileData.get(i).getPageTitle())) 
					+ "&resource_type=" + Uri.encode(String.valueOf(audioFileData.get(i).getResourceType())) + "&action=" + Uri.encode(String.valueOf(audioFileData.get(i).getActionType())) + "&logicalPageNum=" + Uri.encode(String.valueOf(audioFileData.get(i).getPageTitle()))
					+ "&token=" + Uri.encode(String.valueOf(PersistenceManager.getLoginDetails("token")));
			
			if(caller.equals(mActivity.TEACHER_AUDIO_REC))
			{
				// A teacher recording still PENDING is switched to SUBMIT on the passed-in bean
				// itself, so the caller's list sees the change; other statuses are sent as they
				// are.
				if(audioFileData.get(i).getStatus().equalsIgnoreCase("PENDING"))
				{
					audioFileData.get(i).setStatus("SUBMIT");
				}
				
				// Status and hotspotId are appended without Uri.encode.
				fileServerURL = fileServerURL + "&status=" + audioFileData.get(i).getStatus()+"&hotspotId="+audioFileData.get(i).getHotspotId();
			}
			
			System.out.println("FINAL AUDIO UPLOAD URL >>>>>>>>>>> " + caller + "  :::  " + fileServerURL);
			// The task only adds a Volley request, so it counts as completed once the request is
			// queued, before the server answers.
			executorService.submit(new AudioUploadExecutor(fileServerURL, audioFileData.get(i).getFileLocalPath(), audioFileData.get(i)));
			
			try {
				// Blocks the calling thread 200 ms per submitted file, so five files hold it for
				// about one second; an interrupt is printed and the loop goes on.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Already submitted tasks still run, but no new ones are accepted; the timer waits for
		// this state.
		executorService.shutdown();
	}
	
	/**
	 * Carries one file's URL, path and bean onto a pool thread.
	 */
	class AudioUploadExecutor implements Runnable
	{
		private String url;
		private String filePath;
		private ContentAudioPageDataBean audioPageDataBean;
		
		public AudioUploadExecutor(String url, String filePath, ContentAudioPageDataBean audioPageDataBean)
		{
			this.url = url;
			this.filePath = filePath;
			this.audioPageDataBean = audioPageDataBean;
		}
		
		@Override
		public void run() 
		{
			ReaderAudioUpload(url, filePath, audioPageDataBean);
		}
	}
	
	/**
	 * All calls go through the app's one Volley queue.
	 */
	public void ReaderAudioUpload(final String url, final String filePath, final ContentAudioPageDataBean audioPageDataBean) 
	{

		MultiPartRequest multiRequest = new MultiPartRequest(Request.Method.POST, url,

		new Response.Listener<NetworkResponse>() {

			@Override
			public void onResponse(NetworkResponse response) 
			{
				String serverResponseString = new String(response.data);
				AppLogs.e(serverResponseString);
				try 
				{
					System.out.println("ReaderAudioUploaderTask ServerResponseString  ========== "+ serverResponseString);
					// If the device is offline when the answer arrives, nothing is stored; during
					// a book close the activity is finished here.
					if(AppUtil.isInternetAvailableOnDevice() == false)
					{
						if(mActivity != null && isBookCloseCall == true)
						{
							mActivity.finish();
						}
						
						return;
					}

					// Returns the same bean for any non-null body, so the insert below happens
					// whether or not the server accepted the file; only code 200 adds the checksum
					// and dirty flag.
					ContentAudioPageDataBean audioPageData = parseServerResponse(serverResponseString, audioPageDataBean);
					
					if(audioPageData != null)
					{
						if(caller.equals(mActivity.PAGE_AUDIO_REC))
						{
							AudioAnnotationsDBHandler.getInstance(mActivity).insertPageAudioData(audioPageData);
						}
						else if(caller.equals(mActivity.TEACHER_AUDIO_REC))
						{
							AudioAnnotationsDBHandler.getInstance(mActivity).insertTeacherAudioData(audioPageData);
						}
					}
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		},
		
		
		new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				String errorMessage = "Unknown error";
				NetworkResponse networkResponse = error.networkResponse;
				// With no HTTP response, the message comes from the error class; any other class
				// keeps "Unknown error".
				if (networkResponse == null) {
					if (error.getClass().equals(TimeoutError.class)) {
						errorMessage = "Request timeout";
					} else if (error.getClass().equals(NoConnectionError.class)) {
						errorMessage = "Failed to connect server";
					}
				} else {
					// The error body must be JSON with "status" and "message"; otherwise the
					// JSONException leaves "Unknown error". The message is only logged and nothing
					// is stored.
					String result = new String(networkResponse.data);
					try {
						JSONObject response = new JSONObject(result);
						String status = response.getString("status");
						String message = response.getString("message");

						Log.e("Error Status", status);
						Log.e("Error Message", message);

						if (networkResponse.statusCode == 404) {
							errorMessage = "Resource not found";
						} else if (networkResponse.statusCode == 401) {
							errorMessage = message + " Please login again";
						} else if (networkResponse.statusCode == 400) {
							errorMessage = message + " Check your inputs";
						} else if (networkResponse.statusCode == 500) {
							errorMessage = message
									+ " Something is getting wrong";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Log.i("Error", errorMessage);
				error.printStackTrace();
			}
		}) {

			@Override
			protected Map<String, String> getParams() {

				// No form fields are sent; every value travels in the URL.
				Map<String, String> params = new HashMap<String, String>();

				return params;
			}

			/*
			 * The audio file is sent as the "file" part under its own name
			 */
			
			@Override
			protected Map<String, DataPart> getByteData() {
				Map<String, DataPart> params = new HashMap<String, DataPart>();
				// The whole file is sent under its last path segment, with a MIME type guessed
				// from the extension, which can be null.
				params.put("file", new DataPart(fileName(filePath),
						getDataBytes(filePath),getMimeType(filePath)));

				return params;
			}
		};
		
		
		
		// 20 s timeout with one retry; with the default backoff multiplier of 1 the retry's
		// timeout grows to 40 s (20000 + 20000 × 1).
		multiRequest.setRetryPolicy(new DefaultRetryPolicy(
				 20000, 
				 1,
		        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		NetworkHandler.getInstance(mActivity).addToRequestQueue(multiRequest);

	}

	
	/**
	 * Sizes the array from File.length cast to int and fills it with one read call; a missing file
	 * has length 0 and yields an empty array, and on a read error the zero-filled array is still
	 * returned.
	 */
	public byte[] getDataBytes(String path) {

		byte[] bytes = null;
		int size = 0;

		File file = new File(path);

		size = (int) file.length();

		bytes = new byte[size];

		try {
			BufferedInputStream buf = new BufferedInputStream(
					new FileInputStream(file));

			buf.read(bytes, 0, bytes.length);

			buf.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bytes;
	}

	
	
	/**
	 * For "/x/rec.mp3" the extension is "mp3" and the result "audio/mpeg"; a path with no known
	 * extension gives null.
	 */
	static public String getMimeType(String url) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					extension);
		}
		return type;
	}

	
	
	
	/**
	 * Returns the last path segment, e.g. "/x/rec.mp3" gives "rec.mp3".
	 */
	public String fileName(String path) {

		File file = new File(path);

		return file.getName();
	}

	//following method parse the server response.
	public ContentAudioPageDataBean parseServerResponse(String serverResponseString, ContentAudioPageDataBean audioDataBean)
	{
		// A null body yields null, so the response callback stores nothing.
		if(serverResponseString==null){
			return null;
		}
		
		if(serverResponseString.equals("CONNECTIVITY_ERROR") && serverResponseString.startsWith("NOT_OK")) 
		{
		    return audioDataBean;
		}
		
		try
		{
			// The body must be JSON with an "object" child; if it isn't JSON or lacks "object",
			// the JSONException is caught and the bean comes back unchanged.
			JSONObject mainObject = new JSONObject(serverResponseString);
			JSONObject uniObject = (JSONObject) mainObject.get("object");
			
			if(uniObject.optInt("code")==200) 
			{
				audioDataBean.setFileChecksum(uniObject.optString("checksum"));
				audioDataBean.setIsDirty("true");
			}
			
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		} 

		return audioDataBean;
	}
	
	
	public void startCheckAllUploadCompleteTimer()
	{
		 // Runs on the timer's own thread: first check 2 s after start, then every 2 s until
		 // cancelled.
		 final Timer timer = new Timer();
		
		 timer.schedule(new TimerTask()
		 {
			 @Override
			 public void run()
			 {
				 // Going offline ends polling at once: a book close finishes the activity, page
				 // audio refetches download URLs, and teacher audio does nothing more.
				 if (AppUtil.isInternetAvailableOnDevice() == false)
				 {
					if(mActivity != null)
					{
						 timer.cancel();
						
						 if(isBookCloseCall)
						 {
							 mActivity.finish();
						 }
						 else 
						 {
							 if(caller.equals(mActivity.PAGE_AUDIO_REC))
							 {
								 mActivity.fetchAllAudioDownloadURL();
							 }
							 else if(caller.equals(mActivity.TEACHER_AUDIO_REC))
							 {
							
							 }
						 }
					}
					
					return;
				 }
				 
				 // Checks that the pool has been shut down and that the task count equals the
				 // completed count, e.g. three files submitted and three completed.
				 if(executorService instanceof ThreadPoolExecutor)
				 {
					 System.out.println("count ===== "+((ThreadPoolExecutor)executorService).getCompletedTaskCount());
					 if(executorService.isShutdown() && ((ThreadPoolExecutor)executorService).getTaskCount() == ((ThreadPoolExecutor)executorService).getCompletedTaskCount() &&  mActivity != null)
					 {
						 if(isBookCloseCall)
						 {
							 if(caller.equals(mActivity.PAGE_AUDIO_REC))
							 {
								 mActivity.updateDeleteServerCall();
							 }
							 else if(caller.equals(mActivity.TEACHER_AUDIO_REC))
							 {
								 mActivity.updateDeleteTeacherRecServerCall();
							 }
						 }
						 else 
						 {
							 if(caller.equals(mActivity.PAGE_AUDIO_REC))
							 {
								 mActivity.fetchAllAudioDownloadURL();
							 }
							 else if(caller.equals(mActivity.TEACHER_AUDIO_REC))
							 {
							
							 }
						 }
						 // Cancelled after the follow-up call, so that call runs once per batch.
						 timer.cancel();
					 }
				 }
			 }
		 }, 2000, 2000);
	}

}
