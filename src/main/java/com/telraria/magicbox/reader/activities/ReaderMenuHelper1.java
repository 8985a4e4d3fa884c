/*
 * Static helpers that run the reader's side menus: the table of contents, assessments, external
 * links, text resources, bookmarks, notes, highlights and a nuclei list fetched from a server.
 * Nearly every method writes straight into static views and adapters on ResourcesTabsActivityTemp
 * and MyNotesTabsActivityTemp and into public fields of a ReaderLaunchActivity, so those screens
 * must exist before the methods run. List setters record a menu code in currentMenuOption (0
 * assessments, 1 bookmarks, 2 highlights, 3 notes, 4 nuclei, 8 external links, or a caller-given
 * code). onMenuItemSelect later switches on that code to read the tapped row from annoArray or the
 * nuclei list. Page jumps are posted with 300 or 500 ms Handler delays, and in two-page view an
 * even target index is lowered by one before moving.
 */
package com.telraria.magicbox.reader.activities;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.network.NetworkHandler;
import com.telraria.magicbox.authentication.model.ExternalLinksResponse;
import com.telraria.magicbox.common.database.UserSettingDbHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.library.sort.TeacherResourcesData;
import com.telraria.magicbox.products.databeans.BookInfoDataBean;
import com.telraria.magicbox.reader.adapters.AssessmentAdapter;
import com.telraria.magicbox.reader.adapters.ExternalLinksAdapter;
import com.telraria.magicbox.reader.adapters.NucleiListAdapter;
import com.telraria.magicbox.reader.adapters.ReaderFragmentAdapter;
import com.telraria.magicbox.reader.adapters.ReaderTextAdapter;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;
import com.telraria.magicbox.reader.nuclei.NucleiBean;
import com.telraria.magicbox.reader.utils.ReaderSortingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance behaviour; all working state lives in static fields here or in fields of
 * the ReaderLaunchActivity passed to each method.
 */
public class ReaderMenuHelper1 {

	/**
	 * Set by setSelectedViewForButton; each call replaces the previously stored activity.
	 */
	public static ReaderLaunchActivity readerAct1;
	public static JSONArray nucleiArray;
	/**
	 * Raised by one each time a nuclei request body is built, either in the request's getParams or
	 * in the two body-building helpers below.
	 */
	private static int skipcount = 0;
	private static boolean userScrolled;
	private static boolean loading = true;
	private static int previousTotal;
	private static int threshold = 1;
	private static int visibleThreshold = 5;
	public static boolean isFirstClick;
	BookInfoDataBean bookInfoData;

	/**
	 * Only stores the given reader activity in readerAct1; nothing on the button changes here.
	 */
	public static void setSelectedViewForButton(Button buttonView,
			ReaderLaunchActivity activity,MyNotesTabsActivityTemp activity1) {
		readerAct1 = activity;
}

	/**
	 * Leaves annoArray empty, so onMenuItemSelect finds no bookmark, note or highlight rows until
	 * one of the annotation setters fills it again.
	 */
	public static void hideAllViews(ReaderLaunchActivity activity) {
		activity.annoArray = new JSONArray();
	}

	/**
	 * Hands the help page bundled in the app's assets to loadLinkInFragment as a non-video link.
	 */
	public static void setHelpOption(ReaderLaunchActivity activity) {
		loadLinkInFragment(
				"file:///android_asset/ReaderHelp/blue/index.html",activity,
				false);
	}

	public static void setPageViewOption(ReaderLaunchActivity activity,
			BookInfoDataBean bookDataBea) {
	
	}

	public static void loadLinkInFragment(String uri,
			ReaderLaunchActivity activity, boolean isVideoLink) {
	

	}

