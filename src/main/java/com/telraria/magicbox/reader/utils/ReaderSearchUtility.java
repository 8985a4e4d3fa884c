/*
 * Runs in-book search for the standalone search activity, following the same flow as the fragment
 * variant. filterSearchResults checks the query and starts a background thread. That thread posts
 * a busy state to the UI thread, queries the reader database, builds snippets and counts with
 * getSentance and matchWord, and numbers result beans with searchResultBean. It then signals the
 * activity's handlers, after which showSearchOnPage fills the list and highlights every loaded
 * page. Query and results live on the activity, held in a static field that each getInstance call
 * replaces. Most entry points catch and log any exception instead of propagating it.
 */
package com.telraria.magicbox.reader.utils;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ReaderSearchActivity;
import com.telraria.magicbox.reader.adapters.SearchRecyclerViewAdapter;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.fragments.ReaderFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class ReaderSearchUtility {

	/**
	 * Bookmark id of the source row behind the latest result bean; it starts as an empty string.
	 */
	private String lastBookMarkId;
	/**
	 * Number given to the latest result within its bookmark. -1 means none yet, so the next
	 * increment gives 0.
	 */
	private int tagIndex;
	/**
	 * Static, so every method, including the background thread, works on the activity from the
	 * most recent getInstance call.
	 */
	private static ReaderSearchActivity mActivity;
	private static ReaderSearchUtility readerSearchUtility;

	/**
	 * Private, so the single instance can only come from getInstance.
	 */
	private ReaderSearchUtility() {

		this.tagIndex = -1;
		this.lastBookMarkId = "";
	}

	/**
	 * Singleton method constructing object of ReaderSearchUtility class.
	 * 
	 * @param activity
	 * @return the shared instance
	 */
	public static ReaderSearchUtility getInstance(ReaderSearchActivity activity) {
		// The activity is replaced on every call, even when the instance already exists.
		mActivity = activity;

		if (readerSearchUtility == null) {
			readerSearchUtility = new ReaderSearchUtility();
		}
		return readerSearchUtility;

	}

	/**
	 * Collects text snippets around each occurrence of the query.
	 * @param queryItem
	 * @param dataBodyText
	 * @return ArrayList of snippets of at most 140 characters, one per occurrence.
	 */
	public ArrayList<String> getSentance(String queryItem, String dataBodyText) {
		ArrayList<String> sentences = new ArrayList<String>();

		String trimmedString = "";

		int seek_startpoint = 0;
		// Last index where the query still fits. When the query is longer than the body, this is
		// negative and an empty list is returned.
		int seek_endpoint = dataBodyText.length() - queryItem.length();
		for (int i = seek_startpoint; i <= seek_endpoint; i++) {
			// Every start position is checked, so overlapping occurrences each produce a snippet,
			// in step with matchWord.
			if (dataBodyText.regionMatches(i, queryItem, 0, queryItem.length())) {
				try {
					// A match beyond index 30 keeps 29 characters before it: a match at 50 starts
					// the snippet at 21. A match at 30 or earlier has no leading context.
					if (i > 30) {
						trimmedString = dataBodyText.substring(i - 29);
					} else {
						trimmedString = dataBodyText.substring(i);
					}
					// A tail longer than 140 characters keeps its first 139; a 140-character tail
					// is kept whole.
					if (trimmedString.length() > 140) {
						sentences.add(trimmedString.substring(0, 139));
					} else {
						sentences.add(trimmedString);
					}
				} catch (Exception err) {
					err.printStackTrace();
				}
			}
		}

		return sentences;

	}

	/**
	 * Validates the query and executes the search in a background thread.
	 */
	public void filterSearchResults() {
		try {
			// The trimmed, lowercased query is what the database, the substring test and the
			// length checks all use.
			mActivity.searchText = mActivity.searchString.toLowerCase().trim();

			// A query under three characters shows the empty-state view, hides the list and raises
			// a centered toast.
			if (mActivity.searchText.length() < 3) {
				mActivity.noSearchContentTextView.setVisibility(View.VISIBLE);
				mActivity.searchRecyclerView.setVisibility(View.GONE);
				Toast toast = Toast.makeText(mActivity, R.string.SEARCH_MIN_CHAR_ERROR, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

			if (mActivity.searchText.length() > 2) {

				// The search runs on its own thread, and results return only through Handler
				// messages.
				Thread thread = new Thread() {

					@Override
					public void run() {

						try {
							// 400 ms pause before the search; an interrupt is logged and the
							// search continues.
							Thread.sleep(400);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// Only posts the busy-state change; the thread goes on to the query
						// without waiting for it to run.
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								ReaderSearchActivity.mProgressBar.setVisibility(View.VISIBLE);
								ReaderSearchActivity.searchTextview.setEnabled(false);
								mActivity.noSearchContentTextView.setVisibility(View.INVISIBLE);

							}
						});

						// Previous results are discarded before the new query.
						mActivity.searchResults = new ArrayList<SearchDATFileDataBean>();
						ArrayList<SearchDATFileDataBean> productSearchData = NativeReaderDatabaseHandler.getInstance(mActivity).getProductSearchData(mActivity.productID, mActivity.searchText);

						// The database was queried with the unescaped text. From here on '%' is
						// held as "\%" in searchText, while the contains check and snippet scan
						// below use the unescaped text.
						String queryText = mActivity.searchText;
						mActivity.searchText = mActivity.searchText.replace("%", "\\%");
						mActivity.searchResults.clear();

						for (SearchDATFileDataBean searchData : productSearchData) {

							// Each body is lowercased to match the lowercased query.
							String dataBodyText = searchData.getBodyText().toLowerCase();

							if (dataBodyText != null && dataBodyText.contains(queryText)) {

								// getInstance with the same activity returns this same instance,
								// so tag state carries across these calls.
								ArrayList<String> matchSnippets = getInstance(mActivity).getSentance(queryText, dataBodyText);

								int matchCount = getInstance(mActivity).matchWord(dataBodyText, queryText);
								AppLogs.e("productSearchData, sentance, matchword, searchResults" + productSearchData.size() + ":::" + matchSnippets.size() + ":::" + matchCount + ":::" + mActivity.searchResults.size());

								// Beans are added only when snippets and occurrences agree in
								// number. Both test every start position the same way, so each
								// occurrence yields one bean.
								if (matchSnippets.size() == matchCount) {
									// Restarts numbering for every row: a repeated bookmark
									// increments -1 to 0, and a new one is set to 0 directly. Two
									// matches in a row give tags 0 and 1.
									tagIndex = -1;
									for (int j = 0; j < matchCount; j++) {
										mActivity.searchResults.add(getInstance(mActivity).searchResultBean(matchSnippets, j, searchData));
									}

								}
							}
						}

						// Message 0 reports no results and 1 reports results; a missing handler is
						// skipped.
						if (mActivity.searchResults.size() == 0) {
							if (mActivity.searchResultArrayHandler != null) {
								mActivity.searchResultArrayHandler.sendEmptyMessage(0);
								
							}
						} else {
							if (mActivity.searchResultArrayHandler != null) {
								mActivity.searchResultArrayHandler.sendEmptyMessage(1);
							}
						}
						// The highlight handler is notified whether or not anything was found.
						if (mActivity.highlightSearchResultOnPageHandler != null) {
							mActivity.highlightSearchResultOnPageHandler.sendEmptyMessage(0);
						}

					}
				};
				thread.start();

			} else {
				// Short queries still notify the highlight handler, with an empty list.
				mActivity.searchResults = new ArrayList<SearchDATFileDataBean>();
				if (mActivity.highlightSearchResultOnPageHandler != null) {
					mActivity.highlightSearchResultOnPageHandler.sendEmptyMessage(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes all highlighted text and hides list of results .
	 * @param readerAct
	 */
	public void removeAllSearch(ReaderLaunchActivity readerAct) {

		mActivity.searchRecyclerView.setVisibility(View.GONE);

		mActivity.noSearchContentTextView.setVisibility(View.VISIBLE);

		// Only the current page's highlights are cleared, using a 1-based page number.
		readerAct.getCurrentFragment().readerWebView.loadUrl("javascript:removeAllHighlights(" + (readerAct.getCurrentFragment().pageIndex + 1) + ");");

	}

	/**
	 * Shows highlighted text based on search results.
	 * @param fragActivity
	 * @param searchText
	 */

	public void showSearchOnPage(final ReaderSearchActivity fragActivity, String searchText) {
		try {

			// Needs non-empty search data and at least one result; otherwise highlights are
			// cleared and the progress bar is hidden.
			if (!fragActivity.searchDataArray.isEmpty() && fragActivity.searchResults.size() > 0) {

				mActivity.noSearchContentTextView.setVisibility(View.GONE);
				mActivity.searchRecyclerView.setVisibility(View.VISIBLE);

				// The adapter gets a null fragment and this activity, and wraps the activity's
				// result list.
				SearchRecyclerViewAdapter recyclerAdapter = new SearchRecyclerViewAdapter(mActivity.readerAct, fragActivity.searchResults, null, mActivity);
				LinearLayoutManager linearLayoutManager = new LinearLayoutManager(fragActivity.getApplicationContext());
				fragActivity.searchRecyclerView.setLayoutManager(linearLayoutManager);
				ReaderSearchActivity.mProgressBar.setVisibility(View.INVISIBLE);

				ReaderSearchActivity.searchTextview.setEnabled(true);

				fragActivity.searchRecyclerView.setAdapter(recyclerAdapter);

				recyclerAdapter.notifyDataSetChanged();

				// Every page fragment held by the page adapter receives the highlight script.
				Collection<ReaderFragment> pageFragments = mActivity.readerAct.adapter.pageReferenceMap.values();

				if (searchText.length() > 2) {

					for (ReaderFragment fragment : pageFragments) {

						// The escaped query sits inside a single-quoted literal, and the page
						// number is 1-based.
						fragment.readerWebView.loadUrl("javascript:highlightAllOccurencesOfString('" + toJsStringContent(searchText) + "'," + (fragment.pageIndex + 1) + ");");

					}
				}

			} else {
				removeAllSearch(mActivity.readerAct);
				mActivity.searchRecyclerView.setVisibility(View.GONE);
				ReaderSearchActivity.searchTextview.setEnabled(true);
				ReaderSearchActivity.mProgressBar.setVisibility(View.INVISIBLE);

				mActivity.noSearchContentTextView.setVisibility(View.VISIBLE);

			}
		} catch (Exception err) {
			// Any failure while updating the views is logged, which can leave the list
			// half-updated.
			err.printStackTrace();
		}
	}

	/**
	 * To generate search result bean.
	 * @param snippetList
	 * @param snippetIndex
	 * @param sourceBean
	 * @return SearchDATFileDataBean object
	 */

	public SearchDATFileDataBean searchResultBean(ArrayList<String> snippetList, int snippetIndex, SearchDATFileDataBean sourceBean) {
		// Builds a new bean from one snippet and the source row's bookmark, page and spine
		// references; only the tag is computed here.
		SearchDATFileDataBean searchBean = new SearchDATFileDataBean();
		searchBean.setBodyText(snippetList.get(snippetIndex));
		searchBean.setBookMarkId(sourceBean.getBookMarkId());
		// lastBookMarkId lives on the shared instance, so it carries over between rows and between
		// searches. The comparison ignores case.
		if (lastBookMarkId.equalsIgnoreCase(sourceBean.getBookMarkId())) {
			// Same bookmark as the last bean, so the tag continues the sequence.
			tagIndex++;
			searchBean.setTag(tagIndex + "");
		} else {
			// A different bookmark resets the tag to 0 and becomes the new reference id.
			tagIndex = 0;
			lastBookMarkId = sourceBean.getBookMarkId();
			searchBean.setTag(tagIndex + "");
		}
		searchBean.setPageRef(sourceBean.getPageRef());
		searchBean.setSpineIndex(sourceBean.getSpineIndex());
		searchBean.setSpineRef(sourceBean.getSpineRef());
		return searchBean;
	}

	/**
	 * Returns the number of occurrences of key in str.
	 * @param str
	 * @param key
	 * @return occurrence count
	 */
	public static String toJsStringContent(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == '%') {
				// a backslash before '%' only marks it; the '%' is written as a unicode escape
				continue;
			}
			if (c == '\\') {
				out.append("\\\\");
			} else if (c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c < 0x20 || c == 0x2028 || c == 0x2029) {
				out.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Counts every occurrence of key in str, overlapping ones included: "ababa" with key "aba"
	 * gives 2. A key longer than str gives 0.
	 */
	public int matchWord(String str, String key) {
		int count = 0;
		int strlen = str.length();
		int keylen = key.length();
		for (int i = 0; i <= strlen - keylen; i++) {
			if (str.regionMatches(i, key, 0, key.length()))
				count++;
		}
		return count;
	}
}
