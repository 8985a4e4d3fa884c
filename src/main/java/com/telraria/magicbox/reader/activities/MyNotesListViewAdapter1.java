/*
 * Supplies the rows for the reader's annotations list. Rows come from readerAct.annoArray, one
 * JSON object per position, and readerAct.currentMenuOption picks how each row is filled: 1 uses
 * the bookmark icon, 2 the highlight icon with markup stripped, and 3 the note icon with the raw
 * body text. The constructor caches theme entries once, and getView uses them to colour the row
 * and load the icon. Page or chapter labels come from readerAct.annotationsSpineHashMap, keyed by
 * object_id minus one. Modify dates are shown as "Today" or "Yesterday" when they match. The first
 * bind of row 0 after a header-tab click posts an accessibility focus event.
 */
package com.telraria.magicbox.reader.activities;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MyNotesListViewAdapter1 extends BaseAdapter {

	/**
	 * Looked up once in the constructor. A null entry makes getView skip that colour or icon step.
	 * bgItem and textItem come from the same theme key, one used for its background colour and one
	 * for its text colour.
	 */
	ThemeItem bgItem, textItem, dateItem, bookmarksItem, notesItem,
			highlightsItem, searchBgItem, searchMoreItem, searchTextItem;
	private MyNotesTabsActivityTemp myNotesTabsActivity;
	/**
	 * One-shot guard for the delayed focus event. getView sets it to false after scheduling the
	 * event and never sets it back to true.
	 */
	public boolean firstTimeSendFocus = true;
	private ReaderLaunchActivity readerAct;

	public MyNotesListViewAdapter1() {

	}

	/**
	 * The lookups share one try block, so an exception on any lookup is printed and leaves that
	 * item and every later item null.
	 */
	public MyNotesListViewAdapter1(ReaderLaunchActivity readerAct) {
		this.readerAct = readerAct;
		try {

			// Theme items used to colour the rows
			bgItem = ReaderThemeParser.themeDict
					.get("Drawer_Basic_Node_Cell");
			textItem = ReaderThemeParser.themeDict
					.get("Drawer_Basic_Node_Cell");
			dateItem = ReaderThemeParser.themeDict
					.get("Drawer_Basic_Node_Cell_SubDetails");

			bookmarksItem = ReaderThemeParser.themeDict
					.get("Drawer_Bookmarks_Cell_Image");
			notesItem = ReaderThemeParser.themeDict
					.get("Drawer_Notes_Cell_Image");
			highlightsItem = ReaderThemeParser.themeDict
					.get("Drawer_Highlights_Cell_Image");

			searchBgItem = ReaderThemeParser.themeDict
					.get("SearchBar_tint_color_Tablet");
			searchMoreItem = ReaderThemeParser.themeDict
					.get("Search_Results_Cell_SubDetails");
			searchTextItem = ReaderThemeParser.themeDict
					.get("Search_Results_Cell");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {
		// Modes 1, 2 and 3 all size the list by annoArray. Any other mode value gives an empty
		// list.
		AppLogs.e("Current fragment getCount::" + readerAct.currentMenuOption);
		switch (readerAct.currentMenuOption) {
		case 1:
			return readerAct.annoArray.length();
		case 2:
			return readerAct.annoArray.length();
		case 3:
			return readerAct.annoArray.length();
		default:
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the row id.
		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;

		try {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(readerAct);

				// The portrait_only boolean resource chooses between the mobile row layout and the
				// wider list row layout.
				if (MagicBoxApp.appContext.getResources().getBoolean(
						R.bool.portrait_only)) {
					rowView = inflater.inflate(
							R.layout.mynotes_mobile_list_row, null);
				} else {
					rowView = inflater
							.inflate(R.layout.mynotes_list_row, null);
				}
			} else {
				rowView = convertView;

			}

			LinearLayout bgImage = (LinearLayout) rowView
					.findViewById(R.id.other_list_bg);
			TextView annoText = (TextView) rowView.findViewById(R.id.annoText);
			TextView pageNumber = (TextView) rowView
					.findViewById(R.id.pageNumber);
			TextView dateText = (TextView) rowView.findViewById(R.id.dateText);

			ImageView iconImageView = (ImageView) rowView
					.findViewById(R.id.iconImageView);
			ImageView annoImage = (ImageView) rowView
					.findViewById(R.id.annoImage);

			// The icon is loaded asynchronously further down, so the old bitmap is cleared first
			// and a recycled row never shows the previous icon while it waits.
			iconImageView.setImageBitmap(null);
			iconImageView.setContentDescription("");

			// *******************************Row Background Color Start********************************
			if (bgItem != null)
				bgImage.setBackgroundColor(Color.parseColor(bgItem
						.getBackgroundColor().getNormalColor()));
			// *******************************Row Background Color End********************************

			// ********************************Label Coloring Start********************************
			if (textItem != null) {
				annoText.setTextColor(Color.parseColor(textItem.getTextColor()
						.getNormalColor()));
			}
			if (dateItem != null) {
				dateText.setTextColor(Color.parseColor(dateItem.getTextColor()
						.getNormalColor()));
				pageNumber.setTextColor(Color.parseColor(dateItem
						.getTextColor().getNormalColor()));
			}
			// *********************************Label Coloring End********************************
			annoText.setText("");
			// For a mode outside 1 to 3 the switch binds nothing, so the row keeps these blank
			// values.
			pageNumber.setText("");
			dateText.setText("");
			JSONObject obj = null;

			AppLogs.e("Current fragment ::" + readerAct.currentMenuOption);
			switch (readerAct.currentMenuOption) {

			case 1:
				iconImageView.setVisibility(View.VISIBLE);
				iconImageView.setContentDescription("Bookmarks");
				if (bookmarksItem != null) {
					UIUtil.loadBitmapAsynchronously(iconImageView, null,
							readerAct.readerThemeParser.imagesPath
									+ bookmarksItem.getElementImage()
											.getNormalImage());
				}
				obj = readerAct.annoArray.getJSONObject(position);

				// A missing object_id defaults to "0", so the spine key becomes "-1". For
				// object_id "5" the key is "4". If the map has "4", its value becomes the label;
				// otherwise the label is the page string, a space and 4.
				String pageNo = obj.optString("object_id", "0");

				int objectId = Integer.parseInt(pageNo);

				String pageName = readerAct.annotationsSpineHashMap
						.get(String.valueOf(objectId - 1));

				// Reflowable books show the bookmark's body_text in the main label instead of a
				// page label.
				if (readerAct.isReflowable) {

					try {
						annoText.setText(obj.optString("body_text", ""));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else {

					try {
						if (pageName != null) {
							annoText.setText(readerAct.getResources().getString(
									R.string.page)
									+ " " + pageName);
							annoText.setContentDescription(AppUtil
									.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_PAGE_NO_HINT)
									+ " " + pageName);
						} else {
							// The fallback reads object_id with an empty default. If it is
							// missing, parseInt("") throws NumberFormatException, which the catch
							// below prints, and annoText stays empty from the reset.
							annoText.setText(readerAct.getResources().getString(
									R.string.page)
									+ " "
									+ (Integer.parseInt(obj.optString(
											"object_id", "")) - 1));
							annoText.setContentDescription(AppUtil
									.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_PAGE_NO_HINT)
									+ " "
									+ (Integer.parseInt(obj.optString(
											"object_id", "")) - 1));
						}

					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

				// Bookmark rows carry the page label in annoText, so the separate page field is
				// hidden and cleared.
				pageNumber.setVisibility(View.GONE);
				String date = obj.optString("modifyDate", "");
				// An empty modifyDate is shown as-is. Anything else is made presentable first,
				// then swapped for "Today" or "Yesterday" when it matches.
				if (!date.equals("")) {
					date = checkTodayDateOrNot(AppUtil
							.getPresentableDateForReaderAnno(date));
					dateText.setText(date);
				} else {
					dateText.setText(date);
				}
				pageNumber.setText("");
				break;

			case 2:
				if (readerAct.isReflowable) {
					pageNumber.setVisibility(View.GONE);
				} else {
					pageNumber.setVisibility(View.VISIBLE);
				}
				iconImageView.setVisibility(View.VISIBLE);
				if (highlightsItem != null) {
					AppUtil.loadBitmapAsynchronously(iconImageView, null,
							readerAct.readerThemeParser.imagesPath
									+ highlightsItem.getElementImage()
											.getNormalImage());
				}
				obj = readerAct.annoArray.getJSONObject(position);

				// Highlight bodies may hold HTML. Jsoup's text() keeps only the visible text, so
				// "<b>word</b>" shows as "word".
				Document document = Jsoup.parse(obj.optString(
						"body_text", ""));
				annoText.setText(document.text());
				annoText.setContentDescription("Highlights\n"+document.text());
				int objectId1 = Integer
						.parseInt(obj.optString("object_id", "0"));
				String pageName1 = readerAct.annotationsSpineHashMap
						.get(String.valueOf(objectId1 - 1));

				// Reflowable books label highlights by chapter and set no content description on
				// pageNumber. Fixed-layout books use the page string and also set the page-number
				// accessibility hint.
				if (readerAct.isReflowable) {

					try {
						if (pageName1 != null) {
							pageNumber.setText(readerAct.getResources().getString(
									R.string.chapter)
									+ " " + pageName1);
						} else {
							pageNumber.setText(readerAct.getResources().getString(
									R.string.chapter)
									+ " "
									+ (Integer.parseInt(obj.optString(
											"object_id", "")) - 1));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else {

					try {
						if (pageName1 != null) {
							pageNumber.setText(readerAct.getResources().getString(
									R.string.page)
									+ " " + pageName1);
							pageNumber.setContentDescription(AppUtil
									.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_PAGE_NO_HINT)
									+ " " + pageName1);
						} else {

							pageNumber.setText(readerAct.getResources().getString(
									R.string.page)
									+ " "
									+ (Integer.parseInt(obj.optString(
											"object_id", "")) - 1));
							pageNumber.setContentDescription(AppUtil
									.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_PAGE_NO_HINT)
									+ " "
									+ (Integer.parseInt(obj.optString(
											"object_id", "")) - 1));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

				String date1 = obj.optString("modifyDate", "");
				if (!date1.equals("")) {
					date1 = checkTodayDateOrNot(AppUtil
							.getPresentableDateForReaderAnno(date1));
					dateText.setText(date1);
				} else {
					dateText.setText(date1);
				}

				break;

			case 3:
				if (readerAct.isReflowable) {
					pageNumber.setVisibility(View.GONE);
				} else {
					pageNumber.setVisibility(View.VISIBLE);
				}
				iconImageView.setVisibility(View.VISIBLE);
				if (notesItem != null) {
					// The notes case loads its icon through AppUtil, like the highlights case,
					// while the bookmarks case uses UIUtil.
					AppUtil.loadBitmapAsynchronously(iconImageView, null,
							readerAct.readerThemeParser.imagesPath
									+ notesItem.getElementImage().getNormalImage());
					AppLogs.e("Image Path : "
							+ readerAct.readerThemeParser.imagesPath
							+ notesItem.getElementImage().getNormalImage());
				}

				obj = readerAct.annoArray.getJSONObject(position);

				annoText.setText(obj.optString("body_text", ""));
				annoText.setContentDescription("Notes\n"+obj.optString("body_text", ""));

				try {
					// Reuses objectId1 and pageName1, declared in case 2. Locals declared in
					// one case stay in scope for the whole switch block, but must be assigned
					// again here before use.
					objectId1 = Integer.parseInt(obj
							.optString("object_id", "0"));
					pageName1 = readerAct.annotationsSpineHashMap.get(String
							.valueOf(objectId1 - 1));
				} catch (Exception e) {
					e.printStackTrace();
					// When the lookup fails, pageName1 becomes empty rather than null, so the
					// non-null branch runs and the label is the chapter or page string, a space
					// and nothing after it.
					pageName1 = "";
				}

				if (readerAct.isReflowable) {

					try {
						if (pageName1 != null) {
							pageNumber.setText(readerAct.getResources().getString(
									R.string.chapter)
									+ " " + pageName1);
						} else {

							pageNumber.setText(readerAct.getResources().getString(
									R.string.chapter)
									+ " "
									+ (Integer.parseInt(obj.optString(
											"object_id", "")) - 1));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else {

					try {
						if (pageName1 != null) {
							pageNumber.setText(readerAct.getResources().getString(
									R.string.page)
									+ " " + pageName1);
							pageNumber.setContentDescription(AppUtil
									.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_PAGE_NO_HINT)
									+ " " + pageName1);
						} else {

							pageNumber.setText(readerAct.getResources().getString(
									R.string.page)
									+ " "
									+ (Integer.parseInt(obj.optString(
											"object_id", "")) - 1));
							pageNumber.setContentDescription(AppUtil
									.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_PAGE_NO_HINT)
									+ " "
									+ (Integer.parseInt(obj.optString(
											"object_id", "")) - 1));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

				String date2 = obj.optString("modifyDate", "");
				if (!date2.equals("")) {
					date2 = checkTodayDateOrNot(AppUtil
							.getPresentableDateForReaderAnno(date2));
					dateText.setText(date2);
				} else {
					dateText.setText(date2);
				}
				break;

			}
			
			AppLogs.e("Selected Tab : "+ readerAct.currentMenuOption);
			AppLogs.e("Accessibility Event: FromMenu:"+ MyNotesTabsActivityTemp.isClickableFromHeaderTab+" firstTimeSendFocus: "+firstTimeSendFocus);
			// Both conditions must hold: the list was opened from a header tab, and focus has not
			// been scheduled yet by this adapter.
			if (MyNotesTabsActivityTemp.isClickableFromHeaderTab && firstTimeSendFocus) {
				// Only binding row 0 triggers the event, and the flag is cleared right away, so
				// later rebinds of row 0 do not post it again.
				if(position == 0){
					firstTimeSendFocus = false;
					final LinearLayout rowBackground = bgImage;
					// Move accessibility focus to the first row after a short delay
					Runnable whatToDo = new Runnable() {
						public void run() {
							rowBackground.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
						}
					};
					// Runs on the UI thread, 500 ms after row 0 is bound.
					rowBackground.postDelayed(whatToDo, 500);
				}
				
			}

			return rowView;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached only when a JSONException escapes, for example when getJSONObject gets an index
		// outside annoArray. The list then receives null for this row.
		return null;
	}

	/**
	 * Both sides use the "dd-MMM-yyyy" pattern with the default locale's month abbreviations, and
	 * the comparison ignores case. The input becomes "Today" or "Yesterday" only if it is in that
	 * same form. Any other string is returned unchanged.
	 */
	private String checkTodayDateOrNot(String present_date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
		// Get the current date
		Date date = new Date();

		if (present_date.equalsIgnoreCase(simpleDateFormat.format(date))) 
		{
			// Its a Todays Date
			present_date = "Today";
		} else {
			if(isYesterday(date, present_date)){
				present_date = "Yesterday";
			} else {
				// Return the Presentable date
				return present_date;
			}
		}
		return present_date;
	}
	
	/**
	 * Subtracts one calendar day from refDate through GregorianCalendar, so month and year
	 * boundaries roll over; the first day of a month yields the last day of the previous month.
	 * The result is formatted and compared to present_date ignoring case.
	 */
	public static boolean isYesterday(Date refDate, String present_date) {
	    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
	    Calendar cal = new GregorianCalendar();
	    cal.setTime(refDate);

	    cal.add(Calendar.DATE, -1);
	    
	    if (present_date.equalsIgnoreCase(simpleDateFormat.format(cal.getTime()))) 
		{
	    	return true;
		}
	    return false;
	}

}
