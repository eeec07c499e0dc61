// Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: an empty banner that keeps the
// last request it was given, since there is no network to load an ad with.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    /**
     * The stub ignores the listener, while the real AdView reports ad events to it.
     */
    public void setAdListener(AdListener listener) {
    }
}
