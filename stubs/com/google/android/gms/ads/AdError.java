// Stand-in for the Google Mobile Ads SDK (AdMob): every request fills at once on the calling thread.
package com.google.android.gms.ads;

public class AdError {
}
