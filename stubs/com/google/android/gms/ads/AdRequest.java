// Stand-in for the Google Mobile Ads SDK (AdMob): every request fills at once on the calling thread.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
