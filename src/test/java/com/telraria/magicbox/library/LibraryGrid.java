package com.telraria.magicbox.library;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.start.AppDriver;

import java.util.ArrayList;
import java.util.List;

/** Reads and finds the cards of a book grid (the library's or a folder's) on the current screen. */
public final class LibraryGrid {

    private LibraryGrid() {
    }

    /** Signs in and waits until the library grid shows and its load has ended. */
    public static AppDriver login(String user, String password) {
        AppDriver app = AppDriver.login(user, password);
        waitForLoad(app);
        return app;
    }

    /** Waits until no load runs: the grid or its empty view shows and the loader is gone. */
    public static void waitForLoad(AppDriver app) {
        String loading = app.current().getString(R.string.text_library_populate);
        app.waitUntil(() -> (app.view(R.id.recycler_view_library).isShown() || app.view(R.id.relativeLayout_no_data).isShown())
                && !app.texts().contains(loading) && app.dialog() == null, AppDriver.TIMEOUT_MS, "the library");
        app.idle(1100); // the grid drops taps within a second of the last one
    }

    /** The titles of the grid with this id, in its order ([] when it is hidden). */
    public static List<String> titles(AppDriver app, int gridId) {
        RecyclerView grid = (RecyclerView) app.view(gridId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; grid.isShown() && i < grid.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) card(app, grid, i).findViewById(R.id.textView_grid_item_bookTitle)).getText().toString());
        }
        return titles;
    }

    /** The library's titles in order. */
    public static List<String> titles(AppDriver app) {
        return titles(app, R.id.recycler_view_library);
    }

    /** The card with this title in the grid with this id. */
    public static View card(AppDriver app, int gridId, String title) {
        RecyclerView grid = (RecyclerView) app.view(gridId);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View card = card(app, grid, i);
            if (title.equals(((TextView) card.findViewById(R.id.textView_grid_item_bookTitle)).getText().toString())) {
                return card;
            }
        }
        throw new AssertionError("no card \"" + title + "\" in " + titles(app, gridId));
    }

    /** The library's card with this title. */
    public static View card(AppDriver app, String title) {
        return card(app, R.id.recycler_view_library, title);
    }

    private static View card(AppDriver app, RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        app.idle(50);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("card " + position + " is not laid out");
        }
        return holder.itemView;
    }
}
