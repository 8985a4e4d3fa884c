/*
 * Downloads one URL into a local file on a background thread and returns a string map with the
 * outcome, following the same resumable flow as ImageDownloadThread. Differences are that a
 * "blob:" prefix is stripped first, the connection uses 1-second connect and read timeouts, and
 * there is no library-optimization shortcut. Streams and the connection are closed inline on each
 * exit path rather than through a helper. onPostExecute only asks the home presenter for the next
 * request through thumbnailDownloadedDoNext1.
 */
package com.telraria.magicbox.products.downloader;

import android.os.AsyncTask;
import android.util.Log;

import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.model.ProductThumbnailDownloadRequest;
import com.telraria.magicbox.products.managers.ProductManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class MyResourceImageDownloadThread extends AsyncTask<String, HashMap<String, String>, HashMap<String, String>>
{
	public HttpURLConnection ucon;

	private InputStream is;

	/**
	 * Set from the local stream once it is opened, so the error path can close it.
	 */
	FileOutputStream fos;

	@SuppressWarnings("unused")
	private int productDownloadType;

	private String oldThumbnailVersion;
	private ProductManager prodAccess;

	@SuppressWarnings("unused")
	private long contentActualSize;
	/**
	 * Handed back to the home presenter after every run.
	 */
	private ProductThumbnailDownloadRequest request;

	public MyResourceImageDownloadThread(String oldThumbnailVersion, ProductThumbnailDownloadRequest request)
	{

		this.oldThumbnailVersion = oldThumbnailVersion;
		this.request = request;
	}

	@Override
	protected HashMap<String, String> doInBackground(String... params)
	{
		// Expected order is URL, local path, book ID, download type.
		String fileUrl = params[0];

		String sdcardpath = params[1];
		String bookID = params[2];

		String downloadType = params[3];

		if (fileUrl.startsWith("blob:"))
		{
			fileUrl = fileUrl.replaceAll("blob:", "");
		}

		if (!fileUrl.startsWith("http"))
		{
			fileUrl = "http://" + fileUrl;
			Log.e("HTTP Missing", fileUrl);
		}

		HashMap<String, String> map = new HashMap<String, String>();

		File file;

		try
		{
			file = new File(sdcardpath);
			long fileSizeInBytes = 0;
			long existingFileSize = 0;
			// if file is Thumbnails,not resumable...If is is book then allow
			// resumable
			if (file.exists() && !downloadType.equalsIgnoreCase("Thumbnails"))
			{
				fileSizeInBytes = file.length();
				existingFileSize = file.length();
				Log.d("IMGDWNLD RESUMESIZE:", "" + fileSizeInBytes);
			}
			URL url;
			if (!downloadType.equalsIgnoreCase("Thumbnails"))
			{
				if (fileSizeInBytes == 0)
				{
					// Joined with "&", so the URL is expected to already carry a query. START
					// means nothing is on disk and INPROGRESS means resuming.
					fileUrl += "&downloadStatus=START";
					url = new URL(fileUrl);
				} else
				{
					fileUrl += "&downloadStatus=INPROGRESS";
					url = new URL(fileUrl);

				}
			} else
			{
				url = new URL(fileUrl);
			}

			System.out.println("DownloadThread.doInBackground()---   " + url);
			ucon = (HttpURLConnection) url.openConnection();
			ucon.setRequestMethod("GET");
			// A slow server throws a timeout exception, so the run ends in one of the Error
			// results.
			ucon.setConnectTimeout(1000);
			ucon.setReadTimeout(1000);
			if (file.exists() && !downloadType.equalsIgnoreCase("Thumbnails"))
			{
				// For example, with 2048 bytes on disk this sends "bytes=2048-".
				ucon.setRequestProperty("Range", "bytes=" + fileSizeInBytes + "-");
			}

			ucon.connect();

			// A 416 is kept as "416" so the caller can tell a bad range apart from the "-1" used
			// for other failures.
			try
			{
				is = ucon.getInputStream();
			} catch (Exception e)
			{
				Log.e("===Exception called===", "=====input stream exception===== ucon.getInputStream()");
				System.out.println(">>>>>>>>>>>>>>>>> RESPONSE CODE" + ucon.getResponseCode());
				map.put("Status", "Error");
				map.put("BookID", bookID);
				map.put("Path", sdcardpath);
				map.put("FILEURL", fileUrl);
				if (ucon.getResponseCode() == 416)
				{
					map.put("ResponseCode", "416");
				} else
				{
					map.put("ResponseCode", "-1");
				}
				map.put("SERVER_ERROR_CODE", "" + ucon.getResponseCode());
				e.printStackTrace();
				ucon.disconnect();
				return map;
			}

			byte[] buffer = new byte[1024];

			// For a 206 this is only the remaining length, not the full file size.
			long contentfilesize = ucon.getContentLength();
			map.put("CONTENTFILESIZE", contentfilesize + "");

			// When the book is already downloaded then skipping the download
			// process
			if (file.exists() && (file.length() == contentfilesize) && ucon.getResponseCode() != HttpURLConnection.HTTP_PARTIAL && !downloadType.equalsIgnoreCase("Thumbnails"))
			{
				map.put("Status", "Already exists");
				map.put("BookID", bookID);
				map.put("Path", sdcardpath);
				map.put("FILEURL", fileUrl);
				is.close();
				ucon.disconnect();
				return map;
			}
			FileOutputStream fos;
			// An empty start, or a reply with the full body, truncates the file. A partial
			// reply appends to the existing bytes.
			if (existingFileSize == 0 || ucon.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
			{
				// Resetting both counters makes progress relative to an empty file.
				existingFileSize = 0;
				fileSizeInBytes = 0;
				fos = new FileOutputStream(file);
			} else
			{
				fos = new FileOutputStream(file, true);
			}
			this.fos = fos;
			if (is != null)
			{
				int bytesRead = 0;

				long percent = 0, newPercent = 0;
				// Ends at end of stream or when the task is cancelled; a cancelled download keeps
				// its partial bytes on disk.
				while ((bytesRead = is.read(buffer)) > 0)
				{
					if (isCancelled()) // picking the cancel even here
					{
						break;
					}

					fos.write(buffer, 0, bytesRead); // write

					fileSizeInBytes += bytesRead;

					// Example: 1000 bytes on disk and 3000 remaining. After 2000 new bytes,
					// fileSizeInBytes is 3000, and 3000*100/4000 gives 75.
					newPercent = (int) ((fileSizeInBytes * 100) / (existingFileSize + contentfilesize));

					// Case-sensitive match, so only "Book" downloads report progress, reusing the
					// same map.
					if (downloadType.equals("Book") && newPercent != percent)

					{
						percent = newPercent;

						map.put("Status", "Downloading");
						map.put("BookID", bookID);
						map.put("Progress", percent + "");
						map.put("FILEURL", fileUrl);
						this.publishProgress(map);

					}
				}
			}

			try
			{
				if (ucon.getResponseCode() == 302 || ucon.getResponseCode() == 301)
				{
					// Passes the redirect target back in the map under redirectPath.
					String newURL = ucon.getHeaderField("Location");

					System.out.println("Location>>>>> " + newURL);
					map.put("redirectPath", newURL);
					map.put("FILEURL", fileUrl);
				}
			} catch (Exception e2)
			{
				e2.printStackTrace();
			}
			fos.flush();
			fos.close();
			is.close();
			try
			{
				map.put("ResponseCode", ucon.getResponseCode() + "");
				map.put("FILEURL", fileUrl);
			} catch (IOException e)
			{
				map.put("ResponseCode", "Offline");
				map.put("FILEURL", fileUrl);
				e.printStackTrace();
			}
			// -1 means the reply could not be read as HTTP.
			if (ucon.getResponseCode() != -1)
			{
				map.put("Status", "Downloaded");
			} else
			{
				map.put("Status", "Error");
			}
			map.put("BookID", bookID);
			map.put("Path", sdcardpath);
			ucon.disconnect();
			return map;
		} catch (Exception e)
		{
			// any failure falls through to the error result below
		}

		// Reached from any exception above. If ucon was never assigned, the call throws and
		// ResponseCode becomes "Offline".
		try
		{
			map.put("ResponseCode", ucon.getResponseCode() + "");
		} catch (Exception e)
		{
			map.put("ResponseCode", "Offline");
			e.printStackTrace();
		}

		map.put("Status", "Error");
		map.put("BookID", bookID);
		map.put("Path", sdcardpath);
		map.put("FILEURL", fileUrl);
		try
		{
			// The field is set only once the output stream was opened, so it stays null for
			// failures before that.
			if (fos != null)
			{
				fos.close();
			}
			if (is != null)
			{
				is.close();
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		if (ucon != null)
		{
			ucon.disconnect();
		}
		return map;
	}

	@Override
	protected void onPostExecute(HashMap<String, String> newMap)
	{
		super.onPostExecute(newMap);

        // enqueue the next thumbnail download request
        HomeActivity.homePresenter.thumbnailDownloadedDoNext1(request);
	}

	@Override
	protected void onProgressUpdate(HashMap<String, String>... values)
	{
		super.onProgressUpdate(values);
	}

}
