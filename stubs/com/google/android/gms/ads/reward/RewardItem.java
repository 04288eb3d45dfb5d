package com.google.android.gms.ads.reward;

/**
 * Stand-in for the ad service (not rebuilt here): the reward handed to onRewarded.
 */
public interface RewardItem {
}
