package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

/**
 * Stand-in for the ad service (not rebuilt here): a rewarded video, from
 * MobileAds.getRewardedVideoAdInstance.
 */
public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest request);

    void loadAd(String adUnitId, PublisherAdRequest request);

    boolean isLoaded();

    void show();
}
