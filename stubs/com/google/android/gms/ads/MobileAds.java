package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Stand-in for the ad service (not rebuilt here): no ad is fetched or played. A rewarded video
 * load reports success on the main thread, or failure when no ad unit id is given; show plays
 * opened, started, completed, rewarded and closed, and a shown video must be loaded again.
 */
public class MobileAds {
    public static void initialize(Context context) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new StandInRewardedVideoAd();
    }

    private static final class StandInRewardedVideoAd implements RewardedVideoAd {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private RewardedVideoAdListener listener;
        private boolean loaded;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            load(adUnitId);
        }

        @Override
        public void loadAd(String adUnitId, PublisherAdRequest request) {
            load(adUnitId);
        }

        private void load(final String adUnitId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loaded = !TextUtils.isEmpty(adUnitId);
                    if (listener == null) return;
                    if (loaded) listener.onRewardedVideoAdLoaded();
                    else listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            if (!loaded) return;
            loaded = false;
            if (listener == null) return;
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedVideoCompleted();
                    listener.onRewarded(new RewardItem() {
                    });
                    listener.onRewardedVideoAdClosed();
                }
            });
        }
    }
}
