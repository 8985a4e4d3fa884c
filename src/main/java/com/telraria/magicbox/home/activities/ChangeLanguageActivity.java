/*
 * Shows the change-language screen with its layout, font and a titled toolbar. init has no body,
 * so nothing beyond what the layout itself declares is wired up.
 */
package com.telraria.magicbox.home.activities;

import android.os.Bundle;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;

import me.anwarshahriar.calligrapher.Calligrapher;

public class ChangeLanguageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
        setupToolbar(getResources().getString(R.string.title_activity_change_language), true);
        init();
    }


    public void init() {

    }



}
