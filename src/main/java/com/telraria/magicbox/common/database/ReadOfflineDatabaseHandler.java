package com.telraria.magicbox.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telraria.magicbox.R;
import com.telraria.magicbox.assessment.constants.AssignmentsConstants;
import com.telraria.magicbox.assessment.utils.AssessmentVO;
import com.telraria.magicbox.assessment.utils.AssignmentsDAO;
import com.telraria.magicbox.assessment.utils.Attachment;
import com.telraria.magicbox.assessment.utils.AttachmentDetailsDAO;
import com.telraria.magicbox.assessment.utils.TeacherResponseDAO;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.DBUtils;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ReadOfflineDatabaseHandler is used for storing annotaions,
 * performing CRUD operations on annotaions.
 */
public class ReadOfflineDatabaseHandler extends SQLiteOpenHelper implements
	ResponseCodes {

	/**
	 * Created lazily by getInstance and then shared by all callers for the life of the process.
	 */
	private static ReadOfflineDatabaseHandler mreadOfflineDBHandler = null;
	/**
	 * Handle shared by the methods: each one assigns it from getReadableDatabase or
	 * getWritableDatabase and closes it in its finally block, so its value is only meaningful
	 * inside one call, and two calls running at once would overwrite each other's handle unless
	 * they are serialized through SEMAPHORE.
	 */
	private SQLiteDatabase sqliteDatabase;
	/**
	 * Context passed to the first getInstance call; onUpgrade reads the version resource through
	 * it and every alert dialog is shown with it as owner.
	 */
	private Context context;

	/**
	 * The three results of isToInsert that insertUserAssignments switches on: insert a new
	 * AssignmentDetails row, overwrite the existing one, or leave it as it is.
	 */
	private final int DB_INSERT_REQUIRED = 0;
	private final int DB_UPDATE_REQUIRED = 1;
	private final int DB_NOACTION_REQUIRED = 2;

	/**
	 * One permit in fair mode: callers block in arrival order, and only one of the methods that
	 * acquire it can have the database open at a time. Most methods release it in a finally block,
	 * so an exception inside them does not leave the permit held.
	 */
	private final Semaphore SEMAPHORE = new Semaphore(1, true);

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.database.sqlite.SQLiteOpenHelper#onConfigure(android.
	 * database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onConfigure(final SQLiteDatabase db) {
		// Write-ahead logging lets readers proceed while a write transaction is open; it is
		// switched on in onConfigure because that callback runs before the database is created or
		// upgraded, when the journal mode can still be changed.
		db.enableWriteAheadLogging();
		super.onConfigure(db);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.
	 * sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
	 * .SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
		// SQLiteOpenHelper calls this when the file's stored version is below the
		// DB_VERSION_OFFLINE resource; the switch below applies the migrations from oldVersion
		// upward inside one outer transaction.
		AppLogs.e("doing it  " + oldVersion);
		AppLogs.e("db annotations oldVersion ============  " + oldVersion);
		AppLogs.e("db annotations newVersion ============  " + newVersion);
		if ((newVersion > oldVersion)
				|| (newVersion == context.getResources().getInteger(
						R.integer.DB_VERSION_OFFLINE))) {
			AppLogs.e("db oldVersion ============  " + oldVersion);
			AppLogs.e("db newVersion ============  " + newVersion);
			try {
				db.beginTransaction();
				// Each case lists every migration needed from that version. A file at version 2
				// gets the five AssignmentDetails columns of the version-3 step and then the
				// questionId column of the version-4 step; a file at version 3 gets only
				// questionId. Any oldVersion not listed runs no statement, and the empty
				// transaction is still marked successful.
				switch (oldVersion) {
				case 2:
					upgradeDataBaseSupportForV3(db);
					upgradeDataBaseSupportForV4(db);
					break;
				case 3:
					upgradeDataBaseSupportForV4(db);
					break;
				case 4:
					upgradeDataBaseSupportForV4(db);
					break;
				}
				db.setTransactionSuccessful();
				AppLogs.e("<<<--->>> setTransactionSuccessful()");
			} catch (final Exception e) {
				AppLogs.e("|||--||| SqliteHandler exception");
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(db);
				AppLogs.e("<<<--->>> endSqliteTransaction");
			}

		}
	}

	/**
	 * Adds five TEXT columns to AssignmentDetails in a transaction nested inside the one onUpgrade
	 * opened; these are the teacher and due-status columns that insertUserAssignments later lists
	 * in its insert and update statements.
	 */
	private void upgradeDataBaseSupportForV3(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			addColumn(db, "TeacherProfileImageAdded");
			addColumn(db, "TeacherProfileImagePath");
			addColumn(db, "TeacherFirstName");
			addColumn(db, "TeacherUserName");
			addColumn(db, "DueStatus");
			db.setTransactionSuccessful();
		} catch (final Exception e) {
			System.out.println("|||--||| ReadOfflineDatabaseHandler exception");
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(db);
		}
	}

	/**
	 * Adds the questionId TEXT column to AssessmentHotspotInfo; insertAssessmentsHotSpotInfo fills
	 * it as its seventh positional value and getAssessmentHotspotData reads it back.
	 */
	private void upgradeDataBaseSupportForV4(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE AssessmentHotspotInfo"
				+ " ADD COLUMN 'questionId' TEXT");
	}

	/**
	 * New columns are TEXT with no default, so rows already in the table read NULL in them until a
	 * later write fills them.
	 */
	private void addColumn(SQLiteDatabase db, String columnName) {
		db.execSQL("Alter table AssignmentDetails add column '"
				+ columnName + "' TEXT");
	}

	/**
	 * Instantiates a new sqlite handler.
	 * 
	 * @param context
	 *            the context
	 */
	private ReadOfflineDatabaseHandler(final Context context) {
		// The file lives at AppConstants.BOOK_SHELF_DATA_PATH + "annotations.sqlite" and its
		// schema version comes from the DB_VERSION_OFFLINE integer resource; raising that resource
		// is what makes the next open run onUpgrade. onCreate creates no tables, so every table
		// queried here must already exist in that file.
		super(context, AppConstants.BOOK_SHELF_DATA_PATH + "annotations"
				+ ".sqlite", null, context.getResources()
				.getInteger(R.integer.DB_VERSION_OFFLINE));
		this.context = context;
	}

	/**
	 * Gets the single instance of SqliteHandler.
	 * 
	 * @param context
	 *            the context
	 * @return single instance of SqliteHandler
	 */
	public static ReadOfflineDatabaseHandler getInstance(final Context context) {
		// The first caller's context is kept; later calls return the same instance and ignore
		// their argument.
		if (mreadOfflineDBHandler == null) {
			mreadOfflineDBHandler = new ReadOfflineDatabaseHandler(context);
		}
		return mreadOfflineDBHandler;
	}

	// ///////////////// ANNOTATIONS METHODS /////////////////

	/**
	 * Gets the annotations data.
	 * 
	 * @return the annotations data
	 */
	public JSONArray getAnnotationsData() {

		// Collects the stored JSON of every ProductInformation row whose isDirty is 'false', the
		// value local inserts, updates and soft deletes store, for any user, product or type;
		// deleted rows are included because only isDirty is filtered. Returns an empty array when
		// nothing matches or the query fails.
		JSONArray jsonArray = new JSONArray();
		try {

			// The permit is taken before getReadableDatabase so that no other method can close the
			// shared handle while this one is still reading from it.
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			String query = "select Product_Data"
					+ " from ProductInformation"
					+ " where isDirty"
					+ "='false'";
			final Cursor cursor = sqliteDatabase.rawQuery(query, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						try {
							// A row whose Product_Data is not valid JSON is skipped with an alert
							// and the loop moves on, so one bad row does not empty the whole
							// result.
							jsonArray.put(new JSONObject(cursor.getString(0)));
						} catch (JSONException e) {
							UIUtil.showAlertDialog(
									context,
									-1,
									AppUtil.getStringResourceByName(R.string.app_name),
									AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
									null, null, null, null, null,
									AppUtil.getStringResourceByName(R.string.text_ok),
									false);
							e.printStackTrace();
						}
						cursor.moveToNext();
					}
				}
			}

		} catch (final Exception e) {
			UIUtil.showAlertDialog(
					context,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
			e.printStackTrace();
		} finally {
			// The database is closed before the permit is released, so the next caller never finds
			// this call's handle still open.
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return jsonArray;
	}

	/**
	 * Fetch auto book mark for product and user.
	 * 
	 * @param contentId
	 *            the content id
	 * @param userName
	 *            the user name
	 * @return the JSON object
	 */
	public JSONObject getAutoBookMarkForProductAndUser(String contentId,
			String userName) {

		// Type '8' is the value insertAutoBookMarkForProductAndUser writes; the user name is
		// lowercased to match the lowercased Login_ID the local inserts store. Deleted rows are
		// not filtered out here.
		String query = "select Product_Data"
				+ " from ProductInformation where "
				+ "ProductID = '" + contentId + "' " + "AND "
				+ "Login_ID = '" + userName.toLowerCase() + "' "
				+ "AND Product_Data_Type = '"
				+ "8"
				+ "'";
		JSONObject autoBookMark = null;
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			final Cursor cursor = sqliteDatabase.rawQuery(query, null);
			if (cursor != null) {

				// Each matching row replaces the previous value, so with several rows the last one
				// returned wins, and with none the method returns null. A row that fails to parse
				// leaves the earlier value in place.
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						try {
							autoBookMark = new JSONObject(cursor.getString(0));
						} catch (JSONException e) {
							UIUtil.showAlertDialog(
									context,
									-1,
									AppUtil.getStringResourceByName(R.string.app_name),
									AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
									null, null, null, null, null,
									AppUtil.getStringResourceByName(R.string.text_ok),
									false);
							e.printStackTrace();
						}
						cursor.moveToNext();
					}
				}
			}
		} catch (final Exception e) {
			UIUtil.showAlertDialog(
					context,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
			e.printStackTrace();
		} finally {
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return autoBookMark;
	}

	/**
	 * Update auto book mark for product and user.
	 * 
	 * @param autoBookMark
	 *            the auto book mark
	 */
	public void updateAutoBookMarkForProductAndUser(JSONObject autoBookMark) {
		// The row is found by the JSON's transactionId. object_id is written unquoted as Page_Num,
		// so it must be present and numeric: a missing key gives an empty string, the statement
		// reads "Page_Num=," and fails into the alert below. Action becomes 'update' and isDirty
		// 'false', which puts the row among those getAnnotationsData returns.
		if (autoBookMark != null) {
			String query = "UPDATE ProductInformation"
					+ " SET Page_Num"
					+ "="
					+ autoBookMark.optString("object_id")
					+ ", Product_Data"
					+ " = '"
					+ autoBookMark.toString()
					+ "', Action"
					+ "='"
					+ "update"
					+ "', isDirty"
					+ "='"
					+ "false"
					+ "',LastModified"
					+ "='"
					+ autoBookMark.optString("modifyDate")
					+ "' "
					+ "WHERE Transaction_ID"
					+ " = '"
					+ autoBookMark.optString("transactionId") + "'";
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				// The success mark is set only after execSQL returns; if the statement throws, the
				// finally block ends the transaction without that mark.
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(
						context,
						-1,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null,
						AppUtil.getStringResourceByName(R.string.text_ok),
						false);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Insert book mark for product and user.
	 * 
	 * @param bookMark
	 *            the book mark
	 */
	public void insertBookMarkForProductAndUser(JSONObject bookMark) {
		// The stored type depends on the open reader: '18' when
		// ReaderLaunchActivity.readerLaunchActivity reports a reflowable book, '1' otherwise, the
		// same choice getBookMarksDataForProduct makes when reading. That static activity
		// reference must be set before this is called, since it is read without a null check.
		if (bookMark != null) {
			String query = "";
			if (ReaderLaunchActivity.readerLaunchActivity.isReflowable) {
				// Values go in by position: transaction id, lowercased user, content id and object
				// id (both unquoted, so they must be non-empty numbers), the type, the whole JSON
				// text, creation date, modify date, Action 'insert' and isDirty 'false'. Their
				// order must match the table's column order.
				query = "INSERT INTO ProductInformation"
						+ " VALUES ('"
						+ bookMark.optString("transactionId")
						+ "','"
						+ bookMark.optString("userName")
								.toLowerCase()
						+ "',"
						+ bookMark.optString("content_id")
						+ ","
						+ bookMark.optString("object_id")
						+ ",'"
						+ "18"
						+ "','"
						+ bookMark.toString()
						+ "','"
						+ bookMark.optString("creationDate")
						+ "','"
						+ bookMark.optString("modifyDate")
						+ "','"
						+ "insert"
						+ "','" + "false" + "')";
			} else {
				query = "INSERT INTO ProductInformation"
						+ " VALUES ('"
						+ bookMark.optString("transactionId")
						+ "','"
						+ bookMark.optString("userName")
								.toLowerCase()
						+ "',"
						+ bookMark.optString("content_id")
						+ ","
						+ bookMark.optString("object_id")
						+ ",'"
						+ "1"
						+ "','"
						+ bookMark.toString()
						+ "','"
						+ bookMark.optString("creationDate")
						+ "','"
						+ bookMark.optString("modifyDate")
						+ "','"
						+ "insert"
						+ "','"
						+ "false"
						+ "')";
			}
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(
						context,
						-1,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null,
						AppUtil.getStringResourceByName(R.string.text_ok),
						false);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Insert auto book mark for product and user.
	 * 
	 * @param autoBookMark
	 *            the auto book mark
	 */
	public void insertAutoBookMarkForProductAndUser(JSONObject autoBookMark) {
		// Same positional row as the bookmark insert with type '8'. optString turns a missing key
		// into an empty string instead of an exception, so an empty content_id or object_id leaves
		// a gap in the VALUES list and the statement fails into the alert.
		if (autoBookMark != null) {
			String query = "INSERT INTO ProductInformation"
					+ " VALUES ('"
					+ autoBookMark.optString("transactionId")
					+ "','"
					+ autoBookMark.optString("userName")
							.toLowerCase()
					+ "',"
					+ autoBookMark.optString("content_id")
					+ ","
					+ autoBookMark.optString("object_id")
					+ ",'"
					+ "8"
					+ "','"
					+ autoBookMark.toString()
					+ "','"
					+ autoBookMark.optString("creationDate")
					+ "','"
					+ autoBookMark.optString("modifyDate")
					+ "','"
					+ "insert" + "','" + "false" + "')";

			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(
						context,
						-1,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null,
						AppUtil.getStringResourceByName(R.string.text_ok),
						false);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Insert drawings for product and user.
	 * 
	 * @param drawing
	 *            the drawing
	 * @throws JSONException
	 *             the JSON exception
	 */
	public void insertDrawingsForProductAndUser(JSONObject drawing)
			throws JSONException {
		// Uses getString, so a drawing missing any of transactionId, userName, content_id,
		// object_id, creationDate or modifyDate throws JSONException to the caller before the
		// permit is taken or the database opened; type '15' is the value getDrawingsDataForProduct
		// reads.
		if (drawing != null) {
			String query = "INSERT INTO ProductInformation"
					+ " VALUES ('"
					+ drawing.getString("transactionId")
					+ "','"
					+ drawing.getString("userName").toLowerCase()
					+ "'," + drawing.getString("content_id") + ","
					+ drawing.getString("object_id") + ",'"
					+ "15" + "','" + drawing.toString() + "','"
					+ drawing.getString("creationDate") + "','"
					+ drawing.getString("modifyDate") + "','" + "insert"
					+ "','" + "false" + "')";
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(
						context,
						-1,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null,
						AppUtil.getStringResourceByName(R.string.text_ok),
						false);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Insert highlight for product and user and marks the given highlights as
	 * deleted.
	 * 
	 * @param highlight
	 *            the highlight
	 * @param multipleHighlights
	 *            the highlights to mark as deleted
	 * @throws JSONException
	 *             the JSON exception
	 */
	public void insertHighlightForProductAndUser(JSONObject highlight,
			JSONArray multipleHighlights) throws JSONException {
		// Type '2' is the value the highlight queries read. A missing key throws JSONException
		// before the database is touched, and in that case the highlights passed for removal are
		// not marked either.
		if (highlight != null) {
			String query = "INSERT INTO ProductInformation"
					+ " VALUES ('"
					+ highlight.getString("transactionId")
					+ "','"
					+ highlight.getString("userName").toLowerCase()
					+ "',"
					+ highlight.getString("content_id")
					+ ","
					+ highlight.getString("object_id")
					+ ",'"
					+ "2"
					+ "','"
					+ highlight.toString()
					+ "','"
					+ highlight.getString("creationDate")
					+ "','"
					+ highlight.getString("modifyDate")
					+ "','"
					+ "insert" + "','" + "false" + "')";
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(
						context,
						-1,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null,
						AppUtil.getStringResourceByName(R.string.text_ok),
						false);
				e.printStackTrace();
			} finally {
				// The highlights to retire are marked after the insert's transaction has ended,
				// whether or not the insert succeeded. deleteMultipleHighlightForProductAndUser
				// does not take SEMAPHORE itself, so it runs inside the permit still held here
				// instead of blocking on it, and it reopens the database that was just closed.
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				deleteMultipleHighlightForProductAndUser(multipleHighlights);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Insert note for product and user and marks the given highlights as
	 * deleted.
	 * 
	 * @param note
	 *            the note
	 * @param multipleHighlight
	 *            the highlights to mark as deleted
	 * @param dataType
	 *            the data type of the note
	 * @throws JSONException
	 *             the JSON exception
	 */
	public void insertNoteForProductAndUser(JSONObject note,
			JSONArray multipleHighlight, String dataType) throws JSONException {
		// The type comes from the caller. The note readers here use '3' and '12':
		// getNotesDataForProduct reads both, getNotesDataForProductAndPageIndex only '3', and
		// getNotesDataForOnTapNotes only '12'.
		if (note != null) {
			String query = "INSERT INTO ProductInformation"
					+ " VALUES ('"
					+ note.getString("transactionId")
					+ "','"
					+ note.getString("userName").toLowerCase()
					+ "',"
					+ note.getString("content_id")
					+ ","
					+ note.getString("object_id")
					+ ",'"
					+ dataType
					+ "','"
					+ note.toString()
					+ "','"
					+ note.getString("creationDate")
					+ "','"
					+ note.getString("modifyDate")
					+ "','"
					+ "insert" + "','" + "false" + "')";
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(
						context,
						-1,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null,
						AppUtil.getStringResourceByName(R.string.text_ok),
						false);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				// Same order as in insertHighlightForProductAndUser: the marking runs after the
				// insert, under the permit held here.
				deleteMultipleHighlightForProductAndUser(multipleHighlight);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Update note for product and user.
	 * 
	 * @param note
	 *            the note
	 * @throws JSONException
	 *             the JSON exception
	 */
	public void updateNoteForProductAndUser(JSONObject note)
			throws JSONException {
		if (note != null) {
			// Overwrites the stored JSON, Action and LastModified of the row with this
			// transactionId and resets isDirty to 'false'. Action comes from the JSON's own
			// "action" key and becomes an empty string when that key is absent, which the Action
			// != 'delete' filters still let through.
			String query = "UPDATE ProductInformation"
					+ " SET Product_Data"
					+ "='"
					+ note.toString()
					+ "',Action"
					+ "='"
					+ note.optString("action")
					+ "',isDirty"
					+ "='"
					+ "false"
					+ "',LastModified"
					+ "='"
					+ note.getString("modifyDate")
					+ "' "
					+ "WHERE Transaction_ID"
					+ "='"
					+ note.getString("transactionId") + "'";
			System.out.println("----updateNoteForProductAndUser QUERY---"
					+ query);
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(
						context,
						-1,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null,
						AppUtil.getStringResourceByName(R.string.text_ok),
						false);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Update highlight for product and user.
	 * 
	 * @param highlight
	 *            the highlight
	 * @throws JSONException
	 *             the JSON exception
	 */
	public void updateHighlightForProductAndUser(JSONObject highlight)
			throws JSONException {
		if (highlight != null) {
			// The statement is identical to the note update and leaves the row's type untouched,
			// so it updates whatever annotation has this transaction id.
			String query = "UPDATE ProductInformation"
					+ " SET Product_Data"
					+ "='"
					+ highlight.toString()
					+ "',Action"
					+ "='"
					+ highlight.optString("action")
					+ "',isDirty"
					+ "='"
					+ "false"
					+ "',LastModified"
					+ "='"
					+ highlight.getString("modifyDate")
					+ "' "
					+ "WHERE Transaction_ID"
					+ "='"
					+ highlight.getString("transactionId") + "'";
			System.out.println("----updateNoteForProductAndUser QUERY---"
					+ query);
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(
						context,
						-1,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null,
						AppUtil.getStringResourceByName(R.string.text_ok),
						false);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Update drawing for product and user.
	 * 
	 * @param drawing
	 *            the drawing
	 * @throws JSONException
	 *             the JSON exception
	 */
	public void updateDrawingForProductAndUser(JSONObject drawing)
			throws JSONException {
		if (drawing != null) {
			// Same update once more. If the stored drawing JSON has type "drawings" and data
			// "null", getDrawingsDataForProduct will afterwards report the page as having no
			// drawing.
			String query = "UPDATE ProductInformation"
					+ " SET Product_Data"
					+ "='"
					+ drawing.toString()
					+ "',Action"
					+ "='"
					+ drawing.optString("action")
					+ "',isDirty"
					+ "='"
					+ "false"
					+ "',LastModified"
					+ "='"
					+ drawing.getString("modifyDate")
					+ "' "
					+ "WHERE Transaction_ID"
					+ "='"
					+ drawing.getString("transactionId") + "'";
			System.out.println("----updateNoteForProductAndUser QUERY---"
					+ query);
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(
						context,
						-1,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null,
						AppUtil.getStringResourceByName(R.string.text_ok),
						false);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
	}

	/**
	 * Delete bookmark for product and user.
	 * 
	 * @param bookMark
	 *            the book mark
	 * @throws JSONException
	 *             the JSON exception
	 */
	public void deleteBookmarkForProductAndUser(JSONObject bookMark)
			throws JSONException {
		if (bookMark != null) {
			// A soft delete: the row stays, Action becomes 'delete' and isDirty 'false', so the
			// list and page queries that exclude deleted rows hide it while getAnnotationsData
			// still returns it. The stored JSON is the one passed in, so its own action field is
			// whatever the caller set.
			String query = "UPDATE ProductInformation"
					+ " SET Product_Data"
					+ "='"
					+ bookMark.toString()
					+ "',Action"
					+ "='"
					+ "delete"
					+ "',isDirty"
					+ "='"
					+ "false"
					+ "',LastModified"
					+ "='"
					+ bookMark.optString("modifyDate")
					+ "' "
					+ "WHERE Transaction_ID"
					+ "='"
					+ bookMark.optString("transactionId") + "'";
			System.out.println("----deleteBookmarkForProductAndUser QUERY---"
					+ query);
			try {
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(
						context,
						-1,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null,
						AppUtil.getStringResourceByName(R.string.text_ok),
						false);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
	}

	/**
	 * Delete drawing for product and user.
	 * 
	 * @param drawing
	 *            the drawing
	 * @throws JSONException
	 *             the JSON exception
	 */
	public void deleteDrawingForProductAndUser(JSONObject drawing)
			throws JSONException {
		if (drawing != null) {
			// Same soft delete, keyed by the JSON's transactionId; a missing transactionId becomes
			// an empty string and the update then matches only rows whose Transaction_ID is empty.
			String query = "UPDATE ProductInformation"
					+ " SET Product_Data"
					+ "='"
					+ drawing.toString()
					+ "',Action"
					+ "='"
					+ "delete"
					+ "',isDirty"
					+ "='"
					+ "false"
					+ "',LastModified"
					+ "='"
					+ drawing.optString("modifyDate")
					+ "' "
					+ "WHERE Transaction_ID"
					+ "='"
					+ drawing.optString("transactionId") + "'";
			System.out.println("----updateNoteForProductAndUser QUERY---"
					+ query);
			try {
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(
						context,
						-1,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null,
						AppUtil.getStringResourceByName(R.string.text_ok),
						false);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
	}

	/**
	 * Delete highlight for product and user.
	 * 
	 * @param highlight
	 *            the highlight
	 * @throws JSONException
	 *             the JSON exception
	 */
	public void deleteHighlightForProductAndUser(JSONObject highlight)
			throws JSONException {
		if (highlight != null) {
			// Soft delete again. getHighlightsDataForProductAndPageIndex still returns such rows
			// when isFromOnTap is true; the other highlight queries do not.
			String query = "UPDATE ProductInformation"
					+ " SET Product_Data"
					+ "='"
					+ highlight.toString()
					+ "',Action"
					+ "='"
					+ "delete"
					+ "',isDirty"
					+ "='"
					+ "false"
					+ "',LastModified"
					+ "='"
					+ highlight.optString("modifyDate")
					+ "' "
					+ "WHERE Transaction_ID"
					+ "='"
					+ highlight.optString("transactionId") + "'";
			System.out.println("----updateNoteForProductAndUser QUERY---"
					+ query);
			try {
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				sqliteDatabase.execSQL(query);
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(
						context,
						-1,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null,
						AppUtil.getStringResourceByName(R.string.text_ok),
						false);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
	}

	/**
	 * Delete multiple highlight for product and user.
	 * 
	 * @param highlights
	 *            the highlights
	 * @throws JSONException
	 *             the JSON exception
	 */
	public void deleteMultipleHighlightForProductAndUser(JSONArray highlights)
			throws JSONException {
		// Null and empty arrays return without opening the database. Otherwise every highlight is
		// updated in one transaction, so they commit together: any failing statement or JSON
		// access skips setTransactionSuccessful for the whole batch.
		if (highlights != null) {
			if (highlights.length() > 0) {
				try {
					sqliteDatabase = getWritableDatabase();
					sqliteDatabase.beginTransaction();
					for (int counter = 0; counter < highlights.length(); counter++) {
						JSONObject highlight = highlights.getJSONObject(counter);
						// The caller's JSON objects are changed in place: action is set to
						// "delete" and modifyDate to the current time in
						// AppConstants.DATE_FORMAT_2, and the changed JSON is what gets stored and
						// what the caller sees afterwards.
						highlight.put("action", "delete");
						highlight.putOpt("modifyDate", (new SimpleDateFormat(
								AppConstants.DATE_FORMAT_2).format(new Date())));

						String query = "UPDATE ProductInformation"
								+ " SET Product_Data"
								+ "='"
								+ highlight.toString()
								+ "',Action"
								+ "='"
								+ "delete"
								+ "',isDirty"
								+ "='"
								+ "false"
								+ "',LastModified"
								+ "='"
								+ highlight.optString("modifyDate")
								+ "' "
								+ "WHERE Transaction_ID"
								+ "='"
								+ highlight.optString("transactionId") + "'";
						System.out
								.println("----deleteMultipleHighlightForProductAndUser QUERY---"
										+ query);
						sqliteDatabase.execSQL(query);
					}
					sqliteDatabase.setTransactionSuccessful();
				} catch (Exception e) {
					UIUtil.showAlertDialog(
							context,
							-1,
							AppUtil.getStringResourceByName(R.string.app_name),
							AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
							null, null, null, null, null,
							AppUtil.getStringResourceByName(R.string.text_ok),
							false);
					e.printStackTrace();
				} finally {
					DBUtils.endSqliteTransaction(sqliteDatabase);
					DBUtils.closeDatabase(sqliteDatabase);
				}
			}
		}
	}

	/*
	 * Methods to store assessments hotspot data
	 */
	public synchronized void insertAssessmentsHotSpotInfo(
			ArrayList<AssessmentVO> assessmentVos) {
		// Guarded both by synchronized and by SEMAPHORE. All rows go in one transaction; each
		// value passes through DBUtils.getDBOptimizedString, and the login is taken from
		// PersistenceManager rather than from the list. An empty list commits an empty
		// transaction; a null list throws inside the try and is only printed.
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			for (int i = 0; i < assessmentVos.size(); i++) {
				// Seven positional values; the seventh, questionId, matches the column that the
				// version-4 upgrade adds.
				String query = "INSERT INTO AssessmentHotspotInfo"
						+ " VALUES ('"
						+ DBUtils.getDBOptimizedString(assessmentVos.get(i)
								.getAssignmentId())
						+ "','"
						+ DBUtils.getDBOptimizedString(assessmentVos.get(i)
								.getAssessmentId())
						+ "','"
						+ DBUtils.getDBOptimizedString(PersistenceManager
								.getLoginDetails("userName"))
						+ "','"
						+ DBUtils.getDBOptimizedString(assessmentVos.get(i)
								.getContentId())
						+ "','"
						+ DBUtils.getDBOptimizedString(assessmentVos.get(i)
								.getObject_id())
						+ "','"
						+ DBUtils.getDBOptimizedString(assessmentVos.get(i)
								.getObjectJSON())
						+ "','"
						+ DBUtils.getDBOptimizedString(assessmentVos.get(i)
								.getQuestionId()) + "')";
				sqliteDatabase.execSQL(query);
			}
			sqliteDatabase.setTransactionSuccessful();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * Gets the assessment hotspots of a page, keyed by assignment id.
	 * 
	 * @return the assessment hotspots of the page
	 */
	public HashMap<String, AssessmentVO> getAssessmentsHotspotPageData(
			String pageNumber, String contentId) {

		final HashMap<String, AssessmentVO> result = new HashMap<String, AssessmentVO>();
		// Filters by content, the current login and page, with the page compared as a quoted
		// string. The map key is AssignmentID, so two rows for the same assignment keep only the
		// one read last.
		String query = "select AssignmentID, "
				+ "AssessmentID, HotspotData"
				+ " from AssessmentHotspotInfo where "
				+ "ContentID = '" + contentId + "' " + "AND "
				+ "LoginID = '"
				+ PersistenceManager.getLoginDetails("userName")
				+ "' " + "AND PageNum = '" + pageNumber
				+ "'";
		Cursor cursor = null;
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						try {
							AssessmentVO assessmentVO = new AssessmentVO();
							assessmentVO.setAssignmentId(cursor
									.getString(cursor
											.getColumnIndex("AssignmentID")));
							assessmentVO.setAssessmentId(cursor
									.getString(cursor
											.getColumnIndex("AssessmentID")));
							assessmentVO.setObjectJSON(cursor.getString(cursor
									.getColumnIndex("HotspotData")));
							result.put(
									cursor.getString(cursor
											.getColumnIndex("AssignmentID")),
									assessmentVO);
						} catch (final Exception e) {
							e.printStackTrace();
						}
					} while (cursor.moveToNext());
				}
			}

		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}

		return result;
	}

	public JSONArray getAllAssessmentsHotspotData(String contentId,
			String pageNumber) {
		// Reads every hotspot row of the content across all logins and pages and tags each parsed
		// JSON with its row's PageNum under "pageNum". Rows whose HotspotData does not parse are
		// printed and skipped.
		JSONArray hotSpotData = new JSONArray();
		String query = "select HotspotData, PageNum from "
				+ "AssessmentHotspotInfo where "
				+ "ContentID = '" + contentId + "'";
		Cursor cursor = null;
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						try {
							hotSpotData.put(new JSONObject(cursor
									.getString(cursor
											.getColumnIndex("HotspotData")))
									.put("pageNum", cursor.getString(cursor.getColumnIndex("PageNum"))));
						} catch (final Exception e) {
							e.printStackTrace();
						}
					} while (cursor.moveToNext());
				}
			}

		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}

		return hotSpotData;
	}

	public HashMap<String, JSONObject> getAllAssessmentsHotspotData2(
			String contentId, String pageNumber) {
		// Filters by content and page across all logins and returns the parsed HotspotData keyed
		// by AssignmentID; a later row with the same AssignmentID replaces the earlier one.
		HashMap<String, JSONObject> hotSpotData = new HashMap<String, JSONObject>();
		String query = "select AssignmentID, "
				+ "HotspotData, questionId"
				+ " from AssessmentHotspotInfo where "
				+ "ContentID = '" + contentId + "' AND "
				+ "PageNum = '" + pageNumber + "'";
		Cursor cursor = null;
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						try {
							hotSpotData
									.put(cursor.getString(cursor
											.getColumnIndex("AssignmentID")),
											new JSONObject(
													cursor.getString(cursor
															.getColumnIndex("HotspotData"))));
						} catch (final Exception e) {
							e.printStackTrace();
						}
					} while (cursor.moveToNext());
				}
			}

		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}

		return hotSpotData;
	}

	public HashMap<String, JSONObject> getAssessmentHotspotData(
			String contentId) {
		// One entry per AssignmentID for the whole content: the parsed HotspotData with "pageNum"
		// and "questionId" added from their columns. JSONObject.put with a null value removes the
		// key, so a row whose questionId is NULL comes back without that key.
		HashMap<String, JSONObject> result = new HashMap<String, JSONObject>();
		String query = "select PageNum , "
				+ "HotspotData ," + "AssignmentID, " + "questionId"
				+ " from AssessmentHotspotInfo where "
				+ "ContentID ='" + contentId + "'";
		Cursor cursor = null;
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						try {
							result.put(cursor.getString(cursor
									.getColumnIndex("AssignmentID")),
									new JSONObject(cursor.getString(cursor
											.getColumnIndex("HotspotData")))
											.put("pageNum",
													cursor.getString(cursor
															.getColumnIndex("PageNum")))
											.put("questionId",
													cursor.getString(cursor
															.getColumnIndex("questionId"))));
						} catch (final Exception e) {
							e.printStackTrace();
						}
					} while (cursor.moveToNext());
				}
			}

		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}

		return result;
	}

	/**
	 * Removes every hotspot row of the content, for all logins, in a single statement.
	 */
	public void deleteAssessmentsData(String contentId) {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			sqliteDatabase.execSQL("delete from "
					+ "AssessmentHotspotInfo where "
					+ "ContentID = '" + contentId + "'");
			sqliteDatabase.setTransactionSuccessful();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	public AssessmentVO getAssessmentsHotspotData(String assignmentId,
			String contentId) {
		AssessmentVO assessmentVO = null;
		// The assignmentId argument is compared with the TransactionID column, together with the
		// content and the current login from PersistenceManager.
		String query = "select AssignmentID, "
				+ "HotspotData from "
				+ "AssessmentHotspotInfo where "
				+ "ContentID = '" + contentId + "' " + "AND "
				+ "LoginID = '"
				+ PersistenceManager.getLoginDetails("userName")
				+ "' " + "AND TransactionID = '"
				+ assignmentId + "'";
		Cursor cursor = null;
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						try {
							// a new value per row; the last row wins
							assessmentVO = new AssessmentVO();
							assessmentVO.setAssignmentId(cursor.getString(cursor
									.getColumnIndex("AssignmentID")));
							assessmentVO.setObjectJSON(cursor.getString(cursor
									.getColumnIndex("HotspotData")));

						} catch (final Exception e) {
							e.printStackTrace();
						}
					} while (cursor.moveToNext());
				}
			}

		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}

		return assessmentVO;
	}

	/**
	 * Gets the highlights data for product and page index.
	 * 
	 * @param contentId
	 *            the content id
	 * @param userName
	 *            the user name
	 * @param pageIndex
	 *            the page index
	 * @param isFromOnTap
	 *            whether deleted highlights are included
	 * @return the highlights data for product and page index
	 */
	public JSONArray getHighlightsDataForProductAndPageIndex(String contentId,
			String userName, int pageIndex, Boolean isFromOnTap) {
		// Page_Num holds one-based pages, so pageIndex 0 queries Page_Num = 1. The Action filter
		// is appended only when isFromOnTap is false; when it is true the query ends after the
		// page test.
		String query = "select Product_Data"
				+ " from ProductInformation"
				+ " where ProductID"
				+ " = '"
				+ contentId
				+ "' "
				+ "AND Login_ID"
				+ " = '"
				+ userName.toLowerCase()
				+ "' "
				+ "AND Product_Data_Type"
				+ " = '"
				+ "2"
				+ "' "
				+ "AND Page_Num"
				+ " = "
				+ (pageIndex + 1)
				+ (isFromOnTap ? ""
						: " AND Action"
								+ " != 'delete'");
		JSONArray highlights = new JSONArray();
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			final Cursor cursor = sqliteDatabase.rawQuery(query, null);
			if (cursor != null) {

				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						try {
							highlights
									.put(new JSONObject(cursor.getString(0)));
						} catch (JSONException e) {
							UIUtil.showAlertDialog(
									context,
									-1,
									AppUtil.getStringResourceByName(R.string.app_name),
									AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
									null, null, null, null, null,
									AppUtil.getStringResourceByName(R.string.text_ok),
									false);
							e.printStackTrace();
						}
						cursor.moveToNext();
					}

				}
			}

		} catch (final Exception e) {
			UIUtil.showAlertDialog(
					context,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
			e.printStackTrace();
		} finally {
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return highlights;
	}

	/**
	 * Gets the highlights data for product.
	 * 
	 * @param contentId
	 *            the content id
	 * @param userName
	 *            the user name
	 * @param sortIndex
	 *            the sort order
	 * @return the highlights data for product
	 */
	public JSONArray getHighlightsDataForProduct(String contentId,
			String userName, int sortIndex) {

		// This default query, newest first and without the Page_Num filter, stays in force for any
		// sortIndex outside 1 to 4, such as 0. Cases 1 to 4 add Page_Num != '' so that highlights
		// stored without a page are left out.
		String query = "select Product_Data"
				+ " from ProductInformation"
				+ " where ProductID"
				+ " = '"
				+ contentId
				+ "' "
				+ "AND Login_ID"
				+ " = '"
				+ userName.toLowerCase()
				+ "' "
				+ "AND Product_Data_Type"
				+ " = '"
				+ "2"
				+ "' "
				+ "AND Action"
				+ " != 'delete' ORDER BY "
				+ "LastModified desc";

		switch (sortIndex) {
		case 1:// last modified, newest first
			query = "select Product_Data from "
					+ "ProductInformation where "
					+ "ProductID = '" + contentId + "' " + "AND "
					+ "Login_ID = '" + userName.toLowerCase()
					+ "' " + "AND "
					+ "Product_Data_Type = '"
					+ "2" + "' " + "AND "
					+ "Action != 'delete' "
					+ "AND Page_Num"
					+ " != '' ORDER BY "
					+ "LastModified desc";
			break;
		case 2:// last modified, oldest first
			query = "select Product_Data from "
					+ "ProductInformation where "
					+ "ProductID = '" + contentId + "' " + "AND "
					+ "Login_ID = '" + userName.toLowerCase()
					+ "' " + "AND "
					+ "Product_Data_Type = '"
					+ "2" + "' " + "AND "
					+ "Action != 'delete' "
					+ "AND Page_Num"
					+ " != '' ORDER BY "
					+ "LastModified ";
			break;
		case 3:// page numbers ascending
			query = "select Product_Data from "
					+ "ProductInformation where "
					+ "ProductID = '" + contentId + "' " + "AND "
					+ "Login_ID = '" + userName.toLowerCase()
					+ "' " + "AND "
					+ "Product_Data_Type = '"
					+ "2" + "' " + "AND "
					+ "Action != 'delete' "
					+ "AND Page_Num"
					+ " != '' ORDER BY "
					+ "Page_Num ";
			break;
		case 4:// page numbers descending
			query = "select Product_Data from "
					+ "ProductInformation where "
					+ "ProductID = '" + contentId + "' " + "AND "
					+ "Login_ID = '" + userName.toLowerCase()
					+ "' " + "AND "
					+ "Product_Data_Type = '"
					+ "2" + "' " + "AND "
					+ "Action != 'delete' "
					+ "AND Page_Num"
					+ " != '' ORDER BY "
					+ "Page_Num desc";
			break;
		}

		JSONArray highlights = new JSONArray();
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			final Cursor cursor = sqliteDatabase.rawQuery(query, null);
			if (cursor != null) {

				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						try {
							highlights
									.put(new JSONObject(cursor.getString(0)));
						} catch (JSONException e) {
							UIUtil.showAlertDialog(
									context,
									-1,
									AppUtil.getStringResourceByName(R.string.app_name),
									AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
									null, null, null, null, null,
									AppUtil.getStringResourceByName(R.string.text_ok),
									false);
							e.printStackTrace();
						}
						cursor.moveToNext();
					}

				}
			}

		} catch (final Exception e) {
			UIUtil.showAlertDialog(
					context,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
			e.printStackTrace();
		} finally {
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return highlights;
	}

	/**
	 * Gets the drawings data for product and page index.
	 * 
	 * @param contentId
	 *            the content id
	 * @param userName
	 *            the user name
	 * @param pageIndex
	 *            the page index
	 * @return the drawings data for product and page index
	 */
	public JSONObject getDrawingsDataForProduct(String contentId,
			String userName, int pageIndex) {

		// Type '15', not deleted, on Page_Num = pageIndex + 1; one drawing object per page is
		// read, and with several matching rows the last one returned wins.
		String query = "select Product_Data"
				+ " from ProductInformation"
				+ " where ProductID"
				+ " = '"
				+ contentId
				+ "' "
				+ "AND Login_ID"
				+ " = '"
				+ userName.toLowerCase()
				+ "' "
				+ "AND Product_Data_Type"
				+ " = '"
				+ "15"
				+ "' "
				+ "AND Action"
				+ " != 'delete' AND "
				+ "Page_Num"
				+ " = " + (pageIndex + 1);

		JSONObject drawings = null;
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			final Cursor cursor = sqliteDatabase.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						try {
							drawings = new JSONObject(cursor.getString(0));
						} catch (JSONException e) {
							UIUtil.showAlertDialog(
									context,
									-1,
									AppUtil.getStringResourceByName(R.string.app_name),
									AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
									null, null, null, null, null,
									AppUtil.getStringResourceByName(R.string.text_ok),
									false);
							e.printStackTrace();
						}
						cursor.moveToNext();
					}
				}
			}
		} catch (final Exception e) {
			UIUtil.showAlertDialog(
					context,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
			e.printStackTrace();
		} finally {
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}

		// Checked after the permit is released: a drawing whose type is "drawings" and whose data
		// is the string "null" counts as no drawing and becomes null. When no row matched,
		// drawings is already null, has throws, and the catch leaves null as the result.
		try {
			if (drawings
					.has("type")) {
				if (drawings.getString(
						"type")
						.equalsIgnoreCase("drawings")) {
					if (drawings
							.has("data")) {

						if (drawings
								.getString(
										"data")
								.equalsIgnoreCase("null")) {
							drawings = null;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return drawings;
	}

	/**
	 * Gets the notes data for product.
	 * 
	 * @param contentId
	 *            the content id
	 * @param userName
	 *            the user name
	 * @param sortIndex
	 *            the sort order
	 * @return the notes data for product
	 */
	public JSONArray getNotesDataForProduct(String contentId, String userName,
			int sortIndex) {

		// Notes here are rows of type '3' or '12'; the parentheses keep the OR from escaping the
		// product and login filters. sortIndex 1 to 4 choose the order, and any other value keeps
		// this newest-first query, which case 1 repeats.
		String query = "select Product_Data"
				+ " from ProductInformation"
				+ " where ProductID"
				+ " = '"
				+ contentId
				+ "' "
				+ "AND Login_ID"
				+ " = '"
				+ userName.toLowerCase()
				+ "' "
				+ "AND (Product_Data_Type"
				+ " = '"
				+ "3"
				+ "' OR Product_Data_Type"
				+ " = '"
				+ "12"
				+ "') "
				+ "AND Action"
				+ " != 'delete' ORDER BY "
				+ "LastModified desc";

		switch (sortIndex) {
		case 1:// last modified, newest first
			query = "select Product_Data from "
					+ "ProductInformation where "
					+ "ProductID = '" + contentId + "' " + "AND "
					+ "Login_ID = '" + userName.toLowerCase()
					+ "' " + "AND ("
					+ "Product_Data_Type = '"
					+ "3" + "' OR "
					+ "Product_Data_Type = '"
					+ "12" + "') "
					+ "AND "
					+ "Action"
					+ " != 'delete' ORDER BY "
					+ "LastModified desc";

			break;
		case 2:// last modified, oldest first
			query = "select Product_Data from "
					+ "ProductInformation where "
					+ "ProductID = '" + contentId + "' " + "AND "
					+ "Login_ID = '" + userName.toLowerCase()
					+ "' " + "AND ("
					+ "Product_Data_Type = '"
					+ "3" + "' OR "
					+ "Product_Data_Type = '"
					+ "12" + "') "
					+ "AND "
					+ "Action"
					+ " != 'delete' ORDER BY "
					+ "LastModified ";
			break;
		case 3:// page numbers ascending
			query = "select Product_Data from "
					+ "ProductInformation where "
					+ "ProductID = '" + contentId + "' " + "AND "
					+ "Login_ID = '" + userName.toLowerCase()
					+ "' " + "AND ("
					+ "Product_Data_Type = '"
					+ "3" + "' OR "
					+ "Product_Data_Type = '"
					+ "12" + "') "
					+ "AND "
					+ "Action"
					+ " != 'delete' ORDER BY "
					+ "Page_Num ";
			break;
		case 4:// page numbers descending
			query = "select Product_Data from "
					+ "ProductInformation where "
					+ "ProductID = '" + contentId + "' " + "AND "
					+ "Login_ID = '" + userName.toLowerCase()
					+ "' " + "AND ("
					+ "Product_Data_Type = '"
					+ "3" + "' OR "
					+ "Product_Data_Type = '"
					+ "12" + "') "
					+ "AND "
					+ "Action"
					+ " != 'delete' ORDER BY "
					+ "Page_Num desc";
			break;
		}

		JSONArray notes = new JSONArray();
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			final Cursor cursor = sqliteDatabase.rawQuery(query, null);
			if (cursor != null) {

				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						try {
							notes.put(new JSONObject(cursor.getString(0)));
						} catch (JSONException e) {
							UIUtil.showAlertDialog(
									context,
									-1,
									AppUtil.getStringResourceByName(R.string.app_name),
									AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
									null, null, null, null, null,
									AppUtil.getStringResourceByName(R.string.text_ok),
									false);
							e.printStackTrace();
						}
						cursor.moveToNext();
					}

				}
			}

		} catch (final Exception e) {
			UIUtil.showAlertDialog(
					context,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
			e.printStackTrace();
		} finally {
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return notes;
	}

	/**
	 * Gets the notes data for product and page index.
	 * 
	 * @param contentId
	 *            the content id
	 * @param userName
	 *            the user name
	 * @param pageIndex
	 *            the page index
	 * @param isFromOnTap
	 *            whether deleted notes are included
	 * @return the notes data for product and page index
	 */
	public JSONArray getNotesDataForProductAndPageIndex(String contentId,
			String userName, int pageIndex, Boolean isFromOnTap) {

		// Only type '3' rows of one page, with the same one-based page number and optional delete
		// filter as the highlight page query; the page's type '12' rows come from
		// getNotesDataForOnTapNotes.
		String query = "select Product_Data"
				+ " from ProductInformation"
				+ " where ProductID"
				+ " = '"
				+ contentId
				+ "' "
				+ "AND Login_ID"
				+ " = '"
				+ userName.toLowerCase()
				+ "' "
				+ "AND Product_Data_Type"
				+ " = '"
				+ "3"
				+ "' "
				+ "AND Page_Num"
				+ " = "
				+ (pageIndex + 1)
				+ (isFromOnTap ? ""
						: " AND Action"
								+ " != 'delete'");
		JSONArray notes = new JSONArray();
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			final Cursor cursor = sqliteDatabase.rawQuery(query, null);
			if (cursor != null) {

				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						try {
							notes.put(new JSONObject(cursor.getString(0)));
						} catch (JSONException e) {
							UIUtil.showAlertDialog(
									context,
									-1,
									AppUtil.getStringResourceByName(R.string.app_name),
									AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
									null, null, null, null, null,
									AppUtil.getStringResourceByName(R.string.text_ok),
									false);
							e.printStackTrace();
						}
						cursor.moveToNext();
					}

				}
			}

		} catch (final Exception e) {
			UIUtil.showAlertDialog(
					context,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
			e.printStackTrace();
		} finally {
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return notes;
	}

	public HashMap<Integer, JSONObject> getBookMarksDataForProduct(
			String contentId, String lmsId, int sortIndex) {
		// The bookmark type follows the same reflowable check as insertBookMarkForProductAndUser,
		// so a fixed-layout reader sees only type '1' rows and a reflowable one only type '18'.
		String bookMarkType = "";
		if (ReaderLaunchActivity.readerLaunchActivity.isReflowable) {
			bookMarkType = "18";
		} else {
			bookMarkType = "1";
		}
		String query = "select Product_Data"
				+ " from ProductInformation"
				+ " where ProductID"
				+ " = '"
				+ contentId
				+ "' "
				+ "AND Login_ID"
				+ " = '"
				+ lmsId.toLowerCase()
				+ "' "
				+ "AND Product_Data_Type"
				+ " = '"
				+ bookMarkType
				+ "' "
				+ "AND Action"
				+ " != 'delete' ORDER BY "
				+ "LastModified desc";

		// Bookmark sort indexes start at 0, unlike the highlight and note lists, which start at 1;
		// values above 3 keep the default newest-first query.
		switch (sortIndex) {
		case 0:// last modified, newest first
			query = "select Product_Data from "
					+ "ProductInformation where "
					+ "ProductID = '" + contentId + "' " + "AND "
					+ "Login_ID = '" + lmsId.toLowerCase() + "' "
					+ "AND Product_Data_Type"
					+ " ='" + bookMarkType + "' " + "AND "
					+ "Action"
					+ " != 'delete' ORDER BY "
					+ "LastModified desc";
			break;
		case 1:// last modified, oldest first
			query = "select Product_Data from "
					+ "ProductInformation where "
					+ "ProductID = '" + contentId + "' " + "AND "
					+ "Login_ID = '" + lmsId.toLowerCase() + "' "
					+ "AND Product_Data_Type"
					+ " ='" + bookMarkType + "' " + "AND "
					+ "Action"
					+ " != 'delete' ORDER BY "
					+ "LastModified";
			break;
		case 2:// page numbers ascending
			query = "select Product_Data from "
					+ "ProductInformation where "
					+ "ProductID = '" + contentId + "' " + "AND "
					+ "Login_ID = '" + lmsId.toLowerCase() + "' "
					+ "AND Product_Data_Type" + " ='"
					+ bookMarkType + "' " + "AND "
					+ "Action"
					+ " != 'delete' ORDER BY "
					+ "Page_Num";
			break;
		case 3:// page numbers ascending
			query = "select Product_Data from "
					+ "ProductInformation where "
					+ "ProductID = '" + contentId.toLowerCase()
					+ "' " + "AND Login_ID = '" + lmsId + "' "
					+ "AND Product_Data_Type" + " ='"
					+ bookMarkType + "' " + "AND "
					+ "Action"
					+ " != 'delete' ORDER BY "
					+ "Page_Num";
			break;
		}

		HashMap<Integer, JSONObject> bookMarks = new HashMap<Integer, JSONObject>();
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			final Cursor cursor = sqliteDatabase.rawQuery(query, null);
			if (cursor != null) {

				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						try {
							JSONObject bookMark = new JSONObject(
									cursor.getString(0));
							// Keyed by object_id read as an int, so bookmarks on the same object
							// collapse to the last row returned, and an object_id that is missing
							// or not a number keys the entry as 0.
							bookMarks.put(bookMark.optInt("object_id"),
									bookMark);
						} catch (JSONException e) {
							UIUtil.showAlertDialog(
									context,
									-1,
									AppUtil.getStringResourceByName(R.string.app_name),
									AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
									null, null, null, null, null,
									AppUtil.getStringResourceByName(R.string.text_ok),
									false);
							e.printStackTrace();
						}
						cursor.moveToNext();
					}

				}
			}

		} catch (final Exception e) {
			UIUtil.showAlertDialog(
					context,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
			e.printStackTrace();
		} finally {
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return bookMarks;
	}

	/**
	 * Parses a server reply of the form {"object": [...]} and sorts the transaction ids of entries
	 * with code 200 by their "dirty" flag; entries with any other code are left unchanged. A reply
	 * that stops parsing part way shows the alert, and ids collected before that point are still
	 * applied below.
	 */
	public void updateDirtyStatus(String transactionIdsServerResponse) {
		if (transactionIdsServerResponse == null) {
			return;
		}

		ArrayList<String> dirtyStatusTransactionIdArrayList = new ArrayList<String>();
		ArrayList<String> cleanStatusTransactionIdArrayList = new ArrayList<String>();

		try {

			JSONObject jsonObject = new JSONObject(
					transactionIdsServerResponse);
			JSONArray jsonArray = jsonObject.getJSONArray("object");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				if (object.optInt("code") == 200) {
					String transactionId = object.getString("transactionId");
					if (object.optBoolean("dirty")) {
						dirtyStatusTransactionIdArrayList.add(transactionId);
					} else {
						cleanStatusTransactionIdArrayList.add(transactionId);
					}
				}
			}

		} catch (JSONException e) {
			UIUtil.showAlertDialog(
					context,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
			e.printStackTrace();
		}

		// Each list is applied only when it has entries, so a reply with no code-200 entries opens
		// no database.
		if (dirtyStatusTransactionIdArrayList.size() > 0) {
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				String queryTransactionId = "";
				for (int counter = 0; counter < dirtyStatusTransactionIdArrayList
						.size(); counter++) {
					// Builds a quoted, comma-separated IN list: for ids a and b the loop yields
					// 'a','b', with the comma omitted after the last one.
					queryTransactionId += "'"
							+ dirtyStatusTransactionIdArrayList.get(counter)
							+ "'"
							+ (counter == dirtyStatusTransactionIdArrayList
									.size() - 1 ? "" : ",");
				}
				System.out
						.println("---------queryupdate ProductInformation set "
								+ "isDirty"
								+ "=\"true\" where "
								+ "Transaction_ID"
								+ " IN (" + queryTransactionId + ")");
				// The double-quoted "true" names no column, so SQLite takes it as the string true,
				// equal to the 'true' that deleteAnnotations compares against.
				sqliteDatabase.execSQL("update "
						+ "ProductInformation set "
						+ "isDirty"
						+ "=\"true\" where " + "Transaction_ID"
						+ " IN (" + queryTransactionId + ")");
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(
						context,
						-1,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null,
						AppUtil.getStringResourceByName(R.string.text_ok),
						false);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}

		// The clean list has its own permit and transaction, so a failure while applying the dirty
		// list does not stop it.
		if (cleanStatusTransactionIdArrayList.size() > 0) {
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				String queryTransactionId = "";
				for (int counter = 0; counter < cleanStatusTransactionIdArrayList
						.size(); counter++) {
					queryTransactionId += "'"
							+ cleanStatusTransactionIdArrayList.get(counter)
							+ "'"
							+ (counter == cleanStatusTransactionIdArrayList
									.size() - 1 ? "" : ",");
				}
				sqliteDatabase.execSQL("update "
						+ "ProductInformation set "
						+ "isDirty"
						+ "=\"false\" where " + "Transaction_ID"
						+ " IN (" + queryTransactionId + ")");
				sqliteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				UIUtil.showAlertDialog(
						context,
						-1,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null,
						AppUtil.getStringResourceByName(R.string.text_ok),
						false);
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}

	}

	/**
	 * Removes this user's rows for one product whose isDirty is 'true', leaving rows still at
	 * 'false' in place. ProductID is compared unquoted, so contentId must be a plain number for
	 * the statement to parse.
	 */
	public void deleteAnnotations(String lmsId, String contentId) {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			sqliteDatabase
					.execSQL("delete from "
							+ "ProductInformation"
							+ " where "
							+ "isDirty"
							+ "='true' AND "
							+ "Login_ID"
							+ "='"
							+ lmsId.toLowerCase()
							+ "' AND "
							+ "ProductID" + "=" + contentId);
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			UIUtil.showAlertDialog(
					context,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
			e.printStackTrace();
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}

	}

	/**
	 * Loads annotations from a server reply: only code 200 is processed, and "object" may be a
	 * single annotation or an array; any other shape closes the database and returns, with the
	 * finally block still releasing the permit. Rows are written with "insert or ignore" and
	 * isDirty 'true', so a row that hits a constraint is skipped instead of failing, and none of
	 * them are returned by getAnnotationsData.
	 */
	public void insertAnnotations(String annotationsData) {
		if (annotationsData == null) {
			return;
		}
		try {
			System.out.println("-------------INSERT ANNOTATION-------------"
					+ annotationsData);
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			JSONObject jsonObject = new JSONObject(annotationsData);
			int code = jsonObject.optInt("code");
			if (code == 200) {
				Object obj = jsonObject.get("object");
				JSONArray jsonArray = null;
				// A single object is wrapped in a one-element array so that both reply shapes
				// share the loop below.
				if (obj instanceof JSONObject) {
					jsonArray = new JSONArray();
					jsonArray.put(obj);
				} else if (obj instanceof JSONArray) {
					jsonArray = (JSONArray) obj;
				} else {
					DBUtils.closeDatabase(sqliteDatabase);
					return;
				}
				for (int counter = 0; counter < jsonArray.length(); counter++) {
					JSONObject annotation = jsonArray.getJSONObject(counter);
					// Annotations without a transactionId or content_id are skipped; the three ids
					// are then rewritten as strings so the stored JSON carries them in string
					// form, e.g. a content_id of 5 becomes "5".
					if (annotation.isNull("transactionId")
							|| annotation.isNull("content_id"))
						continue;

					annotation
							.put("transactionId",
									annotation.optString("transactionId", ""))
							.put("object_id",
									annotation.optString("object_id", ""))
							.put("content_id",
									annotation.optString("content_id", ""));

					// The String cast means a date that is present but not a string throws
					// ClassCastException, which the outer catch handles and which ends the load of
					// the remaining annotations. A missing date becomes null and is written below
					// as the text null between quotes.
					String creationDate = (String) annotation
							.remove("creationDate");
					String modifyDate = (String) annotation
							.remove("modifyDate");
					// type_id is put back as a string; optInt still parses it, so "2" gives 2 for
					// the check below.
					annotation.putOpt("type_id",
							annotation.optString("type_id"));
					int type = annotation.optInt("type_id", 0);
					// For types 2, 3 and 18 the body_text passes through
					// DBUtils.getDBOptimizedString before the JSON is serialized, and the whole
					// serialized text passes through it once more in the insert.
					if (type == 2 || type == 3 || type == 18) {
						annotation
								.put("body_text",
										DBUtils.getDBOptimizedString(annotation
												.optString("body_text", "")));
					}
					// the dates are appended at the end of the stored JSON
					StringBuilder builder = new StringBuilder(
							annotation.toString().substring(
									0,
									annotation.toString().length()
											- 1));
					// Worked example: {"a":"1"} loses its closing brace and becomes
					// {"a":"1","creationDate":"C","modifyDate":"M"}, with C and M the two removed
					// values.
					builder.append(",\"creationDate\":\"" + creationDate
							+ "\",\"modifyDate\":\"" + modifyDate + "\"}");

					// content_id and object_id are written through optInt, so a value that is not
					// a number is stored as 0; the JSON and the ids are taken after the string
					// rewriting above.
					String query = "insert or ignore into "
							+ "ProductInformation"
							+ " values ('"
							+ annotation.getString("transactionId")
							+ "', '"
							+ PersistenceManager.getLoginDetails().get(
									"userName")
							+ "', '"
							+ annotation.optInt("content_id", 0)
							+ "', '"
							+ annotation.optInt("object_id", 0)
							+ "', '"
							+ annotation.optString("type_id", "")
							+ "', '"
							+ DBUtils.getDBOptimizedString(builder.toString())
							+ "', '"
							+ annotation.optString("creationDate", "")
							+ "', '"
							+ annotation.optString("modifyDate", "")
							+ "', '"
							+ annotation.optString("action", "") + "', '"
							+ "true" + "')";
					// Each annotation gets its own transaction, so a failing statement shows an
					// alert but the loop continues with the next annotation.
					try {
						sqliteDatabase.beginTransaction();
						sqliteDatabase.execSQL(query);
						sqliteDatabase.setTransactionSuccessful();
					} catch (Exception e) {
						UIUtil.showAlertDialog(
								context,
								-1,
								AppUtil.getStringResourceByName(R.string.app_name),
								AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
								null, null, null, null, null,
								AppUtil.getStringResourceByName(R.string.text_ok),
								false);
						e.printStackTrace();
					} finally {
						DBUtils.endSqliteTransaction(sqliteDatabase);
					}
				}
			} else {
				System.err
						.println("-----insertAnnotations CODE IS NOT 200 "
								+ code);
			}
		} catch (Exception e) {
			UIUtil.showAlertDialog(
					context,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
			e.printStackTrace();
		} finally {
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * Expects the status code inside the nested "object" and the entries under its "assessments"
	 * array; each entry is printed and no statement is run.
	 */
	public void insertAssessments(String assessmentsData) {
		if (assessmentsData == null) {
			return;
		}
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			JSONObject jsonObject = new JSONObject(assessmentsData);
			jsonObject = jsonObject.getJSONObject("object");
			int code = jsonObject.optInt("code");
			if (code == 200) {
				jsonObject.get("object");
				JSONObject assessment = null;
				JSONArray jsonArray = jsonObject.getJSONArray("assessments");
				for (int counter = 0; counter < jsonArray.length(); counter++) {
					assessment = jsonArray.getJSONObject(counter);

					System.out.println(assessment);

				}
			} else {
				System.err
						.println("-----insertAnnotations CODE IS NOT 200 "
								+ code);
			}
		} catch (Exception e) {
			UIUtil.showAlertDialog(
					context,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
			e.printStackTrace();
		} finally {
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * The file check comes first so that reading does not make getReadableDatabase create an empty
	 * database where none exists; a missing file returns an empty array.
	 */
	public JSONArray getTinCanData() {
		JSONArray tinCanJsonArray = new JSONArray();
		if (new File(AppConstants.BOOK_SHELF_DATA_PATH
				+ "annotations" + ".sqlite").exists()) {
			String query = "select TinCanObject from "
					+ "ProductTinCanInformation";
			Cursor cursor = null;
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getReadableDatabase();
				cursor = sqliteDatabase.rawQuery(query, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							try {
								String tinCanObject = cursor.getString(0);
								// replaceAll takes a regular expression, and the four-backslash
								// Java literal is the regex for one backslash, so every backslash
								// is removed before parsing: stored text {\"a\":1} becomes
								// {"a":1}.
								tinCanObject = tinCanObject.replaceAll("\\\\",
										"");
								tinCanJsonArray.put(new JSONObject(
										tinCanObject));
							} catch (final JSONException e) {
								e.printStackTrace();
							}
						} while (cursor.moveToNext());
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}

		return tinCanJsonArray;
	}

	public JSONArray getAssessmentsData() {
		JSONArray assessmentsData = new JSONArray();
		// Same file-existence guard as getTinCanData; each row's first column is parsed as a JSON
		// object, and rows that do not parse raise an alert and are skipped.
		if (new File(AppConstants.BOOK_SHELF_DATA_PATH
				+ "annotations" + ".sqlite").exists()) {
			Cursor cursor = null;
			try {
				SEMAPHORE.acquire();
				sqliteDatabase = getReadableDatabase();
				cursor = sqliteDatabase
						.rawQuery(
								"select assignmentID,"
										+ "modifiedDate from "
										+ "AssessmentInfo", null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							try {
								assessmentsData
										.put(new JSONObject(cursor.getString(0)));
							} catch (final JSONException e) {
								UIUtil.showAlertDialog(
										context,
										-1,
										AppUtil.getStringResourceByName(R.string.app_name),
										AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
										null, null, null, null, null,
										AppUtil.getStringResourceByName(R.string.text_ok),
										false);
								e.printStackTrace();
							}
						} while (cursor.moveToNext());
					}
				}
			} catch (final Exception e) {
				UIUtil.showAlertDialog(
						context,
						-1,
						AppUtil.getStringResourceByName(R.string.app_name),
						AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
						null, null, null, null, null,
						AppUtil.getStringResourceByName(R.string.text_ok),
						false);
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				DBUtils.closeDatabase(sqliteDatabase);
				SEMAPHORE.release();
			}
		}
		return assessmentsData;
	}

	/**
	 * Removes the ProductTinCanInformation row with this transaction id; an id with no row deletes
	 * nothing and still commits.
	 */
	public void deleteTinCanData(String transactionId) {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			sqliteDatabase.execSQL("delete from "
					+ "ProductTinCanInformation where "
					+ "Transaction_ID='" + transactionId + "'");
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			UIUtil.showAlertDialog(
					context,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * Reports true when ProductTinCanInformation is empty. count starts at 0 and a failed query
	 * leaves it there, so an error also reports true.
	 */
	public boolean isTinCanSynced() {
		boolean tinCanSynced = false;
		int count = 0;
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			String query = "select count(*) from "
					+ "ProductTinCanInformation";
			Cursor cursor = sqliteDatabase.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}

		} catch (Exception e) {
			UIUtil.showAlertDialog(
					context,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
			e.printStackTrace();
		} finally {
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}

		tinCanSynced = (count == 0 ? true : false);
		return tinCanSynced;

	}

	/**
	 * Replaces one attachment's stored URL with its download URL and sets isDirty 'true', which
	 * takes it out of getAttachmentToSync, getUnsyncedAttachments and the count in
	 * isAllAttachmentsUploaded.
	 */
	public void setAttachmentDownloadUrl(String downloadUrl,
			String assignmentId, String loginId, String attachmentUrl) {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase
					.beginTransaction();
			sqliteDatabase.execSQL("update AttachmentDetails"
					+ " set AttachmentURL = '" + downloadUrl
					+ "' , isDirty = 'true'" + " where "
					+ "AssignmentID = '" + assignmentId + "' "
					+ "AND LoginID = '" + loginId + "' "
					+ "AND AttachmentURL = '" + attachmentUrl
					+ "'");
			sqliteDatabase.setTransactionSuccessful();
		} catch (final Exception e) {
			UIUtil.showAlertDialog(
					context,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * True only when no attachment of this assignment and login still has isDirty 'false'; an
	 * assignment with no attachments at all also counts as uploaded, while a query error returns
	 * false.
	 */
	public boolean isAllAttachmentsUploaded(String assignmentId, String loginId) {
		boolean allAttachmentsUploaded = false;
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			Cursor cursor = sqliteDatabase
					.rawQuery("select count(*) from "
							+ "AttachmentDetails where "
							+ "AssignmentID = '" + assignmentId
							+ "' " + "AND LoginID = '"
							+ loginId + "' " + "AND isDirty"
							+ " = 'false'", null);
			if (cursor.moveToFirst()) {
				if (cursor.getInt(0) == 0) {
					allAttachmentsUploaded = true;
				}
			}
		} catch (Exception e) {
			UIUtil.showAlertDialog(
					context,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
			e.printStackTrace();
		} finally {
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return allAttachmentsUploaded;
	}

	/**
	 * Moves an assignment's pending TinCan statement from AssignmentDetails into
	 * ProductTinCanInformation with TinCanType 'assignments'. The read and the write open the
	 * database separately, but both happen under the one permit taken here.
	 */
	public void moveAssignmentTinCanData(String assignmentId, String loginId) {
		System.out
				.println("uploading result--------------------IN moveAssignmentTinCanData");
		try {
			SEMAPHORE.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String transactionId = null;
		String tinCanObject = null;
		try {
			sqliteDatabase = getReadableDatabase();
			String query = "select TransactionID , "
					+ "TinCanObject from "
					+ "AssignmentDetails where "
					+ "AssignmentId = '" + assignmentId + "' "
					+ "AND LoginID = '" + loginId + "'";
			Cursor cursor = sqliteDatabase.rawQuery(query, null);
			// Only the first matching row is used. A null value or the text "null" in either
			// column counts as nothing to move, and then only the permit is released.
			if (cursor.moveToFirst()) {
				transactionId = cursor.getString(0);
				tinCanObject = cursor.getString(1);
			}
			System.out.println("----------------transactionID" + transactionId);
			System.out.println("----------------tincanObject" + tinCanObject);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.closeDatabase(sqliteDatabase);
		}
		if ((transactionId != null) && (tinCanObject != null)
				&& (!transactionId.equalsIgnoreCase("null"))
				&& (!tinCanObject.equalsIgnoreCase("null"))) {
			try {
				sqliteDatabase = getWritableDatabase();
				sqliteDatabase.beginTransaction();
				// The copy and the clearing of TincanObject share one transaction. insert or
				// ignore skips a conflicting row instead of failing, and isAssignmentTinCan later
				// recognises these rows by their 'assignments' type.
				sqliteDatabase.execSQL("insert or ignore into "
						+ "ProductTinCanInformation ("
						+ "'TinCanType',"
						+ "'Transaction_ID',"
						+ "'TinCanObject') values " + "('"
						+ "assignments" + "','" + transactionId + "','"
						+ tinCanObject + "')");
				sqliteDatabase.execSQL("update "
						+ "AssignmentDetails set "
						+ "TincanObject = NULL where "
						+ "AssignmentID = '" + assignmentId + "' "
						+ "AND LoginID = '" + loginId + "'");
				sqliteDatabase.setTransactionSuccessful();
				System.out
						.println("------------------sqliteDatabase.setTransactionSuccessful();");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBUtils.endSqliteTransaction(sqliteDatabase);
				DBUtils.closeDatabase(sqliteDatabase);
			}
		}
		SEMAPHORE.release();
		System.out
				.println("--------------------SUCESSFULLY MOVED");

	}

	/**
	 * Returns null, not an empty list, when no attachment has isDirty 'false'. Each Attachment
	 * gets the first three columns, which insertAttachment writes as assignment id, login id and
	 * file URL; rows of all logins are returned.
	 */
	public List<Attachment> getAttachmentToSync() {
		List<Attachment> attachments = null;
		try {
			sqliteDatabase = getReadableDatabase();
			Cursor cursor = sqliteDatabase.rawQuery("SELECT * FROM "
					+ "AttachmentDetails where "
					+ "isDirty = 'false'", null);
			if (cursor.moveToFirst()) {
				attachments = new ArrayList<Attachment>();
				do {
					attachments.add(new Attachment(cursor.getString(0), cursor
							.getString(1), cursor.getString(2)));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			UIUtil.showAlertDialog(
					context,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
			e.printStackTrace();
		} finally {
			DBUtils.closeDatabase(sqliteDatabase);
		}
		return attachments;
	}

	/**
	 * Counts the current login's attachments of one assignment still at isDirty 'false'; the count
	 * stays 0 on error.
	 */
	public int getUnsyncedAttachments(String assignmentId) {
		int attachments = 0;
		Cursor cursor = null;
		try {
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery("select count(*) from AttachmentDetails where AssignmentID = '" + assignmentId  + "' " + "AND LoginID = '"+PersistenceManager.getLoginDetails("userName")+"' " + "AND isDirty = 'false'", null);
			if(cursor.moveToFirst()){
				attachments = cursor.getInt(0);
			}            
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}           		
			DBUtils.closeDatabase(sqliteDatabase);
		}            
		return attachments;
	}

	/**
	 * Runs a statement built by the caller in one transaction under the permit; failures are only
	 * printed, so the caller gets no result either way.
	 */
	public void insertInTincan(String query) {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();

			sqliteDatabase.execSQL(query);
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * Returns true from inside the try once the success mark is set; the finally block still ends
	 * the transaction, closes the database and releases the permit before that value reaches the
	 * caller. Any failure shows the alert and returns false.
	 */
	public boolean upDateAssignmentDetails(String sqlQuery) {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			sqliteDatabase.execSQL(sqlQuery);
			sqliteDatabase.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			UIUtil.showAlertDialog(
					context,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return false;
	}

	/**
	 * Walks every row with this AssignmentID, across all logins, and returns the Status of the
	 * last one; null when none match.
	 */
	public String fetchupdatedData(String assignmentId) {
		String status = null;
		try {
			sqliteDatabase = getReadableDatabase();
			Cursor cursor = sqliteDatabase.rawQuery(
					"SELECT Status FROM AssignmentDetails WHERE AssignmentID = '"
							+ assignmentId + "'", null);
			if (cursor.moveToFirst()) {
				do {
					status = cursor.getString(0);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			UIUtil.showAlertDialog(
					context,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
			e.printStackTrace();
		} finally {
			DBUtils.closeDatabase(sqliteDatabase);
		}
		return status;
	}

	/**
	 * Returns the first column of the last matching row from SELECT *, which is whichever column
	 * the table defines first; it writes nothing.
	 */
	public String fetchupdatedDataandUpdate(String assignmentID) {
		String status = null;
		try {
			sqliteDatabase = getReadableDatabase();
			Cursor cursor = sqliteDatabase.rawQuery(
					"SELECT * FROM AssignmentDetails WHERE AssignmentID = '"
							+ assignmentID + "'", null);
			if (cursor.moveToFirst()) {
				do {
					status = cursor.getString(0);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			UIUtil.showAlertDialog(
					context,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
			e.printStackTrace();
		} finally {
			DBUtils.closeDatabase(sqliteDatabase);
		}
		return status;
	}

	/**
	 * New local attachments start with isDirty 'false', which keeps them in the upload queries
	 * until setAttachmentDownloadUrl sets 'true'.
	 */
	public void insertAttachment(String assignmentId, String loginId,
			String fileUrl) {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			sqliteDatabase.execSQL("insert into AttachmentDetails"
					+ " values ('" + assignmentId + "','" + loginId + "','"
					+ fileUrl + "','" + "false" + "')");
			sqliteDatabase.setTransactionSuccessful();
		} catch (final Exception e) {
			UIUtil.showAlertDialog(
					context,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * Returns the SyncStatus of the current login's first matching row; null when there is none,
	 * when the value is NULL, or on error. The return inside the try still runs the finally block.
	 */
	public String getSyncStatusOfAssignment(String assignmentId) {
		Cursor cursor = null;
		try {
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(
					"select SyncStatus from AssignmentDetails "
							+ "where AssignmentId = '" + assignmentId + "' AND "
							+ "LoginID = '"
							+ PersistenceManager
									.getLoginDetails("userName") + "'",
					null);
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DBUtils.closeDatabase(sqliteDatabase);
		}
		return null;
	}

	/**
	 * Clears SyncStatus on the row with this transaction id, then reads back AssignmentID,
	 * SubmittedDate and Status in that order. The transaction is ended before the read so the
	 * update is complete when the row is read; null is returned when no row matches or anything
	 * fails.
	 */
	public String[] setSyncStatusNull(String transactionId) {

		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			sqliteDatabase.execSQL("update AssignmentDetails"
					+ " set SyncStatus"
					+ " = NULL where TransactionID = '"
					+ transactionId + "'");
			sqliteDatabase.setTransactionSuccessful();
			DBUtils.endSqliteTransaction(sqliteDatabase);

			Cursor cursor = sqliteDatabase.rawQuery("select "
					+ "AssignmentID , "
					+ "SubmittedDate,"
					+ "Status from "
					+ "AssignmentDetails where "
					+ "transactionID = '" + transactionId + "'",
					null);
			if (cursor.moveToFirst()) {
				return new String[] {
						cursor.getString(cursor
								.getColumnIndex("AssignmentID")),
						cursor.getString(cursor
								.getColumnIndex("SubmittedDate")),
						cursor.getString(cursor
								.getColumnIndex("Status")),

				};
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return null;
	}

	/**
	 * Rebuilds the current login's server-side attachment and teacher-response rows from
	 * AssignmentsConstants.assignmentsDAOArrayList in one transaction. Attachments with isDirty
	 * 'false', the ones waiting for upload, survive the delete, while every teacher response of
	 * the login is removed and reinserted.
	 */
	public void insertAttachmentAndTeacherResponse() {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			sqliteDatabase.execSQL("delete from AttachmentDetails"
					+ " where isDirty = 'true' " + "AND "
					+ "LoginID = '"
					+ PersistenceManager.getLoginDetails("userName")
					+ "'");
			
			sqliteDatabase.execSQL("delete from TeacherResponseDetails"
					+ " where " +
					"LoginID = '"
					+ PersistenceManager.getLoginDetails("userName")
					+ "'");
			for (AssignmentsDAO assignmentsDAO : AssignmentsConstants.assignmentsDAOArrayList) {
				ArrayList<AttachmentDetailsDAO> attachmentDetailsDAOList = assignmentsDAO.getAttachmentDetailsDAOArrayList();
				ArrayList<TeacherResponseDAO> teacherResponseDAOList = assignmentsDAO.getTeacherResponseDAOArrayList();
				String score = assignmentsDAO.getScore();
				assignmentsDAO.getMaxAssignmentScore();
				if (attachmentDetailsDAOList != null) {
					for (AttachmentDetailsDAO attachmentDetailsDAO : attachmentDetailsDAOList) {
						sqliteDatabase.execSQL("insert or ignore into "
								+ "AttachmentDetails values ('"
								+ assignmentsDAO.getAssignmentId()
								+ "','" + PersistenceManager.getLoginDetails("userName")
								+ "','"
								+ attachmentDetailsDAO.getFileUrl()
								+ "','"
								+ "true" + "')");
					}					
				}
				// Per assignment: with no response list but a score, one row is written with an
				// empty response text so the score is still stored; with a list, one row per
				// response, each repeating the assignment's score, max score and grade; with
				// neither, nothing is written.
				if (teacherResponseDAOList == null && score != null) {
					sqliteDatabase.execSQL("insert or ignore into "
							+ "TeacherResponseDetails values ('"
							+ assignmentsDAO.getAssignmentId()
							+ "','" + PersistenceManager.getLoginDetails("userName")
							+ "','"+""+"','"
							+ assignmentsDAO.getScore() + "','"
							+ assignmentsDAO.getAssignmentTimeStampData() + "','"
							+ assignmentsDAO.getMaxAssignmentScore() + "','"
							+ assignmentsDAO.getGrade() + "')");
				} else if(teacherResponseDAOList != null) {
					for (TeacherResponseDAO teacherResponseDAO : teacherResponseDAOList) {
						sqliteDatabase.execSQL("insert or ignore into "
								+ "TeacherResponseDetails values ('"
								+ assignmentsDAO.getAssignmentId()
								+ "','" + PersistenceManager.getLoginDetails("userName")
								+ "','"
								+ DBUtils.getDBOptimizedString(teacherResponseDAO.getResponseText())
								+ "','"
								+ assignmentsDAO.getScore() + "','"
								+ teacherResponseDAO.getTimeStampData() + "','"
								+ assignmentsDAO.getMaxAssignmentScore() + "','"
								+ assignmentsDAO.getGrade() + "')");
					}					
				}
			}
			sqliteDatabase.setTransactionSuccessful();
		} catch (final Exception e) {
			UIUtil.showAlertDialog(
					context,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}
	
	/**
	 * Writes the text 'null', not SQL NULL, into Score, HighScore and Grade for one assignment and
	 * login, so readers see the string null in those columns.
	 */
	public void updateTeacherResponseDetails(String assignmentId,String loginId) {
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			sqliteDatabase.execSQL("update TeacherResponseDetails"
					+ " set Score"
					+ " = 'null', "+ "HighScore = 'null', " + "Grade = 'null'" + " where AssignmentID = '" + assignmentId + "' AND LoginID = '" + loginId + "'");
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.getStackTrace();
		}finally{
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * Merges the assignments in AssignmentsConstants.assignmentsDAOArrayList into
	 * AssignmentDetails for one user. Rows whose TinCanObject is the text 'null' are deleted
	 * first, so rows still holding a statement survive; each assignment is then inserted,
	 * overwritten or left alone as isToInsert decides, each in its own transaction.
	 */
	public void insertUserAssignments(String userName) {
		System.out
				.println("----------uploading result START INSERTING USER ASSIGNMENTS DATA--------------");
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.execSQL("delete from "
					+ "AssignmentDetails where "
					+ "TinCanObject IS " + "'null'" + " AND "
					+ "LoginID = '" + userName + "'");
			for (AssignmentsDAO assignmentsDAO : AssignmentsConstants.assignmentsDAOArrayList) {
				sqliteDatabase.beginTransaction();
				String dateFormated = null;
				if (assignmentsDAO.getDueDateString() != null) {
					String[] dateArray = assignmentsDAO.getDueDateString()
							.split("-");
					// The due date is split on '-' and reordered with the third part first: A-B-C
					// is stored as C-A-B. A value with fewer than three parts throws here, outside
					// the inner try, so the outer catch ends the loop for the remaining
					// assignments.
					dateFormated = dateArray[2]
							+ "-"
							+ dateArray[0]
							+ "-"
							+ dateArray[1];
				}
				
				String learnerText = DBUtils.getDBOptimizedString(assignmentsDAO.getResponseText());
				// A null response text, or the text "null" with any surrounding spaces, is stored
				// as an empty string.
				if (learnerText == null
						|| learnerText.trim().equalsIgnoreCase("null")) {
					learnerText = "";
				}
				System.out.println("learnerResponseText ======== "
						+ learnerText);

				String query = "insert or ignore into "
						+ "AssignmentDetails ("
						+ "AssignmentID, "
						+ "LoginID, "
						+ "ProductID, "
						+ "Title, "
						+ "Description, "
						+ "DueDate, "
						+ "SubmittedDate, "
						+ "Status"
						+ ", "+"LearnerResponseText"+", "
						+ "CreatedDate, "
						+ "ModifiedDate, "
						+ "hasAttachment, "
						+ "TransactionID, "
						+ "TinCanObject, "
						+ "TeacherUserName, "
						+ "TeacherFirstName, "
						+ "TeacherProfileImagePath, "
						+ "TeacherProfileImageAdded, "
						+ "DueStatus" + ")"
						+ " values ('" + assignmentsDAO.getAssignmentId()
						+ "','" + userName + "','"
						+ assignmentsDAO.getProductID() + "','"
						+ DBUtils.getDBOptimizedString(assignmentsDAO.getTitle())
						+ "','"
						+ DBUtils.getDBOptimizedString(assignmentsDAO.getDescription())
						+ "','" + dateFormated
						+ "','" + assignmentsDAO.getSubmittedDate()
						+ "','" + assignmentsDAO.getAssignmentStatus() + "','"
						+learnerText+"','"
						+ assignmentsDAO.getAssignmentStoredOn() + "','"
						+ assignmentsDAO.getAssignmentTimeStampData()
						+ "','" + assignmentsDAO.getHasAttachment() + "','"
						+ assignmentsDAO.getTransactionID() + "','"
						+ DBUtils.getDBOptimizedString(assignmentsDAO.getTincanObject()) + "','"
						+ assignmentsDAO.getTeacherUserName() + "','"
						+ assignmentsDAO.getTeacherFirstName() + "','"
						+ assignmentsDAO.getTeacherProfileImagePath() + "','"
						+ assignmentsDAO.getTeacherProfileImageAdded() + "','"
						+ assignmentsDAO.getDueStatus() + "')";
				System.out.println("<<-->> assignment"+assignmentsDAO.getTitle());
				try {
					switch (isToInsert(sqliteDatabase,
							assignmentsDAO.getAssignmentId(), userName,
							assignmentsDAO.getAssignmentStoredOn(),
							assignmentsDAO.getTincanObject())) {
					case DB_INSERT_REQUIRED:
						System.out.println("<<-->>isToInsert DB_INSERT_REQUIRED");
						sqliteDatabase.execSQL(query);
						break;
					case DB_UPDATE_REQUIRED:
						System.out.println("<<-->>isToInsert DB_UPDATE_REQUIRED");
						// Rewrites all nineteen columns the insert lists, matched by assignment id
						// and the current login from PersistenceManager.
						sqliteDatabase.execSQL("update AssignmentDetails"
								+ " set "
								+ "AssignmentID = '"+ assignmentsDAO.getAssignmentId()+"', "
								+ "LoginID = '"+ userName+"', "
								+ "ProductID='"+assignmentsDAO.getProductID()+"',"
								+ "Title='"+DBUtils.getDBOptimizedString(assignmentsDAO.getTitle())+"',"
								+ "Description='"+DBUtils.getDBOptimizedString(assignmentsDAO.getDescription())+"',"
								+ "DueDate='"+dateFormated+"',"
								+ "SubmittedDate='"+assignmentsDAO.getSubmittedDate()+"',"
								+ "Status='"+assignmentsDAO.getAssignmentStatus()+"',"
								+ "LearnerResponseText='"+learnerText+"',"
								+ "CreatedDate='"+assignmentsDAO.getAssignmentStoredOn()+"',"
								+ "ModifiedDate='"+assignmentsDAO.getAssignmentTimeStampData()+"',"
								+ "hasAttachment='"+assignmentsDAO.getHasAttachment()+"',"
								+ "TransactionID='"+assignmentsDAO.getTransactionID()+"',"
								+ "TinCanObject='"+DBUtils.getDBOptimizedString(assignmentsDAO.getTincanObject())+"',"
								+ "TeacherUserName='"+assignmentsDAO.getTeacherUserName()+"',"
								+ "TeacherFirstName='"+assignmentsDAO.getTeacherFirstName()+"',"
								+ "TeacherProfileImagePath='"+assignmentsDAO.getTeacherProfileImagePath()+"',"
								+ "TeacherProfileImageAdded='"+assignmentsDAO.getTeacherProfileImageAdded()+"',"
								+ "DueStatus='"+assignmentsDAO.getDueStatus()+"' "

								+ "where AssignmentID = '"
								+ assignmentsDAO.getAssignmentId()+"' " + "AND "
								+ "LoginID = '"
								+ PersistenceManager.getLoginDetails("userName")
								+ "' ");
						break;
					default:
						System.out.println("<<-->>isToInsert default");
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The success mark sits in finally, so each assignment's transaction is
					// committed whether or not its statement threw; a statement that failed has
					// made no change to commit.
					sqliteDatabase.setTransactionSuccessful();
					DBUtils.endSqliteTransaction(sqliteDatabase);
				}
			}
		} catch (Exception e) {
			System.out.println("<<-->>isToInsert exception in updation");
			e.printStackTrace();
		} finally {
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
	}

	/**
	 * Decides from the existing row on the caller's open database: no row gives
	 * DB_INSERT_REQUIRED; a row with a null tincanObject, or with a local ModifiedDate that is
	 * NULL or "null", gives DB_UPDATE_REQUIRED; then a server date that is null or "null" gives
	 * DB_NOACTION_REQUIRED, and anything else DB_UPDATE_REQUIRED. The dates are not compared, so a
	 * row with both set is overwritten. Example: local X, server null, tincan present gives no
	 * action.
	 */
	private int isToInsert(SQLiteDatabase mSqLiteDatabase, String assignmentId,
			String userName, String modifiedDateServer, String tincanObject) {
		System.out.println("<<-->>isToInsert assignmentId "+assignmentId);
		Cursor cursor = mSqLiteDatabase.rawQuery(
				"select ModifiedDate from "
						+ "AssignmentDetails where "
						+ "AssignmentID = '" + assignmentId + "' AND " + "LoginID='" + userName
						+ "'", null);
		if (cursor.moveToFirst()) {
			if (tincanObject == null) {
				System.out.println("<<-->>isToInsert DB_UPDATE_REQUIRED");
				return DB_UPDATE_REQUIRED;
			}
			String modifiedDateLocal = cursor.getString(0);
			System.out.println("<<-->>isToInsert modifiedDateLocal"+modifiedDateLocal);
			if (modifiedDateLocal == null
					|| "null".equals(modifiedDateLocal)) {
				System.out.println("<<-->>isToInsert DB_UPDATE_REQUIRED");
				return DB_UPDATE_REQUIRED;
			}
			System.out.println("<<-->>isToInsert modifiedDateServer"+modifiedDateServer);
			if (modifiedDateServer == null
					|| "null".equals(modifiedDateServer)) {
				System.out.println("<<-->>isToInsert DB_NOACTION_REQUIRED");
				return DB_NOACTION_REQUIRED;
			}
			return DB_UPDATE_REQUIRED;
		}
		System.out.println("<<-->>isToInsert DB_INSERT_REQUIRED");
		return DB_INSERT_REQUIRED;
	}

	/**
	 * True when the queued statement with this transaction id has TinCanType 'assignments', the
	 * value moveAssignmentTinCanData writes; false when no row exists or the query fails.
	 */
	public boolean isAssignmentTinCan(String transactionId) {
		System.out.println("------------isAssignmentTinCan");
		String query = "select TinCanType from "
				+ "ProductTinCanInformation where "
				+ "Transaction_ID = '" + transactionId + "'";
		boolean isAssignmentTinCan = false;
		Cursor cursor = null;
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				System.out.println("------is TIN can synced is of assignment type---------"+cursor.getString(0));
				isAssignmentTinCan = "assignments"
						.equals(cursor.getString(0));

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}

		return isAssignmentTinCan;
	}

	/**
	 * Reads the isDirty value of the first AssessmentInfo row for the assignment; false when there
	 * is no row or on error.
	 */
	public boolean isAssessmentSynced(String assignmentId) {
		boolean assessmentSynced = false;
		Cursor cursor = null;
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery("select "
					+ "isDirty from "
					+ "AssessmentInfo where "
					+ "assignmentID = '" + assignmentId + "'",
					null);
			if (cursor.moveToFirst()) {
				assessmentSynced = "assignments".equals(cursor
						.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DBUtils.closeDatabase(sqliteDatabase);
			SEMAPHORE.release();
		}
		return assessmentSynced;
	}

	/**
	 * Gets the on-tap notes data for product and page index.
	 * 
	 * @param contentId
	 *            the content id
	 * @param userName
	 *            the user name
	 * @param pageIndex
	 *            the page index
	 * @param isFromOnTap
	 *            whether deleted notes are included
	 * @return the on-tap notes data for product and page index
	 */
	public JSONArray getNotesDataForOnTapNotes(String contentId,
			String userName, int pageIndex, Boolean isFromOnTap) {

		// Type '12' rows of one page, built like getNotesDataForProductAndPageIndex: pageIndex is
		// zero-based, and the delete filter is added only when isFromOnTap is false.
		String query = "select Product_Data"
				+ " from ProductInformation"
				+ " where ProductID"
				+ " = '"
				+ contentId
				+ "' "
				+ "AND Login_ID"
				+ " = '"
				+ userName.toLowerCase()
				+ "' "
				+ "AND Product_Data_Type"
				+ " = '"
				+ "12"
				+ "' "
				+ "AND Page_Num"
				+ " = "
				+ (pageIndex + 1)
				+ (isFromOnTap ? ""
						: " AND Action"
								+ " != 'delete'");
		JSONArray notes = new JSONArray();
		try {
			SEMAPHORE.acquire();
			sqliteDatabase = getReadableDatabase();
			final Cursor cursor = sqliteDatabase.rawQuery(query, null);
			if (cursor != null) {

				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						try {
							notes.put(new JSONObject(cursor.getString(0)));
						} catch (JSONException e) {
							UIUtil.showAlertDialog(
									context,
									-1,
									AppUtil.getStringResourceByName(R.string.app_name),
									AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
									null, null, null, null, null,
									AppUtil.getStringResourceByName(R.string.text_ok),
									false);
							e.printStackTrace();
						}
						cursor.moveToNext();
					}

				}
			}

		} catch (final Exception e) {
			UIUtil.showAlertDialog(
					context,
					-1,
					AppUtil.getStringResourceByName(R.string.app_name),
					AppUtil.getStringResourceByName(R.string.alert_action_not_completed),
					null, null, null, null, null,
					AppUtil.getStringResourceByName(R.string.text_ok), false);
			e.printStackTrace();
		} finally {
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
			SEMAPHORE.release();
		}
		return notes;
	}


	/**
	 * selectedTable picks one of three fixed queries by exact name; any other name leaves the
	 * array null, and the method then returns an empty array. The permit is held here because
	 * getJSONFromCursor opens and closes the database without taking it.
	 */
	public JSONArray getAssignmentData(final String loginId, String assignmentId, String selectedTable) {
		JSONArray assignmentsJsonArray = null;
		try {
			SEMAPHORE.acquire();
			if (selectedTable.equals("AssignmentDetails")) {
				assignmentsJsonArray = getJSONFromCursor("SELECT * FROM AssignmentDetails"
						+ " WHERE AssignmentID" + " = '" + assignmentId 
						+ "' AND LoginID" + " = '"
						+ loginId + "';", "AssignmentDetails");
			} else if (selectedTable.equals("AttachmentDetails")) {
				assignmentsJsonArray = getJSONFromCursor("SELECT * FROM AttachmentDetails"
						+ " WHERE AssignmentID" + " = '" + assignmentId 
						+ "' AND LoginID" + " = '"
						+ loginId + "';", "AttachmentDetails");

			}else if (selectedTable.equals("TeacherResponseDetails")) {
				assignmentsJsonArray = getJSONFromCursor("SELECT * FROM TeacherResponseDetails "
						+ "WHERE AssignmentID" + " = '" + assignmentId +"' AND LoginID" +" = '"+loginId+"';", "TeacherResponseDetails");
			}
			
			// The first row's TeacherProfileImagePath is replaced with the local file path. For
			// tables without that column the lookup fails, path is null, and put with null removes
			// the key; an empty result makes getJSONObject(0) throw, which is only printed and
			// leaves the array as fetched.
			String path = changeToLocalProfilePath(assignmentsJsonArray);
			assignmentsJsonArray.getJSONObject(0).put("TeacherProfileImagePath", path);

		} catch (final Exception e) {
			e.printStackTrace();
		} finally {		
			SEMAPHORE.release();
		}
		
		if(assignmentsJsonArray == null)
		{
			assignmentsJsonArray = new JSONArray();
		}
		
		return assignmentsJsonArray;
	}
	
	/**
	 * Runs the same three queries and the same profile-path rewrite as getAssignmentData, under
	 * the same permit.
	 */
	public JSONArray getAssignmentDataAfterSubmit(final String loginId, String assignmentId, String selectedTable) {
		JSONArray assignmentsJsonArray = null;
		try {
			SEMAPHORE.acquire();

			if (selectedTable.equals("AssignmentDetails")) {
				assignmentsJsonArray = getJSONFromCursor("SELECT * FROM AssignmentDetails"
						+ " WHERE AssignmentID" + " = '" + assignmentId
						+ "' AND LoginID" + " = '"
						+ loginId+ "';", "AssignmentDetails");
			} else if (selectedTable.equals("AttachmentDetails")) {
				assignmentsJsonArray = getJSONFromCursor("SELECT * FROM AttachmentDetails" + " WHERE AssignmentID" + " = '"
						+ assignmentId + "' AND LoginID" + " = '"
						+ loginId +"';", "AttachmentDetails");
			} else if (selectedTable.equals("TeacherResponseDetails")) {
				assignmentsJsonArray = getJSONFromCursor("SELECT * FROM TeacherResponseDetails "
						+ "WHERE AssignmentID" + " = '" + assignmentId +"' AND LoginID" +" = '"+loginId+"';", "TeacherResponseDetails");
			}
			
			String path = changeToLocalProfilePath(assignmentsJsonArray);

			assignmentsJsonArray.getJSONObject(0).put("TeacherProfileImagePath", path);
			
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {		
			SEMAPHORE.release();
		}
		
		if(assignmentsJsonArray == null)
		{
			assignmentsJsonArray = new JSONArray();
		}
		
		return assignmentsJsonArray;
	}
	
	/**
	 * Keeps only the file name after the last '/' of the first row's TeacherProfileImagePath and
	 * prefixes AppConstants.teacherImagePath: a/b/pic.png becomes teacherImagePath + pic.png. A
	 * path with no '/' is used whole, since lastIndexOf gives -1 and substring(0) keeps
	 * everything. Returns null when the array, row or key is missing.
	 */
	public String changeToLocalProfilePath(JSONArray assignmentsJsonArray)
	{
		String path = null;
		
		try {
			path = assignmentsJsonArray.getJSONObject(0).getString("TeacherProfileImagePath");
			int lastIndex = path.lastIndexOf('/');
			String name = path.substring(lastIndex+1);
			path = AppConstants.teacherImagePath+name;
			System.out.println("path" + name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return path;
		
	}

	/**
	 * Turns every row into a JSON object keyed by column name, replacing each backslash-underscore
	 * pair with a plain underscore in string values. Callers must hold SEMAPHORE: this method
	 * opens and closes the database itself without taking it.
	 */
	private JSONArray getJSONFromCursor(String tableSelectQuery, String selectedTable) {
		sqliteDatabase = getReadableDatabase();
		JSONArray resultSet = new JSONArray();
		try {	
			Cursor cursor = sqliteDatabase.rawQuery(tableSelectQuery, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						JSONObject rowObject = new JSONObject();
						int colCount = cursor.getColumnCount();
						for (int counter = 0; counter < colCount; counter++) {
							try {
								if (cursor.getString(counter) != null) {
									rowObject.put(cursor.getColumnName(counter),
											cursor.getString(counter)
											.replace("\\_", "_"));
								} else {
									// A NULL column is put as null, which removes the key, so the
									// object simply lacks that column.
									rowObject.put(cursor.getColumnName(counter),
											cursor.getString(counter));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						resultSet.put(rowObject);
					} while (cursor.moveToNext());
					cursor.close();
					// For AssignmentDetails one extra object {"language": deviceLanguageCode} is
					// appended after the rows, so that result holds one more element than there
					// are matching rows; it is added only when at least one row matched.
					if (selectedTable.equalsIgnoreCase("AssignmentDetails")) {
						JSONObject languageCodeObject = new JSONObject();
						languageCodeObject.put("language", AppConstants.deviceLanguageCode);
						resultSet.put(languageCodeObject);
					}
				}
				
			}
		} catch (Exception e) {
			System.out.println("<<--exception-->>");
			e.printStackTrace();
		}finally{
			DBUtils.closeDatabase(sqliteDatabase);
		}
		
		return resultSet;
	}
}
