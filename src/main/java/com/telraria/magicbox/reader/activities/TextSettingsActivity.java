/*
 * Hosts TextSettingsFragment under a toolbar coloured from the theme's "Header" entry, falling
 * back to R.color.temporarytheme when that entry or its colour is unusable. Result code 3 with the
 * launching intent is set at creation, so the caller receives it however the screen closes, and
 * the layout's done button stays hidden.
 */
package com.telraria.magicbox.reader.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.reader.fragments.TextSettingsFragment;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import me.anwarshahriar.calligrapher.Calligrapher;

public class TextSettingsActivity extends BaseActivity {
    private Button mDone;
    Intent in;

    private boolean isTurnPageAutoSMIL, isHighlightWordSMIL, isShowHotspots = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_settings);
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
        setupToolbar(getResources().getString(R.string.title_activity_settings), true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ThemeItem widget = ReaderThemeParser.themeDict.get("Header");
        // Covers both a missing "Header" entry and a colour string that Color.parseColor rejects.
        try {
            String colorCode = widget.getBackgroundColor().getNormalColor();
            toolbar.setBackground(new ColorDrawable(Color.parseColor(colorCode)));
        } catch (Exception e) {
            e.printStackTrace();
            toolbar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        }
        in=getIntent();
        // Set up front, so a back press also returns code 3 along with the original intent.
        setResult(3, in);
        init();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_frame, new TextSettingsFragment(), "TextSettings").commit();
    }

    public void init() {
        mDone = findViewById(R.id.button_done);
        mDone.setVisibility(View.GONE);
    }
}
