// Stand-in for zxinglibrary's InactivityTimer: finishes the scan screen after 5 idle minutes.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFinish;

    public InactivityTimer(Activity activity) {
        mFinish = activity::finish;
    }

    /**
     * Timer only; the library also watches the battery, which is skipped here.
     */
    public void onResume() {
        mHandler.removeCallbacks(mFinish);
        mHandler.postDelayed(mFinish, INACTIVITY_DELAY_MS);
    }

    public void onPause() {
        mHandler.removeCallbacks(mFinish);
    }

    public void shutdown() {
        mHandler.removeCallbacks(mFinish);
    }
}
