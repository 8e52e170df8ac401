// Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt): offline, every ad loads at once.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdLoaded and onAdOpened callbacks.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
