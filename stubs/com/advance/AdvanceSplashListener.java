// Stand-in for the Advance ad SDK's splash callbacks.
package com.advance;

import com.advance.model.AdvanceError;

public interface AdvanceSplashListener {

    void onAdFailed(AdvanceError error);

    void onSdkSelected(String sdkTag);

    void onAdShow();

    void onAdClicked();

    void onAdSkip();

    void onAdTimeOver();

    void onAdLoaded();
}
