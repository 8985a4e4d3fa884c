/*
 * Stores and reads per-product reader data in a SQLite file: book settings, content items, spine
 * entries, table-of-contents rows and searchable page text, plus reader theme IDs and versions.
 * Insert methods write a whole batch inside one transaction, and read methods turn cursor rows
 * into beans, maps, lists or JSON for the reader screens. Every method that opens the database
 * first takes the one-permit semaphore, keeps the handle in a shared field and closes it in its
 * finally block, so no connection stays open between calls. Java nulls are written through
 * String.valueOf or string concatenation and so land as the text "null", which several readers
 * turn back into null. Most methods print and swallow exceptions, so callers see empty
 * collections, "-1", null or an unfilled bean instead of an error.
 */
package com.telraria.magicbox.reader.database;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.dao.ReaderThemeParamDAO;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.DBUtils;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.products.databeans.BookInfoDataBean;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.products.epubExtractor.ContentInfo;
import com.telraria.magicbox.products.epubExtractor.TOCDataBean;
import com.telraria.magicbox.reader.constants.ReaderConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class to define & handle Reader database operations
 */
public class NativeReaderDatabaseHandler extends SQLiteOpenHelper {
	/**
	 * Activity passed to the constructor; it also supplies the Context and resources used to open
	 * the database.
	 */
	private Activity activity;
	/**
	 * Shared instance created by getInstance on first use and returned to every later caller.
	 */
	public static NativeReaderDatabaseHandler nativeReaderDBHandler;
	/**
	 * Handle reused by every method: each one overwrites it with a fresh readable or writable
	 * database and closes it in its finally block, so its value between calls is a closed
	 * database.
	 */
	private SQLiteDatabase sqliteDatabase;
	/**
	 * One fair permit that each database method acquires before opening the database and releases
	 * in finally, so only one operation uses the file at a time on top of the synchronized
	 * methods.
	 */
	private final Semaphore semaphore = new Semaphore(1, true);

	/**
	 * Constructor to handle Native reader database creation
	 * 
	 * @param activity
	 */
	public NativeReaderDatabaseHandler(final Activity activity) {
		// The file lives at basePackagePath/NativeReader.db and its schema version comes from an
		// integer resource; the helper opens the file lazily, so onUpgrade runs on the first
		// get*Database call once that resource is higher than the stored version.
		super(activity, AppConstants.basePackagePath + File.separator
				+ "NativeReader.db", null, activity
						.getResources()
						.getInteger(R.integer.DB_VERSION_NATIVE_READER));

		this.activity = activity;

	}

	/**
	 * Lazily builds the single handler; only the first activity passed is used, and later calls
	 * return the same instance whatever activity they pass.
	 */
	public static NativeReaderDatabaseHandler getInstance(
			final Activity activity) {

		if (nativeReaderDBHandler == null) {
			nativeReaderDBHandler = new NativeReaderDatabaseHandler(
					activity);
		}
		return nativeReaderDBHandler;
	}


	/**
	 * Creates no tables; every query here expects BookInfo, ContentInfo, Spine, TOC and
	 * ProductSearch to exist already in the file.
	 */
	@Override
	public void onCreate(final SQLiteDatabase sqLiteDatabase) {

	}

	/**
	 * Runs every schema step from the stored version up to the last step inside one transaction; a
	 * failing SQL statement is printed and the transaction is not marked successful.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		try {
			if (newVersion > oldVersion) {
				sqLiteDatabase.beginTransaction();
				// Each case runs its own step and all later ones, so a database at any version
				// ends at the same schema: for oldVersion 4 the steps for 4, 5 and 6 run in that
				// order. The chain always runs to the end regardless of newVersion, and an
				// oldVersion outside 1 to 6 runs nothing but is still marked successful.
				switch (oldVersion) {
					case 1:
						updateDBForV1(sqLiteDatabase);
						updateDBForV2(sqLiteDatabase);
						updateDBForV3(sqLiteDatabase);
						updateDBForV4(sqLiteDatabase);
						updateDBForV5(sqLiteDatabase);
						updateDBForV6(sqLiteDatabase);
						break;
					case 2:
						updateDBForV2(sqLiteDatabase);
						updateDBForV3(sqLiteDatabase);
						updateDBForV4(sqLiteDatabase);
						updateDBForV5(sqLiteDatabase);
						updateDBForV6(sqLiteDatabase);
						break;
					case 3:
						updateDBForV3(sqLiteDatabase);
						updateDBForV4(sqLiteDatabase);
						updateDBForV5(sqLiteDatabase);
						updateDBForV6(sqLiteDatabase);
						break;
					case 4:
						updateDBForV4(sqLiteDatabase);
						updateDBForV5(sqLiteDatabase);
						updateDBForV6(sqLiteDatabase);
						break;
					case 5:
						updateDBForV5(sqLiteDatabase);
						updateDBForV6(sqLiteDatabase);
						break;
					case 6:
						updateDBForV6(sqLiteDatabase);
						break;
					default:
						break;
				}
				// Reached only when every ALTER or CREATE in the chosen chain succeeded.
				sqLiteDatabase.setTransactionSuccessful();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure so the transaction opened above is always ended.
			DBUtils.endSqliteTransaction(sqLiteDatabase);
			System.out.println("|||--||| end on upgrade");
		}

	}

	/**
	 * Adds SpreadType, which insertBookInfo fills from the spreadProperty key and getBookInfoData
	 * reads into the page view type.
	 */
	void updateDBForV1(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL("alter table BookInfo add column 'SpreadType' TEXT");
	}

	void  updateDBForV2(SQLiteDatabase sqLiteDatabase){
		// Adds ImageContent, filled from the contentImageType key of the book info map.
		sqLiteDatabase.execSQL("alter table BookInfo add column 'ImageContent' TEXT");
	}

	void updateDBForV3(SQLiteDatabase sqLiteDatabase){
		// Creates the table that the theme methods read and write; before this step none of them
		// can work.
		sqLiteDatabase.execSQL("CREATE TABLE ReaderThemeInfo ('ReaderThemeId' INTEGER, 'ReaderThemeVersion' INTEGER, 'Theme' INTEGER)");
	}

	void updateDBForV4(SQLiteDatabase sqLiteDatabase) {
		// Rows present before this step get NULL in the two new margin columns, while rows
		// inserted later by insertContent get String.valueOf of the bean values.
		sqLiteDatabase.execSQL("alter table ContentInfo add column 'TopMargin' TEXT DEFAULT NULL");
		sqLiteDatabase.execSQL("alter table ContentInfo add column 'LeftMargin' TEXT DEFAULT NULL");
	}

    void updateDBForV5(SQLiteDatabase sqLiteDatabase)   {
        // Adds SmilHighlight, filled from the smilHighlight key of the book info map.
        sqLiteDatabase.execSQL("alter table BookInfo add column 'SmilHighlight' TEXT");
    }

