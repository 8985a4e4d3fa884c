package com.telraria.magicbox.home.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.util.AppUtil;

import java.util.concurrent.TimeUnit;

import me.anwarshahriar.calligrapher.Calligrapher;

public class AboutActivity extends BaseActivity {

    private TextView titleTextview;
    private TextView versionTextview;

    private ImageView closeButton;
    private ImageView backImageView;
    private TextView poweredByTextview;
    private TextView textViewCopyright;
    private LinearLayout mPoweredByLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and the window feature are set before super.onCreate and setContentView,
        // because the window feature has to be requested before any content is added.
        if(!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            setTheme(R.style.DialogActivityTheme);
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Runs after setContentView so the inflated views exist when the font is applied.
        new Calligrapher(this).setFont(this, "fonts/Nunito-Regular.ttf", true);
        init();
    }

    public void init(){
        titleTextview = findViewById(R.id.textviewTitle);
        backImageView = findViewById(R.id.backImageView);
        closeButton = findViewById(R.id.closeButton);
        versionTextview = findViewById(R.id.textView_version);
        poweredByTextview = findViewById(R.id.textView_poweredBy);
        mPoweredByLayout = findViewById(R.id.ll_powered_by);
        textViewCopyright =  findViewById(R.id.textView_copyright);
        // Builds the title from the "about" string, a space and the app name.
        titleTextview.setText(getResources().getString(R.string.about)+" "+getResources().getString(R.string.app_name));
        versionTextview.setText(getResources().getString(R.string.text_version)+" "+AppUtil.getAppVersionName());

        // Finds the title again when it runs and sends it a focus event. TimeUnit turns the 1
        // second into 1000 ms for postDelayed.
        Runnable accessibilityRunnable = new Runnable() {
            @Override
            public void run() {
                TextView titleTextview = findViewById(R.id.textviewTitle);
                titleTextview.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        };
        titleTextview.postDelayed(accessibilityRunnable, TimeUnit.SECONDS.toMillis(1));

        // Both tenant flags set visibility explicitly in each branch, so the result depends only
        // on TenantUIManager and not on the layout.
        if(TenantUIManager.getInstance().isHidePoweredByMagicBox()){
            mPoweredByLayout.setVisibility(View.GONE);
        }else{
            mPoweredByLayout.setVisibility(View.VISIBLE);
        }

        if(TenantUIManager.getInstance().isHideCopyRightTextInsideAboutPopup()){
            textViewCopyright.setVisibility(View.GONE);
        }else{
            textViewCopyright.setVisibility(View.VISIBLE);
        }
        poweredByTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The powered-by URL is read from the WebConstant instance when the link is
                // clicked, not during init.
                WebConstant webConstantObj = MagicBoxApp.getAppInstance().getWebConstantInstance();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webConstantObj.URL_POWERED_BY));
                startActivity(intent);
            }
        });



        // Repeats the portrait_only check from onCreate. In dialog mode the window becomes 450 dp
        // square, for example 900 by 900 px at a density of 2.0.
        if(!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.height = (int) dipToPixels(450);
            params.width = (int) dipToPixels(450);
            getWindow().setAttributes(params);
            closeButton.setVisibility(View.VISIBLE);
            titleTextview.setTextColor(getResources().getColor(R.color.black));

        } else {
            backImageView.setVisibility(View.VISIBLE);
            titleTextview.setTextColor(getResources().getColor(R.color.white));
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Scales a dp value by the display density, so 450 dp at density 3.0 returns 1350.0.
     */
    public float dipToPixels(float dipValue) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }


}
