/*
 * Manages usersetting.db, whose ProductSettings table keeps display settings for each pair of user
 * and product. One instance is shared through getInstance. Each public method is synchronized and
 * also holds a fair single-permit semaphore while it opens the database, works on it and closes
 * it. The two writers count matching rows and then either insert a new row with only their own
 * columns or update those columns in place. Errors are printed and swallowed, so callers never see
 * a failure. Raising the version resource makes onUpgrade drop and recreate the table, which
 * discards every stored setting.
 */
package com.telraria.magicbox.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.DBUtils;
import com.telraria.magicbox.products.databeans.UserSettingInfoDataBean;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class UserSettingDbHandler extends SQLiteOpenHelper {

    /**
     * Reassigned by every method to the database it opens. It is shared between methods, so only
     * the synchronized methods and the semaphore keep one call from closing another call's handle.
     */
    private SQLiteDatabase sqliteDatabase;
    /**
     * Created on the first getInstance call and reused after that; the context given on later
     * calls is ignored.
     */
    public static UserSettingDbHandler userSettingDbHandler;
    /**
     * One permit, with fair ordering, so at most one holder works on the database at a time.
     */
    private final Semaphore semaphore = new Semaphore(1, true);


    public UserSettingDbHandler(Context context) {
        // The database file lives under AppConstants.basePackagePath, and its version comes from
        // an integer resource, so raising that resource triggers onUpgrade.
        super(context, AppConstants.basePackagePath + File.separator + "usersetting.db", null, context.getResources().getInteger(R.integer.DB_VERSION_USER_SETTINGS));
    }

    public static UserSettingDbHandler getInstance(Context context) {

        if (userSettingDbHandler == null) {
            userSettingDbHandler = new UserSettingDbHandler(context);
        }
        return userSettingDbHandler;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("check1", "this is UserSettingDbHandler.onCreate() ");
        // The composite primary key allows at most one row per user and product. Columns a writer
        // leaves out take the '' default.
        db.execSQL("CREATE TABLE ProductSettings ("
                + "userID TEXT, "
                + "ProductId TEXT, "
                + "BGColor TEXT DEFAULT '', "
                + "TextColor TEXT DEFAULT '', "
                + "FontSize TEXT DEFAULT '', "
                + "smilPageTurnMode TEXT DEFAULT '', "
                + "isSMILTextHighlightOn TEXT DEFAULT '', "
                + "PRIMARY KEY (userID,ProductId))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.i("check1", "this is UserSettingDbHandler.onUpgrade() ");
        // Drops the table with all its data before onCreate rebuilds it empty; no rows are carried
        // over.
        db.execSQL("DROP TABLE IF EXISTS  ProductSettings");
        onCreate(db);
    }

    /*Method:to insert the font size for the user and product, or update it when a row already exists*/

    public synchronized void insertOrUpdatePageFontsize(String userId, String productId, String fontSize) {
        try {
            semaphore.acquire();
            sqliteDatabase = this.getWritableDatabase();
            sqliteDatabase.beginTransaction();

            // The count decides between insert and update. It runs inside the same transaction as
            // the write that follows.
            Cursor cursor = sqliteDatabase
                    .rawQuery("select count(*) from "
                            + "ProductSettings" + " where userID=? and ProductId=?",
                            new String[]{String.valueOf(userId), String.valueOf(productId)});
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            if (count == 0) {
                Log.i("check", "userId,fontsize and productId in insertOrUpdatePageFontsize" + userId + "," + fontSize+","+productId);
                // Only the key columns and FontSize are written; the colour and SMIL columns keep
                // their '' defaults.
                sqliteDatabase
                        .execSQL("insert into ProductSettings (" + "'userID',"+"'ProductId',"+"'FontSize')" + " values " + "(?,?,?)",
                                new Object[]{String.valueOf(userId), String.valueOf(productId), String.valueOf(fontSize)});
            } else {
                String updateFontSize = "Update ProductSettings set " + "FontSize" + "= ?" + " where userId= ? and ProductID= ?";
                sqliteDatabase.execSQL(updateFontSize,
                        new Object[]{String.valueOf(fontSize), String.valueOf(userId), String.valueOf(productId)});
            }

            // Reached only when every statement succeeded. An exception jumps past it, so the
            // transaction is not marked successful.
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception is printed and not rethrown, so the caller cannot tell that the write
            // failed.
            e.printStackTrace();
        } finally {
            // The transaction is ended before the database is closed, and the permit is released
            // last, so the next holder never finds an open transaction.
            DBUtils.endSqliteTransaction(sqliteDatabase);
            DBUtils.closeDatabase(sqliteDatabase);
            semaphore.release();

        }

    }

    /*
    * Method:to insert the background and text colour for the user and product, or update them when a row already exists
    * */

    public synchronized void insertOrUpdateBgAndTextColor(String userId, String productId, String bgColor, String textColor) {

        try {
            semaphore.acquire();
            sqliteDatabase = this.getWritableDatabase();
            sqliteDatabase.beginTransaction();
            Cursor cursor = sqliteDatabase
                    .rawQuery("select count(*) from "
                            + "ProductSettings" + " where userID=? and ProductId=?",
                            new String[]{String.valueOf(userId), String.valueOf(productId)});
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();

            if (count == 0) {
                Log.i("check", "bgColor,textColor and productId in updatePageTextAndBgColor()" + bgColor + "," + textColor + "," + productId+"and "+userId);

                // A new row gets only the two colours; FontSize and the SMIL columns stay at their
                // '' defaults.
                sqliteDatabase
                        .execSQL("insert into ProductSettings (" + "'userID',"+"'ProductId',"+"'BGColor',"+"'TextColor')" + " values " + "(?,?,?,?)",
                                new Object[]{String.valueOf(userId), String.valueOf(productId), String.valueOf(bgColor), String.valueOf(textColor)});
            } else {

                // Updates both colours together and leaves FontSize untouched.
                String bgAndTextColor="Update ProductSettings set " + "BGColor" + "= ?"+" ,"+"TextColor= ?"+ " where userId= ? and ProductID= ?";
                sqliteDatabase.execSQL(bgAndTextColor,
                        new Object[]{String.valueOf(bgColor), String.valueOf(textColor), String.valueOf(userId), String.valueOf(productId)});
            }
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtils.endSqliteTransaction(sqliteDatabase);
            DBUtils.closeDatabase(sqliteDatabase);
            semaphore.release();
        }
    }

    /*
    Method:to get the settings of the user for a product
    * */


    public synchronized UserSettingInfoDataBean getUserSettingInfo(String productId, String userId) {
        // Reads five columns only; the two SMIL columns are never returned.
        String SQL_GET_USER_SETTING_INFO="select userID,ProductId,BGColor,TextColor,"
                + " FontSize from ProductSettings where userID = ? and ProductId=?";

        // Returned even when no row matches, so callers get a bean with no fields set rather than
        // null.
        UserSettingInfoDataBean userInfoData = new UserSettingInfoDataBean();
        Cursor cursor = null;
        try {
            semaphore.acquire();
            sqliteDatabase = this.getReadableDatabase();
            cursor = sqliteDatabase.rawQuery(SQL_GET_USER_SETTING_INFO,
                    new String[]{String.valueOf(userId), String.valueOf(productId)});
            if ((cursor != null) && (cursor.moveToFirst())) {
                // The primary key allows at most one matching row, so this loop runs once at most;
                // with more rows, the last one would win.
                while (!(cursor.isAfterLast())) {
                    try {
                        userInfoData.setUserID(cursor.getString(0));
                        userInfoData.setProductId(cursor.getString(1));
                        userInfoData.setBGColor(cursor.getString(2));
                        userInfoData.setTextColor(cursor.getString(3));
                        userInfoData.setFontSize(cursor.getString(4));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            // Closes the handle only if it was opened; nothing here ends a transaction, because
            // this reader never begins one.
            if (null != sqliteDatabase) {
                DBUtils.closeDatabase(sqliteDatabase);
            }
            semaphore.release();
        }
        return userInfoData;
    }

    /**
     * Binds thirteen values taken from the map by key, from productID to spreadProperty; any
     * missing key becomes the text "null" through String.valueOf. It follows the same semaphore,
     * transaction and close pattern as the other writers.
     */
    public synchronized void insertBookInfo(HashMap<String, String> bookInfo) {

        try {
            semaphore.acquire();
            sqliteDatabase = this.getWritableDatabase();
            sqliteDatabase.beginTransaction();
            sqliteDatabase
                    .execSQL("insert into ProductSettings ('userID','ProductId','BGColor','TextColor','FontSize','smilPageTurnMode'," +
                            "'isSMILTextHighlightOn'lues " + "(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[]{String.valueOf(bookInfo.get("productID")),
                                    String.valueOf(bookInfo.get("rendertype")),
                                    String.valueOf(bookInfo.get("title")),
                                    String.valueOf(bookInfo.get("date")),
                                    String.valueOf(bookInfo.get("author")),
                                    String.valueOf(bookInfo.get("language")),
                                    String.valueOf(bookInfo.get("orientation")),
                                    String.valueOf(bookInfo.get("contentImageType")),
                                    String.valueOf(bookInfo.get("smilHighlight")),
                                    String.valueOf(bookInfo.get("viewtype")),
                                    String.valueOf(bookInfo.get("fontstyle")),
                                    String.valueOf(bookInfo.get("fontsize")),
                                    String.valueOf(bookInfo.get("spreadProperty"))});
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            // Any failure, including an SQL error, is printed and swallowed here, so the caller
            // gets no result or error.
            e.printStackTrace();
        } finally {
            DBUtils.endSqliteTransaction(sqliteDatabase);
            DBUtils.closeDatabase(sqliteDatabase);
            semaphore.release();
        }
    }
}
