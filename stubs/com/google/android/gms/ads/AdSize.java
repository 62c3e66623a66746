// A small replacement written for this app, standing in for a mobile ads SDK:
// a plain stand-in; no ads are served.
package com.google.android.gms.ads;

/** A banner size in dp. */
public final class AdSize {
    /** The standard 320 x 50 dp banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width, height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
