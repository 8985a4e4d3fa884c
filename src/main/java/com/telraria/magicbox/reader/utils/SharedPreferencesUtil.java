/*
 * Persists the reader's chosen highlight color and highlight style as ints in private
 * SharedPreferences, each in its own preferences file named after its key. Getters fall back to a
 * default when nothing is stored, and setters write with commit and return its success flag.
 */
package com.telraria.magicbox.reader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.telraria.magicbox.R;

public class SharedPreferencesUtil
{
    private static final String HIGHLIGHT_STYLE = "highlight_style";
    private static final String HIGHLIGHT_COLOR = "highlight_color";
    private static final String SELECTED_BUTTON_ID = "selected_button_id";


    public static int getHighlightColor(Activity activity)
    {
        SharedPreferences prefs = activity.getSharedPreferences(HIGHLIGHT_COLOR, Context.MODE_PRIVATE);
        // Returns 0 when no color has been saved.
        return prefs.getInt(HIGHLIGHT_COLOR, 0);
    }
    public static boolean setHighlightColor(Activity activity, int highlightColor)
    {
        SharedPreferences.Editor editor = activity.getSharedPreferences(HIGHLIGHT_COLOR, Context.MODE_PRIVATE).edit();
        editor.putInt(HIGHLIGHT_COLOR, highlightColor);
        // commit writes synchronously and returns false if the write fails.
        return editor.commit();
    }

    public static int getHighlightStyle(Activity activity)
    {
        SharedPreferences prefs = activity.getSharedPreferences(HIGHLIGHT_STYLE, Context.MODE_PRIVATE);
        // Falls back to the resource id R.id.rbunderlinehighlight when no style has been saved.
        return prefs.getInt(HIGHLIGHT_STYLE, R.id.rbunderlinehighlight);
    }
    public static boolean setHighlightStyle(Activity activity, int highlightStyle)
    {
        SharedPreferences.Editor editor = activity.getSharedPreferences(HIGHLIGHT_STYLE, Context.MODE_PRIVATE).edit();
        editor.putInt(HIGHLIGHT_STYLE, highlightStyle);
        return editor.commit();
    }

}
