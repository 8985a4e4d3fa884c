/*
 * Keeps a local SQLite record of recorded audio files for products, in two tables:
 * AnnotationFilesData, whose rows are looked up by objectID, and
 * AnnotationFilesDataTeacherSubmission, whose rows are keyed by userID, productID and hotSpotID.
 * Callers get the shared helper through getInstance, then call insert, query, update and delete
 * methods, and nearly all of these narrow their work to one productID and to the logged-in user's
 * name from MagicBoxApp.loginDetails. A row's life is tracked with text flags: actionType 'INSERT'
 * or 'DELETE', isDirty 'true' or 'false', and, in the second table, resourceStatus values such as
 * 'PENDING' and 'SUBMIT'. Each data method opens the database through the helper, works inside a
 * transaction or over a cursor, and closes it through DBUtils before returning. Exceptions raised
 * inside that work are printed and swallowed, so callers see failures as empty or null results.
 * The five synchronized write methods also acquire a one-permit semaphore.
 */
package com.telraria.magicbox.reader.database;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.DBUtils;
import com.telraria.magicbox.products.databeans.ContentAudioPageDataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Semaphore;

/**
 * Extends SQLiteOpenHelper, so the Android framework opens the file on the first
 * getReadableDatabase or getWritableDatabase call and runs onUpgrade when the stored schema
 * version is lower than the version passed to the constructor.
 */
public class AudioAnnotationsDBHandler extends SQLiteOpenHelper {

	/**
	 * Holds the handle of the call now running. Every data method reassigns it before use and
	 * closes it through DBUtils at the end, so no method depends on a value left by an earlier
	 * call.
	 */
	private SQLiteDatabase sqliteDatabase;

	/**
	 * Lazily created single instance, filled by the first getInstance call and returned unchanged
	 * after that.
	 */
	private static AudioAnnotationsDBHandler audioAnnotationsDBHandler = null;

	/**
	 * Has one permit and is fair, so waiting threads get it in arrival order. Each of the five
	 * synchronized write methods acquires it before opening the database and releases it as the
	 * last step of its finally block.
	 */
	private final Semaphore semaphore = new Semaphore(1, true);

	private Activity activity;

	/**
	 * Private, so getInstance is the only way to build the helper. The file path is
	 * AppConstants.BOOK_SHELF_DATA_PATH followed by "AnnotationFilesData.db", and the schema
	 * version comes from the R.integer.DB_VERSION_ANNOTATIONS resource. Raising that resource
	 * value makes the framework call onUpgrade on the next open. The null argument selects the
	 * default cursor factory.
	 */
	private AudioAnnotationsDBHandler(Activity activity) {
		super(activity, AppConstants.BOOK_SHELF_DATA_PATH + "AnnotationFilesData"
				+ ".db", null, activity.getResources().getInteger(R.integer.DB_VERSION_ANNOTATIONS));
		this.activity = activity;
	}

	/**
	 * The Activity passed on the first call builds the helper, and the arguments of later calls
	 * are ignored, because every call after that returns the stored instance.
	 */
	public static AudioAnnotationsDBHandler getInstance(Activity activity) {
		if (audioAnnotationsDBHandler == null) {
			audioAnnotationsDBHandler = new AudioAnnotationsDBHandler(activity);
		}
		return audioAnnotationsDBHandler;
	}


	@Override
	public void onCreate(SQLiteDatabase db) {


	}

	/**
	 * The framework calls this while it already holds its own transaction for the upgrade, so the
	 * transaction begun here is nested inside that one. If the nested one ends without being
	 * marked successful, Android rolls back the whole upgrade, including the version change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The framework only calls onUpgrade for a rising version, but the guard keeps the DDL
		// from running if the method is ever called with equal or falling versions.
		if(newVersion > oldVersion)
		{
			try {
				db.beginTransaction();
				// Only an upgrade that starts from version 1 creates the teacher submission table.
				// For example, 1 to 3 creates it, while 2 to 3 runs no DDL and only commits an
				// empty transaction.
				if(oldVersion == 1){ //added table AnnotationFilesDataTeacherSubmission

					// The primary key of userID, productID and hotSpotID allows at most one row
					// per hotspot for each user and product. A plain insert of a second row with
					// the same key fails, and an insert or replace with that key swaps out the old
					// row. objectID is not part of the key, so one object can own several hotspot
					// rows.
					db.execSQL("CREATE TABLE 'AnnotationFilesDataTeacherSubmission'('userID' TEXT NOT NULL, 'productID' TEXT NOT NULL, 'objectID' TEXT NOT NULL, 'transactionID' TEXT, 'hotSpotID' TEXT " +
							"NOT NULL, 'resourceTitle' TEXT, 'resourceDescription' TEXT, 'resourceDuration' TEXT, 'resourceStatus' TEXT, 'visibilityToTeacher' TEXT, 'pageTitle'	TEXT NOT NULL, " +
							"'fileDownloadPath' TEXT, 'fileLocalPath'	TEXT, 'fileChecksum' TEXT, 'actionType'	TEXT, 'resourceRecordingDataType' TEXT, 'resourceRecordingType' TEXT, 'resourceType' TEXT, 'isDirty' TEXT NOT NULL DEFAULT false, PRIMARY KEY(userID,productID,hotSpotID))");

				}

				// Marked successful only after the CREATE statement returns, so a failed CREATE is
				// never committed.
				db.setTransactionSuccessful();
			}
			catch (SQLException e) {
				// The SQLException is swallowed here. Control then reaches the shared
				// endSqliteTransaction call below without setTransactionSuccessful having run, so
				// the nested transaction is ended unsuccessfully.
				e.printStackTrace();
			}
			catch (Throwable e) {
				// Any other Throwable skips the shared cleanup below, because it is rethrown. The
				// transaction is therefore ended here first, so it is not left open when the
				// framework's upgrade fails.
				DBUtils.endSqliteTransaction(db);
				System.out.println("|||--||| end on upgrade");
				throw e;
			}


		}
		// Reached on a normal finish and after a swallowed SQLException, and ends the transaction
		// begun above.
		DBUtils.endSqliteTransaction(db);
		System.out.println("|||--||| end on upgrade");

	}


	/**
	 * Inserts the whole list into AnnotationFilesData inside one transaction while holding both
	 * the object lock and the semaphore. If any row throws, setTransactionSuccessful is skipped,
	 * so none of the batch is committed.
	 */
	public synchronized void insertAudioContentInfoData(ArrayList<ContentAudioPageDataBean> audioInfo)
	{
		try
		{
			// get the exclusive lock for database
			semaphore.acquire();

			// Get the database object
			sqliteDatabase = getWritableDatabase();

			// One transaction for the batch makes the rows all-or-nothing, and it spares SQLite a
			// separate commit for each insert.
			sqliteDatabase.beginTransaction();

			// An empty list inserts nothing and commits an empty transaction. A null list throws
			// inside the try and is only printed.
			for (int i=0; i<audioInfo.size(); i++)
			{
				// A plain insert, so a row that breaks a table constraint aborts the batch.
				// String.valueOf turns a null object returned by a getter into the four-letter
				// text "null", so such columns hold that text rather than SQL NULL.
				sqliteDatabase.execSQL("insert into AnnotationFilesData ('userID','productID','objectID','transactionID', 'pageTitle', 'fileDownloadPath', 'fileLocalPath', 'fileChecksum', 'actionType', 'resourceType', 'isDirty') values (?,?,?,?,?,?,?,?,?,?,?)",
						new Object[]{String.valueOf(audioInfo.get(i).getUserID()),
						String.valueOf(audioInfo.get(i).getProductID()),
						String.valueOf(audioInfo.get(i).getObjectID()),
						String.valueOf(audioInfo.get(i).getTransactionID()),
						String.valueOf(audioInfo.get(i).getPageTitle()),
						String.valueOf(audioInfo.get(i).getFileDownloadPath()),
						String.valueOf(audioInfo.get(i).getFileLocalPath()),
						String.valueOf(audioInfo.get(i).getFileChecksum()),
						String.valueOf(audioInfo.get(i).getActionType()),
						String.valueOf(audioInfo.get(i).getResourceType()),
						String.valueOf(audioInfo.get(i).getIsDirty())});
			}

			// Marked successful only after every row has been inserted. An exception from any
			// execSQL jumps past this line to the catch.
			sqliteDatabase.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			// The transaction is ended before the database is closed, and the semaphore is
			// released last, so the next writer cannot begin until this handle is finished.
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			semaphore.release();
		}
	}


