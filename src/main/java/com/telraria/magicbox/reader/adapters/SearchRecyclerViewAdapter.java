/*
 * Binds search results to RecyclerView rows: each row shows a result's body text, with every
 * occurrence of the shared search string given a background span, and its bookmark id as the page
 * label. Tapping a row posts two delayed tasks on a Handler. After 100 ms, JavaScript highlighting
 * runs in every page fragment; after 200 ms, the reader's search index is set and it moves to the
 * result's spine index. It then hides the keyboard and closes whichever search container, activity
 * or fragment, was supplied. The search text is the static AppConstants.readerSearchString, read
 * at bind and tap time.
 */
package com.telraria.magicbox.reader.adapters;

import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ReaderSearchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.fragments.ReaderSearchFragment;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchRecyclerViewAdapter extends RecyclerView.Adapter<SearchRecyclerViewAdapter.MyViewHolder> {
    private List<SearchDATFileDataBean> searchDataList;
    public ReaderLaunchActivity readerLaunchActivity;
    /**
     * Either fragment or activity may be null; the one that is set is closed on tap and supplies
     * the page fragments to highlight, and if both are set the fragment's map is used.
     */
    public ReaderSearchFragment fragment;
    public ReaderSearchActivity activity;
    /**
     * Overwritten on every onCreateViewHolder call, so it only holds the most recently inflated
     * row.
     */
    private View itemView;

    /**
     * searchBgItem colors the row background and searchTextItem the body text; either stays null
     * if the theme lookup throws.
     */
    ThemeItem searchBgItem, searchMoreItem, searchTextItem;

    public SearchRecyclerViewAdapter(ReaderLaunchActivity myContext, List<SearchDATFileDataBean> searchDataList, ReaderSearchFragment fragment, ReaderSearchActivity activity) {
        this.searchDataList = searchDataList;
        this.readerLaunchActivity = myContext;
        this.fragment = fragment;
        this.activity = activity;
        try {
            searchBgItem = ReaderThemeParser.themeDict.get("Search_Results_Panel");
            searchMoreItem = ReaderThemeParser.themeDict.get("Search_Results_Cell_SubDetails");
            searchTextItem = ReaderThemeParser.themeDict.get("Search_Results_Cell");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but does not attach, since the RecyclerView
        // adds the row itself.
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reader_search_list_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Any failure while binding is caught and logged, which can leave a recycled row showing
        // its previous content.
        try {
            final SearchDATFileDataBean searchDATFileDataBean = searchDataList.get(position);

            if (searchBgItem != null) {
                holder.searchListBg.setBackgroundColor(Color.parseColor(searchBgItem.getBackgroundColor()
                        .getNormalColor()));
            }
            if (searchTextItem != null) {
                holder.searchText.setTextColor(Color.parseColor(searchTextItem.getTextColor().getNormalColor()));
            }
            String sourceString = searchDATFileDataBean.getBodyText();
            Spannable spanRange = new SpannableString(sourceString);
            // Pattern.quote makes the search string match literally, so regex characters are not
            // special; matching is case-sensitive, e.g. "cat" in "Cat cat" highlights only the
            // second word.
            Pattern pattern = Pattern.compile(Pattern.quote(AppConstants.readerSearchString));
            Matcher matcher = pattern.matcher(sourceString);

            // Every occurrence gets its own background span. The row's text is set whether or not
            // a match is found.
            while (matcher.find()) {
                // Each span covers exactly one match, from matcher.start() to matcher.end(), and
                // does not grow when text is inserted at its edges.
                spanRange.setSpan(new BackgroundColorSpan(AppUtil.getColor(R.color.reader_search_color)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            holder.searchText.setText(spanRange);

            holder.pageNumberTextview.setText(searchDATFileDataBean.getBookMarkId());
            AppLogs.e("tag received " + searchDATFileDataBean.getTag());
            holder.pageNumberTextview.setContentDescription("\n\n Page Number " + searchDATFileDataBean.getBookMarkId());

            try {
                // This repeats whenever position 0 is bound again, for example after scrolling
                // back to the top. The one-second delay lets the row settle before
                // TYPE_VIEW_FOCUSED is sent.
                if (position == 0) {// move accessibility focus to the first result
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            holder.searchListBg.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }
                    };
                    holder.searchListBg.postDelayed(task, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            /*click listener.....*/
            holder.searchListBg.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {
                    /*Moveing on Particular page in reflowable/fixed.*/
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                int moveToPage = 0;
                                // Both branches take the parsed spine index as the target page;
                                // the search index and isSearchedInReflowable are then set in
                                // either mode. A non-numeric spine index or tag is caught, so no
                                // page move happens.
                                if (readerLaunchActivity.isReflowable) {
                                    moveToPage = Integer.parseInt(searchDATFileDataBean.getSpineIndex());
                                    new ReaderWebInterface(readerLaunchActivity.getCurrentFragment()).setSearchIndex(Integer.parseInt(searchDATFileDataBean.getTag()));
                                    readerLaunchActivity.searchIndex = Integer.parseInt(searchDATFileDataBean.getTag());
                                    ReaderLaunchActivity.isSearchedInReflowable = true;
                                } else {
                                    moveToPage = Integer.parseInt(searchDATFileDataBean.getSpineIndex());
                                }
                                new ReaderWebInterface(readerLaunchActivity.getCurrentFragment()).setSearchIndex(Integer.parseInt(searchDATFileDataBean.getTag()));
                                readerLaunchActivity.searchIndex = Integer.parseInt(searchDATFileDataBean.getTag());
                                ReaderLaunchActivity.isSearchedInReflowable = true;
                                readerLaunchActivity.moveToPage(moveToPage);
                                AppLogs.e("Move on Page " + moveToPage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, 200);

                    /*Highlight all occurrences of the search string.*/

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Collects every page fragment tracked by the reader's adapter, so all
                            // of them get highlighted, not just the visible one.
                            Collection<ReaderFragment> list = null;
                            if (activity != null)
                                list = activity.readerAct.adapter.pageReferenceMap.values();

                            if (fragment != null)
                                list = fragment.readerAct.adapter.pageReferenceMap.values();


                            AppLogs.e("HighLights text");
                            // Only search strings longer than two characters are highlighted, e.g.
                            // "ab" is skipped and "abc" is sent.
                            if (AppConstants.readerSearchString.length() > 2) {
                                // escape for use inside a single-quoted JavaScript string
                                String escapedSearch = AppConstants.readerSearchString.replace("\\", "\\\\").replace("'", "\\'");
                                for (ReaderFragment fragment : list) {

                                    // The page index is passed one-based, e.g. a fragment with
                                    // pageIndex 0 is sent 1.
                                    fragment.readerWebView.loadUrl("javascript:highlightAllOccurencesOfString('" + escapedSearch + "'," + (fragment.pageIndex + 1) + ");");

                                }
                            }


                        }
                    }, 100);

                    // These closes run right after the tasks are posted; Handler callbacks are not
                    // cancelled when the activity finishes or the fragment is dismissed, so both
                    // tasks still run.
                    if (activity != null) {
                        UIUtil.hideSoftKeyboard(activity);
                        activity.finish();
                    }
                    if (fragment != null) {
                        UIUtil.hideSoftKeyboard(fragment.getActivity());
                        fragment.dismiss();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the result list size; the list must not be null.
        return searchDataList.size();
    }

    /**
     * Looks up the three row views once per holder, so binding does not repeat findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView searchText, pageNumberTextview;
        public LinearLayout searchListBg;

        public MyViewHolder(View view) {
            super(view);
            searchText = (TextView) view.findViewById(R.id.searchText);
            pageNumberTextview = (TextView) view.findViewById(R.id.pageNumber);
            searchListBg = (LinearLayout) view.findViewById(R.id.search_list_bg);
        }
    }
}
