/*
 * Shows the reader's table of contents as an expandable list whose adapter reads from the
 * ReaderLaunchActivity instance published in a static field. init captures that instance and
 * publishes this activity, list, empty-state text and adapter in static fields for other classes.
 * ReaderMenuHelper1 then fills the selection and options from both activities. Only one group
 * stays expanded at a time, and the toolbar is themed from the "Header" entry, with a
 * one-second-delayed accessibility pass over its first two children.
 */
package com.telraria.magicbox.reader.activities;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.reader.adapters.TOCExpandableListAdapter;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import me.anwarshahriar.calligrapher.Calligrapher;

import org.json.JSONArray;
import org.json.JSONObject;

public class TOCActivity extends BaseActivity {

    /**
     * Static so that code outside this activity can reach the list, the empty-TOC text and the
     * adapter; each new TOCActivity overwrites them in init.
     */
    public static ExpandableListView expandableListView;
    public static TextView textViewNoToc;
    public static TOCExpandableListAdapter expandableListViewAdapter;

    public JSONArray expandableGroupArray = new JSONArray();
    public HashMap<JSONObject, JSONArray> expandableDict = new HashMap<>();
    public static TOCActivity activity;

    /**
     * Index of the open group, or -1 for none. Being static, it keeps its value across TOCActivity
     * instances.
     */
    public static int lastExpandedPosition = -1;
    public ReaderLaunchActivity readerLaunchActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_toc);

        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);

        setupToolbar(getResources().getString(R.string.title_activity_toc), true);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        try {
            // After one second, each of the toolbar's first two children is handled by type: a
            // text view gets a focus accessibility event, and an image button gets the go-back
            // content description. Any other type is left untouched.
            toolbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View navigationIcon = toolbar.getChildAt(0);
                    View overflowMenu = toolbar.getChildAt(1);

                    if (navigationIcon instanceof AppCompatTextView) {
                        navigationIcon.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    } else if (navigationIcon instanceof AppCompatImageButton) {
                        navigationIcon.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_GO_BACK_CONTENT_PAGE));
                    }

                    if (overflowMenu instanceof AppCompatTextView) {
                        overflowMenu.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    } else if (overflowMenu instanceof AppCompatImageButton) {
                        overflowMenu.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_GO_BACK_CONTENT_PAGE));
                    }
                }
            }, TimeUnit.SECONDS.toMillis(1));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null theme entry or a bad colour string falls into the catch and uses
        // R.color.temporarytheme.
        ThemeItem widget = ReaderThemeParser.themeDict.get("Header");
        try {
            String colorCode = widget.getBackgroundColor().getNormalColor();
            toolbar.setBackground(new ColorDrawable(Color.parseColor(colorCode)));
        } catch (Exception e) {
            e.printStackTrace();
            toolbar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        }

        // init must run before the ReaderMenuHelper1 calls, since it sets the readerLaunchActivity
        // they receive.
        init();
        ReaderMenuHelper1.setTOCSelect(readerLaunchActivity, TOCActivity.this);
        ReaderMenuHelper1.setTOCOption(readerLaunchActivity, TOCActivity.this);

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

                // Enforces one open group: after expanding group 0, expanding group 2 collapses 0
                // and records 2. Re-expanding the recorded group collapses nothing.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    expandableListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    public void init() {

        // Reads the static ReaderLaunchActivity instance; the adapter and menu helpers all work
        // from this reference.
        readerLaunchActivity = ReaderLaunchActivity.readerLaunchActivity;
        activity = this;

        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        textViewNoToc = (TextView) findViewById(R.id.textView_no_toc);
        // Null removes the default expand/collapse arrow from group rows.
        expandableListView.setGroupIndicator(null);

        expandableListViewAdapter = new TOCExpandableListAdapter(this, readerLaunchActivity);
        expandableListView.setAdapter(expandableListViewAdapter);
    }
}
