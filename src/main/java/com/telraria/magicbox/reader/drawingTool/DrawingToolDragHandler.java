package com.telraria.magicbox.reader.drawingTool;

import android.content.ClipData;
import android.view.MotionEvent;
import android.view.View;

import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

public class DrawingToolDragHandler implements View.OnTouchListener {

    private ReaderLaunchActivity activity;

    public DrawingToolDragHandler(ReaderLaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        AppLogs.e("@@Drawing : X: " + event.getX());
        AppLogs.e("@@Drawing : Y: " + event.getY());

        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return true;
        }

        ClipData data = ClipData.newPlainText("drawingtool", "drawingtool");

        // Instantiates the drag shadow builder.
        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);

        // Starts the drag
        boolean started = v.startDrag(data,  // the data to be dragged
                shadowBuilder,  // the drag shadow builder
                v.getId(),      // the local state data
                0          // no needed flags
        );

        // Hides the dragged View while it is being dragged.
        if (started) {
            v.setVisibility(View.INVISIBLE);
        }

        return true;
    }

}
