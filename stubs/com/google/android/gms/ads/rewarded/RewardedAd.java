// Stand-in for the Google Mobile Ads SDK (AdMob): every request fills at once on the calling thread.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback mCallback;
    private OnPaidEventListener mOnPaidEventListener;

    /** Fails when the device has no connected network, else loads. */
    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            callback.onAdFailedToLoad(new LoadAdError());
        } else {
            callback.onAdLoaded(new RewardedAd());
        }
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mOnPaidEventListener = listener;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    /**
     * Reports shown, paid, reward and dismissed before returning, throwing when a listener is
     * unset; the real ad waits for the user to watch and close it.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        mCallback.onAdShowedFullScreenContent();
        mOnPaidEventListener.onPaidEvent(new AdValue(3000, "USD"));
        rewardListener.onUserEarnedReward(new RewardItem() {
        });
        mCallback.onAdDismissedFullScreenContent();
    }
}
