// Stand-in for me.anwarshahriar:calligrapher (not served by any registry): sets a font asset on every TextView of an activity.
package me.anwarshahriar.calligrapher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Calligrapher {

    private final Context context;

    public Calligrapher(Context context) {
        this.context = context;
    }

    /**
     * Loads the font from the app's assets (e.g. "fonts/Nunito-Regular.ttf") and sets it on each
     * TextView (buttons and edit texts included) now in the activity's layout; with
     * includeActionBar the whole window, app bar included, is covered. A missing asset throws, as
     * Typeface.createFromAsset does.
     */
    public void setFont(Activity activity, String fontPath, boolean includeActionBar) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        View root = includeActionBar ? activity.getWindow().getDecorView()
                : activity.findViewById(android.R.id.content);
        applyFont(root, typeface);
    }

    private static void applyFont(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i), typeface);
            }
        }
    }
}
