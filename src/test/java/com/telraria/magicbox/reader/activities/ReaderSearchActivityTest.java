package com.telraria.magicbox.reader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.ReaderDriver;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderSearchActivityTest {

    /**
     * Searching The Garden Path (1001) for "sunflower" lists page 3, the only page with the word,
     * and choosing the result opens page 3.
     */
    @Test
    public void searchListsThePagesOfAWordAndOpensOne() {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        ReaderLaunchActivity reader = ReaderDriver.open(app, "The Garden Path", "1001", "7");
        ReaderDriver.show(app);

        RecyclerView results = search(app, "sunflower");
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            pages.add(((TextView) results.getChildAt(i).findViewById(R.id.pageNumber)).getText().toString());
        }
        assertEquals(Arrays.asList("3"), pages);
        assertTrue(((TextView) results.getChildAt(0).findViewById(R.id.searchText)).getText().toString().contains("sunflower"));

        app.tap(results.getChildAt(0).findViewById(R.id.search_list_bg));
        app.waitUntil(() -> app.current() == reader && reader.pager.getCurrentItem() == 2, AppDriver.TIMEOUT_MS, "page 3");
        assertTrue(ReaderDriver.show(app).contains("a tall sunflower"));
        assertEquals("3", ((TextView) app.view(R.id.readerGoPageNumber)).getText().toString());
    }

    /**
     * A query with a trailing space is searched without it; the result row still shows the
     * page's text, though the query as typed is not found in it word for word.
     */
    @Test
    public void aResultRowShowsItsTextWhenTheQueryIsNotFoundAsTyped() {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        ReaderDriver.open(app, "The Garden Path", "1001", "7");
        ReaderDriver.show(app);
        RecyclerView results = search(app, "sunflower ");
        assertTrue(((TextView) results.getChildAt(0).findViewById(R.id.searchText)).getText().toString().contains("sunflower"));
    }

    /** Opens the reader's search, types the query and waits for its results. */
    private static RecyclerView search(AppDriver app, String query) {
        app.clickMenu(R.id.action_reader_search);
        app.waitFor(ReaderSearchActivity.class);
        EditText search = (EditText) app.view(R.id.search);
        // Typing three letters or more searches (pressing Search as well would run a second search over the same list).
        search.setText(query);
        RecyclerView results = (RecyclerView) app.view(R.id.searchRecyclerView);
        app.waitUntil(() -> results.getChildCount() > 0 && search.isEnabled(), AppDriver.TIMEOUT_MS, "the results");
        return results;
    }
}
