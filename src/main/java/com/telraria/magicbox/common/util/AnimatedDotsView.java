/*
 * Draws three dots in equal cells and colours the current one blue while the animation runs.
 * startAnimation posts the step runnable, which moves current on and posts itself again every 300
 * ms. clearAnimation removes it, resets current and greys every dot.
 */
package com.telraria.magicbox.common.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three dots that light up one after another while a product is extracted or finalized.
 */
public class AnimatedDotsView extends View {

    private static final int DOTS = 3;
    private static final long STEP_MS = 300;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current = 0;
    private boolean stopped = true;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // current goes 0, 1, 2, 0.
            current = (current + 1) % DOTS;
            invalidate();
            postDelayed(this, STEP_MS);
        }
    };

    public AnimatedDotsView(Context context) {
        super(context);
    }

    public AnimatedDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        // Without this, a second start would run two loops and double the speed.
        removeCallbacks(step);
        stopped = false;
        postDelayed(step, STEP_MS);
    }

    public boolean isStop() {
        return stopped;
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        removeCallbacks(step);
        stopped = true;
        current = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / (float) DOTS;
        // A 300×40 view gives cells 100 wide and a radius of 10.
        float radius = Math.min(cellWidth, getHeight()) / 4f;
        for (int i = 0; i < DOTS; i++) {
            paint.setColor(i == current && !stopped ? 0xFF2196F3 : 0xFFB0BEC5);
            canvas.drawCircle(cellWidth * i + cellWidth / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
