/*
 * Orders reader annotations, held as JSON objects, by modification date or by page.
 * sortAnnotations copies a JSONArray into a list and picks one of four private comparators by an
 * integer constant. A title comparator for teacher resources and a page-number comparator are
 * exposed for other callers. Dates are parsed with AppConstants.DATE_FORMAT_2 through
 * parseModifyDate, which maps unparseable values to null so the date comparators can place them as
 * a group.
 */
package com.telraria.magicbox.reader.utils;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.library.sort.TeacherResourcesData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * To sort the Annotations.
 * 
 * 
 */
public class ReaderSortingUtils {

	/**
	 * The four criteria sortAnnotations accepts; any other value makes it return null.
	 */
	public static final int DATE_FIRST_TO_LAST = 1;

	public static final int DATE_LAST_TO_FIRST = 2;

	public static final int PAGE_FIRST_TO_LAST = 3;

	public static final int PAGE_LAST_TO_FIRST = 4;

	/**
	 * Newest first. A fresh formatter is built for each comparison, so the shared comparator keeps
	 * no formatter state between calls.
	 */
	private static final Comparator<JSONObject> COMPARATOR_DATE_LAST_TO_FIRST = new Comparator<JSONObject>() {
		@Override
		public int compare(JSONObject jsonobject1, JSONObject jsonobject2) {
			SimpleDateFormat format = new SimpleDateFormat(AppConstants.DATE_FORMAT_2);
                                                                            
			// A missing modifyDate reads as "" and fails to parse. Entries with an
			// unparseable date sort after all entries with a valid date.
			Date date1 = parseModifyDate(format, jsonobject1);
			Date date2 = parseModifyDate(format, jsonobject2);
			if (date1 == null || date2 == null) {
				return Boolean.compare(date1 == null, date2 == null);
			}
			return date2.compareTo(date1);
		}
	};

	/**
	 * This comparison is also newest first. sortAnnotations wraps it in reverseOrder, which gives
	 * oldest first and moves unparseable dates ahead of valid ones.
	 */
	private static final Comparator<JSONObject> COMPARATOR_DATE_FIRST_TO_LAST = new Comparator<JSONObject>() {
		@Override
		public int compare(JSONObject jsonobject1, JSONObject jsonobject2) {
			SimpleDateFormat format = new SimpleDateFormat(AppConstants.DATE_FORMAT_2);

			Date date1 = parseModifyDate(format, jsonobject1);
			Date date2 = parseModifyDate(format, jsonobject2);
			if (date1 == null || date2 == null) {
				return Boolean.compare(date1 == null, date2 == null);
			}
			return date1.compareTo(date2) * -1;
		}
	};

	/**
	 * Compares lowercased titles. If either title is null the pair compares equal, so a stable
	 * sort keeps their relative order.
	 */
	public static final Comparator<TeacherResourcesData> COMPARATOR_TITLE_RESOURCES = new Comparator<TeacherResourcesData>() {

		@Override
		public int compare(TeacherResourcesData t1, TeacherResourcesData t2) {

			String title1 = t1.getTitle();
			String title2 = t2.getTitle();

			if (title1 != null && title2 != null) {
				try {
					return title1.toLowerCase().compareTo(title2.toLowerCase());
				} catch (NullPointerException e) {
					return 0;
				}
			}

			return 0;
		}

	};

	/**
	 * Descending by object_id; optInt reads a missing or non-numeric id as 0.
	 */
	private static final Comparator<JSONObject> COMPARATOR_PAGE_LAST_TO_FIRST = new Comparator<JSONObject>() {
		@Override
		public int compare(JSONObject obj1, JSONObject obj2) {
			int pageno1 = obj1.optInt("object_id");
			int pageno2 = obj2.optInt("object_id");

			return (pageno2 - pageno1);
		}
	};

	/**
	 * Ascending by object_id, with the same 0 default.
	 */
	private static final Comparator<JSONObject> COMPARATOR_PAGE_FIRST_TO_LAST = new Comparator<JSONObject>() {
		@Override
		public int compare(JSONObject obj1, JSONObject obj2) {
			int pageno1 = obj1.optInt("object_id");
			int pageno2 = obj2.optInt("object_id");
			return (pageno1 - pageno2);
		}
	};

	/**
	 * Ascending by pageNum parsed from its string form. A missing pageNum reads as an empty
	 * string, which makes Integer.parseInt throw NumberFormatException out of the comparison.
	 */
	public static final Comparator<JSONObject> pageNumber1 = new Comparator<JSONObject>() {

		@Override
		public int compare(JSONObject arg0, JSONObject arg1) {

			int v1 = Integer.parseInt(arg0.optString("pageNum"));
			int v2 = Integer.parseInt(arg1.optString("pageNum"));
			if (v1 > v2) {
				return 1;
			} else if (v1 < v2) {
				return -1;
			} else {
				return 0;
			}

		}
	};

	/**
	 * Returns null instead of throwing on a ParseException, so the comparators can rank
	 * unparseable dates.
	 */
	private static Date parseModifyDate(SimpleDateFormat format, JSONObject jsonobject) {
		try {
			return format.parse(jsonobject.optString("modifyDate"));
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Utility function to sort Annotations
	 * 
	 * @param sortingCriteria
	 *            , e.g. DATE_FIRST_TO_LAST, etc.
	 * @param jsonAnnotations
	 *            , JSONArray of Annotations
	 * @return sorted list, or null on failure
	 */
	public static List<JSONObject> sortAnnotations(int sortingCriteria, JSONArray jsonAnnotations) {

		try {
			List<JSONObject> annotationList = new ArrayList<JSONObject>();

			// A non-object element throws JSONException, which the catch below turns into a null
			// result.
			for (int i = 0; i < jsonAnnotations.length(); i++) {
				annotationList.add(jsonAnnotations.getJSONObject(i));
			}

			switch (sortingCriteria) {
			case DATE_FIRST_TO_LAST:
				Collections.sort(annotationList, Collections.reverseOrder(COMPARATOR_DATE_FIRST_TO_LAST));
				break;

			case DATE_LAST_TO_FIRST:
				Collections.sort(annotationList, COMPARATOR_DATE_LAST_TO_FIRST);
				break;

			case PAGE_FIRST_TO_LAST:
				Collections.sort(annotationList, COMPARATOR_PAGE_FIRST_TO_LAST);
				break;

			case PAGE_LAST_TO_FIRST:
				Collections.sort(annotationList, COMPARATOR_PAGE_LAST_TO_FIRST);
				break;

			default:
				// Thrown and then caught just below, so the caller gets null rather than an
				// exception.
				throw new IllegalArgumentException("Illegal sorting criteria");
			}

			// Only this list is reordered; the source JSONArray keeps its original order.
			return annotationList;
		} catch (Exception err) {

			err.printStackTrace();
		}

		return null;
	}
}
