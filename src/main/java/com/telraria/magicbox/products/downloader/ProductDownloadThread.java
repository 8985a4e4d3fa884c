/*
 * Downloads one product file over HTTP into a given local path in the background. It resumes from
 * the existing file's length with a Range header, except for the Thumbnails type. Progress maps
 * are published only for the Book type, and the final result map goes to
 * ProductManager.onProductDownloadCompleted. A shared byte total in
 * AppConstants.totalDownloadingContentDataSize, guarded by the AppConstants class lock, grows by
 * this file's expected size before the free-space check. It shrinks again in onPostExecute or
 * cancelDownload.
 */
package com.telraria.magicbox.products.downloader;

import android.os.AsyncTask;
import android.util.Log;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.products.managers.ProductManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ProductDownloadThread extends AsyncTask<String, HashMap<String, String>, HashMap<String, String>> {

	private ProductManager prodAccess;


	FileOutputStream fos;
	public HttpURLConnection ucon;
	private InputStream is;
	private String oldThumbnailVersion;
	/**
	 * Bytes already on disk plus bytes still to come. The same value is later subtracted from the
	 * shared total.
	 */
	private long contentActualSize;

	private int productDownloadType;

	public ProductDownloadThread(ProductManager productManager) {
		prodAccess = productManager;
	}

	@Override
	protected HashMap<String, String> doInBackground(String... params) {

		String bookDownloadPath = params[0];
		String bookSystemLocation = params[1];
		String bookID = params[2];
		// Params are, in order, URL, local path, book id and download type.
		String downloadType = params[3];


		long bookDownloadFilesize = 0;

		if (!bookDownloadPath.startsWith("http")) {
			bookDownloadPath = "http://" + bookDownloadPath;
			Log.e("HTTP Missing", bookDownloadPath);
		}

		HashMap<String, String> map = new HashMap<String, String>();

		try {
			File bookFile = new File(bookSystemLocation);
			bookFile.getParentFile().mkdirs();

			if (bookFile.exists()) {
				bookDownloadFilesize = bookFile.length();
			}
			// get file size until it download from server.
			long bookFileSize = bookFile.length();

			Log.e("BOOK DWNLDRESUMESIZE", bookDownloadFilesize + "" + "," + bookFileSize);

			URL resUrl;
			if (bookDownloadFilesize == 0) {
				resUrl = new URL(bookDownloadPath);
			} else {
				resUrl = new URL(bookDownloadPath);
			}
			System.out.println("DownloadThread.doInBackground()---   " + resUrl);

			ucon = (HttpURLConnection) resUrl.openConnection();
			ucon.setRequestMethod("GET");
			// Asks for the rest of the file from the current length. With 4000 bytes on disk the
			// header is "bytes=4000-".
			if (bookFile.exists() && !downloadType.equalsIgnoreCase("Thumbnails")) {
				ucon.setRequestProperty("Range", "bytes=" + bookDownloadFilesize + "-");
			}

			ucon.connect();

			try {
				is = ucon.getInputStream();
			} catch (Exception e) {
				Log.e("===Exception called===", "=====input stream exception===== ucon.getInputStream()");
				System.out.println(">>>>>>>>>>>>>>>>> RESPONSE CODE" + ucon.getResponseCode());
				map.put("Status", "Error");
				map.put("BookID", bookID);
				map.put("Path", bookSystemLocation);
				map.put("FILEURL", bookDownloadPath);
				if (ucon.getResponseCode() == 416) {
					map.put("ResponseCode", "416");
				} else {
					map.put("ResponseCode", "-1");
				}
				map.put("SERVER_ERROR_CODE", ucon.getResponseCode() + "");
				e.printStackTrace();
				ucon.disconnect();
				map.put("isKeaCourse", "false");
				return map;
			}
			byte[] buf = new byte[1024];
			// For a ranged request this is only the remaining length. With 4000 bytes on disk and
			// 6000 remaining, contentActualSize is 10000.
			long fileTotalSize = ucon.getContentLength();

			contentActualSize = bookFileSize + fileTotalSize;
			synchronized (AppConstants.class) {
				AppConstants.totalDownloadingContentDataSize += contentActualSize;
			}
			map.put("totalSize", String.valueOf(contentActualSize));
			// Checks free space against all concurrent downloads, not just this one; shortage is
			// reported as ResponseCode 99999.
			if (!AppUtil.checkFreeMemoryAvailabilityOnDevice(AppConstants.totalDownloadingContentDataSize)) {
				map.put("Status", "Error");
				map.put("BookID", bookID);
				map.put("Path", bookSystemLocation);
				map.put("FILEURL", bookDownloadPath);
				map.put("ResponseCode", "99999");
				map.put("isKeaCourse", "false");
				ucon.disconnect();
				return map;
			}

			if (ucon.getResponseCode() == 211) {
				map.put("Status", "Error");
				map.put("BookID", bookID);
				map.put("Path", bookSystemLocation);
				map.put("FILEURL", bookDownloadPath);
				map.put("ResponseCode", "211");
				map.put("isKeaCourse", "false");
				return map;
			}

			map.put("CONTENTFILESIZE", fileTotalSize + "");

			int progress = 0;
			int lastProgress = 0;

			// Truncates when nothing is on disk, or when the server answered 200 with a full body
			// whose length differs from the file. Otherwise the file is opened to append and
			// continue it.
			if (bookFileSize == 0 || (ucon.getResponseCode() == HttpURLConnection.HTTP_OK && bookFileSize != fileTotalSize)) {
				fos = new FileOutputStream(bookFile);
			} else {
				fos = new FileOutputStream(bookFile, true);
			}

			Log.d("----->", String.valueOf(ucon.getResponseCode()));

			// On a redirect nothing is written. Otherwise data streams unless the file already
			// holds exactly fileTotalSize bytes and the reply is not 206; Thumbnails always
			// stream.
			if (ucon.getResponseCode() == 302 || ucon.getResponseCode() == 301) {

			} else if (!(bookFile.exists() && bookFile.length() == fileTotalSize
					&& ucon.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
					|| downloadType.equalsIgnoreCase("Thumbnails")) {

				if (is != null) {
					int numread;
					long downloaded = bookDownloadFilesize;
					while ((numread = is.read(buf)) > 0) {
						// file cancelled loop break
						if (isCancelled()) {
							break;
						}

						fos.write(buf, 0, numread);
						downloaded += numread;
						if (fileTotalSize > 0) {
							// Progress covers the whole file. With 4000 resumed and 6000
							// remaining, reaching 6000 bytes gives 100*6000/10000 = 60.
							progress = (int) (((100 * downloaded) / (fileTotalSize + bookFileSize)));
						}

						if (downloadType.equals("Book")) {
							// only report when the percentage changes
							if (progress != lastProgress) {
								map.put("Status", "Downloading");
								map.put("BookID", bookID);
								map.put("Progress", progress + "");
								map.put("FILEURL", bookDownloadPath);
								// A copy is published because map keeps changing while the update
								// waits for the UI thread.
								publishProgress(new HashMap<String, String>(map));
								lastProgress = progress;
							}
						}

					}
				}

			} else {
				map.put("Status", "Already exists");
				map.put("BookID", bookID);
				map.put("Path", bookSystemLocation);
				map.put("FILEURL", bookDownloadPath);
				map.put("isKeaCourse", "false");
				fos.close();
				ucon.disconnect();
				return map;
			}
			// get the redirectUrl from response header.
			try {
				if (ucon.getResponseCode() == 302 || ucon.getResponseCode() == 301) {
					String redirectUrl = ucon.getHeaderField("Location");
					System.out.println("Location>>>>> " + redirectUrl);
					map.put("redirectPath", redirectUrl);
					map.put("FILEURL", bookDownloadPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			fos.flush();

			fos.close();

			try {
				map.put("ResponseCode", ucon.getResponseCode() + "");
				map.put("FILEURL", bookDownloadPath);
			} catch (IOException e) {
				map.put("ResponseCode", "Offline");
				map.put("FILEURL", bookDownloadPath);
				e.printStackTrace();
			}
			if (ucon.getResponseCode() == -1) {
				map.put("Status", "Error");
			} else {
				map.put("Status", "Downloaded");
			}
			map.put("BookID", bookID);
			map.put("Path", bookSystemLocation);
			map.put("isKeaCourse", "false");
			ucon.disconnect();
			return map;

		} catch (Exception e) {
			// Closes the file on any exception, then falls through to build the Error map. A null
			// ucon there is caught and recorded as Offline.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
		}

		try {
			map.put("ResponseCode", ucon.getResponseCode() + "");
		} catch (Exception e) {
			map.put("ResponseCode", "Offline");
			e.printStackTrace();
		}
		if (ucon != null) {
			ucon.disconnect();
		}

		map.put("Status", "Error");
		map.put("BookID", bookID);
		map.put("Path", bookSystemLocation);
		map.put("FILEURL", bookDownloadPath);
		map.put("isKeaCourse", "false");
		return map;
	}

	@Override
	protected void onPostExecute(HashMap<String, String> result) {
		super.onPostExecute(result);
		try {
			synchronized (AppConstants.class) {
				// Removes this download's size from the shared total once the task finishes.
				if (AppConstants.totalDownloadingContentDataSize > 0) {
					AppConstants.totalDownloadingContentDataSize = AppConstants.totalDownloadingContentDataSize - contentActualSize;
				}
			}
			AppLogs.e("casey", " from ProductDownloadThread");
			prodAccess.onProductDownloadCompleted(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onProgressUpdate(HashMap<String, String>... values) {
		super.onProgressUpdate(values);
		try {
			// Progress reaches the manager only while the connection reports a valid status.
			if (ucon.getResponseCode() != -1) {
				prodAccess.updateProgress(values[0]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The size is subtracted only once the stream was opened, because it is added after that.
	 * After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the total is not
	 * reduced twice.
	 */
	public void cancelDownload() {

		if (is != null) {
			synchronized (AppConstants.class) {
				if (AppConstants.totalDownloadingContentDataSize > 0) {
					AppConstants.totalDownloadingContentDataSize = AppConstants.totalDownloadingContentDataSize - contentActualSize;
				}
			}
			try {
				// Closing the stream unblocks a pending read in doInBackground.
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (ucon != null) {
			ucon.disconnect();
		}

		cancel(true);
	}
}
