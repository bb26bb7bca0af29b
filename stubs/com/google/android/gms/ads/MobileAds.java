// Stand-in for the Google Mobile Ads SDK (AdMob): every request fills at once on the calling thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Refuses to start, as the real SDK does, when the manifest names no application id. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Bundle metaData;
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            metaData = null;
        }
        if (metaData == null || metaData.getString("com.google.android.gms.ads.APPLICATION_ID") == null) {
            throw new IllegalStateException("Missing application ID for AdMob in the manifest");
        }
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