	/**
	 * The TOC screen gets the reader's own tocDict and tocJSONArray by reference, not copies, so
	 * edits to either side are seen by both. tocJSONArray must be non-null, because its length is
	 * read straight away. The closing notifyDataSetChanged makes the list redraw from the newly
	 * assigned data.
	 */
	public static void setTOCOption(final ReaderLaunchActivity readerAct,
			final TOCActivity tocActivity) {
		tocActivity.expandableListView.setVisibility(View.VISIBLE);
		tocActivity.expandableDict = readerAct.tocDict;
		tocActivity.expandableGroupArray = readerAct.tocJSONArray;
		// An empty group array shows the empty-TOC message; otherwise the message is cleared and
		// set to GONE so it takes no layout space above the list.
		if (tocActivity.expandableGroupArray.length() == 0) {
			tocActivity.textViewNoToc.setText(readerAct
					.getString(R.string.native_reader_empty_toc));
			tocActivity.textViewNoToc.setVisibility(View.VISIBLE);
		} else {
			tocActivity.textViewNoToc.setText("");
			tocActivity.textViewNoToc.setVisibility(View.GONE);
		}
		tocActivity.expandableListViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Wires both click listeners on the TOC list. A child row always navigates, while a group row
	 * navigates only when it has no children. Both listeners return false, so the list still runs
	 * its default handling, such as expanding or collapsing a group.
	 */
	public static void setTOCSelect(final ReaderLaunchActivity readerAct,
			final TOCActivity tocActivity) {
		tocActivity.expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(final ExpandableListView parent,
					final View v, final int groupPosition,
					final int childPosition, final long id) {
				// The Handler binds to the main looper, because the click arrives on the UI
				// thread. The lookup and page move run 500 ms later, after finish() below has
				// already been called on the TOC screen.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						JSONObject object = (JSONObject) tocActivity.expandableListViewAdapter
								.getChild(groupPosition, childPosition);
						// getContentInfoForFileName turns the entry's HREF into a spine index. An
						// entry without HREF passes an empty string.
						int pageIndex = readerAct
								.getContentInfoForFileName(object
										.optString("HREF"));

						// Two-page view starts spreads on index 0 or an odd index. For example, 4
						// becomes 3 and 3 stays 3, so the spread that holds the target page is
						// shown.
						if (HTMLPageCreator.isTwoPageView(readerAct)) {
							if (pageIndex == 0) {
								pageIndex = 0;
							} else if (pageIndex % 2 == 0) {
								pageIndex = pageIndex - 1;
							}
						}
						// For right-to-left books the spine is mirrored after the two-page
						// adjustment. With 10 spine items and pageIndex 3, the move goes to 10 - 1
						// - 3 = 6.
						if (readerAct.bookNavigationDirectionType
								.equals("rtl")) {
							int invertPage = readerAct.spineArrayList.size() - 1
									- pageIndex;
							readerAct.moveToPage(invertPage);
						} else {
							readerAct.moveToPage(pageIndex);
						}

					}
				}, 500);
				tocActivity.finish();
				return false;
			}
		});

		tocActivity.expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(final ExpandableListView parent,
							final View v, final int groupPosition, final long id) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								JSONObject object = (JSONObject) tocActivity.expandableListViewAdapter
										.getGroup(groupPosition);
								// tocDict is keyed by the group JSONObject itself. org.json's
								// JSONObject does not override equals, so only the same instance
								// the adapter returns will match. A group missing from the map
								// gives null, and the length() call then throws inside the
								// runnable.
								JSONArray children = readerAct.tocDict
										.get(object);
								// Groups with children only expand or collapse through the default
								// handling; no page move happens for them.
								if ((children.length() == 0)) {
									int pageIndex = readerAct
											.getContentInfoForFileName(object
													.optString("HREF"));

									if (HTMLPageCreator
											.isTwoPageView(readerAct)) {
										if (pageIndex == 0) {
											pageIndex = 0;
										} else if (pageIndex % 2 == 0) {
											pageIndex = pageIndex - 1;
										}
									}

									if (readerAct.bookNavigationDirectionType
											.equals("rtl")) {

										int invertPage = readerAct.spineArrayList
												.size()
												- 1
												- pageIndex;
										readerAct.moveToPage(invertPage);
									} else {

										readerAct.moveToPage(pageIndex);

									}
									// In reflowable books the web view is scrolled back to its
									// left edge, so the chapter opens at its first page and not at
									// an old scroll offset.
									if (readerAct.isReflowable) {
										readerAct
												.getCurrentFragment().readerWebView
												.scrollTo(0, 0);
									}

									// The TOC screen is closed only after navigating to a
									// childless group, unlike child clicks, which close it at
									// once.
									if (parent.getExpandableListAdapter()
											.getChildrenCount(groupPosition) == 0) {
										tocActivity.finish();
									}
								}
							}
						}, 500);
						return false;
					}
				});
	}

	/**
	 * Uses menu code 0 and points assessDict at the same map as assessmentDict. An empty, non-null
	 * assessmentData shows the empty message and stops. A null assessmentData skips the check and
	 * still builds a new AssessmentAdapter and shows the list.
	 */
	public static void setAssessmentOption(ReaderLaunchActivity activity) {
		activity.currentMenuOption = 0;
		activity.assessDict = activity.assessmentDict;
		if (activity.assessmentData != null) {
			if (activity.assessmentData.size() <= 0) {
				ResourcesTabsActivityTemp.listViewAssessments.setVisibility(View.GONE);
				ResourcesTabsActivityTemp.noAssessmentsText.setVisibility(View.VISIBLE);
				ResourcesTabsActivityTemp.noAssessmentsText
						.setText(AppUtil
								.getStringResourceByName(R.string.native_reader_empty_assessments));
				return;
			}else {
				ResourcesTabsActivityTemp.noAssessmentsText.setVisibility(View.GONE);
			}
		}
		ResourcesTabsActivityTemp.listViewAssessments.setVisibility(View.VISIBLE);
		ResourcesTabsActivityTemp.assessmentsListViewAdapter = new AssessmentAdapter(activity);
		ResourcesTabsActivityTemp.listViewAssessments.setAdapter(ResourcesTabsActivityTemp.assessmentsListViewAdapter);
		ResourcesTabsActivityTemp.assessmentsListViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Uses menu code 8 and reads the links JSON saved by PersistenceManager. The list is rebuilt
	 * only when that JSON is non-empty, its code is 200 and it holds at least one menu entry.
	 */
	public static void setExternalLinksOption(ReaderLaunchActivity activity) {
		activity.currentMenuOption = 8;
		String externalLinks = PersistenceManager.getExternalLinks();
		if (externalLinks != null && !externalLinks.equals("")) {
			Gson gson = new Gson();
			ExternalLinksResponse externalLinksResponse = gson.fromJson(
					externalLinks, ExternalLinksResponse.class);
			// Gson fills the response object; the code is compared as a float, so a stored 200 or
			// 200.0 both count as success. A missing userTypeUrlLinkSrvRes object throws here.
			if (externalLinksResponse.userTypeUrlLinkSrvRes.code.floatValue() == 200.0F) {
				if (externalLinksResponse.userTypeUrlLinkSrvRes.menuNameAndUrl
						.size() <= 0) {
					ResourcesTabsActivityTemp.listViewAssessments.setVisibility(View.GONE);
					ResourcesTabsActivityTemp.noAssessmentsText.setVisibility(View.VISIBLE);
					ResourcesTabsActivityTemp.noAssessmentsText.setText(AppUtil
							.getStringResourceByName(R.string.native_reader_empty_assessments));
					return;
				}else {
					ResourcesTabsActivityTemp.noAssessmentsText.setVisibility(View.GONE);
					ResourcesTabsActivityTemp.listViewAssessments.setVisibility(View.VISIBLE);
					ResourcesTabsActivityTemp.externalLinksAdapter = new ExternalLinksAdapter(
							activity,
							externalLinksResponse.userTypeUrlLinkSrvRes.menuNameAndUrl);
					ResourcesTabsActivityTemp.listViewAssessments
							.setAdapter(ResourcesTabsActivityTemp.externalLinksAdapter);

				}
			}
		}
		// When nothing was stored or the code is not 200, no adapter is created above, so this
		// refreshes whatever adapter ResourcesTabsActivityTemp already holds; it must be non-null
		// in that case.
		ResourcesTabsActivityTemp.externalLinksAdapter.notifyDataSetChanged();
	}

	public static void startSearch(ReaderLaunchActivity activity) {
	}

	public static void setSearchOption(ReaderLaunchActivity activity) {
	}

	/**
	 * Id 0 derives the mode from the book's declared pageViewType, case-insensitively. "none"
	 * gives 1, "landscape", "portrait" or "both" give 2, and "auto" or any other text keeps the 0
	 * set first; "Both" therefore gives 2. The two toggle button ids force 1 or 2, and any other
	 * id leaves pageViewMode as it was.
	 */
	public static void changePageView(final ReaderLaunchActivity readerAct,
			int id) {
		if (id == 0) {
			ReaderLaunchActivity.pageViewMode = 0;
			if (readerAct.pageViewType
					.equalsIgnoreCase("none")) {
				ReaderLaunchActivity.pageViewMode = 1;
			} else if (readerAct.pageViewType
					.equalsIgnoreCase("landscape")
					|| readerAct.pageViewType
							.equalsIgnoreCase("portrait")
					|| readerAct.pageViewType
							.equalsIgnoreCase("both")) {
				ReaderLaunchActivity.pageViewMode = 2;
			} else if (readerAct.pageViewType
					.equalsIgnoreCase("auto")) {
				ReaderLaunchActivity.pageViewMode = 0;
			}
		} else if (id == R.id.toggleButton_one_page) {
			ReaderLaunchActivity.pageViewMode = 1;
		} else if (id == R.id.toggleButton_two_page) {
			ReaderLaunchActivity.pageViewMode = 2;
		}

		// The seek bar range and pager adapter are refreshed at once for the new mode. setPageMode
		// follows 300 ms later on the main thread.
		readerAct.setSeekBarRange();
		readerAct.adapter.notifyDataSetChanged();

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				readerAct.setPageMode();

			}
		}, 300);
	}

	public static void setTeacherResourcesOption(ReaderLaunchActivity activity) {
	}

	public static void setResourcesOption(ReaderLaunchActivity activity) {
	}

	/**
	 * Stores the caller's menu code. Emptiness is checked on listDataChild only, before the flags
	 * choose a map. isResource reads listDataChild; otherwise isBookResources chooses
	 * teacherListDataChild and the remaining case reads listDataChild again. The list is looked up
	 * by titleString; a title with no entry shows the empty message and hides the list.
	 */
	public static void setTextDataOption(ReaderLaunchActivity activity,
			int menuOption, String titleString, boolean isResource,
			boolean isBookResources) {
		activity.currentMenuOption = menuOption;
		// On this early return the list view's visibility is left as it was; only the message is
		// shown.
		if (activity.listDataChild.size() <= 0) {
			ResourcesTabsActivityTemp.noAssessmentsText.setVisibility(View.VISIBLE);
			ResourcesTabsActivityTemp.noAssessmentsText
					.setText(AppUtil
							.getStringResourceByName(R.string.native_reader_empty_assessments));
			return;
		} else {
			ResourcesTabsActivityTemp.noAssessmentsText.setVisibility(View.GONE);
		}
		List<TeacherResourcesData> resourceList = null;
		if (isResource) {
			resourceList = activity.listDataChild.get(titleString);
		} else {
			if (isBookResources) {
				resourceList = activity.teacherListDataChild.get(titleString);
			} else {
				resourceList = activity.listDataChild.get(titleString);
			}
		}
		if (resourceList != null) {
			ResourcesTabsActivityTemp.listViewAssessments.setVisibility(View.VISIBLE);
			// A fresh ReaderTextAdapter is built for every call and carries the flags and menu
			// code along with the resource list.
			ResourcesTabsActivityTemp.textsListViewAdapter = new ReaderTextAdapter(
					activity, resourceList, titleString, menuOption,
					isResource, isBookResources);
			ResourcesTabsActivityTemp.textsListViewAdapter.notifyDataSetChanged();
			ResourcesTabsActivityTemp.listViewAssessments
					.setAdapter(ResourcesTabsActivityTemp.textsListViewAdapter);
		} else {
			ResourcesTabsActivityTemp.listViewAssessments.setVisibility(View.GONE);
			ResourcesTabsActivityTemp.noAssessmentsText.setVisibility(View.VISIBLE);
			ResourcesTabsActivityTemp.noAssessmentsText
					.setText(AppUtil
							.getStringResourceByName(R.string.native_reader_empty_assessments));
		}
	}

	/**
	 * Runs 300 ms later on the main thread. userData is the text the user entered. Every rejected
	 * entry shows an alert and puts stored_goTo back into the page field.
	 */
	public static void setGoToOption(final ReaderLaunchActivity readerAct,
			final String userData) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (readerAct.isReflowable) {
					// A reflowable chapter whose page count is still 0 accepts no page number at
					// all.
					if (readerAct.chapterPageCount == 0) {
						UIUtil.showAlertDialog(
								readerAct,
								-1,
								AppUtil.getStringResourceByName(R.string.app_name),
								AppUtil.getStringResourceByName(R.string.native_reader_invalid_page_num),
								null, null, null, null, null, AppUtil
										.getStringResourceByName(R.string.text_ok), false);
					readerAct.mGoPageNumber.setText(readerAct.stored_goTo);
					} else {
						// The typed label is mapped to a page number through the reader database
						// for this product, and that text is then parsed as an int.
						String pageNoStr = NativeReaderDatabaseHandler.getInstance(
								readerAct).getPageNumber(readerAct.productID, userData);
						int newChapterPageIndex = Integer.parseInt(pageNoStr);

						// An index is accepted only from 0 up to chapterPageCount inclusive. On
						// rejection, the field is reset to the last stored entry.
						if (newChapterPageIndex < 0
								|| newChapterPageIndex > readerAct.chapterPageCount) {
							UIUtil.showAlertDialog(
									readerAct,
									-1,
									AppUtil
											.getStringResourceByName(R.string.app_name),
									AppUtil.getStringResourceByName(R.string.native_reader_invalid_page_num_chapter),
									null, null, null, null, null,
									AppUtil.getStringResourceByName(R.string.text_ok), false);
							readerAct.mGoPageNumber
							.setText(readerAct.stored_goTo);
						} else {
							readerAct.chapterPageIndex = newChapterPageIndex;
							// Chapter pages are laid out side by side, so page n starts at n times
							// the web view width. Index 3 with a 1080 px wide view scrolls to x =
							// 3240.
							readerAct
									.getCurrentFragment().readerWebView.scrollTo(
											newChapterPageIndex
													* readerAct
															.getCurrentFragment().readerWebView
															.getWidth(), 0);
						}
					}
				} else {
						try {
							int indexToMove = -1;
							// Fixed-layout books search annotationsSpineHashMap for an entry whose
							// value matches the typed label, ignoring case. That entry's key is
							// the spine index, and the first match the iterator yields wins.
							// Typing "5" against an entry "4" → "5" gives index 4.
							Iterator mapIterator = readerAct.annotationsSpineHashMap.entrySet()
									.iterator();
							while (mapIterator.hasNext()) {
								Map.Entry mapEntry = (Map.Entry) mapIterator.next();
								String value = (String) mapEntry.getValue();
								if (userData.equalsIgnoreCase(value)) {
									indexToMove = Integer.parseInt((String) mapEntry
											.getKey());
									break;
								}
							}
							// A spine entry for the front cover shifts all page indexes by one
							if (indexToMove >= 0 && readerAct.annotationsSpineHashMap
									.containsValue("0")) {
								indexToMove = indexToMove + 1;
							}
							// Valid indexes run from 0 to spine size minus 1. A label with no
							// match keeps -1 and is rejected here.
							if (indexToMove < 0
									|| indexToMove >= readerAct.spineArrayList
											.size()) {
								UIUtil.showAlertDialog(
										readerAct,
										-1,
										AppUtil.getStringResourceByName(R.string.app_name),
										AppUtil.getStringResourceByName(R.string.native_reader_invalid_page_num),
										null, null, null, null, null,
										AppUtil.getStringResourceByName(R.string.text_ok), false);
								readerAct.mGoPageNumber.setText(readerAct.stored_goTo);
							} else {
								// The same spread rule as the TOC: in two-page view an even index
								// above 0 drops to the odd index before it.
								if (HTMLPageCreator.isTwoPageView(readerAct)) {
									if (indexToMove == 0) {
										indexToMove = 0;
									} else {
										if ((indexToMove % 2) == 0) {
											indexToMove = indexToMove - 1;
										}
									}
								}
								readerAct.moveToPage(indexToMove);
							}
						} catch (NumberFormatException exception) {
							UIUtil.showAlertDialog(
									readerAct,
									-1,
									AppUtil.getStringResourceByName(R.string.app_name),
									AppUtil.getStringResourceByName(R.string.native_reader_invalid_page_num),
									null, null, null, null, null,
									AppUtil.getStringResourceByName(R.string.text_ok), false);
							readerAct.mGoPageNumber.setText(readerAct.stored_goTo);
						}
				}
			}
		}, 300);
	}

	/**
	 * Uses menu code 1. Bookmarks come from bookmarksDict values in the map's own order, then are
	 * sorted by the mode held in MyNotesTabsActivityTemp.sorting. The resulting annoArray is what
	 * onMenuItemSelect indexes by row position.
	 */
	public static void setBookmarksOption(final ReaderLaunchActivity activity) {
		Resources resources = activity.getResources();
		SpannableString content = new SpannableString(
				resources.getString(R.string.native_reader_sort_date_old_to_new));
		TextPaint textPaint = new TextPaint();
		String linkColor = "#006666";
		textPaint.linkColor = Color.parseColor(linkColor);
		UnderlineSpan underlineSpan = new UnderlineSpan();
		underlineSpan.updateDrawState(textPaint);
		content.setSpan(underlineSpan, 0, content.length(), 0);
		activity.currentMenuOption = 1;
		activity.annoArray=new JSONArray();
		for(JSONObject nObject:activity.bookmarksDict.values()){
			activity.annoArray.put(nObject);
		}
		// sortAnnotations returns a collection that is wrapped in a new JSONArray, so annoArray is
		// replaced rather than sorted in place.
		activity.annoArray=new JSONArray(ReaderSortingUtils.sortAnnotations(MyNotesTabsActivityTemp.sorting,activity.annoArray));
		int count = activity.annoArray.length();

		// With no rows, the list is hidden and the message shows the text built by
		// addImageToTextString for "Bookmarks" in black.
		if (count == 0) {
			MyNotesTabsActivityTemp.textView.setVisibility(View.VISIBLE);
			MyNotesTabsActivityTemp.listView.setVisibility(View.GONE);
			MyNotesTabsActivityTemp.textView.setText(activity.addImageToTextString("Bookmarks"),
					TextView.BufferType.SPANNABLE);
			MyNotesTabsActivityTemp.textView.setTextColor(activity.getResources().getColor(
					android.R.color.black));
		} else {
			MyNotesTabsActivityTemp.listView.setVisibility(View.VISIBLE);
			MyNotesTabsActivityTemp.textView.setVisibility(View.GONE);
		}
		// A new adapter is created only when one is already set. With none set, this call attaches
		// no adapter to the list.
		if (MyNotesTabsActivityTemp.myNotesListViewAdapter != null) {
			MyNotesTabsActivityTemp.myNotesListViewAdapter = new MyNotesListViewAdapter1(activity);
			MyNotesTabsActivityTemp.listView.setAdapter(MyNotesTabsActivityTemp.myNotesListViewAdapter);
			MyNotesTabsActivityTemp.myNotesListViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Uses menu code 3. Notes for this product and the logged-in user come from the offline
	 * database and are sorted the same way as bookmarks. Row positions in annoArray then match
	 * what onMenuItemSelect reads.
	 */
	public static void setNotesOption(final ReaderLaunchActivity activity) {
		Resources resources = activity.getResources();
		SpannableString content = new SpannableString(
				resources.getString(R.string.native_reader_sort_date_old_to_new));
		TextPaint textPaint = new TextPaint();
		String linkColor = "#006666";
		textPaint.linkColor = Color.parseColor(linkColor);
		UnderlineSpan underlineSpan = new UnderlineSpan();
		underlineSpan.updateDrawState(textPaint);
		content.setSpan(underlineSpan, 0, content.length(), 0);
		activity.currentMenuOption = 3;
		activity.annoArray = activity.mreadOfflineDBHandler.getNotesDataForProduct(
				activity.mbProductID, MagicBoxApp.loginDetails.getUserName(), 2);
		activity.annoArray = new JSONArray(ReaderSortingUtils.sortAnnotations(
				MyNotesTabsActivityTemp.sorting, activity.annoArray));

		int count = activity.annoArray.length();

		if (count == 0) {
			MyNotesTabsActivityTemp.textView.setVisibility(View.VISIBLE);
			MyNotesTabsActivityTemp.listView.setVisibility(View.GONE);
			MyNotesTabsActivityTemp.textView.setText(activity.addImageToTextString("Notes"),
					TextView.BufferType.SPANNABLE);
			MyNotesTabsActivityTemp.textView.setTextColor(activity.getResources().getColor(
					android.R.color.black));
		} else {
			MyNotesTabsActivityTemp.listView.setVisibility(View.VISIBLE);
			MyNotesTabsActivityTemp.textView.setVisibility(View.GONE);
		}
		// As with bookmarks, the adapter is rebuilt only when one already exists.
		if (MyNotesTabsActivityTemp.myNotesListViewAdapter != null) {
			MyNotesTabsActivityTemp.myNotesListViewAdapter = new MyNotesListViewAdapter1(activity);
			MyNotesTabsActivityTemp.listView.setAdapter(MyNotesTabsActivityTemp.myNotesListViewAdapter);
			MyNotesTabsActivityTemp.myNotesListViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Uses menu code 2. Highlights come from the offline database for this product and user and
	 * are sorted by the current sorting mode before being counted.
	 */
	public static void setHighlightOption(final ReaderLaunchActivity activity) {
		Resources resources = activity.getResources();
		SpannableString content = new SpannableString(
				resources.getString(R.string.native_reader_sort_date_old_to_new));
		TextPaint textPaint = new TextPaint();
		String linkColor = "#006666";
		textPaint.linkColor = Color.parseColor(linkColor);
		UnderlineSpan underlineSpan = new UnderlineSpan();
		underlineSpan.updateDrawState(textPaint);
		content.setSpan(underlineSpan, 0, content.length(), 0);
		activity.currentMenuOption = 2;
		activity.annoArray = activity.mreadOfflineDBHandler.getHighlightsDataForProduct(
				activity.mbProductID, MagicBoxApp.loginDetails.getUserName(), 2);
		activity.annoArray = new JSONArray(ReaderSortingUtils.sortAnnotations(
				MyNotesTabsActivityTemp.sorting, activity.annoArray));

		int count = activity.annoArray.length();

		if (count == 0) {
			MyNotesTabsActivityTemp.textView.setVisibility(View.VISIBLE);
			MyNotesTabsActivityTemp.listView.setVisibility(View.GONE);
			MyNotesTabsActivityTemp.textView.setText(activity.addImageToTextString("Highlights"),
					TextView.BufferType.SPANNABLE);
			MyNotesTabsActivityTemp.textView.setTextColor(activity.getResources().getColor(
					android.R.color.black));
		} else {
			MyNotesTabsActivityTemp.listView.setVisibility(View.VISIBLE);
			MyNotesTabsActivityTemp.textView.setVisibility(View.GONE);
		}
		// As with bookmarks, the adapter is rebuilt only when one already exists.
		if (MyNotesTabsActivityTemp.myNotesListViewAdapter != null) {
			MyNotesTabsActivityTemp.myNotesListViewAdapter = new MyNotesListViewAdapter1(activity);
			MyNotesTabsActivityTemp.listView.setAdapter(MyNotesTabsActivityTemp.myNotesListViewAdapter);
			MyNotesTabsActivityTemp.myNotesListViewAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * The code 4 must be in place before the fetch starts, because both the response and error
	 * callbacks act only while currentMenuOption is still 4. A reply that arrives after the user
	 * picks another option is dropped.
	 */
	public static void setNucleiOption(final ReaderLaunchActivity activity) {
		activity.parseNucleiServiceResponce1.clear();
		activity.currentMenuOption = 4;
		getNucleiData(activity);
	}

	/**
	 * Clears the nuclei list, then queues a POST to the tenant's nucleiDomain with the access
	 * token taken from nucleiDataBean's id. With no connection, the network alert text is shown
	 * and nothing is queued.
	 */
	public static void getNucleiData(final ReaderLaunchActivity readerAct) {
		readerAct.parseNucleiServiceResponce1.clear();
		try {
			String nucleiDomain = PersistenceManager.getTenantDetails("nucleiDomain");
			String webUrl = (nucleiDomain + "/api/Nucleus/getNucleusWithFilter?access_token="
					+ readerAct.nucleiDataBean.getId());
			ReaderMenuHelper1.getNucleiUserData(
					readerAct.bookInfoData.getProductID(), readerAct.nucleiDataBean.getUserId());

			if (AppUtil.isInternetAvailableOnDevice()) {

				StringRequest postRequest = new StringRequest(Request.Method.POST, webUrl,

						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// Volley delivers this on the main thread, so jsonResponse can
								// update views directly.
								AppLogs.e("Response", response);
								ReaderMenuHelper1.jsonResponse(response,readerAct);

							}

						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request shows the network alert only while the nuclei option is
						// still selected.
						if (readerAct.currentMenuOption == 4) {
							MyNotesTabsActivityTemp.textView.setVisibility(View.VISIBLE);
							MyNotesTabsActivityTemp.textView.setText(R.string.alert_check_network);
						}

					}
				}) {

					@Override
					protected Map<String, String> getParams() {
						skipcount = skipcount + 1;
						JSONObject verbObject = new JSONObject();
						Map<String, String> params = new HashMap<String, String>();

						try {
							verbObject.put("userId", readerAct.nucleiDataBean.getUserId());
							verbObject.put("contextRef",
									readerAct.bookInfoData.getProductID());
							verbObject.put("skip", 1);
							verbObject.put("limit", 0);
							verbObject.put("order", "date");

						} catch (Exception a) {

						}
						JSONObject jsonObject = new JSONObject();
						try {

							jsonObject.put("data", verbObject);
							params.put("data", verbObject.toString());

						} catch (JSONException e) {

							e.printStackTrace();
						}

						return params;
					}

				};

				// The request goes through the app's one queue (NetworkHandler). It waits up to
				// 20000 ms and uses Volley's default retry count and backoff.
				postRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				NetworkHandler.getInstance(MagicBoxApp.getAppInstance()).addToRequestQueue(postRequest);

			} else {
				MyNotesTabsActivityTemp.textView.setVisibility(View.VISIBLE);
				MyNotesTabsActivityTemp.textView.setText(R.string.alert_check_network);

			}
		} catch (Exception ce) {
			// Any exception while building the request, such as a null nucleiDataBean or
			// bookInfoData, lands here and shows the empty Collaborations message instead of the
			// network alert.
			ce.printStackTrace();
			MyNotesTabsActivityTemp.textView.setVisibility(View.VISIBLE);
			MyNotesTabsActivityTemp.textView.setText(readerAct.addImageToTextString("Collaborations"),
					TextView.BufferType.SPANNABLE);
			MyNotesTabsActivityTemp.textView.setTextColor(readerAct.getResources().getColor(
					android.R.color.black));
		}

	}

	/**
	 * Turns the server reply into the nuclei list and its adapter, but only while the nuclei
	 * option is selected; otherwise the reply is ignored.
	 */
	private static void jsonResponse(String response,
			final ReaderLaunchActivity readerAct) {

		try {

			// This is an exact text match on an empty list with no spaces. A reply with any
			// whitespace falls through to the parse path, which also ends with an empty list and
			// the same message.
			if ((response.equals("{"+'"'+"nucleuslist"+'"'+":[]}"))&&(readerAct.currentMenuOption==4)) {

				MyNotesTabsActivityTemp.textView.setVisibility(View.VISIBLE);
				MyNotesTabsActivityTemp.textView.setText(readerAct.addImageToTextString("Collaborations"),
						TextView.BufferType.SPANNABLE);
				MyNotesTabsActivityTemp.textView.setTextColor(readerAct.getResources().getColor(
						android.R.color.black));
			} else{

				if (readerAct.currentMenuOption == 4){
					// The list is cleared again because parseNucleiServiceResponse2 only appends.
					// Without this, a second reply would duplicate the rows.
					readerAct.parseNucleiServiceResponce1.clear();
					JSONObject jsonObject = new JSONObject(response);
					parseNucleiServiceResponse2(jsonObject, readerAct);


					if (!readerAct.parseNucleiServiceResponce1.isEmpty()) {
						MyNotesTabsActivityTemp.textView.setVisibility(View.GONE);
					} else {
						MyNotesTabsActivityTemp.textView.setVisibility(View.VISIBLE);
						MyNotesTabsActivityTemp.textView.setText(
								readerAct.addImageToTextString("Collaborations"),
								TextView.BufferType.SPANNABLE);
						MyNotesTabsActivityTemp.textView.setTextColor(readerAct.getResources().getColor(
								android.R.color.black));
					}
					// The list view is made visible even when the empty message is shown, and it
					// gets a new NucleiListAdapter built from the reader activity each time.
					MyNotesTabsActivityTemp.listView.setVisibility(View.VISIBLE);

					MyNotesTabsActivityTemp.nucleiViewAdapter = new NucleiListAdapter(readerAct);
					MyNotesTabsActivityTemp.listView.setAdapter(MyNotesTabsActivityTemp.nucleiViewAdapter);
					MyNotesTabsActivityTemp.nucleiViewAdapter.notifyDataSetChanged();
					// myNotesListViewAdapter must be non-null. A null there throws into the catch
					// below after the nuclei adapter is already in place.
					MyNotesTabsActivityTemp.myNotesListViewAdapter.notifyDataSetChanged();


				}

			}
		} catch (Exception ce) {
			ce.printStackTrace();

		}
	}
	/**
	 * Builds the same request body as getParams, wrapped as {"data":{...}} with order "date", and
	 * returns its JSON text. It also raises skipcount.
	 */
	private static String getNucleiUserData(String objectId, String userId) {
		new BookInfoDataBean();
		skipcount = skipcount + 1;
		JSONObject verbObject = new JSONObject();

		try {
			verbObject.put("userId", userId);
			verbObject.put("contextRef", objectId);
			verbObject.put("skip", 1);
			verbObject.put("limit", 0);
			verbObject.put("order", "date");

		} catch (Exception a) {

		}
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("data", verbObject);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	/**
	 * Same as getNucleiUserData except that order is "page". It returns {"data":{...}} as JSON
	 * text and also raises skipcount.
	 */
	private static String getNucleiUserDataPage(String objectId, String userId) {
		new BookInfoDataBean();
		skipcount = skipcount + 1;
		JSONObject verbObject = new JSONObject();

		try {
			verbObject.put("userId", userId);
			verbObject.put("contextRef", objectId);
			verbObject.put("skip", 1);
			verbObject.put("limit", 0);
			verbObject.put("order", "page");

		} catch (Exception a) {

		}
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("data", verbObject);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	/**
	 * This appends to readerAct.parseNucleiServiceResponce1 and returns that same list; it never clears
	 * it. Each entry needs nucleus, sourceRef, context and creator objects. If one is missing, a
	 * JSONException ends the loop, and entries already added stay in the list.
	 */
	public static ArrayList<NucleiBean> parseNucleiServiceResponse2(
			JSONObject result, ReaderLaunchActivity readerAct) {
		try {
			// The object is re-parsed from its string form, so the reads below work on a separate
			// copy. A missing "nucleuslist" array throws before any row is added.
			JSONObject jsonobject = new JSONObject(String.valueOf(result));
			JSONArray nucleusList = jsonobject.getJSONArray("nucleuslist");
			for (int i = 0; i < nucleusList.length(); i++) {
				NucleiBean nucleiBean = new NucleiBean();
				JSONObject jobject = nucleusList.getJSONObject(i);
				nucleiBean.setNucleusId(jobject.optString("nucleusId"));
				nucleiBean.setModerated(jobject.optString("moderated"));
				nucleiBean.setStatusId(jobject.optString("statusId"));
				jobject = jobject.getJSONObject("nucleus");
				JSONObject jsonObjectProgress = jobject.getJSONObject("sourceRef");
				String str = jsonObjectProgress.optString("pageRef");
				nucleiBean.setPageref(str);
				jsonObjectProgress = jobject.getJSONObject("context");

				str = jsonObjectProgress.optString("title");
				nucleiBean.setTitle(str);
				JSONObject jsonObjectUser = jobject.getJSONObject("creator");
				// Missing name parts read as empty strings, so firstName "A" with no lastName
				// gives "A " and a creator with neither name gives a single space.
				str = jsonObjectUser.optString("firstName");
				str = str + " " + jsonObjectUser.optString("lastName");
				nucleiBean.setUserName(str);
				readerAct.parseNucleiServiceResponce1.add(nucleiBean);


			}


		} catch (JSONException e) {
			e.printStackTrace();

		}

		return readerAct.parseNucleiServiceResponce1;
	}

	/**
	 * Closes the notes screen at once, then 500 ms later acts on row pos of the list chosen by
	 * currentMenuOption. For bookmarks, highlights and notes, object_id is a 1-based page, so
	 * object_id 7 gives index 6 and a missing object_id gives -1. A pos beyond annoArray makes
	 * getJSONObject throw a JSONException, which is only logged.
	 */
	public static void onMenuItemSelect(final ReaderLaunchActivity readerAct, final int pos) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				JSONObject dict = null;
				try {

					switch (readerAct.currentMenuOption) {
					case 3:
						dict = readerAct.annoArray.getJSONObject(pos);
						String toOpenTransID = dict.optString("transactionId");
						String toOpenTransType = dict.optString("type_id");
						// In reflowable books the annotation's JSON is placed into a
						// getOffsetForAnnotation script call so the page can find its offset. When
						// the target page differs, moveToAnnoObj is recorded before moving, and
						// the same script is still sent.
						if (readerAct.isReflowable) {
							int pageIndex = dict.optInt("object_id") - 1;
							if (readerAct.getCurrentFragment().pageIndex == pageIndex) {
								readerAct.getCurrentFragment().readerWebView
										.loadUrl("javascript:getOffsetForAnnotation("
												+ dict + ");");
							} else {
								readerAct.moveToAnnoObj = dict;
								readerAct.moveToPage(pageIndex);
								readerAct.getCurrentFragment().readerWebView
										.loadUrl("javascript:getOffsetForAnnotation("
												+ dict + ");");
							}
						} else {
							// Fixed-layout books just move to the annotation's page.
							int pageIndex = dict.optInt("object_id") - 1;
							readerAct.moveToPage(pageIndex);
						}
						// Notes also open the editor for the tapped note, found by its transaction
						// id and type.
						openNote(toOpenTransID, toOpenTransType, readerAct);
						break;

					case 2:
						dict = readerAct.annoArray.getJSONObject(pos);
						if (readerAct.isReflowable) {
							int pageIndex = dict.optInt("object_id") - 1;
							if (readerAct.getCurrentFragment().pageIndex == pageIndex) {
								readerAct.getCurrentFragment().readerWebView
										.loadUrl("javascript:getOffsetForAnnotation("
												+ dict + ");");
							} else {
								readerAct.moveToAnnoObj = dict;
								readerAct.moveToPage(pageIndex);
								readerAct.getCurrentFragment().readerWebView
										.loadUrl("javascript:getOffsetForAnnotation("
												+ dict + ");");

							}
						} else {
							int pageIndex = dict.optInt("object_id") - 1;
							readerAct.moveToPage(pageIndex);
						}
						break;

					case 1:
						dict = readerAct.annoArray.getJSONObject(pos);
						if (readerAct.isReflowable) {
							int pageIndex = dict.optInt("object_id") - 1;
							if (readerAct.getCurrentFragment().pageIndex == pageIndex) {
								readerAct.getCurrentFragment().readerWebView
										.loadUrl("javascript:getOffsetForAnnotation("
												+ dict + ");");
							} else {
								readerAct.moveToAnnoObj = dict;
								readerAct.moveToPage(pageIndex);
								readerAct.getCurrentFragment().readerWebView
										.loadUrl("javascript:getOffsetForAnnotation("
												+ dict + ");");

							}
						} else {
							int pageIndex = dict.optInt("object_id") - 1;
							dict.optString("transactionId");
							readerAct.moveToPage(pageIndex);
						}
						break;
					case 4:
						// pageRef is a 1-based page number kept as text. A non-numeric value
						// throws NumberFormatException, which the catch below handles.
						int pageIndex = Integer.parseInt(readerAct.parseNucleiServiceResponce1
								.get(pos).getPageref());
						readerAct.moveToPage((pageIndex-1));
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}
		}, 500);

		// Runs before the delayed step, so the notes screen is closing when the page move happens.
		MyNotesTabsActivityTemp.activity.finish();
	}

	/**
	 * Finds the note with the given transaction id in the current fragment's note arrays and
	 * stores it in toUpdateNoteObj. The editor opens only if a note is found. An empty transId or
	 * a type other than "12" or "3" leaves toUpdateNoteObj null, so nothing opens.
	 */
	public static void openNote(String transId, String typeId, ReaderLaunchActivity activity) {
		ReaderFragment fragment = activity.getCurrentFragment();
		activity.toUpdateNoteObj = null;
		if (!transId.equals("")) {
			JSONObject obj = null;
			// When the fragment has contentInfo2, both of its array pairs are searched. Type "12"
			// tries onTapNotesArray, then onTapNotes2Array; type "3" tries notes2Array, then
			// notesArray. The first matching object wins, and a row without transactionId throws,
			// is logged and skipped.
			if (fragment.contentInfo2 != null) {
				if (typeId.equals("12")) {
					for (int i = 0; i < fragment.onTapNotesArray.length(); i++) {
						try {
							obj = fragment.onTapNotesArray.getJSONObject(i);
							if (obj.getString("transactionId")
									.equals(transId)) {
								activity.toUpdateNoteObj = obj;
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The second array is searched only when the first gave no match.
					if (activity.toUpdateNoteObj == null) {
						for (int i = 0; i < fragment.onTapNotes2Array
								.length(); i++) {
							try {
								obj = fragment.onTapNotes2Array
										.getJSONObject(i);
								if (obj.getString("transactionId").equals(
										transId)) {
									activity.toUpdateNoteObj = obj;
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				} else if (typeId.equals("3")) {
					for (int i = 0; i < fragment.notes2Array.length(); i++) {
						try {
							obj = fragment.notes2Array.getJSONObject(i);
							if (obj.getString("transactionId")
									.equals(transId)) {
								activity.toUpdateNoteObj = obj;
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (activity.toUpdateNoteObj == null) {
						for (int i = 0; i < fragment.notesArray.length(); i++) {
							try {
								obj = fragment.notesArray.getJSONObject(i);
								if (obj.getString("transactionId").equals(
										transId)) {
									activity.toUpdateNoteObj = obj;
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} else {
				// Without contentInfo2, only onTapNotesArray (type "12") or notesArray (type "3")
				// is searched.
				if (typeId.equals("12")) {
					for (int i = 0; i < fragment.onTapNotesArray.length(); i++) {
						try {
							obj = fragment.onTapNotesArray.getJSONObject(i);
							if (obj.getString("transactionId")
									.equals(transId)) {
								activity.toUpdateNoteObj = obj;
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else if (typeId.equals("3")) {
					for (int i = 0; i < fragment.notesArray.length(); i++) {
						try {
							obj = fragment.notesArray.getJSONObject(i);
							if (obj.getString("transactionId").equals(
									transId)) {
								activity.toUpdateNoteObj = obj;
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		if (activity.toUpdateNoteObj != null) {
			activity.updateNoteEditor();
		}
	}
	/**
	 * Sets both colours to empty strings in userSettingInfo and saves the same pair through
	 * UserSettingDbHandler, keyed by the logged-in user name and the current product id.
	 */
	public static void changeBackgroundTextColor(final ReaderLaunchActivity readerAct,ReaderFragmentAdapter adapter,int viewPagerPosition) {
		String backGroundColor ="";
		String textColor = "";
		Log.d("check", "selected bgColor :" + backGroundColor + "and textColor :" + textColor);
		readerAct.userSettingInfo.setBGColor(backGroundColor);
		readerAct.userSettingInfo.setTextColor(textColor);
		UserSettingDbHandler.getInstance(readerAct).insertOrUpdateBgAndTextColor(
				MagicBoxApp.loginDetails.getUserName(),
				readerAct.bookInfoData.getProductID(), backGroundColor, textColor);
	}
}
