/*
 * Shows one text content note, with the title and caption taken from the "title" and "caption"
 * intent extras. The portrait_only boolean resource picks between two layouts. When it is false,
 * the screen is a 450dp dialog with a close button and a black title. When it is true, it is a
 * full-screen page with a back icon and a white title. onCreate sets the theme, inflates the
 * layout, applies the font and toolbar, then calls init to bind the views and make both buttons
 * call finish().
 */
package com.telraria.magicbox.reader.contentNotes.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.util.AppUtil;

import me.anwarshahriar.calligrapher.Calligrapher;

public class ContentNotesTextActivity extends BaseActivity
{
    private TextView titleTextview;
    private TextView captionTextview;
    private ImageView backImageView;
    private ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme and the no-title window feature must be set before super.onCreate and
        // setContentView, because a window feature requested after content is added throws.
        if(!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
        {
            setTheme(R.style.DialogActivityTheme);
            this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        else
        {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_notes_text);

        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        init();
    }

    public void init()
    {
        titleTextview = (TextView) findViewById(R.id.textviewTitle);
        backImageView = (ImageView) findViewById(R.id.backImageView);
        closeButton = (ImageView)findViewById(R.id.closeButton);
        captionTextview = (TextView) findViewById(R.id.textView_no_caption);

        // The title is centred in the dialog form and left-aligned in the full-screen form.
        if(!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
        {
            titleTextview.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        else
        {
            titleTextview.setGravity(Gravity.LEFT);
        }

        // The caller must supply a "caption" extra, because caption.trim() runs with no null
        // check.
        String caption=getIntent().getStringExtra("caption");
        String title = getIntent().getStringExtra("title");
        titleTextview.setText(title);
        captionTextview.setText(AppUtil.getXMLEscapedString(caption.trim()));
        // This setText replaces the one above, so the caption shown is the DB-optimized form of
        // the trimmed text.
        captionTextview.setText(AppUtil.getDBOptimizedString(caption.trim()));


        if(!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
        {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // For example, 450dp on a screen of density 2.0 gives a 900 by 900 pixel dialog
            // window.
            layoutParams.height =(int)dipToPixels(450);
            layoutParams.width = (int)dipToPixels(450);
            getWindow().setAttributes(layoutParams);
            closeButton.setVisibility(View.VISIBLE);
            titleTextview.setTextColor(getResources().getColor(R.color.black));
        }
        else
        {
            backImageView.setVisibility(View.VISIBLE);
            titleTextview.setTextColor(getResources().getColor(R.color.white));
        }

        // Both listeners are attached in either layout, but only the button made visible above can
        // be tapped.
        closeButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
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
     * The result is dip scaled by the display density, for example 450 at density 1.5 gives 675.0.
     */
    public float dipToPixels(float dip)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }
}
