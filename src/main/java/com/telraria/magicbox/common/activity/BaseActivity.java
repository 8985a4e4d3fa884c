/*
 * Gives activities a shared toolbar setup that installs the layout's R.id.toolbar as the action
 * bar, and maps the action bar's home button to back navigation.
 */
package com.telraria.magicbox.common.activity;

import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.common.util.AppUtil;

public class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow acts as back, but super's result is still returned, so the tap is not
        // reported as consumed here.
        if(item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);

    }

    protected Toolbar setupToolbar(String title) {
        return setupToolbar(title, true, 0);
    }

    protected Toolbar setupToolbar(String title, boolean showNavigationIcon) {
        return setupToolbar(title, showNavigationIcon, 0);
    }

    /**
     * The layout must contain a Toolbar with id toolbar, or the calls below fail on null; an empty
     * title hides the title area instead of showing an empty string.
     */
    protected Toolbar setupToolbar(String title, boolean showNavigationIcon, int iconMenuId) {

        Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
        if(TenantUIManager.getInstance().isToolbarApplyTheme()) {
            toolbar.getContext().setTheme(R.style.AppToolbar);
        }
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        // A nonzero iconMenuId becomes the bar icon only when portrait_only is false, yet it
        // always replaces the up indicator below.
        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            if (iconMenuId != 0)
                actionBar.setIcon(iconMenuId);
        }
        actionBar.setDisplayHomeAsUpEnabled(showNavigationIcon);

        if(AppUtil.isStringEmpty(title)) {
            actionBar.setDisplayShowTitleEnabled(false);
        } else {
            actionBar.setTitle(title);
        }

        if(iconMenuId != 0)
            actionBar.setHomeAsUpIndicator(iconMenuId);

        return toolbar;


    }

}
