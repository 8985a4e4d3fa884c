/*
 * Downloads a player zip in the background, unpacks it, and installs it into a nuclei_player
 * folder under the app's external downloads directory. doInBackground takes the URL, file name and
 * version from params, writes the zip into a temp folder named after the file, and returns a
 * result map. onPostExecute passes that map to unzipNucleiPlayer, which installs only when Status
 * is Downloaded and ResponseCode is 200. A Timer started before connecting closes the shared
 * stream and connection fields if the transfer has not begun in time. Each branch of
 * unzipNucleiPlayer deletes the temp folder and calls view.hideProgress.
 */
package com.telraria.magicbox.products.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UnZipper;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.home.contract.HomeContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Params are, in order, download URL, file name and file version. The connection and both streams
 * live in fields so the timeout task, which runs on the Timer's own thread, can close them.
 */
public class NucleiPlayerDownloadThread extends AsyncTask<String, Void, HashMap<String, String>> {

	private HomeActivity mActivity;

	/**
	 * Shared with the timeout task, which closes it if it fires while the file is open.
	 */
	private FileOutputStream fos;

	private HttpURLConnection ucon;
	private InputStream is;

	/**
	 * fileLocation is set in doInBackground and read in onPostExecute, so it always holds the temp
	 * folder of the current run.
	 */
	private String downloadServerPath, fileLocation, fileName, fileVersion;
	private HomeContract.View view;
	private Timer timeOutTimer;

	public NucleiPlayerDownloadThread(HomeActivity activity, HomeContract.View view) {
		mActivity = activity;
		timeOutTimer = new Timer();
		this.view = view;
	}

