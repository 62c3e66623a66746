// A small replacement written for this app, standing in for a mobile ads SDK:
// a plain stand-in; no ads are served.
package com.google.android.gms.ads;

/** An ad request; it carries nothing. */
public class c_2 {
    /** Builds a request. */
    public static class a_2 {
        public a_2() {
        }

        public c_2 build() {
            return new c_2();
        }
    }
}
