package com.telraria.magicbox.common.constants;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.database.SqliteHandler;

/**
 * Where the databases live and the helper of launchpad.sqlite. Both are set again by
 * DBUtils.setUpInitialDatabasePaths at login; the initial values make the helper usable before.
 */
public class DBConstants {

    public static String BOOK_SHELF_DATA_PATH = AppConstants.BOOK_SHELF_DATA_PATH;
    public static SqliteHandler dbHelper = SqliteHandler.getInstance(MagicBoxApp.appContext);
}
