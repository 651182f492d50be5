// Stand-in for the ad SDK's AdRequest (not served here): a request built with test device ids.
package com.google.android.gms.ads;

public class AdRequest {

    /** The code a load fails with when no ad can be served. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        /**
         * Ignores deviceId; the SDK's builder records it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
