// Stand-in for the Google Mobile Ads SDK (an ad service is not rebuilt): offline, every ad loads at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty; the SDK's loadAd fetches and shows a banner.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
