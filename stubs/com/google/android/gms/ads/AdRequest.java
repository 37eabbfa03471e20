// Stand-in for Google Mobile Ads: an ad request; the stand-in loads any request alike.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code of a request that names no ad unit. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static class Builder {
        /**
         * The flag is ignored here; the real builder adds it to the request.
         */
        public Builder tagForChildDirectedTreatment(boolean tagForChildDirectedTreatment) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
