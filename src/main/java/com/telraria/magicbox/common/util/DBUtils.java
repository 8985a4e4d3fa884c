/*
 * Helpers around the app's SQLite files. On first launch they copy four bundled database files
 * into the package base path and create the shared SqliteHandler. They also end transactions and
 * close databases while printing any exception, and escape a string for SQL without its outer
 * quotes.
 */
package com.telraria.magicbox.common.util;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.SqliteHandler;

public class DBUtils {

    public static void setUpInitialDatabasePaths(boolean returning, Activity activity){
        // A returning launch exits here, which also skips the dbHelper assignment below.
        if (returning){
            AppLogs.e("returning");
            return;
        } else{
            AppLogs.e("returning later");
            // The path is set before the copies because each copy uses it as its target folder.
            DBConstants.BOOK_SHELF_DATA_PATH = AppConstants.basePackagePath + "/";
            AppUtil.copyFile("launchpad.sqlite", DBConstants.BOOK_SHELF_DATA_PATH);
            AppUtil.copyFile("annotations.sqlite", DBConstants.BOOK_SHELF_DATA_PATH);
            AppUtil.copyFile("NativeReader.db", DBConstants.BOOK_SHELF_DATA_PATH);
            AppUtil.copyFile("AnnotationFilesData.db", DBConstants.BOOK_SHELF_DATA_PATH);
        }

        DBConstants.dbHelper = SqliteHandler.getInstance(MagicBoxApp.appContext);

    }

    /**
     * Any exception from endTransaction is printed and swallowed, so callers carry on even if no
     * transaction was open.
     */
    public static void endSqliteTransaction(SQLiteDatabase db) {
        try {
            if (db != null) {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeDatabase(SQLiteDatabase sDb) {
        // Closing the db instance
        try {
            if (sDb != null && sDb.isOpen()) {
                sDb.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Escapes the string for SQL and strips the surrounding quotes added by the escaping.
     *
     * @param value The actual value for the DB string
     * @return The escaped string without surrounding quotes
     */
    public static String getDBOptimizedString(String value) {
        // Worked example: "it's" escapes to 'it''s' (7 chars). replaceFirst removes the leading
        // quote, and substring(0, 7 - 2) keeps "it''s". Null or empty values are returned
        // unchanged.
        if (value != null && !value.isEmpty()) {
            String escaped = DatabaseUtils.sqlEscapeString(value);
            value = escaped.replaceFirst("'", "");
            value = value.substring(0, escaped.length() - 2);
        }

        return value;
    }
}
