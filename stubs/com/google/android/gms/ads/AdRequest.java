package com.google.android.gms.ads;

/**
 * Stand-in for the ad service (not rebuilt here): a request for the stand-in ads.
 */
public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
