package com.telraria.magicbox.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.explore.fragments.ExploreFragment;
import com.telraria.magicbox.tincan.FavoriteTimeTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dialogs, keyboard, toasts and image loading for the screens.
 */
public class UIUtil {

    /** The alert shown last; dismissDialog closes it. */
    private static Dialog alertDialog;

    /**
     * Shows the app's alert (layout dialog_layout) with up to three buttons: positive, negative and
     * neutral, in that order. A button shows when its text is not null; a tap closes the alert and
     * then runs the button's listener, if any. Runs on the main thread whatever thread calls it,
     * and does nothing without a live Activity.
     *
     * @param id no caller gives it a meaning (-1, 0 or Dialog.BUTTON_POSITIVE)
     */
    public static void showAlertDialog(final Context context, int id, final String title, final String message,
                                       final View.OnClickListener positiveListener, final String positiveText,
                                       final View.OnClickListener negativeListener, final String negativeText,
                                       final View.OnClickListener neutralListener, final String neutralText,
                                       final boolean cancelable) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                    AppLogs.e("UIUtil", "alert not shown, no activity: " + message);
                    return;
                }
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(cancelable);
                dialog.setContentView(R.layout.dialog_layout);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                ((TextView) dialog.findViewById(R.id.header)).setText(title);
                ((TextView) dialog.findViewById(R.id.title)).setText(message);
                setButton(dialog, (Button) dialog.findViewById(R.id.buttonPositive), positiveText, positiveListener);
                setButton(dialog, (Button) dialog.findViewById(R.id.buttonNegative), negativeText, negativeListener);
                setButton(dialog, (Button) dialog.findViewById(R.id.buttonNeutral), neutralText, neutralListener);
                alertDialog = dialog;
                dialog.show();
            }
        });
    }

    private static void setButton(final Dialog dialog, Button button, String text, final View.OnClickListener listener) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (alertDialog == dialog) {
                    alertDialog = null;
                }
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public static void dismissDialog() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                } catch (Exception e) {
                    // the activity of the dialog is gone already
                    e.printStackTrace();
                }
                alertDialog = null;
            }
        });
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideSoftKeyboard(view);
    }

    public static void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showToast(String message) {
        Toast.makeText(MagicBoxApp.appContext, message, Toast.LENGTH_SHORT).show();
    }

    public static void showSnackbar(View view, String message, boolean longDuration) {
        Snackbar.make(view, message, longDuration ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Marks or unmarks a product as favourite for the logged-in user. The mark is stored at once
     * and FavoriteTimeTask, started here, sends the marks not yet synced to the server. From the
     * Explore grid the explore adapter also keeps the library in step (a new favourite joins it).
     */
    public static void setFavorites(BookData bd, String isFavorite, Activity activity, Fragment fragment) {
        String modifiedTime = new SimpleDateFormat(AppConstants.DATE_FORMAT_1, Locale.US).format(new Date());
        bd.isFavorite = isFavorite;
        bd.favoriteModifiedTime = modifiedTime;
        for (BookData copy : new BookData[]{AppConstants.bookDataDictionary.get(bd.bookID),
                AppConstants.exploreSearchDataDictionary.get(bd.bookID)}) {
            if (copy != null) {
                copy.isFavorite = isFavorite;
                copy.favoriteModifiedTime = modifiedTime;
            }
        }
        if (fragment instanceof ExploreFragment && AppConstants.exploreRecyclerViewAdapter != null) {
            AppConstants.exploreRecyclerViewAdapter.setFavoriteValue(bd);
        } else {
            DBConstants.dbHelper.insertFavorites(bd, PersistenceManager.getLoginDetails("userName"));
            DBConstants.dbHelper.updateProduct(bd, false);
        }
        new Thread(new FavoriteTimeTask(activity)).start();
    }

    // Image loading; each overload maps onto the BitmapWorkerTask of the same views.

    public static void loadBitmapAsynchronously(MenuItem menuItem, String path) {
        new BitmapWorkerTask(menuItem).execute(path);
    }

    public static void loadBitmapAsynchronously(ToggleButton toggleButton, String path) {
        new BitmapWorkerTask(toggleButton).execute(path);
    }

    public static void loadBitmapAsynchronously(ImageView imageView, Button button, String path) {
        new BitmapWorkerTask(imageView, button).execute(path);
    }

    /**
     * @param isBound true puts the image above the button's text, false makes it the background
     */
    public static void loadBitmapAsynchronously(Button button, String path, boolean isBound) {
        new BitmapWorkerTask(button, isBound).execute(path);
    }

    /**
     * @param unused only tells this loader apart from the Button one; callers pass null
     */
    public static void loadBitmapAsynchronously(ImageView imageView, ImageButton imageButton, String path, Object unused) {
        new BitmapWorkerTask(imageView, imageButton).execute(path);
    }

    public static void loadBitmapAsynchronously(TabLayout tabLayout, Button button, String path, boolean isBound, int tabIndex) {
        new BitmapWorkerTask(tabLayout, button, isBound, tabIndex).execute(path);
    }
}
