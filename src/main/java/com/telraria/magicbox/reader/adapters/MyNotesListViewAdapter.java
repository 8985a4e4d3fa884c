/*
 * Fills rows of the reader's annotation drawer with bookmarks, highlights or notes, chosen by
 * readerAct.currentMenuOption (1, 2 or 3), all read from the shared readerAct.annoArray JSON
 * array. The constructor looks up theme items once from the static ReaderThemeParser.themeDict.
 * getView applies their colours and icon to each row, then fills the text, a location label and a
 * date. The location comes from readerAct.annotationsSpineHashMap, keyed by the entry's object_id
 * minus one. Dates pass through checkTodayDateOrNot so that the current and previous day read as
 * Today and Yesterday.
 */
package com.telraria.magicbox.reader.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.activities.MyNotesTabsActivityTemp;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class MyNotesListViewAdapter extends BaseAdapter {

	/**
	 * Holds every input the rows need: the tab selector, annoArray, the spine map, isReflowable
	 * and readerThemeParser; getCount and getView read it with no null check, so it has to be set
	 * through the two-argument constructor.
	 */
	private ReaderLaunchActivity readerAct;

	private com.telraria.magicbox.reader.activities.MyNotesTabsActivityTemp myNotesTabsActivity;
	/**
	 * Any of these stays null when its key is missing from themeDict, and getView checks each one
	 * before use; bgItem and textItem come from the same key, one used for its background and one
	 * for its text colour.
	 */
	ThemeItem bgItem,textItem,dateItem,bookmarksItem,notesItem,highlightsItem,searchBgItem,searchMoreItem,searchTextItem;
	
	public MyNotesListViewAdapter() {
	}
	
	
	public MyNotesListViewAdapter(ReaderLaunchActivity readerAct, MyNotesTabsActivityTemp myNotesTabsActivity){
		this.readerAct =  readerAct;
		this.myNotesTabsActivity = myNotesTabsActivity;
		try {
			bgItem = ReaderThemeParser.themeDict.get("Drawer_Basic_Node_Cell");
			textItem = ReaderThemeParser.themeDict.get("Drawer_Basic_Node_Cell");
			dateItem = ReaderThemeParser.themeDict.get("Drawer_Basic_Node_Cell_SubDetails");
			bookmarksItem =ReaderThemeParser.themeDict.get("Drawer_Bookmarks_Cell_Image");
			notesItem =ReaderThemeParser.themeDict.get("Drawer_Notes_Cell_Image");
			highlightsItem =ReaderThemeParser.themeDict.get("Drawer_Highlights_Cell_Image");
			
			
			searchBgItem = ReaderThemeParser.themeDict.get("SearchBar_tint_color_Tablet");
			searchMoreItem = ReaderThemeParser.themeDict.get("Search_Results_Cell_SubDetails");
			searchTextItem = ReaderThemeParser.themeDict.get("Search_Results_Cell");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All three tabs take their size from the same annoArray, so the caller must load the right
	 * annotation type before the list refreshes; any other option value gives an empty list.
	 */
	public int getCount() {
		AppLogs.e("Current fragment getCount::"+readerAct.currentMenuOption);
		switch(readerAct.currentMenuOption){
			case 1:
				return readerAct.annoArray.length();
	
			case 2:
				return readerAct.annoArray.length();
	
			case 3:
				return readerAct.annoArray.length();
		}
		return 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}
		
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			// A recycled row keeps the previous row's icon and text, which is why the bitmap and
			// the three text fields are cleared below before being filled.
			if (convertView == null){
				LayoutInflater inflater = LayoutInflater.from(readerAct);
				// The portrait_only resource picks the phone layout; both layouts must define the
				// same view ids looked up below.
				if(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
					convertView = inflater.inflate(R.layout.mynotes_mobile_list_row,null);
				}else{
					convertView = inflater.inflate(R.layout.mynotes_list_row,null);
				}
				
			}
			
			LinearLayout lay = (LinearLayout)convertView.findViewById(R.id.other_list_bg);
			TextView annotext = (TextView) convertView.findViewById(R.id.annoText);
			TextView pageNumber = (TextView) convertView.findViewById(R.id.pageNumber);
			TextView date = (TextView) convertView.findViewById(R.id.dateText);
			ImageView iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
			
			// Clearing first stops a recycled row from showing the old icon while the new bitmap
			// loads asynchronously.
			iconImageView.setImageBitmap(null);
			
			if(bgItem != null){
				lay.setBackgroundColor(Color.parseColor(bgItem.getBackgroundColor().getNormalColor()));
			}
			if(textItem != null){
				annotext.setTextColor(Color.parseColor(textItem.getTextColor().getNormalColor()));
			}
			if(dateItem != null){
				date.setTextColor(Color.parseColor(dateItem.getTextColor().getNormalColor()));
				pageNumber.setTextColor(Color.parseColor(dateItem.getTextColor().getNormalColor()));
			}
			
			annotext.setText("");
			pageNumber.setText("");
			date.setText("");
			
			AppLogs.e("Current fragment ::"+readerAct.currentMenuOption);
			switch(readerAct.currentMenuOption){
			case 1:
				// bookmarks
				iconImageView.setVisibility(View.VISIBLE);
				if(bookmarksItem != null){
					UIUtil.loadBitmapAsynchronously(iconImageView, null, readerAct.readerThemeParser.imagesPath+bookmarksItem.getElementImage().getNormalImage());
				}
				JSONObject bookmark = readerAct.annoArray.getJSONObject(position);

				// Defaults to 0 when object_id is absent or not numeric, which makes the lookup
				// key "-1".
				int object_id = 0;
				try {
					object_id = Integer.parseInt(bookmark.optString("object_id","0"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// The spine map is keyed by object_id minus one: object_id "12" looks up key "11".
				String  chapterNumber = readerAct.annotationsSpineHashMap.get(String.valueOf(object_id-1));
				
				// Reflowable books show the bookmark's own body text; fixed-layout books show a
				// page label instead.
				if(readerAct.isReflowable){
					try {
						annotext.setText(bookmark.optString("body_text",""));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else {
					try {
						if(chapterNumber != null){
							annotext.setText(readerAct.getResources().getString(R.string.page)+" "+chapterNumber);
						}else{
							// Fallback with no map entry: object_id "12" gives the page string
							// followed by " 11"; an empty object_id makes parseInt throw, which is
							// caught and leaves the text empty.
							annotext.setText(readerAct.getResources().getString(R.string.page)+" "+(Integer.parseInt(bookmark.optString("object_id",""))-1));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				
				// Bookmarks carry their location in the main text, so the separate page field is
				// hidden.
				pageNumber.setVisibility(View.GONE);
				
				String dateString = bookmark.optString("modifyDate","");
				// An empty date is shown as is and skips formatting.
				if(dateString.equals("")){
					date.setText(dateString);
				}else{
					date.setText(checkTodayDateOrNot(AppUtil.getPresentableDateForReaderAnno(dateString)));
				}
				
				pageNumber.setText("");
				
				break;
	
			case 2:
				// highlights
				pageNumber.setVisibility(View.VISIBLE);
				iconImageView.setVisibility(View.VISIBLE);
				if(highlightsItem != null){
					AppUtil.loadBitmapAsynchronously(iconImageView, null, readerAct.readerThemeParser.imagesPath+highlightsItem.getElementImage().getNormalImage());
				}
				JSONObject highlight = readerAct.annoArray.getJSONObject(position);

				// Jsoup strips the HTML markup stored in body_text and keeps only its visible
				// text.
				annotext.setText(Jsoup.parse(highlight.optString("body_text","")).text());
				int highlightId=0;
				try {
					highlightId=Integer.parseInt(highlight.optString("object_id","0"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				String	chapterNumber1 = readerAct.annotationsSpineHashMap.get(String.valueOf(highlightId-1));
				
				if(readerAct.isReflowable){
					try {
						if(chapterNumber1 != null){
							pageNumber.setText(readerAct.getResources().getString(R.string.chapter)+" "+chapterNumber1);
						}else{
							pageNumber.setText(readerAct.getResources().getString(R.string.chapter)+" "+(Integer.parseInt(highlight.optString("object_id",""))-1));
						}
						// In reflowable mode the chapter label is built and then hidden.
						pageNumber.setVisibility(View.GONE);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else {
					try {
						if(chapterNumber1 != null){
							pageNumber.setText(readerAct.getResources().getString(R.string.page)+" "+chapterNumber1);
						}else{
							pageNumber.setText(readerAct.getResources().getString(R.string.page)+" "+(Integer.parseInt(highlight.optString("object_id",""))-1));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				String dateString1 = highlight.optString("modifyDate","");
				if(dateString1.equals("")){
					date.setText(dateString1);
				}else{
					date.setText(checkTodayDateOrNot(AppUtil.getPresentableDateForReaderAnno(dateString1)));
				}
				
				break;
	
			case 3:
				// notes
				pageNumber.setVisibility(View.VISIBLE);
				iconImageView.setVisibility(View.VISIBLE);
				
				if(notesItem != null){
					AppUtil.loadBitmapAsynchronously(iconImageView, null, readerAct.readerThemeParser.imagesPath+notesItem.getElementImage().getNormalImage());
					AppLogs.e("Image Path : "+readerAct.readerThemeParser.imagesPath+notesItem.getElementImage().getNormalImage());
				}
				JSONObject notes = readerAct.annoArray.getJSONObject(position);
	
				annotext.setText(notes.optString("body_text",""));
				// The lookup replaces this with the map result, which may be null; only when
				// parseInt throws does it stay "", and then the label is the prefix string plus a
				// space.
				String  chapterNumber2 = "";
				int obj =0;
				try {
				 obj  = Integer.parseInt(notes.optString("object_id","0"));
				chapterNumber2 = readerAct.annotationsSpineHashMap.get(String.valueOf(obj-1));
				} catch(Exception e) {
					e.printStackTrace();
				}
				if(readerAct.isReflowable){
					try {
						if(chapterNumber2 != null){
							pageNumber.setText(readerAct.getResources().getString(R.string.chapter)+" "+chapterNumber2);
						}else{
							pageNumber.setText(readerAct.getResources().getString(R.string.chapter)+" "+(Integer.parseInt(notes.optString("object_id",""))-1));
						}
						pageNumber.setVisibility(View.GONE);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else {
					try {
						if(chapterNumber2 != null){
							pageNumber.setText(readerAct.getResources().getString(R.string.page)+" "+chapterNumber2);
						}else{
							pageNumber.setText(readerAct.getResources().getString(R.string.page)+" "+(Integer.parseInt(notes.optString("object_id",""))-1));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				String dateString2 = notes.optString("modifyDate","");
				if(dateString2.equals("")){
					date.setText(dateString2);
				}else{
					date.setText(checkTodayDateOrNot(AppUtil.getPresentableDateForReaderAnno(dateString2)));
				}
	
				break;	
			}
			
			
			AppLogs.e("Selected Tab : "+readerAct.currentMenuOption);
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return convertView;
	}

	/**
	 * Formats the current time as dd-MMM-yyyy in the default locale and compares it, ignoring
	 * case, with the already formatted date; only strings in that same pattern can become Today or
	 * Yesterday, and any other input comes back unchanged.
	 */
	private String checkTodayDateOrNot (String dateString){
		DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
		Date date = new Date();
		if(dateString.equalsIgnoreCase(sdf.format(date))){
			dateString = "Today";
		}else if(isYesterday(date, dateString)){
			dateString = "Yesterday";
		}
		return dateString;
	}
	
	/**
	 * Calendar.add rolls months and years over, so on the first of a month this compares against
	 * the last day of the previous month.
	 */
	public static boolean isYesterday(Date dateIn, String dateString) {
	    DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
	    Calendar cal = new GregorianCalendar();
	    cal.setTime(dateIn);
	    cal.add(Calendar.DATE, -1);
	    return dateString.equalsIgnoreCase(sdf.format(cal.getTime()));
	}
	
}
