// Stand-in for the Advance ad SDK's splash ad: never fills, so loadStrategy() reports a failure
// on the main looper.
package com.advance;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.advance.model.AdvanceError;

public class AdvanceSplash {

    private AdvanceSplashListener mListener;

    public AdvanceSplash(Activity activity, String adspotId, ViewGroup container, TextView skipView) {
    }

    public void setAdListener(AdvanceSplashListener listener) {
        mListener = listener;
    }

    public void loadStrategy() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) mListener.onAdFailed(new AdvanceError("1", "no fill"));
        });
    }
}
