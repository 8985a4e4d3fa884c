/*
 * Decodes the image at a path on a background thread, then on the UI thread sets the bitmap on
 * whichever views the chosen constructor was given. Each view is held only through a weak
 * reference, so a view that has been dropped is skipped rather than kept in memory. Call execute
 * with the file path as the first argument. isBound and tabIndex decide how a Button and a
 * TabLayout show the image. A missing file, an empty path or an undecodable image leaves every
 * view unchanged.
 */
package com.telraria.magicbox.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.google.android.material.tabs.TabLayout;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

import java.lang.ref.WeakReference;

/**
 * Decodes an image file in the background and applies it to the referenced views.
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * Each view reference stays null when the constructor used did not take that view or was
     * passed null for it, so onPostExecute checks both the reference and what it points to.
     */
    private WeakReference<ImageView> imageViewReference;
    private WeakReference<Button> buttonReference;
    private WeakReference<LinearLayout> layoutReference;
    private WeakReference<RelativeLayout> relativeLayoutReference;
    private WeakReference<ImageButton> imageButtonReference;
    private WeakReference<ToggleButton> toggleButtonReference;
    private WeakReference<MenuItem> menuItemReference;
    private WeakReference<TabLayout> tabLayoutReference;
    /**
     * Set from the first execute argument inside doInBackground.
     */
    private String filePath = null;
    /**
     * When false, a Button gets the bitmap as its background and a TabLayout gets it as background
     * and tab icon. When true, a Button gets it as a drawable above its text and a TabLayout is
     * left alone.
     */
    public boolean isBound = false;
    /**
     * Used only by the TabLayout branch to pick which tab gets the icon.
     */
    public int tabIndex = 0;

    public BitmapWorkerTask(ImageView imageView, Button button) {
        if (imageView != null)
            imageViewReference = new WeakReference<ImageView>(imageView);
        else
            imageViewReference = null;
        if (button != null)
            buttonReference = new WeakReference<Button>(button);
        else
            buttonReference = null;
    }

    /**
     * Only the button is held, so the bound flag here decides between a background image and a
     * drawable above the text.
     */
    public BitmapWorkerTask(Button button, boolean isBound) {
        this.isBound = isBound;
        if (button != null)
            buttonReference = new WeakReference<Button>(button);
        else
            buttonReference = null;
    }

    public BitmapWorkerTask(ToggleButton toggleButton) {
        if (toggleButton != null)
            toggleButtonReference = new WeakReference<ToggleButton>(toggleButton);
        else
            toggleButtonReference = null;
    }

    public BitmapWorkerTask(MenuItem menuItem) {
        if (menuItem != null)
            menuItemReference = new WeakReference<MenuItem>(menuItem);
        else
            menuItemReference = null;
    }

    public BitmapWorkerTask(ImageView imageView, Button button, LinearLayout linearLayout) {
        if (imageView != null)
            imageViewReference = new WeakReference<ImageView>(imageView);
        else
            imageViewReference = null;
        if (button != null)
            buttonReference = new WeakReference<Button>(button);
        else
            buttonReference = null;
        if (linearLayout != null)
            layoutReference = new WeakReference<LinearLayout>(linearLayout);
        else
            layoutReference = null;
    }

    public BitmapWorkerTask(ImageView imageView, ImageButton button) {
        if (imageView != null)
            imageViewReference = new WeakReference<ImageView>(imageView);
        else
            imageViewReference = null;
        if (button != null)
            imageButtonReference = new WeakReference<ImageButton>(button);
        else
            imageButtonReference = null;
    }

    public BitmapWorkerTask(ImageView imageView, Button button, RelativeLayout relativeLayout) {
        if (imageView != null)
            imageViewReference = new WeakReference<ImageView>(imageView);
        else
            imageViewReference = null;
        if (button != null)
            buttonReference = new WeakReference<Button>(button);
        else
            buttonReference = null;
        if (relativeLayout != null)
            relativeLayoutReference = new WeakReference<RelativeLayout>(relativeLayout);
        else
            layoutReference = null;
    }

    /**
     * tabIndex must be a valid tab position when isBound is false, because getTabAt returns null
     * for an index out of range and the icon call would then throw.
     */
    public BitmapWorkerTask(TabLayout tabLayout, Button button, boolean isBound, int tabIndex) {
        this.isBound = isBound;
        this.tabIndex = tabIndex;
        if (tabLayout != null)
            tabLayoutReference = new WeakReference<TabLayout>(tabLayout);
        else
            tabLayoutReference = null;
        if (button != null)
            buttonReference = new WeakReference<Button>(button);
        else
            buttonReference = null;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first argument is read, so execute must be given at least one path; any further
        // paths are ignored.
        filePath = params[0];

        // A null or empty path returns null without touching storage. decodeFile also returns null
        // for an unreadable file, and every branch in onPostExecute then does nothing.
        if (filePath !=null && !filePath.equalsIgnoreCase("")) {
            return BitmapFactory.decodeFile(filePath);
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {

        // Each block requires a non-null bitmap, so a failed decode never clears an image the view
        // already shows.
        if (imageViewReference != null && bitmap != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        if (buttonReference != null && bitmap != null) {
            final Button button = buttonReference.get();
            if (button != null && !isBound) {
                button.setBackground(new BitmapDrawable(null, bitmap));
            } else if (button != null) {
                button.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        new BitmapDrawable(ReaderLaunchActivity.readerLaunchActivity.getResources(), bitmap),
                        null,
                        null
                );
            }
        }

        if (imageButtonReference != null && bitmap != null) {
            final ImageButton imageButton = imageButtonReference.get();
            if (imageButton != null) {
                imageButton.setBackground(new BitmapDrawable(null, bitmap));
            }
        }

        if (layoutReference != null && bitmap != null) {
            final LinearLayout layout = layoutReference.get();
            if (layout != null) {
                layout.setBackground(new BitmapDrawable(null, bitmap));
            }
        }

        if (relativeLayoutReference != null && bitmap != null) {
            final RelativeLayout relativeLayout = relativeLayoutReference.get();
            if (relativeLayout != null) {
                relativeLayout.setBackground(new BitmapDrawable(null, bitmap));
            }
        }

        if (tabLayoutReference != null && bitmap != null) {
            final TabLayout tabLayout = tabLayoutReference.get();
            // In bound mode the tab strip is left unchanged even when a bitmap was decoded.
            if (tabLayout != null && !isBound){
                tabLayout.setBackground(new BitmapDrawable(null, bitmap));
                tabLayout.getTabAt(tabIndex).setIcon(new BitmapDrawable(null, bitmap));
            }
        }

        if (menuItemReference != null && bitmap != null) {
            final MenuItem menuItem = menuItemReference.get();
            if (menuItem != null) {
                menuItem.setIcon(new BitmapDrawable(null, bitmap));
            }
        }

        // Like a bound Button, the toggle shows the image above its text and depends on the same
        // static activity for resources.
        if (toggleButtonReference != null && bitmap != null) {
            final ToggleButton toggleButton = toggleButtonReference.get();
            if (toggleButton != null) {
                toggleButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        new BitmapDrawable(ReaderLaunchActivity.readerLaunchActivity.getResources(), bitmap),
                        null,
                        null
                );
            }
        }
    }
}
