// Stand-in for the Advance ad SDK's interstitial ad: never fills, so loadStrategy() reports a
// failure on the main looper. Counts loads so a test can see one was started.
package com.advance;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.advance.model.AdvanceError;

public class AdvanceInterstitial {

    private static volatile int sLoadCount;
    private static volatile AdvanceInterstitial sLast;

    private final String mAdspotId;
    private AdvanceInterstitialListener mListener;

    public AdvanceInterstitial(Activity activity, String adspotId) {
        mAdspotId = adspotId;
    }

    /** How many loadStrategy() calls were made, over all instances. */
    public static int getLoadCount() {
        return sLoadCount;
    }

    /** The instance whose loadStrategy() ran last, or null. */
    public static AdvanceInterstitial getLast() {
        return sLast;
    }

    public String getAdspotId() {
        return mAdspotId;
    }

    public void setAdListener(AdvanceInterstitialListener listener) {
        mListener = listener;
    }

    public void loadStrategy() {
        sLoadCount++;
        sLast = this;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) mListener.onAdFailed(new AdvanceError("1", "no fill"));
        });
    }

    /** Nothing is ever ready, so there is nothing to show. */
    public void show() {
    }

    /** Drops the listener: a failure still queued is then not reported. */
    public void destroy() {
        mListener = null;
    }
}