	/**
	 * Batch insert into the teacher submission table under the same lock, semaphore and
	 * all-or-nothing transaction as the AnnotationFilesData batch. A row whose userID, productID
	 * and hotspot already exist breaks the primary key, so the whole list is discarded.
	 */
	public synchronized void insertTeacherRecAudioContentInfoData(ArrayList<ContentAudioPageDataBean> audioInfo)
	{
		try
		{
			// get the exclusive lock for database
			semaphore.acquire();

			// Get the database object
			sqliteDatabase = getWritableDatabase();

			sqliteDatabase.beginTransaction();

			// The SQL has 14 question marks, filled in order by the 14 array entries. getHotspotId
			// fills hotSpotID, getResourceName fills resourceTitle and getStatus fills
			// resourceStatus, and the literal '' values sit between them.
			for (int i=0; i<audioInfo.size(); i++)
			{
				// resourceDescription, resourceDuration, visibilityToTeacher, resourceRecordingDataType and resourceRecordingType are stored empty
				sqliteDatabase.execSQL("insert into AnnotationFilesDataTeacherSubmission ('userID','productID','objectID','transactionID', 'hotSpotID', 'resourceTitle', " +
						"'resourceDescription', 'resourceDuration', 'resourceStatus', 'visibilityToTeacher', 'pageTitle', 'fileDownloadPath', 'fileLocalPath', 'fileChecksum', " +
						"'actionType', 'resourceRecordingDataType', 'resourceRecordingType', 'resourceType', 'isDirty') values (?,?,?,?,?,?,'','',?,'',?,?,?,?,?,'','',?,?)",
						new Object[]{String.valueOf(audioInfo.get(i).getUserID()),
						String.valueOf(audioInfo.get(i).getProductID()),
						String.valueOf(audioInfo.get(i).getObjectID()),
						String.valueOf(audioInfo.get(i).getTransactionID()),
						String.valueOf(audioInfo.get(i).getHotspotId()),
						String.valueOf(audioInfo.get(i).getResourceName()),
						String.valueOf(audioInfo.get(i).getStatus()),
						String.valueOf(audioInfo.get(i).getPageTitle()),
						String.valueOf(audioInfo.get(i).getFileDownloadPath()),
						String.valueOf(audioInfo.get(i).getFileLocalPath()),
						String.valueOf(audioInfo.get(i).getFileChecksum()),
						String.valueOf(audioInfo.get(i).getActionType()),
						String.valueOf(audioInfo.get(i).getResourceType()),
						String.valueOf(audioInfo.get(i).getIsDirty())});
			}

			// Reached only when all rows were inserted, so a partial list is never committed.
			sqliteDatabase.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			semaphore.release();
		}
	}



