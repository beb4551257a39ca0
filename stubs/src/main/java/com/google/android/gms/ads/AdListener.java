// Stand-in for the ad SDK's AdListener (stubs/): the callbacks an interstitial reports.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
