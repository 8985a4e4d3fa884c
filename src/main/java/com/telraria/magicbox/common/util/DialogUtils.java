/*
 * Builds two modal dialogs. One is a generic message dialog whose three buttons all just close it.
 * The other shows the tenant's terms page in a MagicBoxWebView and keeps Agree inactive until the
 * page is scrolled near its bottom, while Disagree closes the host activity. A nested
 * WebViewClient shows a small blocking loader while each page loads.
 */
package com.telraria.magicbox.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.managers.TenantUIManager;

public class DialogUtils {

    public static void alertDialogShow(
            Context context,
            String header,
            String title,
            boolean buttonPositive,
            boolean buttonNegative,
            int alpha
    ) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back or an outside touch does not close it; only its buttons do.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_layout);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Button buttonPositiveDialog = (Button) dialog
                .findViewById(R.id.buttonPositive);
        Button buttonNegativeDialog = (Button) dialog
                .findViewById(R.id.buttonNegative);
        Button buttonNeutral = (Button) dialog
                .findViewById(R.id.buttonNeutral);
        final TextView headerText = (TextView) dialog.findViewById(R.id.header);
        final TextView titleText = (TextView) dialog.findViewById(R.id.title);
        headerText.setText(header);
        titleText.setText(title);
        // INVISIBLE, not GONE, keeps the hidden button's space so the remaining buttons stay where
        // the layout put them.
        if (!buttonPositive)
            buttonPositiveDialog.setVisibility(View.INVISIBLE);
        if (!buttonNegative)
            buttonNegativeDialog.setVisibility(View.INVISIBLE);
        // All three buttons share this listener and report nothing back, so the caller cannot tell
        // which one was pressed.
        View.OnClickListener dismissListener = new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        buttonPositiveDialog.setOnClickListener(dismissListener);
        buttonNegativeDialog.setOnClickListener(dismissListener);
        buttonNeutral.setOnClickListener(dismissListener);

        dialog.show();
    }


    public static void termsAndConditionsWebViewDialogShow(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_terms_and_condition_webview);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        MagicBoxWebView webView = dialog
                .findViewById(R.id.webView);

        final Button agreeBtn = dialog
                .findViewById(R.id.btnAgree);
        Button disagreeBtn = dialog
                .findViewById(R.id.btnDisAgree);
        // Half alpha marks Agree as not yet allowed. The click handler reads the alpha as that
        // state.
        agreeBtn.setAlpha(0.5f);
        agreeBtn.setClickable(false);

        webView.setVerticalScrollBarEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings();
        context.getResources().getDimension(R.dimen.terms_and_condition_webview_text_size);
        // Page loads go through WebViewController, which blocks the screen with a loader until
        // loading finishes.
        webView.setWebViewClient(new WebViewController(context));
        webView.loadUrl(TenantUIManager.getInstance().getUserAcceptanceURL());
        // scroll to see whole content

        webView.setOnBottomReachedListener(new MagicBoxWebView.OnBottomReachedListener() {
            // Fires when the view is within 50 pixels of the content bottom; it can fire many
            // times, and each time it just sets the same values again.
            @Override
            public void onBottomReached(View view) {
                // enable the agree button once the bottom has been reached
                agreeBtn.setEnabled(true);
                agreeBtn.setAlpha(1.0f);
                agreeBtn.setClickable(true);
            }
        }, 50);

        // Setting a click listener makes the button clickable again, so the check inside is what
        // blocks early acceptance. It passes once the alpha is 1.0 or when the page can no longer
        // scroll down, which also covers terms short enough to need no scrolling.
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // accepted once the bottom has been reached, or when the terms fit without scrolling
                if (agreeBtn.getAlpha() == 1.0f || !webView.canScrollVertically(1)) {
                    dialog.dismiss();
                }
            }
        });

        // The context must be an Activity here, or the cast throws after the dialog closes.
        disagreeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                ((Activity) context).finish();
            }
        });

        dialog.show();
    }

    /**
     * Holds at most one loader at a time. Each page start replaces it and each page finish removes
     * it.
     */
    static class WebViewController extends WebViewClient {

        private ProgressDialog loader;
        Context context = null;

        public WebViewController(Context activity) {
            super();
            this.context = activity;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgressDialog();

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            hideProgressDialog();
        }

        private void hideProgressDialog() {
            if (loader != null) {
                if (loader.isShowing()) {
                    loader.dismiss();
                }
                loader = null;
            }
        }

        private void showProgressDialog() {
            // Closing any earlier loader first keeps redirects or repeated page starts from
            // leaving extra dialogs on screen.
            hideProgressDialog();
            loader = new ProgressDialog(
                    context, R.style.LoaderOnlyTheme);
            loader.setCancelable(false);
            loader.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            loader.show();
        }
    }

}