	void updateDBForV6(SQLiteDatabase sqLiteDatabase) {
		// The colour columns start as NULL; insertBookInfo does not set them, so they stay NULL
		// until updatePageTextAndBgColor writes them.
		sqLiteDatabase.execSQL("alter table BookInfo add column 'PageTextColor' TEXT DEFAULT NULL");
		sqLiteDatabase.execSQL("alter table BookInfo add column 'PageBgColor' TEXT DEFAULT NULL");


	}

	/**
	 * Method to insert content info data in DB
	 * 
	 * @param contentArrayList
	 */
	public synchronized void insertContent(final ArrayList<ContentInfo> contentArrayList) {
		// Writes every content item in one transaction, so an exception on any item stops the loop
		// and the transaction is not marked successful.
		try {
			// The semaphore is taken before the database opens and released last in finally,
			// keeping open, write and close as one exclusive operation.
			semaphore.acquire();
			sqliteDatabase = getWritableDatabase();
			// One transaction for the whole list instead of one per row.
			sqliteDatabase.beginTransaction();

			for (int i = 0; i < contentArrayList.size(); i++) {
			    // The if has no braces, so only the print depends on the quiz_ prefix and every
			    // item is still inserted; a null content ID throws here and ends the batch.
			    if(contentArrayList.get(i).getContentID().startsWith("quiz_"))
				System.out.println("===================="+contentArrayList.get(i).getSpineId());
				// Href, Type, SmilFileName, BaseURL, Title and Caption are concatenated into
				// quoted literals after passing through DBUtils.getDBOptimizedString, while
				// BodyText and HtmlContent always receive the quoted text null because
				// concatenating a Java null yields the word null.
				String insertQuery = "insert into ContentInfo ('ProductID','ContentID','Href','Type', 'BodyText', 'HtmlContent', "
						+ "'SmilFileName', 'DataMultiplier', 'PageHeight', 'PageWidth', 'BaseURL', 'Title', 'Caption', "
						+ "'DataVisibility', 'SpineId','TopMargin','LeftMargin') values (?,?,'"
						+ DBUtils.getDBOptimizedString(contentArrayList.get(i).getHref()) + "','"
						+ DBUtils.getDBOptimizedString(contentArrayList.get(i).getType()) + "','"
						+ null + "','"
						+ null + "','"
						+ DBUtils.getDBOptimizedString(contentArrayList.get(i).getSmilFileName()) + "',?,?,?,'"
						+ DBUtils.getDBOptimizedString(contentArrayList.get(i).getBaseURL()) + "','"
						+ DBUtils.getDBOptimizedString(contentArrayList.get(i).getTitle()) + "','"
						+ DBUtils.getDBOptimizedString(contentArrayList.get(i).getCaption()) + "',?,?,?,?)";

				// The nine bound values fill the placeholders in order: ProductID, ContentID,
				// DataMultiplier, PageHeight, PageWidth, DataVisibility, SpineId, TopMargin,
				// LeftMargin; String.valueOf turns a null field into the text "null".
				sqliteDatabase.execSQL(insertQuery, new Object[] {
						String.valueOf(contentArrayList.get(i).getProductID()),
						String.valueOf(contentArrayList.get(i).getContentID()),
						String.valueOf(contentArrayList.get(i).getDataMultiplier()),
						String.valueOf(contentArrayList.get(i).getPageHeight()),
						String.valueOf(contentArrayList.get(i).getPageWidth()),
						String.valueOf(contentArrayList.get(i).getData_visibilty()),
						String.valueOf(contentArrayList.get(i).getSpineId()),
						String.valueOf(contentArrayList.get(i).getTopMargin()),
						String.valueOf(contentArrayList.get(i).getLeftMargin()) });
			}
			// Marks the batch for commit only after every item was inserted.
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Ends the transaction, closes the handle and releases the permit in that order, so
			// the next caller never receives an open transaction.
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			semaphore.release();
		}
	}

