/*
 * A WebView set up for local, script-driven content. It turns on JavaScript, file access, DOM and
 * database storage and wide-viewport zoom, and prints page console messages. It allows remote
 * debugging only in debuggable builds. It can expose an assessment bridge to page scripts and
 * reports scrolling near the bottom of the content to one listener.
 */
package com.telraria.magicbox.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;

public class MagicBoxWebView extends WebView {

    boolean canScroll = false;

    //-----------------------------//
    //         Interface           //
    //-----------------------------//

    public interface OnBottomReachedListener {
        /**
         * Called with this web view each time a scroll ends within the set distance of the content
         * bottom.
         */
        public abstract void onBottomReached(View v);
    }

    //-----------------------------//
    //      Class Variables        //
    //-----------------------------//

    /**
     * Listener which listens for scroll change event
     */
    public OnBottomReachedListener mOnBottomReachedListener = null;

    /**
     * Minimal distance from the bottom of the content at which
     * the listener is notified that the bottom has been reached
     */
    private int mMinDistance = 0;

    //-----------------------------//
    //         Behaviour           //
    //-----------------------------//

    @SuppressLint("SetJavaScriptEnabled")
    public MagicBoxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowFileAccess(true);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setDisplayZoomControls(false);

        // The app's FLAG_DEBUGGABLE bit decides this, so release builds cannot be inspected
        // remotely.
        WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        this.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Returning true marks the message as handled, so only this stdout line is written
                // for it.
                System.out.println("consoleMessage" +consoleMessage.message());
                return true;
            }
        });
    }

    public void setWebInterface(AssessmentWebInterface awi){
        // Page scripts reach the given object under the global name ASSESSMENT_INTERFACE.
        this.addJavascriptInterface(awi, "ASSESSMENT_INTERFACE");
    }

    /**
     * Only one listener is held; a new call replaces the earlier listener and distance.
     */
    public void setOnBottomReachedListener(OnBottomReachedListener listener, int minDistance) {
        mOnBottomReachedListener = listener;
        mMinDistance = minDistance;
    }

    @Override
    protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        if (mOnBottomReachedListener != null) {
            // Worked example: scroll range 3000, height 1000, offset 1960 gives 3000 - 2960 = 40,
            // which is within 50, so it fires. This happens on every scroll event inside that
            // zone, not once.
            if ((computeVerticalScrollRange() - (getHeight() + vert)) <= mMinDistance) {
                mOnBottomReachedListener.onBottomReached(this);
            }
        }

        // The parent call runs after the listener, so the default scroll handling still happens
        // whether or not a listener is set.
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
    }
}
