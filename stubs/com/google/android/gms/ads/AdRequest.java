// A small replacement written for this app, standing in for a mobile ads SDK:
// a plain stand-in; no ads are served.
package com.google.android.gms.ads;

/** An ad request; it carries nothing. */
public class AdRequest {
    /** Builds a request. */
    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
