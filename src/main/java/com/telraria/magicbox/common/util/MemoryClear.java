package com.telraria.magicbox.common.util;

import android.os.CountDownTimer;

/**
 * Asks the VM to collect garbage on every tick while the reader is open, and starts again when
 * the count ends.
 */
public class MemoryClear extends CountDownTimer {

    public MemoryClear(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        System.gc();
    }

    @Override
    public void onFinish() {
        start();
    }
}
