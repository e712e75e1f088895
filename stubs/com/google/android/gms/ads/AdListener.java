// Stand-in for the Google Mobile Ads listener: the callbacks the app overrides, which no ad here
// ever calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