	/**
	 * Writes one AnnotationFilesData row with insert or replace. If the row conflicts with a
	 * unique constraint of that table, SQLite deletes the existing row and inserts this one
	 * instead of failing.
	 */
	public synchronized void insertPageAudioData(ContentAudioPageDataBean audioInfo)
	{
		try
		{
			// get the exclusive lock for database
			semaphore.acquire();

			// Get the database object
			sqliteDatabase = getWritableDatabase();

			sqliteDatabase.beginTransaction();
			// The 11 bound values follow the column list order. Null getter results become the
			// text "null", as in the batch insert.
			sqliteDatabase.execSQL("insert or replace into AnnotationFilesData ('userID','productID','objectID','transactionID', 'pageTitle', 'fileDownloadPath'," +
					" 'fileLocalPath', 'fileChecksum', 'actionType', 'resourceType', 'isDirty') values (?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{String.valueOf(audioInfo.getUserID()),
					String.valueOf(audioInfo.getProductID()),
					String.valueOf(audioInfo.getObjectID()),
					String.valueOf(audioInfo.getTransactionID()),
					String.valueOf(audioInfo.getPageTitle()),
					String.valueOf(audioInfo.getFileDownloadPath()),
					String.valueOf(audioInfo.getFileLocalPath()),
					String.valueOf(audioInfo.getFileChecksum()),
					String.valueOf(audioInfo.getActionType()),
					String.valueOf(audioInfo.getResourceType()),
					String.valueOf(audioInfo.getIsDirty())});


			sqliteDatabase.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			semaphore.release();
		}
	}



	/**
	 * Upserts one teacher submission row. A row with the same userID, productID and hotSpotID is
	 * deleted and re-inserted, not merged.
	 */
	public synchronized void insertTeacherAudioData(ContentAudioPageDataBean audioInfo)
	{
		try
		{
			// get the exclusive lock for database
			semaphore.acquire();

			// Get the database object
			sqliteDatabase = getWritableDatabase();

			sqliteDatabase.beginTransaction();
			// Because REPLACE deletes the old row first, columns missing from this list
			// (resourceTitle, resourceDescription, resourceDuration, visibilityToTeacher and the
			// two recording type columns) return to NULL on the new row. getStatus fills
			// resourceStatus here as well.
			sqliteDatabase.execSQL("insert or replace into AnnotationFilesDataTeacherSubmission ('userID','productID','objectID','transactionID', 'pageTitle', 'fileDownloadPath'," +
					" 'fileLocalPath', 'fileChecksum', 'hotSpotID', 'resourceStatus', 'actionType', 'resourceType', 'isDirty') values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{String.valueOf(audioInfo.getUserID()),
					String.valueOf(audioInfo.getProductID()),
					String.valueOf(audioInfo.getObjectID()),
					String.valueOf(audioInfo.getTransactionID()),
					String.valueOf(audioInfo.getPageTitle()),
					String.valueOf(audioInfo.getFileDownloadPath()),
					String.valueOf(audioInfo.getFileLocalPath()),
					String.valueOf(audioInfo.getFileChecksum()),
					String.valueOf(audioInfo.getHotspotId()),
					String.valueOf(audioInfo.getStatus()),
					String.valueOf(audioInfo.getActionType()),
					String.valueOf(audioInfo.getResourceType()),
					String.valueOf(audioInfo.getIsDirty())});


			sqliteDatabase.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			semaphore.release();
		}
	}



	/**
	 * The parameter order (status, hotspotID, productID, transactionId) differs from the bind
	 * order in the SQL, which is status, transactionId, productID, hotspotID, then user. A caller
	 * must pass values by name, not in the SQL order.
	 */
	public synchronized void updateTeacherAudioSubmitData(String status, String hotspotID, String productID, String transactionId)
	{
		try
		{
			// get the exclusive lock for database
			semaphore.acquire();

			// Get the database object
			sqliteDatabase = getWritableDatabase();

			sqliteDatabase.beginTransaction();
			// Setting isDirty back to 'false' while storing the new status and transactionID makes
			// the row match the isDirty = 'false' filter of
			// getTeacherRecordingAudioFilesDataToUpload again. The user comes from loginDetails
			// and is read inside the try, so a null loginDetails is printed here, not thrown.
			sqliteDatabase.execSQL("update AnnotationFilesDataTeacherSubmission SET " +
					"resourceStatus = ? , isDirty = 'false', transactionID = ? " +
					" where " +
					"productID = ? AND hotSpotID = ? AND userID = ?",
					new Object[]{String.valueOf(status), String.valueOf(transactionId), String.valueOf(productID),
					String.valueOf(hotspotID), String.valueOf(MagicBoxApp.loginDetails.getUserName())});

			sqliteDatabase.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			semaphore.release();
		}
	}


	/**
	 * Collects transactionID from teacher rows of the current user whose resourceStatus is
	 * 'PENDING' or 'SUBMIT' and whose actionType is 'INSERT', for one object and product. One
	 * object can own several hotspot rows, so the list may hold several values, in no guaranteed
	 * order, with repeats possible.
	 */
	public ArrayList<String> getTransactionIdForObjectId(String objectID, String productID) {
		String selectAllQuery = "SELECT transactionID from AnnotationFilesDataTeacherSubmission where userID = ? and productID = ?" +
				" and objectID = ? and (resourceStatus = 'PENDING' or resourceStatus = 'SUBMIT') and actionType = 'INSERT'";
		// The arguments are built before the try, so a null MagicBoxApp.loginDetails throws to the
		// caller instead of being printed.
		String[] selectionArgs = {String.valueOf(MagicBoxApp.loginDetails.getUserName()), String.valueOf(productID), String.valueOf(objectID)};

		ArrayList<String> transactionId = new ArrayList<>();
		Cursor cursor = null;

		try {
			sqliteDatabase = this.getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectAllQuery, selectionArgs);
			// moveToFirst returns false for an empty result, so an empty list is returned instead
			// of null.
			if (cursor != null && cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {
					// A failure on one row is printed and that row is skipped. The loop still
					// advances, so the remaining rows are read. For example, getColumnIndex
					// returns -1 for a missing column, and getString(-1) then throws.
					try {

						String transactionID = cursor.getString(cursor
								.getColumnIndex("transactionID"));
						transactionId.add(transactionID);
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return transactionId;
	}



	/**
	 * Uses the same filter as getTransactionIdForObjectId but returns the hotSpotID values. Under
	 * the primary key these are distinct within one user, product and object, so the list has no
	 * repeats.
	 */
	public ArrayList<String> getHotspotIdForObjectId(String objectID, String productID) {
		String selectAllQuery = "SELECT hotSpotID from AnnotationFilesDataTeacherSubmission where userID = ? and productID = ?" +
				" and objectID = ? and (resourceStatus = 'PENDING' or resourceStatus = 'SUBMIT') and actionType = 'INSERT'";
		String[] selectionArgs = {String.valueOf(MagicBoxApp.loginDetails.getUserName()), String.valueOf(productID), String.valueOf(objectID)};

		ArrayList<String> hotspotIdList = new ArrayList<>();
		Cursor cursor = null;

		try {
			sqliteDatabase = this.getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectAllQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {
					try {

						String hotspotId = cursor.getString(cursor
								.getColumnIndex("hotSpotID"));
						hotspotIdList.add(hotspotId);
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return hotspotIdList;
	}



	/**
	 * Returns full beans for AnnotationFilesData rows of the current user and product with isDirty
	 * = 'false' and actionType 'INSERT'. Like the other read methods, it takes neither the object
	 * lock nor the semaphore.
	 */
	public ArrayList<ContentAudioPageDataBean> getAudioFilesDataToUpload(String productID) {
		String selectAllQuery = "select * from AnnotationFilesData where productID = ?"
				+ " AND isDirty = 'false' AND userID = ? AND actionType  = 'INSERT'";
		String[] selectionArgs = {String.valueOf(productID), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		ContentAudioPageDataBean audioData = null;
		Cursor cursor = null;

		ArrayList<ContentAudioPageDataBean> arrayList = new ArrayList<>();

		try {
			sqliteDatabase = this.getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectAllQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {
					// A new bean for each row keeps the list entries independent. A row whose read
					// fails is left out, because the add call is the last step inside the inner
					// try.
					audioData = new ContentAudioPageDataBean();
					try {
						audioData.setActionType(cursor.getString(cursor.getColumnIndex("actionType")));
						audioData.setFileChecksum(cursor.getString(cursor.getColumnIndex("fileChecksum")));
						audioData.setFileDownloadPath(cursor.getString(cursor.getColumnIndex("fileDownloadPath")));
						audioData.setFileLocalPath(cursor.getString(cursor.getColumnIndex("fileLocalPath")));
						audioData.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
						audioData.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));

						audioData.setPageTitle(cursor.getString(cursor.getColumnIndex("pageTitle")));
						audioData.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
						audioData.setResourceType(cursor.getString(cursor.getColumnIndex("resourceType")));
						audioData.setTransactionID(cursor.getString(cursor.getColumnIndex("transactionID")));
						audioData.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
						arrayList.add(audioData);
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return arrayList;
	}

	/**
	 * Returns the first matching row's resourceStatus and actionType joined by "#####", or null
	 * when the user has no row for this hotspot. No productID filter is applied, so a hotspot ID
	 * used in several products can match more than one row, and only the first row returned is
	 * read.
	 */
	public String getResourceStatus(String hotspotId) {
		String selectAllQuery = "select * from AnnotationFilesDataTeacherSubmission WHERE hotSpotID = ? " +
				"And userID = ?";
		String[] selectionArgs = {String.valueOf(hotspotId), String.valueOf(MagicBoxApp.loginDetails.getUserName())};

		Cursor cursor = null;

		String resStatus = null;

		try {
			sqliteDatabase = this.getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectAllQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {

				// Example: status 'PENDING' with actionType 'INSERT' gives "PENDING#####INSERT". A
				// NULL column is read as null and concatenated as "null", for example
				// "null#####INSERT".
				resStatus = cursor.getString(cursor.getColumnIndex("resourceStatus")) + "#####" + cursor.getString(cursor.getColumnIndex("actionType"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Cleanup runs after the catch block, so it is reached on a normal return and after any
		// caught Exception.
		if (cursor != null) {
			cursor.close();
		}
		if (sqliteDatabase != null) {
			DBUtils.closeDatabase(sqliteDatabase);
		}
		return resStatus;
	}


	/**
	 * Teacher-table version of the upload query: rows of the current user and product with isDirty
	 * = 'false' and actionType 'INSERT'. It also copies hotSpotID and resourceStatus into each
	 * bean.
	 */
	public ArrayList<ContentAudioPageDataBean> getTeacherRecordingAudioFilesDataToUpload(String productID) {
		String selectAllQuery = "select * from AnnotationFilesDataTeacherSubmission where productID = ?"
				+ " AND isDirty = 'false' AND userID = ? AND actionType  = 'INSERT'";
		String[] selectionArgs = {String.valueOf(productID), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		ContentAudioPageDataBean audioData = null;
		Cursor cursor = null;

		ArrayList<ContentAudioPageDataBean> arrayList = new ArrayList<>();

		try {
			sqliteDatabase = this.getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectAllQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {
					audioData = new ContentAudioPageDataBean();
					try {
						audioData.setActionType(cursor.getString(cursor.getColumnIndex("actionType")));
						audioData.setFileChecksum(cursor.getString(cursor.getColumnIndex("fileChecksum")));
						audioData.setFileDownloadPath(cursor.getString(cursor.getColumnIndex("fileDownloadPath")));
						audioData.setFileLocalPath(cursor.getString(cursor.getColumnIndex("fileLocalPath")));
						audioData.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
						audioData.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
						audioData.setPageTitle(cursor.getString(cursor.getColumnIndex("pageTitle")));
						audioData.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
						audioData.setResourceType(cursor.getString(cursor.getColumnIndex("resourceType")));
						audioData.setTransactionID(cursor.getString(cursor.getColumnIndex("transactionID")));
						audioData.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
						// Status and hotspot are set only in the teacher-table readers. Beans from
						// the AnnotationFilesData readers leave these fields at whatever the
						// bean's constructor sets.
						audioData.setStatus(cursor.getString(cursor.getColumnIndex("resourceStatus")));
						audioData.setHotspotId(cursor.getString(cursor.getColumnIndex("hotSpotID")));
						arrayList.add(audioData);
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return arrayList;
	}


	/**
	 * Selects the current user's 'INSERT' teacher rows still in resourceStatus 'PENDING', whatever
	 * their isDirty value, so both rows still to be uploaded and rows already uploaded can appear.
	 */
	public ArrayList<ContentAudioPageDataBean> getTeacherRecordingAudioFilesForUpdateStatus(String productID) {
		String selectAllQuery = "select * from AnnotationFilesDataTeacherSubmission where productID = ?"
				+ " AND resourceStatus = 'PENDING' AND userID = ? AND actionType  = 'INSERT'";
		String[] selectionArgs = {String.valueOf(productID), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		ContentAudioPageDataBean audioData = null;
		Cursor cursor = null;

		ArrayList<ContentAudioPageDataBean> arrayList = new ArrayList<>();

		try {
			sqliteDatabase = this.getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectAllQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {
					audioData = new ContentAudioPageDataBean();
					try {
						audioData.setActionType(cursor.getString(cursor.getColumnIndex("actionType")));
						audioData.setFileChecksum(cursor.getString(cursor.getColumnIndex("fileChecksum")));
						audioData.setFileDownloadPath(cursor.getString(cursor.getColumnIndex("fileDownloadPath")));
						audioData.setFileLocalPath(cursor.getString(cursor.getColumnIndex("fileLocalPath")));
						audioData.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
						audioData.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
						audioData.setPageTitle(cursor.getString(cursor.getColumnIndex("pageTitle")));
						audioData.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
						audioData.setResourceType(cursor.getString(cursor.getColumnIndex("resourceType")));
						audioData.setTransactionID(cursor.getString(cursor.getColumnIndex("transactionID")));
						audioData.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
						audioData.setStatus(cursor.getString(cursor.getColumnIndex("resourceStatus")));
						audioData.setHotspotId(cursor.getString(cursor.getColumnIndex("hotSpotID")));
						arrayList.add(audioData);
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return arrayList;
	}


	/**
	 * Builds a map from hotSpotID to bean for every 'INSERT' teacher row of the current user and
	 * product, whatever its status. With productID and userID fixed, the primary key makes every
	 * hotSpotID in the result distinct, so no entry is overwritten.
	 */
	public HashMap<String,ContentAudioPageDataBean> getAllSubmitedTeacherAudioRecDataForUser(String productID) {
		String selectAllQuery = "select * from AnnotationFilesDataTeacherSubmission where productID = ?"
				+ " AND userID = ? AND actionType  = 'INSERT'";
		String[] selectionArgs = {String.valueOf(productID), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		ContentAudioPageDataBean audioData = null;
		Cursor cursor = null;

		HashMap<String,ContentAudioPageDataBean> audioList = new HashMap<>();

		try {
			sqliteDatabase = this.getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectAllQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {
					audioData = new ContentAudioPageDataBean();
					try {
						audioData.setActionType(cursor.getString(cursor.getColumnIndex("actionType")));
						audioData.setFileChecksum(cursor.getString(cursor.getColumnIndex("fileChecksum")));
						audioData.setFileDownloadPath(cursor.getString(cursor.getColumnIndex("fileDownloadPath")));
						audioData.setFileLocalPath(cursor.getString(cursor.getColumnIndex("fileLocalPath")));
						audioData.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
						audioData.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
						audioData.setPageTitle(cursor.getString(cursor.getColumnIndex("pageTitle")));
						audioData.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
						audioData.setResourceType(cursor.getString(cursor.getColumnIndex("resourceType")));
						audioData.setTransactionID(cursor.getString(cursor.getColumnIndex("transactionID")));
						audioData.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
						audioData.setHotspotId(cursor.getString(cursor.getColumnIndex("hotSpotID")));
						audioData.setStatus(cursor.getString(cursor.getColumnIndex("resourceStatus")));
						// The key is read again from the cursor, not from the bean. A NULL
						// hotSpotID cannot occur, because the column is declared NOT NULL.
						audioList.put(cursor.getString(cursor.getColumnIndex("hotSpotID")),audioData);
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return audioList;
	}


	/**
	 * Returns every 'INSERT' AnnotationFilesData row of the current user for the product, with no
	 * isDirty filter, so both uploaded and pending rows are included.
	 */
	public ArrayList<ContentAudioPageDataBean> getAllAudioFilesData(String productID) {
		String selectAllQuery = "select * from AnnotationFilesData where productID = ?"
				+ " AND userID = ? AND actionType = 'INSERT'";
		String[] selectionArgs = {String.valueOf(productID), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		ContentAudioPageDataBean audioData = null;
		Cursor cursor = null;

		ArrayList<ContentAudioPageDataBean> arrayList = new ArrayList<>();

		try {
			sqliteDatabase = this.getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectAllQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {
					audioData = new ContentAudioPageDataBean();
					try {
						audioData.setActionType(cursor.getString(cursor.getColumnIndex("actionType")));
						audioData.setFileChecksum(cursor.getString(cursor.getColumnIndex("fileChecksum")));
						audioData.setFileDownloadPath(cursor.getString(cursor.getColumnIndex("fileDownloadPath")));
						audioData.setFileLocalPath(cursor.getString(cursor.getColumnIndex("fileLocalPath")));
						audioData.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
						audioData.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
						audioData.setPageTitle(cursor.getString(cursor.getColumnIndex("pageTitle")));
						audioData.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
						audioData.setResourceType(cursor.getString(cursor.getColumnIndex("resourceType")));
						audioData.setTransactionID(cursor.getString(cursor.getColumnIndex("transactionID")));
						audioData.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
						arrayList.add(audioData);
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return arrayList;
	}


	/**
	 * Removes the current user's teacher row for one product and hotspot. This method takes
	 * neither the object lock nor the semaphore.
	 */
	public void deleteAudioFileDataFromHotspotID(String productID,String hotspotID)
	{
		try
		{
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			try {
				// The inner catch swallows a failed delete, including an exception from a null
				// loginDetails, so setTransactionSuccessful still runs and an empty transaction is
				// committed.
				sqliteDatabase.execSQL("delete from AnnotationFilesDataTeacherSubmission where productID = ?"
						+ " AND userID = ? " +
						"AND hotSpotID = ?",
						new Object[]{String.valueOf(productID), String.valueOf(MagicBoxApp.loginDetails.getUserName()),
						String.valueOf(hotspotID)});
			} catch (Exception e) {
				e.printStackTrace();
			}
			sqliteDatabase.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}


	/**
	 * Returns one bean for the current user's 'INSERT' row of the given product and hotspot. When
	 * no row matches, it returns a new empty bean rather than null.
	 */
	public ContentAudioPageDataBean getAllAudioFilesDataFromHotspotID(String productID, String hotspotID) {
		String selectAllQuery = "select * from AnnotationFilesDataTeacherSubmission where productID = ?"
				+ " AND userID = ? AND hotSpotID = ? " +
				" AND actionType = 'INSERT'";
		String[] selectionArgs = {String.valueOf(productID), String.valueOf(MagicBoxApp.loginDetails.getUserName()),
				String.valueOf(hotspotID)};
		// A single bean is created before the loop and filled in place. The primary key allows at
		// most one matching row, so nothing is overwritten. hotSpotID and resourceStatus are not
		// copied into this bean.
		ContentAudioPageDataBean audioData = new ContentAudioPageDataBean();
		Cursor cursor = null;

		try {
			sqliteDatabase = this.getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectAllQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {

					try {
						audioData.setActionType(cursor.getString(cursor.getColumnIndex("actionType")));
						audioData.setFileChecksum(cursor.getString(cursor.getColumnIndex("fileChecksum")));
						audioData.setFileDownloadPath(cursor.getString(cursor.getColumnIndex("fileDownloadPath")));
						audioData.setFileLocalPath(cursor.getString(cursor.getColumnIndex("fileLocalPath")));
						audioData.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
						audioData.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
						audioData.setPageTitle(cursor.getString(cursor.getColumnIndex("pageTitle")));
						audioData.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
						audioData.setResourceType(cursor.getString(cursor.getColumnIndex("resourceType")));
						audioData.setTransactionID(cursor.getString(cursor.getColumnIndex("transactionID")));
						audioData.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return audioData;
	}


	/**
	 * Returns every 'INSERT' teacher row of the current user for the product, with hotspot and
	 * status set on each bean and no filter on status or isDirty.
	 */
	public ArrayList<ContentAudioPageDataBean> getAllTeacherRecordingAudioFilesData(String productID) {
		String selectAllQuery = "select * from AnnotationFilesDataTeacherSubmission where productID = ?"
				+ " AND userID = ? AND actionType = 'INSERT'";
		String[] selectionArgs = {String.valueOf(productID), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		ContentAudioPageDataBean audioData = null;
		Cursor cursor = null;

		ArrayList<ContentAudioPageDataBean> arrayList = new ArrayList<>();

		try {
			sqliteDatabase = this.getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectAllQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {
					audioData = new ContentAudioPageDataBean();
					try {
						audioData.setActionType(cursor.getString(cursor.getColumnIndex("actionType")));
						audioData.setFileChecksum(cursor.getString(cursor.getColumnIndex("fileChecksum")));
						audioData.setFileDownloadPath(cursor.getString(cursor.getColumnIndex("fileDownloadPath")));
						audioData.setFileLocalPath(cursor.getString(cursor.getColumnIndex("fileLocalPath")));
						audioData.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
						audioData.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
						audioData.setPageTitle(cursor.getString(cursor.getColumnIndex("pageTitle")));
						audioData.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
						audioData.setResourceType(cursor.getString(cursor.getColumnIndex("resourceType")));
						audioData.setTransactionID(cursor.getString(cursor.getColumnIndex("transactionID")));
						audioData.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
						audioData.setHotspotId(cursor.getString(cursor.getColumnIndex("hotSpotID")));
						audioData.setStatus(cursor.getString(cursor.getColumnIndex("resourceStatus")));

						arrayList.add(audioData);
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return arrayList;
	}



	/**
	 * Lists AnnotationFilesData rows that updateDeleteFileInfoFromTable has marked 'DELETE', for
	 * the current user and product.
	 */
	public ArrayList<ContentAudioPageDataBean> getAllAudioFilesDataToDelete(String productID) {
		String selectAllQuery = "select * from AnnotationFilesData where productID = ?"
				+ " AND userID = ? AND actionType = 'DELETE'";
		String[] selectionArgs = {String.valueOf(productID), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		ContentAudioPageDataBean audioData = null;
		Cursor cursor = null;

		ArrayList<ContentAudioPageDataBean> arrayList = new ArrayList<>();

		try {
			sqliteDatabase = this.getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectAllQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {
					audioData = new ContentAudioPageDataBean();
					try {
						audioData.setActionType(cursor.getString(cursor.getColumnIndex("actionType")));
						audioData.setFileChecksum(cursor.getString(cursor.getColumnIndex("fileChecksum")));
						audioData.setFileDownloadPath(cursor.getString(cursor.getColumnIndex("fileDownloadPath")));
						audioData.setFileLocalPath(cursor.getString(cursor.getColumnIndex("fileLocalPath")));
						audioData.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
						audioData.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
						audioData.setPageTitle(cursor.getString(cursor.getColumnIndex("pageTitle")));
						audioData.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
						audioData.setResourceType(cursor.getString(cursor.getColumnIndex("resourceType")));
						audioData.setTransactionID(cursor.getString(cursor.getColumnIndex("transactionID")));
						audioData.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
						arrayList.add(audioData);
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return arrayList;
	}


	/**
	 * Lists the current user's teacher rows marked 'DELETE' for the product.
	 * updateDeleteTeacherAudioFileInfoFromTable sets that flag, and hotspot and status are copied
	 * into each bean.
	 */
	public ArrayList<ContentAudioPageDataBean> getAllTeacherAudioFilesDataToDelete(String productID) {
		String selectAllQuery = "select * from AnnotationFilesDataTeacherSubmission where productID = ?"
				+ " AND userID = ? AND actionType = 'DELETE'";
		String[] selectionArgs = {String.valueOf(productID), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		ContentAudioPageDataBean audioData = null;
		Cursor cursor = null;

		ArrayList<ContentAudioPageDataBean> arrayList = new ArrayList<>();

		try {
			sqliteDatabase = this.getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectAllQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {
					audioData = new ContentAudioPageDataBean();
					try {
						audioData.setActionType(cursor.getString(cursor.getColumnIndex("actionType")));
						audioData.setFileChecksum(cursor.getString(cursor.getColumnIndex("fileChecksum")));
						audioData.setFileDownloadPath(cursor.getString(cursor.getColumnIndex("fileDownloadPath")));
						audioData.setFileLocalPath(cursor.getString(cursor.getColumnIndex("fileLocalPath")));
						audioData.setIsDirty(cursor.getString(cursor.getColumnIndex("isDirty")));
						audioData.setObjectID(cursor.getString(cursor.getColumnIndex("objectID")));
						audioData.setPageTitle(cursor.getString(cursor.getColumnIndex("pageTitle")));
						audioData.setProductID(cursor.getString(cursor.getColumnIndex("productID")));
						audioData.setResourceType(cursor.getString(cursor.getColumnIndex("resourceType")));
						audioData.setTransactionID(cursor.getString(cursor.getColumnIndex("transactionID")));
						audioData.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
						audioData.setHotspotId(cursor.getString(cursor.getColumnIndex("hotSpotID")));
						audioData.setStatus(cursor.getString(cursor.getColumnIndex("resourceStatus")));
						arrayList.add(audioData);
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return arrayList;
	}



	/**
	 * Returns the objectID, not the page title, of each 'INSERT' AnnotationFilesData row of the
	 * current user and product. Several rows with the same objectID would give repeats in the
	 * list.
	 */
	public ArrayList<String> getAudioFilesDataForPages(String productID) {
		String selectAllQuery = "select * from AnnotationFilesData where productID = ?"
				+ " AND userID = ? AND actionType = 'INSERT'";
		String[] selectionArgs = {String.valueOf(productID), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		String audioPageName = null;
		Cursor cursor = null;

		ArrayList<String> arrayList = new ArrayList<>();

		try {
			sqliteDatabase = this.getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectAllQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {

					try {

						audioPageName = cursor.getString(cursor.getColumnIndex("objectID"));
						arrayList.add(audioPageName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return arrayList;
	}


	/**
	 * Collects the hotSpotID of each 'INSERT' teacher row of the current user and product into a
	 * set, so every value appears once and the order is not defined.
	 */
	public HashSet<String> getAudioFilesForTeacherRecording(String productID) {
		String selectAllQuery = "select * from AnnotationFilesDataTeacherSubmission where productID = ?"
				+ " AND userID = ? AND actionType = 'INSERT'";
		String[] selectionArgs = {String.valueOf(productID), String.valueOf(MagicBoxApp.loginDetails.getUserName())};

		Cursor cursor = null;
		HashSet<String> hotspotList = new HashSet<>();
		try {
			sqliteDatabase = this.getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectAllQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {

					try {

						hotspotList.add(cursor.getString(cursor.getColumnIndex("hotSpotID")));
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return hotspotList;
	}


	/**
	 * Teacher-table counterpart of getAudioFilesDataForPages: it returns objectID values. Because
	 * one object can own several hotspot rows, the same objectID can appear more than once.
	 */
	public ArrayList<String> getTeacherAudioFilesDataForPages(String productID) {
		String selectAllQuery = "select * from AnnotationFilesDataTeacherSubmission where productID = ?"
				+ " AND userID = ? AND actionType = 'INSERT'";
		String[] selectionArgs = {String.valueOf(productID), String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		String audioPageName = null;
		Cursor cursor = null;

		ArrayList<String> arrayList = new ArrayList<>();

		try {
			sqliteDatabase = this.getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectAllQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {

					try {

						audioPageName = cursor.getString(cursor.getColumnIndex("objectID"));
						arrayList.add(audioPageName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return arrayList;
	}


	/**
	 * Returns the fileLocalPath of the first AnnotationFilesData row for the product, object and
	 * current user. It returns "" when no one is logged in and null when no row matches.
	 * actionType is not filtered, so a row already marked 'DELETE' still returns its path.
	 */
	public String getAudioFilePathForPages(String productID,String objectID) {
		// This is the only method that checks loginDetails before use. The other read methods
		// build their arguments outside any try, so a null loginDetails throws to their callers.
		if(MagicBoxApp.loginDetails == null)
			return "";
		String selectAllQuery = "select * from AnnotationFilesData where productID = ?"
				+ " AND objectID = ? AND userID = ?";
		String[] selectionArgs = {String.valueOf(productID), String.valueOf(objectID),
				String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		String audioFileName = null;
		Cursor cursor = null;


		try {
			sqliteDatabase = this.getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectAllQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {

					try {

						// The break leaves the loop after the first row that reads without error.
						// A row that throws is skipped, and the next one is tried.
						audioFileName = cursor.getString(cursor.getColumnIndex("fileLocalPath"));
						break;
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return audioFileName;
	}


	/**
	 * Reverse lookup: finds the pageTitle of the first AnnotationFilesData row whose fileLocalPath
	 * equals the given path for the product and current user, or returns null. The match is exact
	 * text, so a path stored as "null" matches only the text "null".
	 */
	public String getAudioPageTitle(String productID,String fileLocalPath) {
		String selectAllQuery = "select * from AnnotationFilesData where productID = ?"
				+ " AND fileLocalPath = ? AND userID = ?";
		String[] selectionArgs = {String.valueOf(productID), String.valueOf(fileLocalPath),
				String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		String pageTitle = null;
		Cursor cursor = null;


		try {
			sqliteDatabase = this.getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectAllQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {

					try {

						pageTitle = cursor.getString(cursor.getColumnIndex("pageTitle"));
						break;
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return pageTitle;
	}


	/**
	 * Returns a map with the keys "fileLocalPath", "objectID" and "pageTitle" taken from the first
	 * teacher row for the product, hotspot and current user, or an empty map if none matches.
	 * actionType is not filtered here either.
	 */
	public HashMap<String,String> getAudioInfoForHotSpot(String productID,String hotspotID) {

		HashMap<String,String> audioData = new HashMap<>();
		String selectAllQuery = "select * from AnnotationFilesDataTeacherSubmission where productID = ?"
				+ " AND hotSpotID = ? AND userID = ?";
		String[] selectionArgs = {String.valueOf(productID), String.valueOf(hotspotID),
				String.valueOf(MagicBoxApp.loginDetails.getUserName())};
		Cursor cursor = null;


		try {
			sqliteDatabase = this.getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectAllQuery, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {

					try {
						audioData.put("fileLocalPath",cursor.getString(cursor.getColumnIndex("fileLocalPath")));
						audioData.put("objectID",cursor.getString(cursor.getColumnIndex("objectID")));
						audioData.put("pageTitle",cursor.getString(cursor.getColumnIndex("pageTitle")));
						// The break stops after the first row that reads without error. If one of
						// the three reads throws, the keys already put stay in the map, and the
						// next row is tried.
						break;
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		return audioData;
	}


	public void clearData(String productID) {
		try {
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}

	/**
	 * Deletes teacher rows for the product across all users. Unlike the other delete methods, it
	 * has no userID condition.
	 */
	public void clearTeacherAudioData(String productID) {
		try {
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			try {
				sqliteDatabase.execSQL("delete from AnnotationFilesDataTeacherSubmission where productID = ?",
						new Object[]{String.valueOf(productID)});
			} catch (Exception e) {
				e.printStackTrace();
			}
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}


	/**
	 * Deletes every AnnotationFilesData row of the given user and product, whatever its actionType
	 * or isDirty value. The user comes from the argument, not from loginDetails.
	 */
	public void clearDataForUser(String productID, String userID) {
		try {
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			try {
				sqliteDatabase.execSQL("delete from AnnotationFilesData where productID = ? AND userID = ?",
						new Object[]{String.valueOf(productID), String.valueOf(userID)});
			} catch (Exception e) {
				e.printStackTrace();
			}
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}


	/**
	 * Deletes only rows with isDirty = 'true'. Rows with 'false' stay in place, which are the rows
	 * getAudioFilesDataToUpload selects.
	 */
	public void clearSyncedDataForUser(String productID, String userID) {
		try {
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			try {
				// A failed delete is printed by the inner catch, and the transaction is still
				// marked successful, so the call returns normally with nothing removed.
				sqliteDatabase.execSQL("delete from AnnotationFilesData where productID = ? AND userID = ? AND isDirty = 'true'",
						new Object[]{String.valueOf(productID), String.valueOf(userID)});
			} catch (Exception e) {
				e.printStackTrace();
			}
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}


	/**
	 * Teacher-table version of clearSyncedDataForUser. Rows with isDirty = 'false', including
	 * those reset by updateDeleteTeacherAudioFileInfoFromTable or updateTeacherAudioSubmitData,
	 * stay in place.
	 */
	public void clearTeacherSyncedDataForUser(String productID, String userID) {
		try {
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			try {
				sqliteDatabase.execSQL("delete from AnnotationFilesDataTeacherSubmission where productID = ? AND userID = ? AND isDirty = 'true'",
						new Object[]{String.valueOf(productID), String.valueOf(userID)});
			} catch (Exception e) {
				e.printStackTrace();
			}
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}
	

	/**
	 * Marks matching AnnotationFilesData rows with actionType 'DELETE' instead of removing them.
	 * They then drop out of every 'INSERT' query and appear in getAllAudioFilesDataToDelete until
	 * deleteFileDataFromTable removes them.
	 */
	public void updateDeleteFileInfoFromTable(String productID, String objectID , String userID) {
		try {
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			try {
				sqliteDatabase.execSQL("update AnnotationFilesData SET actionType = 'DELETE' where productID = ? AND objectID = ? AND userID = ?",
						new Object[]{String.valueOf(productID), String.valueOf(objectID), String.valueOf(userID)});
			} catch (Exception e) {
				e.printStackTrace();
			}
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}


	/**
	 * Moves the teacher row for the hotspot to resourceStatus 'SUBMIT', but only while its
	 * actionType is still 'INSERT'. A row already marked 'DELETE' keeps its status.
	 */
	public void updateSubmitStatusForAudioFile(String productID, String hotspotId , String userID) {
		try {
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			try {
				sqliteDatabase.execSQL("update AnnotationFilesDataTeacherSubmission SET resourceStatus = 'SUBMIT' " +
						"where productID = ? AND hotSpotID = ? " +
						"AND userID = ? AND actionType = 'INSERT'",
						new Object[]{String.valueOf(productID), String.valueOf(hotspotId), String.valueOf(userID)});
			} catch (Exception e) {
				e.printStackTrace();
			}
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}

	/**
	 * Flags the teacher row as 'DELETE' and sets isDirty to 'false' in the same statement. The row
	 * then shows up in getAllTeacherAudioFilesDataToDelete, and clearTeacherSyncedDataForUser,
	 * which only removes rows with 'true', leaves it in place.
	 */
	public void updateDeleteTeacherAudioFileInfoFromTable(String productID, String hotspotId , String userID) {
		try {
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			try {
				sqliteDatabase.execSQL("update AnnotationFilesDataTeacherSubmission SET actionType = 'DELETE', isDirty = 'false'" +
						" where productID = ? AND hotSpotID = ? " +
						"AND userID = ?",
						new Object[]{String.valueOf(productID), String.valueOf(hotspotId), String.valueOf(userID)});
			} catch (Exception e) {
				e.printStackTrace();
			}
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}

	/**
	 * Physically removes the AnnotationFilesData rows for one object, user and product, whatever
	 * their actionType.
	 */
	public void deleteFileDataFromTable(String productID,String objectID,String userID)
	{
		try
		{
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			try {
				sqliteDatabase.execSQL("delete from AnnotationFilesData where productID = ?" +
						" AND objectID = ? AND userID = ?",
						new Object[]{String.valueOf(productID), String.valueOf(objectID), String.valueOf(userID)});
			} catch (Exception e) {
				e.printStackTrace();
			}
			sqliteDatabase.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}

	/**
	 * Removes at most one teacher row, because productID, hotSpotID and userID together form its
	 * primary key. The user comes from the argument.
	 */
	public void deleteTeacherFileDataFromTable(String productID,String hotspotId,String userID)
	{
		try
		{
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			try {
				sqliteDatabase.execSQL("delete from AnnotationFilesDataTeacherSubmission where productID = ?" +
						" AND hotSpotID = ? AND userID = ?",
						new Object[]{String.valueOf(productID), String.valueOf(hotspotId), String.valueOf(userID)});
			} catch (Exception e) {
				e.printStackTrace();
			}
			sqliteDatabase.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}

	/**
	 * Matches on objectID, which is not part of the key, so every hotspot row the user has for
	 * that object in the product is removed.
	 */
	public void deleteTeacherFileDataFromTableForObjectId(String productID,String objectId,String userID)
	{
		try
		{
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			try {
				sqliteDatabase.execSQL("delete from AnnotationFilesDataTeacherSubmission where productID = ?" +
						" AND objectID = ? AND userID = ?",
						new Object[]{String.valueOf(productID), String.valueOf(objectId), String.valueOf(userID)});
			} catch (Exception e) {
				e.printStackTrace();
			}
			sqliteDatabase.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
		}
	}


	/**
	 * Rewrites the fileLocalPath of teacher rows so that it points under
	 * AppConstants.basePackagePath. The reads and the updates share one transaction, so either
	 * every row that needs rewriting is changed or none is.
	 */
	public void updateLocalPathAfterMigrationtToScopped()
	{
		Cursor cursor = null;
		try
		{
			sqliteDatabase = getWritableDatabase();

			sqliteDatabase.beginTransaction();

			// Reads every row of every user. The positional reads below depend on the column order
			// of the CREATE TABLE in onUpgrade, so adding or reordering columns there would shift
			// them.
			cursor = sqliteDatabase.rawQuery("select * from AnnotationFilesDataTeacherSubmission",null);

			AppLogs.e("cursor size "+cursor.getCount());
			if(cursor.moveToFirst()) {
				do {
					// columns: 12 = fileLocalPath, 0 = userID, 1 = productID, 4 = hotSpotID
					String localpath = cursor.getString(12);
					String uid = cursor.getString(0);
					String pid = cursor.getString(1);
					String hspotId = cursor.getString(4);


					// Rows whose path already contains ".MagicFolder" are left as they are. A NULL
					// fileLocalPath makes contains throw, which aborts the whole run.
					if (! localpath.contains(".MagicFolder")) {
						// Example: "/storage/emulated/0/app/content/en/book1/a.mp3" splits into a
						// head and "book1/a.mp3", and the new path is basePackagePath +
						// "/content/en/book1/a.mp3". A path without "/content/en/" gives a
						// one-element array, so array[1] throws.
						String[] array = localpath.split("/content/en/");
						String path = AppConstants.basePackagePath + "/content/en/" +array[1];

						sqliteDatabase.execSQL("update AnnotationFilesDataTeacherSubmission SET " +
								"  fileLocalPath = ? " +
								" where productID = ? AND hotSpotID = ? AND userID = ?",
								new Object[]{path, String.valueOf(pid), String.valueOf(hspotId), String.valueOf(uid)});

					}
				}
				while (cursor.moveToNext());
			}
			// Reached only if every row was processed. Any exception above skips this line, and
			// the finally block then ends the transaction without committing any of the rewrites.
			sqliteDatabase.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null) {
				cursor.close();
			}
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			semaphore.release();
		}
	}


}
