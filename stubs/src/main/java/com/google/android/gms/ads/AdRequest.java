// Stand-in for the ad SDK's AdRequest (stubs/: no ad service is reachable here). It carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
