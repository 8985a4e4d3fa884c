/*
 * Runs in-book search for a reader search fragment. filterSearchResults checks the query and
 * starts a background thread that fetches candidate rows from the reader database. For each row,
 * getSentance cuts a snippet around every occurrence, matchWord counts the occurrences, and
 * searchResultBean turns each snippet into a numbered result bean. The thread reports back only
 * through the fragment's handlers. showSearchOnPage then fills the result list and injects a
 * highlight script into every loaded page web view, and removeAllSearch clears highlights on the
 * current page. Query and results live on the fragment, which is held in a static field that each
 * getInstance call replaces; tag numbering state lives on the one shared instance.
 */
package com.telraria.magicbox.reader.utils;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.adapters.SearchRecyclerViewAdapter;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.fragments.ReaderSearchFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public class ReaderSearchFragmentUtility {

	/**
	 * Bookmark id of the source row behind the most recent result bean; it starts as an empty
	 * string.
	 */
	private String lastBookMarkId;
	/**
	 * Position of the latest result within its bookmark. A value of -1 means nothing has been
	 * numbered yet, so the next increment yields 0.
	 */
	private int tagIndex;
	/**
	 * Static, so every method reads and writes whichever fragment was passed to the latest
	 * getInstance call, including the background search thread.
	 */
	private static ReaderSearchFragment searchFragment;
	private static ReaderSearchFragmentUtility readerSearchUtility;

	/**
	 * Private, so instances come only from getInstance, which creates at most one.
	 */
	private ReaderSearchFragmentUtility() {


		this.tagIndex = -1;
		this.lastBookMarkId = "";
	}

	/**
	 * Fragment object is passed to construct singleton object.
	 *
	 * @param fragment
	 * @return the shared instance
	 */
	public static ReaderSearchFragmentUtility getInstance(ReaderSearchFragment fragment) {

		// The fragment is swapped before the null check, so callers that receive the existing
		// instance still switch it to their own fragment.
		searchFragment = fragment;
		if (readerSearchUtility == null)
			readerSearchUtility = new ReaderSearchFragmentUtility();
		return readerSearchUtility;

	}

	/**
	 * Collects text snippets around each occurrence of the query.
	 *
	 * @param queryItem
	 * @param dataBodyText
	 * @return ArrayList of snippets of at most 140 characters, one per occurrence
	 */

	public ArrayList<String> getSentance(String queryItem, String dataBodyText) {
		ArrayList<String> sentences = new ArrayList<String>();

		String trimmedString = "";
		int seek_startpoint = 0;
		// Last start index at which the query still fits. When the query is longer than the body,
		// this is negative, the loop never runs and the list comes back empty.
		int seek_endpoint = dataBodyText.length() - queryItem.length();
		for (int i = seek_startpoint; i <= seek_endpoint; i++) {
			// Every start position is tested, so overlapping occurrences each get their own
			// snippet, the same way matchWord counts them.
			if (dataBodyText.regionMatches(i, queryItem, 0, queryItem.length())) {
				try {
					// A match past index 30 keeps 29 characters of leading context: a match at 40
					// starts its snippet at 11. A match at 30 or earlier starts at the match
					// itself.
					if (i > 30) {
						trimmedString = dataBodyText.substring(i - 29);
					} else {
						trimmedString = dataBodyText.substring(i);
					}
					// A longer tail is cut to its first 139 characters: a 200-character tail
					// yields 139, and a 140-character tail is kept whole.
					if (trimmedString.length() > 140) {
						sentences.add(trimmedString.substring(0, 139));
					} else {
						sentences.add(trimmedString);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return sentences;

	}

	/**
	 * Validation on query input and thread execution for search.
	 */
	public void filterSearchResults() {

		// Lowercasing here pairs with lowercasing each body text below, so matching ignores case.
		searchFragment.searchText = searchFragment.searchString.toLowerCase().trim();

		// A query under three characters gets a centered toast, and the else branch further down
		// clears the results.
		if (searchFragment.searchText.length() < 3) {
			Toast toast = Toast.makeText(searchFragment.getActivity(), R.string.SEARCH_MIN_CHAR_ERROR, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		if (searchFragment.searchText.length() > 2) {

			// The database scan runs off the main thread, and its outcome is passed back only
			// through Handler messages.
			Thread thread = new Thread() {

				@Override
				public void run() {

					try {
						// Fixed 400 ms pause before querying; an interrupt is logged and the
						// search carries on.
						Thread.sleep(400);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// The previous search's results are dropped before the query runs.
					searchFragment.searchResults = new ArrayList<>();
					ArrayList<SearchDATFileDataBean> productSearchData;

					// Fetches candidate rows for this product using the lowercased query. The rows
					// are checked again below with a plain substring test.
					productSearchData = NativeReaderDatabaseHandler.getInstance(searchFragment.getActivity()).getProductSearchData(searchFragment.productID, searchFragment.searchText);

					// The database was queried with the unescaped text. From here on '%' is held
					// as "\%" in searchText, while the contains check and snippet scan below use
					// the unescaped form.
					String queryText = searchFragment.searchText;
					searchFragment.searchText = searchFragment.searchText.replace("%", "\\%");
					searchFragment.searchResults.clear();

					for (SearchDATFileDataBean searchData : productSearchData) {

						// Each body is lowercased so it can be compared with the lowercased query.
						String dataBodyText = searchData.getBodyText().toLowerCase();

						if (dataBodyText != null && dataBodyText.contains(queryText)) {

							// getInstance with the same fragment returns this same instance, so
							// these calls share its tag state.
							ArrayList<String> matchSnippets = getInstance(searchFragment).getSentance(queryText, dataBodyText);

							int matchCount = getInstance(searchFragment).matchWord(dataBodyText, queryText);
							AppLogs.e("productSearchData, sentance, matchword, searchResults" + productSearchData.size() + ":::" + matchSnippets.size() + ":::" + matchCount + ":::" + searchFragment.searchResults.size());

							// Beans are added only when the snippet count and the occurrence count
							// agree. Both scan every start position with regionMatches, so each
							// occurrence gets exactly one bean.
							if (matchSnippets.size() == matchCount) {
								// Resetting to -1 restarts numbering for each row. If the row
								// shares the last bookmark id, the increment gives 0; otherwise
								// searchResultBean sets 0 directly. A row with three matches gets
								// tags 0, 1 and 2.
								tagIndex = -1;

								for (int k = 0; k < matchCount; k++) {
									searchFragment.searchResults.add(getInstance(searchFragment).searchResultBean(matchSnippets, k, searchData));

								}
							}
						}
					}

					// Message 0 means no results and message 1 means results found; a null handler
					// is skipped.
					if (searchFragment.searchResults.size() == 0) {
						if (searchFragment.searchResultArrayHandler != null) {
							searchFragment.searchResultArrayHandler.sendEmptyMessage(0);
						}
					} else {
						if (searchFragment.searchResultArrayHandler != null) {
							searchFragment.searchResultArrayHandler.sendEmptyMessage(1);
						}
					}
					// The highlight handler is notified in both cases.
					if (searchFragment.highlightSearchResultOnPageHandler != null) {
						searchFragment.highlightSearchResultOnPageHandler.sendEmptyMessage(0);
					}
				}
			};
			thread.start();
		} else {
			// A short query still notifies the highlight handler, with an empty result list.
			searchFragment.searchResults = new ArrayList<>();
			if (searchFragment.highlightSearchResultOnPageHandler != null) {
				searchFragment.highlightSearchResultOnPageHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Removes all the highlighted text.
	 * 
	 * @param readerAct
	 */
	public void removeAllSearch(ReaderLaunchActivity readerAct) {
		searchFragment.searchRecyclerView.setVisibility(View.GONE);
		ReaderSearchFragment.noSearchContentTextView.setVisibility(View.VISIBLE);

		// Clears highlights only in the current page's web view. The script takes a 1-based page
		// number, so page index 0 is sent as 1.
		readerAct.getCurrentFragment().readerWebView.loadUrl("javascript:removeAllHighlights(" + (readerAct.getCurrentFragment().pageIndex + 1) + ");");

	}

	/**
	 * Shows text according to search results.
	 * 
	 * @param fragActivity
	 * @param searchText
	 */
	public void showSearchOnPage(final ReaderSearchFragment fragActivity, String searchText) {
		// The list is shown only when both the fragment's search data and the results are
		// non-empty. Otherwise highlights are removed and the empty-state view is shown.
		if (!fragActivity.searchDataArray.isEmpty() && fragActivity.searchResults.size() > 0) {

			ReaderSearchFragment.noSearchContentTextView.setVisibility(View.GONE);
			fragActivity.searchRecyclerView.setVisibility(View.VISIBLE);

			// A new adapter wrapping the fragment's result list is built on every call.
			SearchRecyclerViewAdapter recyclerAdapter = new SearchRecyclerViewAdapter(searchFragment.readerAct, fragActivity.searchResults, searchFragment, null);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(searchFragment.readerAct);
			fragActivity.searchRecyclerView.setLayoutManager(linearLayoutManager);
			fragActivity.searchRecyclerView.setItemAnimator(new DefaultItemAnimator());
			
			fragActivity.searchRecyclerView.setAdapter(recyclerAdapter);

			ReaderSearchFragment.mProgressBar.setVisibility(View.INVISIBLE);

			ReaderSearchFragment.searchTextview.setEnabled(true);

			recyclerAdapter.notifyDataSetChanged();

			// Every page fragment held by the page adapter is highlighted, not only the visible
			// one.
			Collection<ReaderFragment> pageFragments = searchFragment.readerAct.adapter.pageReferenceMap.values();

			// Repeats the three-character minimum so short text never reaches the page script.
			if (searchText.length() > 2) {
				for (ReaderFragment fragment : pageFragments) {

					// The query is escaped before it goes inside the single-quoted script literal;
					// the page number is 1-based.
					fragment.readerWebView.loadUrl("javascript:highlightAllOccurencesOfString('" + toJsStringContent(searchText) + "'," + (fragment.pageIndex + 1) + ");");

				}
			}

		} else {
			removeAllSearch(searchFragment.readerAct);
			fragActivity.searchRecyclerView.setVisibility(View.GONE);
			ReaderSearchFragment.searchTextview.setEnabled(true);

			ReaderSearchFragment.noSearchContentTextView.setVisibility(View.VISIBLE);

			try {
				// The empty-state background takes the configured normal colour. A missing item,
				// or a colour string that Color.parseColor rejects, is logged and leaves the
				// background unchanged.
				ReaderSearchFragment.noSearchContentTextView.setBackgroundColor(Color.parseColor(searchFragment.searchBgItem.getBackgroundColor().getNormalColor()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a search result bean for one snippet; the tag numbers matches within the same bookmark.
	 *
	 * @param snippetList
	 * @param snippetIndex
	 * @param sourceBean
	 * @return SearchDATFileDataBean
	 */
	public SearchDATFileDataBean searchResultBean(ArrayList<String> snippetList, int snippetIndex, SearchDATFileDataBean sourceBean) {
		// Copies the snippet at snippetIndex into a new bean, together with the source row's
		// bookmark, page and spine references; only the tag is computed.
		SearchDATFileDataBean searchBean = new SearchDATFileDataBean();
		searchBean.setBodyText(snippetList.get(snippetIndex));
		searchBean.setBookMarkId(sourceBean.getBookMarkId());
		// lastBookMarkId lives on the shared instance, so it carries over between rows and between
		// searches. The comparison ignores case.
		if (lastBookMarkId.equalsIgnoreCase(sourceBean.getBookMarkId())) {
			// The bookmark matches the previous bean, so the tag is the next number in sequence.
			tagIndex++;
			searchBean.setTag(tagIndex + "");
		} else {
			// A new bookmark restarts numbering at 0, and its id becomes the one later rows are
			// compared against.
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
	 * 
	 * @param str
	 * @param key
	 * @return number of occurrences of key in str
	 */
	private static String toJsStringContent(String text) {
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
	 * Counts occurrences of key in str, including overlapping ones: "aaaa" with key "aa" gives 3.
	 * A key longer than str gives 0.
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