	@Override
	protected HashMap<String, String> doInBackground(String... params) {

		downloadServerPath = params[0];
		String fileName = params[1];
		fileVersion = params[2];
		this.fileName = fileName;

		// For file name "player" this gives <downloads>/.MagicFolder/player_temp, and the zip goes
		// to player_temp/player.zip.
		fileLocation = MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()
				+ "/.MagicFolder/" + fileName + "_temp";
		String systemFileZipPath = fileLocation + "/" + fileName + ".zip";

		System.out.println("Nuclei Path downloadServerPath --- " + downloadServerPath);
		System.out.println("Nuclei Path systemFileZipPath --- " + systemFileZipPath);

		// Started before the connection is opened so that a stalled connect or first response is
		// also bounded.
		initTimeOutTimer();

		long downloadedSize = 0;

		if (!downloadServerPath.startsWith("http")) {
			downloadServerPath = "http://" + downloadServerPath;
			Log.e("HTTP Missing", downloadServerPath);
		}

		HashMap<String, String> map = new HashMap<String, String>();

		try {
			File systemFileZip = new File(systemFileZipPath);

			ucon = (HttpURLConnection) new URL(downloadServerPath).openConnection();
			ucon.setConnectTimeout(15000);
			ucon.setReadTimeout(15000);
			ucon.setRequestMethod("GET");
			// Any zip from an earlier run is removed so the new download replaces it rather than
			// mixing with it.
			if (systemFileZip.exists()) {
				systemFileZip.delete();
			}
			ucon.connect();

			try {
				is = ucon.getInputStream();
			} catch (Exception e) {
				Log.e("Exception called======", "input stream exception ==== ucon.getInputStream()");
				System.out.println(">>>>>>>>>>>>>>>>> RESPONSE CODE" + ucon.getResponseCode());
				map.put("Status", "Error");
				map.put("Path", systemFileZipPath);
				map.put("FILEURL", downloadServerPath);
				if (ucon.getResponseCode() == 416) {
					map.put("ResponseCode", "416");
				} else {
					map.put("ResponseCode", "-1");
				}
				map.put("SERVER_ERROR_CODE", ucon.getResponseCode() + "");
				e.printStackTrace();
				ucon.getResponseCode();
				map.put("FILE_NAME", fileName);
				map.put("FILE_VERSION", fileVersion);
				return map;
			}

			byte[] buf = new byte[1024];
			// getContentLength returns -1 when the server sends no length.
			long fileTotalSize = ucon.getContentLength();

			// Once the stream is open the timer is cancelled, so a long transfer is not cut off by
			// it.
			if (timeOutTimer != null) {
				Log.e("Time Out Timer", "Cancelling time out timer, download Nuclei player begins");
				timeOutTimer.cancel();
			}

			System.out.println("============ file size ============  " + fileTotalSize);

			map.put("CONTENTFILESIZE", fileTotalSize + "");

			if (systemFileZip.exists() && systemFileZip.length() == fileTotalSize) {
				map.put("Status", "Already exists");
				map.put("Path", systemFileZipPath);
				map.put("FILEURL", downloadServerPath);
				ucon.getResponseCode();
				map.put("FILE_NAME", fileName);
				map.put("FILE_VERSION", fileVersion);
				return map;
			}

			// Opened without append, so the zip is written from byte 0.
			fos = new FileOutputStream(systemFileZip);

			if (is != null) {
				int numread;
				while ((numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					downloadedSize += numread;
					long progress = (100 * downloadedSize) / fileTotalSize;
				}
			}

			// get the redirectUrl from response header.
			try {
				// Only seen when the connection did not follow the redirect itself; the Location
				// header is handed back as redirectPath.
				if (ucon.getResponseCode() == 302 || ucon.getResponseCode() == 301) {
					String redirectUrl = ucon.getHeaderField("Location");
					System.out.println("Location>>>>> " + redirectUrl);
					map.put("redirectPath", redirectUrl);
					map.put("FILEURL", downloadServerPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			fos.flush();

			fos.close();
			try {
				map.put("ResponseCode", ucon.getResponseCode() + "");
				map.put("FILEURL", downloadServerPath);
			} catch (IOException e) {
				map.put("ResponseCode", "Offline");
				map.put("FILEURL", downloadServerPath);
				e.printStackTrace();
			}
			// Status becomes Error only when no valid HTTP status was read (-1); any other code
			// counts as Downloaded, and the 200 check is left to unzipNucleiPlayer.
			if (ucon.getResponseCode() == -1) {
				map.put("Status", "Error");
			} else {
				map.put("Status", "Downloaded");
			}
			map.put("Path", systemFileZipPath);
			ucon.getResponseCode();
			map.put("FILE_NAME", fileName);
			map.put("FILE_VERSION", fileVersion);
			return map;

		} catch (Exception e) {
			// Reached when any step above throws. The finally block closes both streams and
			// disconnects, then the Error map is built below.
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (ucon != null) {
				ucon.disconnect();
			}
		}

		try {
			// If ucon was never created, or the call fails after disconnect, the exception is
			// caught and ResponseCode is recorded as Offline.
			map.put("ResponseCode", ucon.getResponseCode() + "");
		} catch (Exception e) {
			map.put("ResponseCode", "Offline");
			e.printStackTrace();
		}

		map.put("Status", "Error");
		map.put("Path", systemFileZipPath);
		map.put("FILEURL", downloadServerPath);
		try {
			ucon.getResponseCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("FILE_NAME", fileName);
		map.put("FILE_VERSION", fileVersion);

		return map;
	}

	/**
	 * One-shot task: it fires after 15000 ms, sleeps one more second, then closes the stream and
	 * file and disconnects. A connect or read still blocked in doInBackground then throws and ends
	 * in the Error map.
	 */
	private void initTimeOutTimer() {
		timeOutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.e("Time Out Timer", "Time out timer start");

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				Log.e("Time Out Timer", "Cancelling http connection");
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// Guarded by the catch, since the task can fire before ucon is assigned.
					ucon.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}, 15000);
	}

	@Override
	protected void onPreExecute() {
		Log.e("Nuclei Download Init", "onPreExecute start downloading Nuclei player");
	}

	@Override
	protected void onPostExecute(HashMap<String, String> result) {
		Log.e("Nuclei Download Init", "onPostExecute Nuclei player downloading complete");

		if (timeOutTimer != null) {
			Log.e("Time Out Timer", "Cancelling timeOutTimer onPostExecute");
			// Timer.cancel may be called again after doInBackground already cancelled it.
			timeOutTimer.cancel();
		}
		unzipNucleiPlayer(fileLocation, result);
	}

	public void unzipNucleiPlayer(String pathToUnzip, HashMap<String, String> downloadThreadResponseData) {

		// Status is set on every return path, and ResponseCode on every path that can set
		// Downloaded. The && short-circuit therefore keeps the second get from returning null.
		if (downloadThreadResponseData.get("Status").equals("Downloaded")
				&& downloadThreadResponseData.get("ResponseCode").equalsIgnoreCase("200")) {

			// Extracts <temp>/<name>.zip into <temp>/<name>/.
			UnZipper unZipper = new UnZipper(pathToUnzip + "/" + downloadThreadResponseData.get("FILE_NAME") + ".zip",
					pathToUnzip + "/" + downloadThreadResponseData.get("FILE_NAME") + "/");

			if (unZipper.unzip()) {
				try {

					// view must be a HomeActivity instance. The preferences file is named after
					// FILE_NAME, and the version is written into it only after the copy finishes.
					SharedPreferences prefs = ((HomeActivity) view).getSharedPreferences(
							downloadThreadResponseData.get("FILE_NAME"), Context.MODE_PRIVATE);

					File copyPathFile = new File(MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).
									getPath() + "/.MagicFolder/nuclei_player/" + downloadThreadResponseData.get("FILE_NAME"));

					File unzippedPlayerDir = new File(pathToUnzip + "/"
							+ downloadThreadResponseData.get("FILE_NAME"));

					// An existing install is deleted and its preferences cleared first, so old and
					// new player files are never merged.
					if (copyPathFile.exists()) {

						prefs.edit().clear().commit();

						AppUtil.deleteDirectory(copyPathFile);
					}

					// copy unzipped file into assessment folder
					copyAssessmentDirectory(unzippedPlayerDir, copyPathFile);

					// remember the installed player version
					prefs.edit().putString(downloadThreadResponseData.get("FILE_NAME"),
							downloadThreadResponseData.get("FILE_VERSION")).commit();
				} catch (IOException e) {
					e.printStackTrace();
					// remove the partially copied player
					File f = new File(MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).
							getPath() + "/.MagicFolder/nuclei_player/" + downloadThreadResponseData.get("FILE_NAME"));
					// Removes a partly copied install after a failed copy. If an older install
					// existed, its preferences were already cleared above.
					AppUtil.deleteDirectory(f);
				} finally {
					// delete the temp folder
					AppUtil.deleteDirectory(new File(pathToUnzip));
					AppLogs.e("Morgan", "44");
					// Flips the stored flag each time this runs: false becomes true and true
					// becomes false.
					if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
						boolean isResourcesServiceComplete;
						SharedPreferences prefsService = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
						isResourcesServiceComplete = prefsService.getBoolean("isResourcesServiceComplete", false);
						isResourcesServiceComplete = !isResourcesServiceComplete;
						SharedPreferences.Editor editor = prefsService.edit();
						editor.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
						AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
						editor.commit();
					}

					view.hideProgress();
				}

			} else {
				// delete unzipped zip folder in case of error
				AppUtil.deleteDirectory(new File(pathToUnzip));
				AppLogs.e("Morgan", "45");
				// Same flag flip as after a successful unzip.
				if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
					boolean isResourcesServiceComplete;
					SharedPreferences prefsService = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
					isResourcesServiceComplete = prefsService.getBoolean("isResourcesServiceComplete", false);
					isResourcesServiceComplete = !isResourcesServiceComplete;
					SharedPreferences.Editor editor = prefsService.edit();
					editor.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
					AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
					editor.commit();
				}

				view.hideProgress();

			}

		} else {

			// delete unzipped zip folder in case of error
			AppUtil.deleteDirectory(new File(pathToUnzip));
			AppLogs.e("Morgan", "46");
			// Same flag flip as the other two branches, applied when the download did not succeed.
			if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
				boolean isResourcesServiceComplete;
				SharedPreferences prefsService = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
				isResourcesServiceComplete = prefsService.getBoolean("isResourcesServiceComplete", false);
				isResourcesServiceComplete = !isResourcesServiceComplete;
				SharedPreferences.Editor editor = prefsService.edit();
				editor.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
				AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
				editor.commit();
			}

			view.hideProgress();
		}
	}

	/**
	 * Copy the assessment folder to new assessment folder.
	 *
	 * @param sourceLocation
	 * 		the source location
	 * @param targetLocation
	 * 		the target location
	 * @throws IOException
	 */
	public void copyAssessmentDirectory(File sourceLocation, File targetLocation) throws IOException {

		// Mirrors the source tree recursively. Directories are created and their children recursed
		// into; files are copied in 1 KB chunks.
		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists() && !targetLocation.mkdirs()) {
				throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
			}

			String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++) {
				copyAssessmentDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
			}
		} else {

			// make sure the directory we plan to store the file in exists
			File directory = targetLocation.getParentFile();
			// Creates any missing parent folders so a file reached without its directory entry can
			// still be written.
			if (directory != null && !directory.exists() && !directory.mkdirs()) {
				throw new IOException("Cannot create dir " + directory.getAbsolutePath());
			}

			InputStream in = new FileInputStream(sourceLocation);
			try {
				OutputStream out = new FileOutputStream(targetLocation);
				try {
					// Copy the bits from input stream to output stream
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} finally {
					// The nested finally blocks close the output and then the input even when a
					// write throws.
					out.close();
				}
			} finally {
				in.close();
			}
		}
	}
}
