// Stand-in for the Google Mobile Ads SDK (AdMob): every request fills at once on the calling thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

/** A banner that draws nothing; its lifecycle calls are written to the Android log under the tag Ads. */
public class AdView extends View {
    private AdListener mAdListener;
    private OnPaidEventListener mOnPaidEventListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mOnPaidEventListener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        mAdListener.onAdLoaded();
        mOnPaidEventListener.onPaidEvent(new AdValue(1000, "USD"));
    }

    public void resume() {
        Log.i("Ads", "banner resumed");
    }

    public void pause() {
        Log.i("Ads", "banner paused");
    }

    public void destroy() {
        Log.i("Ads", "banner destroyed");
    }
}
