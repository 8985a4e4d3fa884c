/*
 * Lets the user drag a view around inside the reader activity's layout by rewriting the view's
 * FrameLayout margins on each move event, and treats a short press as a tap that shows or hides
 * the activity's top and bottom bars. ACTION_DOWN records a timestamp that ACTION_UP compares
 * against a 200 ms threshold, so both events must reach the same listener instance in that order.
 * The drag limits come from the activity's layout size, with different top and bottom reserves
 * depending on the portrait_only boolean resource.
 */
package com.telraria.magicbox.reader.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

public class LayoutDragToggleUtility implements View.OnTouchListener {

    /**
     * Longest press, in milliseconds from ACTION_DOWN to ACTION_UP, that still counts as a tap; a
     * press of exactly 200 ms counts as the end of a drag.
     */
    private static int CLICK_ACTION_THRESHHOLD = 200;
    ReaderLaunchActivity readerAct;
    /**
     * Wall-clock time of the latest ACTION_DOWN; it is 0 until the first down, so an ACTION_UP
     * that arrives without one is compared against epoch time and never counts as a tap.
     */
    private long lastTouchDown;

    public LayoutDragToggleUtility(
            ReaderLaunchActivity readerActivity) {
        readerAct = readerActivity;
    }

    /**
     * Returns true for every action, including ACTION_DOWN, so this listener consumes the gesture
     * and keeps receiving its move and up events.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchDown = System.currentTimeMillis();
                AppLogs.e("Action button ACTION_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                float newLeft;
                float newTop;
                // The cast requires the view's layout params to be FrameLayout params; getX and
                // getY are relative to the view, so adding the current margins converts the touch
                // point into the parent's coordinates.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();

                newLeft = layoutParams.leftMargin
                        + event.getX();
                newTop = layoutParams.topMargin + event.getY();

                // Shifting by 40 px puts the view's top-left corner up and left of the finger,
                // e.g. leftMargin 100 plus touch x 60 gives newLeft 120.
                newLeft = newLeft - (40);
                newTop = newTop - (40);

                System.out.println("newX    " + newLeft);
                System.out.println("newY   " + newTop);

                // Portrait-only layouts keep 140 px free above and 180 px plus the view height
                // below; other layouts use 114 and 125. A move that fails any of the four checks
                // is dropped whole, so the view stays at its last accepted position.
                if (readerAct.getResources().getBoolean(
                        R.bool.portrait_only)) {
                    // Example with a 1080×1920 layout and a 100×100 view: newTop must be above 140
                    // and newTop + 180 + 100 must be below 1920, so accepted tops run from about
                    // 141 to 1639.
                    if (newLeft > 0
                            && newTop - (140) > 0
                            && (newLeft + view.getWidth()) < readerAct.readerLayout
                            .getWidth()
                            && (newTop + (180) + view.getHeight()) < readerAct.readerLayout
                            .getHeight()) {

                        if (newLeft >= readerAct.readerLayout
                                .getWidth() - view.getWidth()) {
                            layoutParams.leftMargin = (int) newLeft
                                    - view.getWidth();
                            layoutParams.topMargin = (int) (newTop);
                        } else {
                            layoutParams.leftMargin = (int) newLeft;
                            layoutParams.topMargin = (int) (newTop);
                        }

                        System.out.println("layoutParams.leftMargin    "
                                + layoutParams.leftMargin);
                        System.out.println("layoutParams.topMargin     "
                                + layoutParams.topMargin);

                        // Assigning the params again requests a new layout, which is what makes
                        // the changed margins take effect.
                        view.setLayoutParams(layoutParams);

                    }
                } else {

                    // Non-portrait limits: more than 114 px from the top and 125 px plus the view
                    // height from the bottom.
                    if (newLeft > 0
                            && newTop - (114) > 0
                            && ((newLeft + view.getWidth()) < readerAct.readerLayout
                            .getWidth())
                            && ((newTop + (125) + view.getHeight()) < readerAct.readerLayout
                            .getHeight())) {

                        if (newLeft >= readerAct.readerLayout
                                .getWidth() - view.getWidth()) {
                            layoutParams.leftMargin = (int) newLeft
                                    - view.getWidth();
                            layoutParams.topMargin = (int) (newTop);
                        } else {
                            layoutParams.leftMargin = (int) newLeft;
                            layoutParams.topMargin = (int) (newTop);
                        }

                        System.out.println("layoutParams.leftMargin    "
                                + layoutParams.leftMargin);
                        System.out.println("layoutParams.topMargin     "
                                + layoutParams.topMargin);

                        view.setLayoutParams(layoutParams);

                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                // Example: down at t and up at t + 150 toggles the bars; up at t + 250 only logs.
                // A quick drag that ends within the threshold also toggles.
                if ((System.currentTimeMillis() - lastTouchDown) < CLICK_ACTION_THRESHHOLD) {
                    // Treat as click event
                    AppLogs.e("You clicked!");
                    toggleBarBehaviour();
                } else {
                    AppLogs.e("Action button ACTION_UP");
                }
                break;
        }
        return true;
    }

    /**
     * Flips the toolbar and the bottom bar separately, each from its own current visibility, so if
     * they ever differ they stay opposite after each tap. Hiding the toolbar sets the expand icon
     * and asks the current fragment to hide its toolbar together with the page bookmark; showing
     * it does the reverse with the compress icon. A null bar is skipped.
     */
    private void toggleBarBehaviour() {

        if (readerAct.toolbar != null) {
            if (readerAct.toolbar.getVisibility() == View.VISIBLE) {
                readerAct.toggleImageView.setBackgroundResource(R.drawable.expand);
                readerAct.toolbar.setVisibility(View.GONE);
                readerAct.getCurrentFragment().inVisibleToolBarWithPageBookMark();
            } else {
                readerAct.toggleImageView.setBackgroundResource(R.drawable.compress);
                readerAct.toolbar.setVisibility(View.VISIBLE);
                readerAct.getCurrentFragment().visibleToolBarWithPageBookMark();
            }
        }
        if (readerAct.bottomBar != null) {
            if (readerAct.bottomBar.getVisibility() == View.VISIBLE) {
                readerAct.bottomBar.setVisibility(View.GONE);
            } else {
                readerAct.bottomBar.setVisibility(View.VISIBLE);
            }
        }
    }

}