	/**
	 * Method to insert spine info data in DB
	 * 
	 * @param spineArrayList
	 * @param productID
	 */
	public synchronized void insertSpineData(final ArrayList<String> spineArrayList, final String productID) {
		// Inserts one Spine row per entry with the same productID, all inside one transaction.
		try {
			semaphore.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();

			// Row order follows the list order; an empty list commits an empty transaction.
			for (int i = 0; i < spineArrayList.size(); i++) {
				final String insertQuery = "insert into Spine ('ProductID','ContentID') values (?,?)";

				sqliteDatabase.execSQL(insertQuery,
						new Object[] { String.valueOf(productID), String.valueOf(spineArrayList.get(i)) });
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

	/**
	 * Method to insert TOC info data in DB
	 * 
	 * @param tocDataBeans
	 */
	public synchronized void insertTOCData(final ArrayList<TOCDataBean> tocDataBeans) {
		// Inserts one TOC row per bean inside one transaction; a failing bean stops the batch
		// before it is committed.
		try {
			semaphore.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			
			for (int i = 0; i < tocDataBeans.size(); i++) {
				TOCDataBean tocDataBean=tocDataBeans.get(i);
				// Only ProductID is bound; Href, Title and both parent fields are quoted literals
				// taken from DBUtils.getDBOptimizedString, and getTOCArray and getTOCDict later
				// match on the stored Parent1 text.
				String insertQuery = "insert into TOC ('ProductID','Href','Title','Parent1','Parent2') values (?,'"
						+ DBUtils.getDBOptimizedString(tocDataBean.getHref())
						+ "','"+ DBUtils.getDBOptimizedString(tocDataBean.getTitle())
						+ "','"+ DBUtils.getDBOptimizedString(tocDataBean.getParent1())
						+ "','"+ DBUtils.getDBOptimizedString(tocDataBean.getParent2())+ "')"; 
				sqliteDatabase.execSQL(insertQuery, new Object[] { String.valueOf(tocDataBean.getProductID()) });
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

	/**
	 * 
	 * @param searchDATFileDataBeans
	 * @param productID
	 */
	public synchronized void insertProductSearchData(final ArrayList<SearchDATFileDataBean> searchDATFileDataBeans, final String productID) {
		// Stores the search text of each page; every row gets the productID argument, not a value
		// from the bean.
		try {
			semaphore.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			
			for (int i = 0; i < searchDATFileDataBeans.size(); i++) {
				SearchDATFileDataBean searchDATFileDataBean = searchDATFileDataBeans.get(i);
				
				// BodyText, BookMarkId and PageRef are quoted literals, while ProductID,
				// SpineIndex and SpineRef are bound in that order.
				String insertQuery = "insert into ProductSearch ('ProductID','BodyText','BookMarkId','PageRef','SpineIndex', 'SpineRef') values (?,'"
						+ DBUtils.getDBOptimizedString(searchDATFileDataBean.getBodyText()) + "','"
						+ DBUtils.getDBOptimizedString(searchDATFileDataBean.getBookMarkId()) + "','"
						+ DBUtils.getDBOptimizedString(searchDATFileDataBean.getPageRef()) + "',?,?)";
				
				sqliteDatabase.execSQL(insertQuery, new Object[] { String.valueOf(productID),
						String.valueOf(searchDATFileDataBean.getSpineIndex()),
						String.valueOf(searchDATFileDataBean.getSpineRef()) });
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
	
	/**
	 * 
	 * @param productID
	 */
	public synchronized ArrayList<SearchDATFileDataBean> getProductSearchDataAll(final String productID) {

		// Reads every search row of one product with no ORDER BY, so the list follows cursor
		// order.
		String selectQuery = "select BodyText, BookMarkId, PageRef, SpineIndex, SpineRef from ProductSearch where ProductID = ?";

		final ArrayList<SearchDATFileDataBean> returningList = new ArrayList<SearchDATFileDataBean>();
		SearchDATFileDataBean searchDATFileDataBean;
		Cursor cursor = null;

		try {
			semaphore.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, new String[] { String.valueOf(productID) });
			if (cursor != null) {
				// moveToFirst fails on an empty result, leaving the returned list empty.
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						// A row that fails to map is printed and skipped while the loop goes on to
						// the next row.
						try {
							searchDATFileDataBean = new SearchDATFileDataBean();
							searchDATFileDataBean.setBodyText(cursor.getString(cursor.getColumnIndex("BodyText")));
							searchDATFileDataBean.setBookMarkId(cursor.getString(cursor.getColumnIndex("BookMarkId")));
							searchDATFileDataBean.setPageRef(cursor.getString(cursor.getColumnIndex("PageRef")));
							searchDATFileDataBean.setSpineIndex(cursor.getString(cursor.getColumnIndex("SpineIndex")));
							searchDATFileDataBean.setSpineRef(cursor.getString(cursor.getColumnIndex("SpineRef")));
							returningList.add(searchDATFileDataBean);
						} catch (Exception e) {
							e.printStackTrace();
						}
						cursor.moveToNext();
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// Closes the cursor before the database so nothing reads from a closed connection.
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
			semaphore.release();
		}

		return returningList;
	}
	
	/**
	 * 
	 * @param productId
	 * @param searchText
	 */
	public synchronized ArrayList<SearchDATFileDataBean> getProductSearchData(final String productId, final String searchText) {
		// Search text and product id are bound as arguments so quotes in the text cannot break the query
		String selectQuery = "select BodyText, BookMarkId, PageRef, SpineIndex, SpineRef from ProductSearch"
				+ " where BodyText COLLATE NOCASE LIKE '%' || ? || '%' and ProductID = ?";

		final ArrayList<SearchDATFileDataBean> returningList = new ArrayList<SearchDATFileDataBean>();
		SearchDATFileDataBean searchDATFileDataBean;
		Cursor cursor = null;

		try {
			semaphore.acquire();
			sqliteDatabase = getReadableDatabase();
			
			// Wraps the text in wildcards, so "cell" matches a BodyText of "The Cell wall"; NOCASE
			// folds only ASCII letters, an empty search text matches every row of the product, and
			// % or _ typed by the user act as wildcards.
			cursor = sqliteDatabase.rawQuery(selectQuery,
					new String[] { String.valueOf(searchText), String.valueOf(productId) });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					
					while (!cursor.isAfterLast()) {
						try {
							searchDATFileDataBean = new SearchDATFileDataBean();
							searchDATFileDataBean.setBodyText(cursor.getString(cursor.getColumnIndex("BodyText")));
							searchDATFileDataBean.setBookMarkId(cursor.getString(cursor.getColumnIndex("BookMarkId")));
							searchDATFileDataBean.setPageRef(cursor.getString(cursor.getColumnIndex("PageRef")));
							searchDATFileDataBean.setSpineIndex(cursor.getString(cursor.getColumnIndex("SpineIndex")));
							searchDATFileDataBean.setSpineRef(cursor.getString(cursor.getColumnIndex("SpineRef")));
							returningList.add(searchDATFileDataBean);
						} catch (Exception e) {
							e.printStackTrace();
						}
                        cursor.moveToNext();
					}
					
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
			semaphore.release();
		}

		return returningList;
	}
	
	/**
	 * 
	 * @param productId
	 * @param pageID
	 */
	public synchronized String getPageNumber(final String productId, final String pageID) {

		// Maps a bookmark ID to the spine index of the page that holds it.
		String selectQuery = "select SpineIndex from ProductSearch where BookMarkId = ? and ProductID = ?";

		Cursor cursor = null;
		// Returned unchanged when no row matches or the query fails.
		String spineIdx = "-1";

		try {
			semaphore.acquire();
			sqliteDatabase = getReadableDatabase();

			cursor = sqliteDatabase.rawQuery(selectQuery,
					new String[] { String.valueOf(pageID), String.valueOf(productId) });

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Each matching row overwrites spineIdx, so with several matches the last row
					// in cursor order wins.
					while (!cursor.isAfterLast()) {
						try {
							spineIdx = cursor.getString(cursor.getColumnIndex("SpineIndex"));

						} catch (Exception e) {
							e.printStackTrace();
						}
						cursor.moveToNext();
					}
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
			semaphore.release();
		}
		return spineIdx;
	}
	
	/**
	 * 
	 * @param productId
	 * @param pageID
	 */
	public synchronized String getPageNumberForResources(final String productId, final String pageID) {

		// Same lookup as getPageNumber, but the match is on SpineRef instead of BookMarkId, with
		// the same "-1" default and last-row-wins rule.
		String selectQuery = "select SpineIndex from ProductSearch where SpineRef = ? and ProductID = ?";

		Cursor cursor = null;
		String spineIdx = "-1";

		try {
			semaphore.acquire();
			sqliteDatabase = getReadableDatabase();

			cursor = sqliteDatabase.rawQuery(selectQuery,
					new String[] { String.valueOf(pageID), String.valueOf(productId) });

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						try {
							spineIdx = cursor.getString(cursor.getColumnIndex("SpineIndex"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						cursor.moveToNext();
					}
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
			semaphore.release();
		}
		return spineIdx;
	}
	
	/**
	 * 
	 * @param productId
	 * @param pageRef
	 */
	public synchronized String getPageNumberTOC(final String productId, final String pageRef) {

		// pageRef is matched against PageRef and the method returns BookMarkId. It gives "-1"
		// when nothing matches and the last row when several do.
		String selectQuery = "select BookMarkId from ProductSearch where PageRef = ? and ProductID = ?";

		Cursor cursor = null;
		String bookMarkId = "-1";
		try {
			semaphore.acquire();
			sqliteDatabase = getReadableDatabase();

			cursor = sqliteDatabase.rawQuery(selectQuery,
					new String[] { String.valueOf(pageRef), String.valueOf(productId) });

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						try {
							bookMarkId = cursor.getString(cursor.getColumnIndex("BookMarkId"));

						} catch (Exception e) {
							e.printStackTrace();
						}
						cursor.moveToNext();
					}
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
			semaphore.release();
		}
		
		return bookMarkId;
	}

	/**
	 * Method to insert book info data in DB
	 * 
	 * @param bookInfoDataMap
	 */
	public synchronized void insertBookInfo(final HashMap<String, String> bookInfoDataMap) {
		try {
			semaphore.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			// Title and author are quoted literals passed through DBUtils.getDBOptimizedString,
			// and the other eleven columns are bound; PageTextColor and PageBgColor are left out,
			// so a new row holds NULL there.
			final String insertQuery = "insert into BookInfo ('ProductID','RenderType','Title','Date','Author','Language',"
					+ "'Orientation','ImageContent','SmilHighlight','ViewType','FontStyle','FontSize','SpreadType') "
					+ "values (?,?,'" + DBUtils.getDBOptimizedString(bookInfoDataMap.get("title"))
					+ "',?,'" + DBUtils.getDBOptimizedString(bookInfoDataMap.get("author"))
					+ "',?,?,?,?,?,?,?,?)";

			// Missing keys give map.get null, which String.valueOf stores as "null"; the key names
			// differ from the columns, for example contentImageType goes to ImageContent and
			// spreadProperty to SpreadType.
			sqliteDatabase.execSQL(insertQuery, new Object[] {
					String.valueOf(bookInfoDataMap.get("productID")),
					String.valueOf(bookInfoDataMap.get("rendertype")),
					String.valueOf(bookInfoDataMap.get("date")),
					String.valueOf(bookInfoDataMap.get("language")),
					String.valueOf(bookInfoDataMap.get("orientation")),
					String.valueOf(bookInfoDataMap.get("contentImageType")),
					String.valueOf(bookInfoDataMap.get("smilHighlight")),
					String.valueOf(bookInfoDataMap.get("viewtype")),
					String.valueOf(bookInfoDataMap.get("fontstyle")),
					String.valueOf(bookInfoDataMap.get("fontsize")),
					String.valueOf(bookInfoDataMap.get("spreadProperty")) });
			sqliteDatabase.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			semaphore.release();
		}
	}

	/**
	 * Method to update font size for book in Db
	 * 
	 * @param fontSize
	 * 
	 * @param productID
	 * 
	 */
	public synchronized void updatePageFontSize(final String fontSize, final String productID) {
		try {
			semaphore.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			// Updates every BookInfo row with this product ID; when there is none the statement
			// changes nothing and still commits.
			final String updateQuery = "Update BookInfo set FontSize= ? where ProductID= ?";
			sqliteDatabase.execSQL(updateQuery, new Object[] { String.valueOf(fontSize), String.valueOf(productID) });
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			semaphore.release();
		}
	}

	public synchronized void updatePageTextAndBgColor(final String bgcolor, final String textColor, final String productID) {
		Log.i("check", "bgColor,textColor and productId in updatePageTextAndBgColor()"+bgcolor+","+textColor+","+productID);
		try {
			semaphore.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			// The first argument goes to PageBgColor and the second to PageTextColor, matching the
			// order of the parameters.
			final String updateQuery = "Update BookInfo set PageBgColor= ? ,PageTextColor= ?"
					+ " where ProductID= ?";
			sqliteDatabase.execSQL(updateQuery, new Object[] { String.valueOf(bgcolor), String.valueOf(textColor),
					String.valueOf(productID) });
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			semaphore.release();
		}
	}

	/**
	 * @param productID
     */
	public synchronized ArrayList<String> getBgAndTextColor(final String productID){
		// Returns a flat list of three strings per matching row: background colour, text colour
		// and font size. With one BookInfo row the indexes are 0, 1 and 2; with no row the list is
		// empty.
		String selectQuery = "select PageBgColor,PageTextColor,FontSize from BookInfo where ProductID = ?";
		Cursor cursor = null;
		final ArrayList<String> colorsAndFontSize = new ArrayList<String>();

		try {
			semaphore.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, new String[] { String.valueOf(productID) });

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						try {
							// Columns are read by position, so this order must follow the select
							// list; a NULL colour is added as a Java null.
							colorsAndFontSize.add(cursor.getString(0));
							colorsAndFontSize.add(cursor.getString(1));
							colorsAndFontSize.add(cursor.getString(2));
						} catch (Exception e) {
							e.printStackTrace();
						}
						cursor.moveToNext();
					}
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
			semaphore.release();
		}
		return colorsAndFontSize;

	}

	/**
	 * 
	 * @param productID
	 */
	public synchronized ArrayList<String> getSpineData(final String productID) {
		// Returns the ContentID of every Spine row of the product in cursor order, with no ORDER
		// BY.
		String selectQuery = "select ContentID from Spine where ProductID = ?";
		Cursor cursor = null;
		final ArrayList<String> spineData = new ArrayList<String>();

		try {
			semaphore.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, new String[] { String.valueOf(productID) });

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						try {
							spineData.add(cursor.getString(0));
						} catch (Exception e) {
							e.printStackTrace();
						}
						cursor.moveToNext();
					}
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
			semaphore.release();
		}
		return spineData;

	}

    /**
     *
     * @param productID
     */
    public synchronized BookInfoDataBean getBookInfoData(final String productID) {

        // Reads only the first matching row; when none exists the returned bean is still non-null
        // with no fields set.
        String selectQuery = "select * from BookInfo where ProductID = ?";
        Cursor cursor = null;
        final BookInfoDataBean bookInfoDataBean = new BookInfoDataBean();

        try {
            semaphore.acquire();
            sqliteDatabase = getReadableDatabase();

            cursor = sqliteDatabase.rawQuery(selectQuery, new String[] { String.valueOf(productID) });

            // Columns are found by name, so select * keeps working after the upgrade steps add
            // columns.
            if (null != cursor && cursor.moveToFirst()) {
                bookInfoDataBean.setProductID(cursor.getString(cursor.getColumnIndex("ProductID")));
                bookInfoDataBean.setRenderType(cursor.getString(cursor.getColumnIndex("RenderType")));
                bookInfoDataBean.setBookTitle(cursor.getString(cursor.getColumnIndex("Title")));
                bookInfoDataBean.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                bookInfoDataBean.setAuthor(cursor.getString(cursor.getColumnIndex("Author")));
                bookInfoDataBean.setLanguage(cursor.getString(cursor.getColumnIndex("Language")));
                bookInfoDataBean.setOrientation(cursor.getString(cursor.getColumnIndex("Orientation")));
                bookInfoDataBean.setViewType(cursor.getString(cursor.getColumnIndex("ViewType")));
                bookInfoDataBean.setFontStyle(cursor.getString(cursor.getColumnIndex("FontStyle")));
                bookInfoDataBean.setFontSize(cursor.getString(cursor.getColumnIndex("FontSize")));
                bookInfoDataBean.setPageViewType(cursor.getString(cursor.getColumnIndex("SpreadType")));
				bookInfoDataBean.setContentImageType(cursor.getString(cursor.getColumnIndex("ImageContent")));
                bookInfoDataBean.setSmilHighlight(cursor.getString(cursor.getColumnIndex("SmilHighlight")));
                bookInfoDataBean.setPageBgColor(cursor.getString(cursor.getColumnIndex("PageBgColor")));
                bookInfoDataBean.setPageTextColor(cursor.getString(cursor.getColumnIndex("PageTextColor")));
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
            semaphore.release();
        }

        // Callers cannot tell a missing product from a failed query, since both return an unfilled
        // bean.
        return bookInfoDataBean;

    }
    /**
     *
     * @param productID
     */
    public synchronized HashMap<String, ContentInfo> getContentInfoData(
            final String productID) {

        // Builds a map from ContentID to the content item, reading only the eleven columns listed
        // here.
        String selectQuery = "select ProductID, ContentID, Href, Type, BodyText, HtmlContent, SmilFileName, "
                + "DataMultiplier, PageHeight, PageWidth, BaseURL from ContentInfo where ProductID = ?";
        Cursor cursor = null;

        final HashMap<String, ContentInfo> hashMap = new HashMap<String, ContentInfo>();
        ContentInfo contentInfo;
        try {
            semaphore.acquire();
            sqliteDatabase = getReadableDatabase();
            cursor = sqliteDatabase.rawQuery(selectQuery, new String[] { String.valueOf(productID) });

            if (null != cursor && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    try {
                        contentInfo = new ContentInfo();
                        // Text fields hold "null" for values stored from Java nulls, so that word
                        // is turned back into null.
                        contentInfo.setProductID(cursor.getString(0).equals("null") ? null : cursor.getString(0));
                        contentInfo.setContentID(cursor.getString(1).equals("null") ? null : cursor.getString(1));
                        contentInfo.setHref(cursor.getString(2).equals("null") ? null : cursor.getString(2));
                        contentInfo.setType(cursor.getString(3).equals("null") ? null : cursor.getString(3));
                        contentInfo.setBodyText(cursor.getString(4).equals("null") ? null : cursor.getString(4));
                        contentInfo.setHtmlContent(cursor.getString(5).equals("null") ? null : cursor.getString(5));
                        contentInfo.setSmilFileName(cursor.getString(6).equals("null") ? null : cursor.getString(6));
                        // DataMultiplier must hold an integer text; anything else throws and the
                        // inner catch drops the whole row.
                        contentInfo.setDataMultiplier(Integer.parseInt(cursor.getString(7)));
                        // Page sizes are parsed as floats and truncated toward zero, so a stored
                        // "812.6" becomes 812.
                        contentInfo.setPageHeight((int) Float.parseFloat(cursor.getString(8)));
                        contentInfo.setPageWidth((int) Float.parseFloat(cursor.getString(9)));
                        contentInfo.setBaseURL(cursor.getString(10).equals("null") ? null : cursor.getString(10));
                        // Keyed by the raw ContentID, so two rows with the same ID leave only the
                        // later one in the map.
                        hashMap.put(cursor.getString(1), contentInfo);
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
            semaphore.release();
        }
        return hashMap;

    }
	
	/**
	 * 
	 * @param productID
	 */
	public synchronized HashMap<String, ContentInfo> getResourceData(final String productID) {

		// Same mapping as getContentInfoData but with all seventeen columns, limited to the
		// document, media, text and html types listed in the OR chain.
		String selectQuery = "select ProductID, ContentID, Href, Type, BodyText, HtmlContent, SmilFileName, "
				+ "DataMultiplier, PageHeight, PageWidth, BaseURL, Title, Caption, DataVisibility, SpineId, "
				+ "TopMargin, LeftMargin from ContentInfo where ProductID = ?"
				
				+ " AND "
				+ "(" 
				+ "Type = 'application/doc'"
				+ " OR Type = 'application/pdf'"
				+ " OR Type = 'video/mp4'"
				+ " OR Type = 'video/quicktime'"
				+ " OR Type = 'image/png'"
				+ " OR Type = 'image/jpeg'"
				+ " OR Type = 'audio/mpeg'"
				+ " OR Type = 'audio/mp3'"
				+ " OR Type = 'text/plain'"
				+ " OR Type = 'application/hta'"
				+ " OR Type = 'application/msword'"
				+ " OR Type = 'application/rtf'"
				+ " OR Type = 'application/vnd.ms-excel'"
				+ " OR Type = 'application/vnd.openxmlformats-officedocument.spreadsheetml.sheet'"
				+ " OR Type = 'application/vnd.ms-powerpoint'"
				+ " OR Type = 'application/vnd.ms-powerpoint'"
				+ " OR Type = 'application/html'"
				+ " OR Type = 'text/contentnote'"
				+ " OR Type = 'application/vnd.openxmlformats-officedocument.wordprocessingml.document'"
				+ ")";
		Cursor cursor = null;
		final HashMap<String, ContentInfo> hashMap = new HashMap<String, ContentInfo>();
		ContentInfo contentInfo;

		try {
			semaphore.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, new String[] { String.valueOf(productID) });

			if (null != cursor) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						try {
							contentInfo = new ContentInfo();

							contentInfo.setProductID(cursor.getString(0).equals("null") ? null : cursor.getString(0));
							contentInfo.setContentID(cursor.getString(1).equals("null") ? null : cursor.getString(1));
							contentInfo.setHref(cursor.getString(2).equals("null") ? null : cursor.getString(2));
							contentInfo.setType(cursor.getString(3).equals("null") ? null : cursor.getString(3));
							contentInfo.setBodyText(cursor.getString(4).equals("null") ? null : cursor.getString(4));
							contentInfo.setHtmlContent(cursor.getString(5).equals("null") ? null : cursor.getString(5));
							contentInfo.setSmilFileName(cursor.getString(6).equals("null") ? null : cursor.getString(6));
							// Integer and float parsing failures drop the row, as in
							// getContentInfoData.
							contentInfo.setDataMultiplier(Integer.parseInt(cursor.getString(7)));
							contentInfo.setPageHeight((int) Float.parseFloat(cursor.getString(8)));
							contentInfo.setPageWidth((int) Float.parseFloat(cursor.getString(9)));
							contentInfo.setBaseURL(cursor.getString(10).equals("null") ? null : cursor.getString(10));
							contentInfo.setTitle(cursor.getString(11).equals("null") ? null : cursor.getString(11));
							contentInfo.setCaption(cursor.getString(12).equals("null") ? null : cursor.getString(12));
							contentInfo.setData_visibilty(cursor.getString(13).equals("null") ? null : cursor.getString(13));
							contentInfo.setSpineId(cursor.getString(14).equals("null") ? null : cursor.getString(14));
							contentInfo.setTopMargin(cursor.getString(15).equals("null") ? null : cursor.getString(15));
							contentInfo.setLeftMargin(cursor.getString(16).equals("null") ? null : cursor.getString(16)); 
							
							// Later rows with the same ContentID replace earlier ones in the
							// returned map.
							hashMap.put(cursor.getString(1), contentInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
						cursor.moveToNext();
					}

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
			semaphore.release();
		}
		return hashMap;

	}

	public synchronized HashMap<String, ContentInfo> getQuizDataForPage(final String productID, final String spineId,
			final String data_visibility) {
		// Matches items whose ContentID begins with quiz, with Type application/html, on the given
		// spine and product; the doubled % in the LIKE pattern matches the same rows as a single
		// one.
		String selectQuery = "select ProductID, ContentID, Href, Type, PageHeight, PageWidth, BaseURL, "
				+ "DataVisibility, SpineId, TopMargin, LeftMargin from ContentInfo where "
                + "ContentID LIKE 'quiz%%'"
                + " AND SpineId=? AND ProductID = ?"
				+ " AND "
				+ "( Type = 'application/html' )";
		Cursor cursor = null;

		final HashMap<String, ContentInfo> hashMap = new HashMap<String, ContentInfo>();
		ContentInfo contentInfo;

		try {
			semaphore.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, new String[] { String.valueOf(spineId), String.valueOf(productID) });

			if (null != cursor) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						try {
							contentInfo = new ContentInfo();
							contentInfo.setProductID(cursor.getString(0).equals("null") ? null : cursor.getString(0));
							contentInfo.setContentID(cursor.getString(1).equals("null") ? null : cursor.getString(1));
							contentInfo.setHref(cursor.getString(2).equals("null") ? null : cursor.getString(2));
							contentInfo.setType(cursor.getString(3).equals("null") ? null : cursor.getString(3));
							// Page sizes here go through Integer.parseInt, so a decimal text such
							// as "812.6" throws and the inner catch skips that row.
							contentInfo.setPageHeight(Integer.parseInt(cursor.getString(4)));
							contentInfo.setPageWidth(Integer.parseInt(cursor.getString(5)));
							contentInfo.setBaseURL(cursor.getString(6).equals("null") ? null : cursor.getString(6));
							contentInfo.setData_visibilty(cursor.getString(7).equals("null") ? null : cursor.getString(7));
							contentInfo.setSpineId(cursor.getString(8).equals("null") ? null : cursor.getString(8));
							contentInfo.setTopMargin(cursor.getString(9).equals("null") ? null : cursor.getString(9));
							contentInfo.setLeftMargin(cursor.getString(10).equals("null") ? null : cursor.getString(10));

							// Keyed by ContentID, so the map holds at most one item per quiz ID on
							// the page.
							hashMap.put(cursor.getString(1), contentInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
						cursor.moveToNext();
					}
					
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
			semaphore.release();
		}
		return hashMap;
	}

	public synchronized JSONArray getTOCArray(final String productID) {
		// Returns the top-level TOC entries, those whose Parent1 holds the text 'null' or is
		// empty, as JSON objects with HREF and TITLE keys only.
		final String selectQuery = "select ProductID, Href, Title, Parent1, Parent2 from TOC"
				+ " where (Parent1 = 'null' OR Parent1='') "
				+ "and ProductID = ?";
		Cursor cursor = null;
		final JSONArray jsonArray = new JSONArray();
		try {
			semaphore.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, new String[] { String.valueOf(productID) });

			if (null != cursor) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						try {
							final JSONObject jsonObject=new JSONObject();
							jsonObject.put("HREF", cursor.getString(1));
							jsonObject.put("TITLE", cursor.getString(2));
						
			                 jsonArray.put(jsonObject);
						} catch (Exception e) {
							e.printStackTrace();
						}
						cursor.moveToNext();
					}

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
			semaphore.release();
		}
		return jsonArray;
	}
	
	/**
	 * 
	 * @param productID
	 * @param title
	 */
	public synchronized String getTOCText(final String productID, final String title) {
		// Returns column 1 of the first row whose Parent1 is the text 'null', or null when there
		// is none or the query fails; empty Parent1 rows are not matched here.
		final String selectQuery = "select * from TOC where Parent1 = 'null'"
				+ " and ProductID = ?";
		Cursor cursor = null;
		try {
			semaphore.acquire();
			sqliteDatabase = getReadableDatabase();
			cursor = sqliteDatabase.rawQuery(selectQuery, new String[] { String.valueOf(productID) });

			if (cursor.moveToFirst()) {
				final String href = cursor.getString(1);
				// Returning inside try still runs the finally block, so the cursor and database
				// close and the permit is released before the value reaches the caller.
				return href;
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
			semaphore.release();
		}

		return null;
	}
	
	/**
	 * 
	 * @param navPointArray
	 * @param productID
	 */
	public synchronized HashMap<JSONObject, JSONArray> getTOCDict(final JSONArray navPointArray, final String productID) {
		// Runs one child query per navigation point and maps each point object to a JSON array of
		// its children's HREF and TITLE.
		final HashMap<JSONObject, JSONArray> hashMap = new HashMap<JSONObject, JSONArray>();
		Cursor cursor = null;
		try {
			semaphore.acquire();
			sqliteDatabase = getReadableDatabase();
			String selectQuery ;
			for(int i=0;i<navPointArray.length();i++) {
					final JSONArray jsonArray = new JSONArray();
					JSONObject jsonObject = navPointArray.getJSONObject(i);
					selectQuery = "select ProductID, Href, Title, Parent1, Parent2 from TOC"
							+ " where Parent1 = ?"
							+ " and ProductID = ?";
					// Closes the previous point's cursor before reusing the variable, so only one
					// cursor is open at a time and finally closes the last one.
					if (cursor != null) {
						cursor.close();
					}
					// Children are found by matching their Parent1 text to the parent's TITLE; a
					// point without TITLE throws a JSONException that ends the loop and returns
					// the map built so far.
					cursor = sqliteDatabase.rawQuery(selectQuery,
							new String[] { jsonObject.get("TITLE").toString(), String.valueOf(productID) });
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							while (!cursor.isAfterLast()) {
								try {
									final JSONObject jsonObjectVal=new JSONObject();
									jsonObjectVal.put("HREF", cursor.getString(1));
									jsonObjectVal.put("TITLE", cursor.getString(2));
									jsonArray.put(jsonObjectVal);
								} catch (Exception e) {
									e.printStackTrace();
								}
								cursor.moveToNext();
							}
					}}
					// A point with no children still gets an entry with an empty array.
					hashMap.put(jsonObject, jsonArray);
					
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
			semaphore.release();
		}

		return hashMap;
	}
	
	/**
	 * 
	 * @param productID
	 */
	public synchronized HashMap<String,String> getAnnotationsSpineHashMap(final String productID) {
		// Maps each SpineIndex to a BookMarkId; a repeated index is stored under the index with #
		// appended.
		final HashMap<String,String> spineIDHashmap=new HashMap<String,String>();
		Cursor cursor = null;
		
		try {
			semaphore.acquire();
			sqliteDatabase = getReadableDatabase();
			final String selectQuery = "select BookMarkId, SpineIndex from ProductSearch"
			+ " where ProductID = ?";
					cursor = sqliteDatabase.rawQuery(selectQuery, new String[] { String.valueOf(productID) });
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							while (!cursor.isAfterLast()) {
								try {
									// For rows (3,a), (3,b), (3,c) in cursor order the map ends as
									// {"3":"a", "3#":"c"}, because every repeat after the first
									// overwrites the # key; any repeat also sets the shared static
									// flag to true.
									if(spineIDHashmap.containsKey(cursor.getString(cursor.getColumnIndex("SpineIndex")))){
										spineIDHashmap.put(cursor.getString(cursor.getColumnIndex("SpineIndex"))+"#", 
												cursor.getString(cursor.getColumnIndex("BookMarkId")));
										ReaderConstants.isTwoPageViewInSinglePage = true;
									}else {
										spineIDHashmap.put(cursor.getString(cursor.getColumnIndex("SpineIndex")), 
												cursor.getString(cursor.getColumnIndex("BookMarkId")));
									}
									
								} catch (Exception e) {
									e.printStackTrace();
								}
								cursor.moveToNext();
							}
					}}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sqliteDatabase != null) {
				DBUtils.closeDatabase(sqliteDatabase);
			}
			semaphore.release();
		}

		return spineIDHashmap;
	}

	/**
	 * 
	 * @param productID
	 */
	public synchronized void clearData(final String productID) {
		// Deletes all rows of one product from the five content tables inside one transaction.
		try {
			semaphore.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();

			// Each delete has its own try, so a failure in one table is printed and the remaining
			// deletes still run.
			try {
				final String updateQuery = "delete from BookInfo where ProductID=?";
				sqliteDatabase.execSQL(updateQuery, new Object[] { String.valueOf(productID) });
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				final String updateQuery = "delete from ContentInfo where ProductID=?";
				sqliteDatabase.execSQL(updateQuery, new Object[] { String.valueOf(productID) });
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				final String updateQuery = "delete from Spine where ProductID=?";
				sqliteDatabase.execSQL(updateQuery, new Object[] { String.valueOf(productID) });
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				final String updateQuery = "delete from TOC where ProductID=?";
				sqliteDatabase.execSQL(updateQuery, new Object[] { String.valueOf(productID) });
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				final String updateQuery = "delete from ProductSearch where ProductID=?";
				sqliteDatabase.execSQL(updateQuery, new Object[] { String.valueOf(productID) });
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached even after an inner delete failed, so the deletes that did succeed are
			// committed.
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			semaphore.release();
		}
	}

	public synchronized boolean isSMILPresent(final String productID) {
		int numOfSmilFiles = 0;
		Cursor cursor = null;
		try {
			semaphore.acquire();
			sqliteDatabase = getReadableDatabase();

			// Counts content rows whose SmilFileName is not the text 'null'; rows holding SQL NULL
			// are not counted because a comparison with NULL is never true.
			String selectQuery = "select count(*) from ContentInfo where SmilFileName != 'null' and ProductID == ?";
			cursor = sqliteDatabase.rawQuery(selectQuery, new String[] { String.valueOf(productID) });
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					numOfSmilFiles = cursor.getInt(0);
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
			semaphore.release();
		}

		// A failed query leaves the count at 0, so errors report no SMIL files.
		if (numOfSmilFiles > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns every ReaderThemeId in table order as a list, so a duplicate ID appears more than
	 * once, unlike getReaderThemeIDs.
	 */
	public synchronized ArrayList<Integer> checkThemeDownloadStatus() {
		ArrayList<Integer> themeIDs = new ArrayList<>();
		Cursor cursor = null;
		try {
			semaphore.acquire();
			sqliteDatabase = getWritableDatabase();
			cursor = sqliteDatabase.rawQuery("Select * from ReaderThemeInfo", null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
                    themeIDs.add(cursor.getInt(cursor.getColumnIndex("ReaderThemeId")));
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			DBUtils.closeDatabase(sqliteDatabase);
			semaphore.release();
		}
		return themeIDs;
	}

	public synchronized void insertOrUpdateThemeInfoData(final int themeID, final int themeVersion, final int theme, final boolean isThemeExistInDB) {
		try {
			semaphore.acquire();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			// The caller decides between insert and update; the update changes only the version
			// and leaves Theme as stored. With themeID 12 and themeVersion 3 it runs Update
			// ReaderThemeInfo set ReaderThemeVersion = 3 where ReaderThemeId = 12.
			if (isThemeExistInDB) {
				final String updateQuery = "Update ReaderThemeInfo set ReaderThemeVersion = " + themeVersion
						+ "  where ReaderThemeId = " + themeID;
				sqliteDatabase.execSQL(updateQuery);
			} else {

				final String insertQuery = "insert into ReaderThemeInfo ('ReaderThemeId','ReaderThemeVersion', 'Theme') "
						+ "values ("+ themeID + "," + themeVersion + "," + theme + ")";

				sqliteDatabase.execSQL(insertQuery);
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

	/**
	 * 
	 * @param themeID
	 */
	public synchronized boolean checkForThemeExists(final int themeID) {
		boolean isThemeContainsForSameID = false;
		Cursor cursor = null;
		try {
			semaphore.acquire();
			sqliteDatabase = getReadableDatabase();
			// The int is formatted into the SQL as a plain number; any matching row makes the
			// result true.
			final String selectedQuery = "select * from ReaderThemeInfo where ReaderThemeId = " + themeID;
			cursor = sqliteDatabase.rawQuery(selectedQuery, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					isThemeContainsForSameID = true;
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
			semaphore.release();
		}
		return isThemeContainsForSameID;

	}

	public synchronized HashSet<ReaderThemeParamDAO> getReaderThemeInfoData() {
		// Collects ID and version for each theme row; the Theme column is not read into the
		// object.
		HashSet<ReaderThemeParamDAO> readerThemeParamDAOs = new HashSet<>();
		Cursor cursor = null;
		try {
			semaphore.acquire();
			sqliteDatabase = getReadableDatabase();
			final String selectQuery = "select * from ReaderThemeInfo";
			cursor = sqliteDatabase.rawQuery(selectQuery, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
                        ReaderThemeParamDAO readerThemeParamDAO = new ReaderThemeParamDAO();
						try {
							readerThemeParamDAO.setReaderThemeID(cursor.getInt(cursor.getColumnIndex("ReaderThemeId")));
							readerThemeParamDAO.setReaderThemeVersion(cursor.getInt(cursor.getColumnIndex("ReaderThemeVersion")));
                            readerThemeParamDAOs.add(readerThemeParamDAO);
						} catch (Exception e) {
							e.printStackTrace();
						}
						cursor.moveToNext();
					}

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
			semaphore.release();
		}

		return readerThemeParamDAOs;
	}

	public synchronized HashSet<Integer> getReaderThemeIDs() {
		// Same read as getReaderThemeInfoData but keeps only the IDs, as a set without duplicates.
		HashSet<Integer> readerThemeIDs = new HashSet<>();
		Cursor cursor = null;
		try {
			semaphore.acquire();
			sqliteDatabase = getReadableDatabase();
			final String selectQuery = "select * from ReaderThemeInfo";
			cursor = sqliteDatabase.rawQuery(selectQuery, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						try {
							readerThemeIDs.add(cursor.getInt(cursor.getColumnIndex("ReaderThemeId")));
						} catch (Exception e) {
							e.printStackTrace();
						}
						cursor.moveToNext();
					}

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
			semaphore.release();
		}

		return readerThemeIDs;
	}


    public synchronized void getThemesToUpdateForUser(HashMap<String, BookData> bookInfoMap, HomeActivity activity) {
		// Does not take the semaphore itself, so the nested calls can each acquire and release it;
		// holding the single permit here would block them. The synchronized reentry on the same
		// object is allowed.
		HashSet<Integer> downloadedThemeIds = getReaderThemeIDs();
		HashMap<Integer, BookData> booksByThemeId = new HashMap<>();
        for (Map.Entry<String, BookData> strBookData : bookInfoMap.entrySet()) {
			String productType;
			try {
				// Prefers bookType and falls back to productType when it is empty; a null bookType
				// throws inside the try and the catch also picks productType.
				if (strBookData.getValue().bookType.equalsIgnoreCase("")) {
					productType = strBookData.getValue().productType;
				} else {
					productType = strBookData.getValue().bookType;
				}
			} catch (Exception e) {
				e.printStackTrace();
				productType = strBookData.getValue().productType;
			}

			// Only extracted books of type eBook or ePub, in any letter case, take part; books
			// sharing a theme ID leave just one book in the map.
			if (strBookData.getValue().isProductExtracted() && (productType.equalsIgnoreCase("eBook") || productType.equalsIgnoreCase("ePub"))) {
                booksByThemeId.put(strBookData.getValue().readerThemeId, strBookData.getValue());
			}
		}

        // Walks every stored theme row against every candidate book, so both checks below run once
        // for each stored row.
        for (ReaderThemeParamDAO themeParamDAO : getReaderThemeInfoData()) {
			for (Map.Entry<Integer, BookData> entry : booksByThemeId.entrySet()) {
				// A stored theme whose ID matches but whose version is not equal to the book's
				// queues that theme and disables the book's grid item, unless the theme is already
				// in the shared download map.
				if (themeParamDAO.getReaderThemeID().equals(entry.getKey()) && !themeParamDAO.getReaderThemeVersion().equals(entry.getValue().readerThemeVersion)) {
					if (!HomeActivity.readerThemeInfoData.containsKey(entry.getValue().readerThemeId)) {
						Log.e("Theme ID Value", "Theme ID value is different  " + themeParamDAO.getReaderThemeID());
                        AppConstants.bookIDGridItemDisable.add(entry.getValue().bookID);
						HomeActivity.readerThemeInfoData.put(entry.getValue().readerThemeId, entry.getValue());
					} else {
						Log.e("Theme ID Not Adding", "Theme id already exist in download map");
					}
				}
				// A book whose theme ID is not downloaded at all is queued too; the containsKey
				// guard keeps the repeated checks from adding it twice.
				if (!downloadedThemeIds.contains(entry.getKey())) {
					if (!HomeActivity.readerThemeInfoData.containsKey(entry.getValue().readerThemeId)) {
						Log.e("Theme ID Value", "Adding not downloaded theme id  " + entry.getKey());
                        AppConstants.bookIDGridItemDisable.add(entry.getValue().bookID);
                        HomeActivity.readerThemeInfoData.put(entry.getValue().readerThemeId, entry.getValue());
					} else {
						Log.e("Theme ID Not Adding", "Theme id already exist in download map");
					}

				}
			}
		}

		// With no stored themes the nested loops above never run, so every candidate book is
		// queued here. Example: stored {5 at v2}, books A on theme 5 at v3 and B on theme 8 queue
		// 5 for A and 8 for B.
		if (downloadedThemeIds.isEmpty() && booksByThemeId.size() > 0) {
			for (Map.Entry<Integer, BookData> entry : booksByThemeId.entrySet()) {
				Log.e("Theme ID Value", "Theme ID value is different  " + entry.getValue().readerThemeId);
                AppConstants.bookIDGridItemDisable.add(entry.getValue().bookID);
				HomeActivity.readerThemeInfoData.put(entry.getValue().readerThemeId, entry.getValue());
			}
		}
		System.out.println("Final Map to Update Themes  " + HomeActivity.readerThemeInfoData);
	}
	/**
	 * Rewrites ContentInfo base URLs onto the current basePackagePath inside one transaction;
	 * unlike the other data methods it is not synchronized and relies only on the semaphore.
	 */
	public void  updateLocalPathAfterMigrationtToScopped(){
		Cursor cursor = null;
		try {
			semaphore.acquire();
			sqliteDatabase = getReadableDatabase();
			sqliteDatabase = getWritableDatabase();
			sqliteDatabase.beginTransaction();
			String query ="select * from ContentInfo";
			// Reads column 10 as the base URL and columns 0 and 1 as the product and content IDs
			// that key the update.
			cursor = sqliteDatabase.rawQuery(query, null);
			AppLogs.e("cursor size "+cursor.getCount());
			if(cursor.moveToFirst()) {
				do {
					String baseurl = cursor.getString(10);
					String pId = cursor.getString(0);
					String cId = cursor.getString(1);
					// Rebase URLs that still point outside the app folder onto the current base package path
					String[] baseUrlParts = baseurl.split("/content/en/");
					if (!baseurl.contains(".MagicFolder") && baseUrlParts.length > 1) {
						
						String updateUrlBaseUrl = String.format("file://%s/content/en/%s", AppConstants.basePackagePath,baseUrlParts[1]);
						
						AppLogs.e("updating ContentInfo " + updateUrlBaseUrl);
						String stmt = "update ContentInfo SET   BaseURL = ?  where ProductID=? AND ContentID = ?";
						sqliteDatabase.execSQL(stmt, new Object[] { updateUrlBaseUrl, String.valueOf(pId), String.valueOf(cId) });
					}
				} while (cursor.moveToNext());
			}
			// A null base URL throws before this line, so the transaction is not marked successful
			// and none of the rewrites are committed.
			sqliteDatabase.setTransactionSuccessful();

		} catch (Exception e){
			e.printStackTrace();
		} finally{
			if (cursor != null) {
				cursor.close();
			}
			DBUtils.endSqliteTransaction(sqliteDatabase);
			DBUtils.closeDatabase(sqliteDatabase);
			semaphore.release();
		}
	}
}
