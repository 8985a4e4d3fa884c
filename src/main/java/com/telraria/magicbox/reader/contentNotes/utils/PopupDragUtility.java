/*
 * Moves a PopupWindow so it follows a finger dragged on the view this listener is attached to.
 * ACTION_DOWN stores the raw touch point in dX/dY. ACTION_MOVE computes a new window origin from
 * the raw touch point and the touched view's size, and calls update only when the window would
 * stay inside a bounding view. The bounding view depends on which constructor built the listener:
 * a non-null readerAct selects the reader layout, and otherwise the assignment fragment's web view
 * is used. Every event is consumed.
 */
package com.telraria.magicbox.reader.contentNotes.utils;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.telraria.magicbox.homework.activities.AssignmentFragment;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

public class PopupDragUtility implements View.OnTouchListener {

    /**
     * Raw screen coordinates of the last ACTION_DOWN; both start at 0 until the first touch.
     */
    private float dX = 0, dY = 0;
    /**
     * Exactly one of readerAct and mAssignmentFragment is set, depending on the constructor;
     * onTouch tests readerAct for null to pick the branch.
     */
    ReaderLaunchActivity readerAct;
    AssignmentFragment mAssignmentFragment;
    PopupWindow targetWindow;

    public PopupDragUtility(AssignmentFragment act, PopupWindow window) {
        mAssignmentFragment = act;
        targetWindow = window;
    }

    public PopupDragUtility(ReaderLaunchActivity act, PopupWindow window) {
        readerAct = act;
        targetWindow = window;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float newX, newY;
        System.out.print("dX final location  " + dX);
        // getAction() keeps the pointer-index bits, so secondary-pointer events match neither case
        // and fall through to default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dX = event.getRawX();
                dY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (readerAct != null) {
                    if (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // In landscape the origin is shifted left by the full view width and down
                        // by its height; with rawX 500, width 100, rawY 300 and height 40, the
                        // origin is (400, 340).
                        newX = event.getRawX() - (v.getWidth());
                        newY = event.getRawY() + (v.getHeight());
                        System.out.println("newX    " + newX);
                        System.out.println("newY   " + newY);
                        // The left edge may go as far as one view width past the screen edge, but
                        // the top must not be above 0.
                        if (newX >= -v.getWidth() && newY >= 0.0f) {
                            // The window's right and bottom edges must stay strictly inside the
                            // reader layout; a move that fails this is dropped rather than
                            // clamped, so the window stays where it was. In update, -1 keeps the
                            // current width and height.
                            if (((newX + targetWindow.getWidth()) < readerAct.readerLayout.getWidth())
                                    && ((newY + targetWindow.getHeight()) < readerAct.readerLayout.getHeight()))
                                targetWindow.update((int) newX, (int) newY, -1, -1, true);
                        }
                    } else {
                        // In portrait only a quarter of the width is subtracted, using integer
                        // division, so a width of 10 gives 2.
                        newX = event.getRawX() - (v.getWidth() / 4);
                        newY = event.getRawY() + (v.getHeight());
                        System.out.println("newX    " + newX);
                        System.out.println("newY   " + newY);
                        // -v.getWidth() / 4 negates first and then truncates toward zero, so a
                        // width of 10 gives a bound of -2.
                        if (newX >= -v.getWidth() / 4 && newY >= 0.0f) {
                            if (((newX + targetWindow.getWidth()) < readerAct.readerLayout.getWidth())
                                    && ((newY + targetWindow.getHeight()) < readerAct.readerLayout.getHeight()))
                                targetWindow.update((int) newX, (int) newY, -1, -1, true);
                        }
                    }
                } else {
                    // The assignment path uses the same offsets, but assignmentWebView's size is
                    // the bound.
                    if (mAssignmentFragment.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        newX = event.getRawX() - (v.getWidth());
                        newY = event.getRawY() + (v.getHeight());
                        System.out.println("newX    " + newX);
                        System.out.println("newY   " + newY);
                        if (newX >= -v.getWidth() && newY >= 0.0f) {
                            if (((newX + targetWindow.getWidth()) < mAssignmentFragment.assignmentWebView.getWidth())
                                    && ((newY + targetWindow.getHeight()) < mAssignmentFragment.assignmentWebView.getHeight()))
                                targetWindow.update((int) newX, (int) newY, -1, -1, true);
                        }
                    } else {
                        newX = event.getRawX() - (v.getWidth() / 4);
                        newY = event.getRawY() + (v.getHeight());
                        System.out.println("newX    " + newX);
                        System.out.println("newY   " + newY);
                        if (newX >= -v.getWidth() / 4 && newY >= 0.0f) {
                            if (((newX + targetWindow.getWidth()) < mAssignmentFragment.assignmentWebView.getWidth())
                                    && ((newY + targetWindow.getHeight()) < mAssignmentFragment.assignmentWebView.getHeight()))
                                targetWindow.update((int) newX, (int) newY, -1, -1, true);
                        }
                    }
                }

                break;

            default:
                break;
        }
        // Returning true for every action keeps this view receiving the rest of the gesture,
        // including ACTION_UP.
        return true;
    }
}
