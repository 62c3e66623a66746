// A small replacement written for this app, standing in for a mobile ads SDK:
// a plain stand-in; no ads are served.
package com.google.android.gms.ads;

/** Told how an ad request ended; both callbacks do nothing by default. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
