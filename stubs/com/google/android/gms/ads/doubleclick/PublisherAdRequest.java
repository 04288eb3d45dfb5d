package com.google.android.gms.ads.doubleclick;

/**
 * Stand-in for the ad service (not rebuilt here): a request for the stand-in ADX ads.
 */
public class PublisherAdRequest {
    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
