// Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt): offline, it serves no rewarded video.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    /**
     * The listener is dropped, so it never fires, unlike in the SDK.
     */
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
    }

    public void destroy(Context context) {
    }
}
