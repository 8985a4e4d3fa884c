/*
 * Lets the user drag a view within the reader activity's layout by updating its FrameLayout
 * margins on each move event, with no tap or click handling. It uses the same 40 px finger offset
 * and the same portrait_only-dependent top and bottom reserves as the toggling drag listener, so
 * the two listeners move views identically only while these numbers stay equal.
 */
package com.telraria.magicbox.reader.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

public class LayoutDragUtility implements View.OnTouchListener {

    ReaderLaunchActivity readerAct;

    public LayoutDragUtility(ReaderLaunchActivity readerActivity) {
        readerAct = readerActivity;
    }

    /**
     * Only ACTION_MOVE is handled, but true is returned for every event, including ACTION_DOWN, so
     * the view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float newLeft;
                float newTop;
                // The touch point is relative to the view, so the current margins are added to
                // place it in the parent before the 40 px shift; e.g. leftMargin 200 and touch x
                // 30 give newLeft 190.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();

                newLeft = layoutParams.leftMargin
                        + event.getX();
                newTop = layoutParams.topMargin + event.getY();

                newLeft = newLeft - (40);
                newTop = newTop - (40);

                System.out.println("newX    " + newLeft);
                System.out.println("newY   " + newTop);

                // Portrait-only layouts reserve 140 px at the top and 180 px plus the view height
                // at the bottom; others reserve 114 and 125. A move failing any check is ignored
                // rather than clamped, so the view stops at the last accepted spot instead of
                // sliding along the edge.
                if (readerAct.getResources().getBoolean(
                        R.bool.portrait_only)) {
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

                        // Setting the params again triggers the re-layout that applies the new
                        // margins.
                        view.setLayoutParams(layoutParams);

                    }
                } else {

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

                        // Same re-layout step for the non-portrait limits.
                        view.setLayoutParams(layoutParams);

                    }
                }

                break;

        }
        return true;
    }


}
