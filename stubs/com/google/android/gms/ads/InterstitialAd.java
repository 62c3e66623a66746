// A small replacement written for this app, standing in for a mobile ads SDK:
// a plain stand-in; no ads are served.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad that is only a plain dialog; every load reports success. */
public class InterstitialAd {
    private final Context context;
    private AdListener listener;

    /** @param context an Activity, since show() opens a dialog */
    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String id) {
    }

    public void setAdListener(AdListener l) {
        listener = l;
    }

    /** Reports onAdLoaded on the main thread. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null)
                listener.onAdLoaded();
        });
    }

    /** Opens a dismissible dialog in place of the ad. */
    public void show() {
        new AlertDialog.Builder(context)
                .setMessage("An ad would show here.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
