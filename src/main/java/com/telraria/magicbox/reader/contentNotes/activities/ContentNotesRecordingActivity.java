/*
 * onCreate picks the theme from the portrait_only resource, inflates the layout and then hands off
 * to init, which finds the views, fills the title and caption from the launching intent's extras
 * and wires the three buttons. init reads the same portrait_only flag again, so the theme, the
 * title's alignment and colour, the window size and which of close or back is shown all follow one
 * choice. The only state is the view fields, which init sets once.
 */
package com.telraria.magicbox.reader.contentNotes.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.util.AppUtil;

import me.anwarshahriar.calligrapher.Calligrapher;

/**
 * Shows a recording content note's title and caption (the task the teacher set) with a Record
 * button. Record returns RESULT_OK to the reader, which then opens its recorder for the note's
 * hotspot; close or back returns RESULT_CANCELED. On non-portrait-only devices it is a 450dp
 * dialog with a close button; otherwise it is full screen with a back arrow.
 */
public class ContentNotesRecordingActivity extends BaseActivity
{
    private TextView titleTextview;
    private TextView captionTextview;
    private ImageView backImageView;
    private ImageView closeButton;
    private Button recordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // As in ContentNotesTextActivity, theme and window feature come before super.onCreate.
        if(!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
        {
            setTheme(R.style.DialogActivityTheme);
            // A window feature request has to come before setContentView; AppCompat refuses it
            // once content has been added.
            this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        else
        {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_notes_recording);

        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // init runs after setContentView because every findViewById inside it needs the inflated
        // layout.
        init();
    }

    public void init()
    {
        titleTextview = (TextView) findViewById(R.id.textviewTitle);
        backImageView = (ImageView) findViewById(R.id.backImageView);
        closeButton = (ImageView) findViewById(R.id.closeButton);
        captionTextview = (TextView) findViewById(R.id.textView_no_caption);
        recordButton = (Button) findViewById(R.id.recordButton);

        if(!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
        {
            titleTextview.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        else
        {
            titleTextview.setGravity(Gravity.LEFT);
        }

        // A note without a caption shows an empty caption.
        String caption = getIntent().getStringExtra("caption");
        titleTextview.setText(getIntent().getStringExtra("title"));
        // The caption is trimmed before AppUtil.getDBOptimizedString receives it; a missing extra
        // skips that call entirely.
        captionTextview.setText(caption == null ? "" : AppUtil.getDBOptimizedString(caption.trim()));

        if(!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
        {
            // The window's current attributes are changed in place and take effect only once they
            // are passed back through setAttributes.
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // Both sides are converted from dp, so the dialog stays square on any density; at
            // density 2.0 the 450dp gives 900 pixels.
            layoutParams.height =(int)dipToPixels(450);
            layoutParams.width = (int)dipToPixels(450);
            getWindow().setAttributes(layoutParams);
            closeButton.setVisibility(View.VISIBLE);
            // Black title text in the dialog and white in full screen follow the same flag as the
            // theme.
            titleTextview.setTextColor(getResources().getColor(R.color.black));
        }
        else
        {
            backImageView.setVisibility(View.VISIBLE);
            titleTextview.setTextColor(getResources().getColor(R.color.white));
        }

        recordButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // setResult must come before finish so that the caller's onActivityResult
                        // sees RESULT_OK.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
        );

        closeButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // No result is set here, so the caller receives the default
                        // RESULT_CANCELED.
                        finish();
                    }
                }
        );

        backImageView.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        finish();
                    }
                }
        );
    }

    /**
     * applyDimension with COMPLEX_UNIT_DIP multiplies by the display's density, so 450 at density
     * 1.5 gives 675.0; callers cast the float to int, which drops any fraction.
     */
    public float dipToPixels(float dip)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }
}
