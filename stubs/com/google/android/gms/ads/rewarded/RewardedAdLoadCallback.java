package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the ad service (not rebuilt here): the type of a field the app declares.
 */
public abstract class RewardedAdLoadCallback {
}
