// Stand-in for the Advance ad SDK's interstitial callbacks.
package com.advance;

import com.advance.model.AdvanceError;

public interface AdvanceInterstitialListener {

    void onAdFailed(AdvanceError error);

    void onSdkSelected(String sdkTag);

    void onAdShow();

    void onAdClicked();

    void onAdClose();

    void onAdReady();
}
