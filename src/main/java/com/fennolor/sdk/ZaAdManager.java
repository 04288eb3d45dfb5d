/*
 * Single shared manager for interstitial and rewarded video ads from the Google Mobile Ads SDK.
 * For each format it chooses between TYPE_ADMOB and TYPE_ADX based on PrefHelper flags. init must
 * run first with an Activity: it stores the Activity, picks the types and unit ids, and resets the
 * load flags, and the load methods do nothing until it has run. One loadInterstitial call keeps an
 * ad ready, because its listeners load again after a close or 5 seconds after a failure.
 * showInterstitial shows a loaded ad only when the configured interval has passed since the last
 * show.
 */
package com.fennolor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;

import com.fennolor.lite.beentogether.Activity.MainActivity;
import com.fennolor.lite.beentogether.DLoveApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import khangtran.preferenceshelper.PrefHelper;

public class ZaAdManager {
    /**
     * These values are compared with mInterstitialAdType and mRewaredVideoAdType to pick the ad
     * classes and request builders.
     */
    public static final int TYPE_ADMOB = 1;
    public static final int TYPE_ADX = 2;

    /**
     * The instance keeps the Activity passed to init for as long as the process lives; the
     * annotation silences the lint warning about that.
     */
    @SuppressLint("StaticFieldLeak")
    private static ZaAdManager instance = null;

    public static ZaAdManager getInstance() {
        if (instance == null) {
            instance = new ZaAdManager();
        }
        return instance;
    }

    //config
    private Activity mContext;

    //interstitial
    private int mInterstitialAdType = TYPE_ADMOB;
    /**
     * Set by init from the preference that matches the chosen interstitial type, and passed to
     * each newly built interstitial.
     */
    private String mInterstitialAdId = "";
    /**
     * True means the next loadInterstitial creates and loads a new ad. It stays false while an ad
     * is loading or loaded, and is set back to true when an ad is closed or fails to load.
     */
    private boolean isNeedLoadInterstitial = true;
    /**
     * Only the object matching the type is built on each load. The TYPE_ADX branch of
     * showInterstitial also falls back to mInterstitialAd, which is assigned only in the
     * TYPE_ADMOB branch of loadInterstitial.
     */
    private InterstitialAd mInterstitialAd;
    private PublisherInterstitialAd mPublisherInterstitialAd;

    //Rewarded video
    private int mRewaredVideoAdType = TYPE_ADMOB;
    private String mRewardedVideoAdId = "";
    private boolean isNeedLoadRewardedVideo = true;
    private RewardedVideoAd mRewardedVideoAd;
    private RewardedAdLoadCallback adLoadCallback;
    private RewardedVideoAdListener mRewardVideoAdListener;

    /**
     * Example: if KEY_USE_INTERSTITIAL_ADX is true, the type is TYPE_ADX and the unit id comes
     * from KEY_INTERSTITIAL_ADX. Resetting isNeedLoadInterstitial lets the next loadInterstitial
     * build a new ad bound to the Activity passed here.
     */
    public void init(Activity mContext) {
        this.mContext = mContext;
        mInterstitialAdType = PrefHelper.getBooleanVal(MainActivity.KEY_USE_INTERSTITIAL_ADX, MainActivity.DEFAULT_USE_ADX) ? TYPE_ADX : TYPE_ADMOB;
        if (mInterstitialAdType == TYPE_ADX) {
            mInterstitialAdId = PrefHelper.getStringVal(MainActivity.KEY_INTERSTITIAL_ADX, "YOUR_INTERSTITIAL_ADX_UNIT_ID");
        } else {
            mInterstitialAdId = PrefHelper.getStringVal(MainActivity.KEY_INTERSTITIAL_ADMOB, "YOUR_INTERSTITIAL_ADMOB_UNIT_ID");
        }
        isNeedLoadInterstitial = true;

        mRewaredVideoAdType = PrefHelper.getBooleanVal(MainActivity.KEY_USE_REWARD_ADX, MainActivity.DEFAULT_USE_ADX) ? TYPE_ADX : TYPE_ADMOB;
        if (mRewaredVideoAdType == TYPE_ADX) {
            mRewardedVideoAdId = PrefHelper.getStringVal(MainActivity.KEY_VIDEO_ADX, "YOUR_VIDEO_ADX_UNIT_ID");
        } else {
            mRewardedVideoAdId = PrefHelper.getStringVal(MainActivity.KEY_VIDEO_ADMOB, "YOUR_VIDEO_ADMOB_UNIT_ID");
        }
        isNeedLoadRewardedVideo = true;
    }

    /**
     * The listener is attached only when loadVideo first creates the RewardedVideoAd, so it must
     * be set before that first call.
     */
    public void setRewardVideoAdListener(RewardedVideoAdListener listener) {
        this.mRewardVideoAdListener = listener;
    }

    /**
     * A value of 0 makes the first interval check pass. Example: with an interval of 60000 ms and
     * a show at time t, a call at t+30 s is skipped and a call at t+61 s shows the ad.
     */
    long lastTimeShowAd = 0;

    public void loadInterstitial() {
        if (mContext != null) {
            // The ad objects are created and loaded on the UI thread of the stored Activity.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        switch (mInterstitialAdType) {
                            case TYPE_ADX: {
                                // The flag blocks building a second ad while one is loading or
                                // loaded.
                                if (isNeedLoadInterstitial == true) {
                                    final long timeStartLoadAd = System.currentTimeMillis();
                                    //create new
                                    mPublisherInterstitialAd = new PublisherInterstitialAd(mContext);
                                    mPublisherInterstitialAd.setAdUnitId(mInterstitialAdId);
                                    mPublisherInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            // The load time is reported in seconds rounded to one
                                            // decimal: 2345 ms gives 2.345, times 10 is 23.45,
                                            // which rounds to 23, then 2.3.
                                            DLoveApplication.firebaseLogActionLoadAd("interstitial_ad", Math.round((System.currentTimeMillis() - timeStartLoadAd) / 1000f * 10) / 10f);
                                            DLoveApplication.firebaseLogAction("load_ads_success");
                                        }

                                        @Override
                                        public void onAdFailedToLoad(int errorCode) {
                                            try {
                                                // A failed ad cannot be shown, so the retry below
                                                // must be allowed to build a new one.
                                                isNeedLoadInterstitial = true;
                                                DLoveApplication.firebaseLogAction("load_ads_fail");
                                                // The retry waits 5000 ms, and there is no limit on
                                                // how many times it repeats until a load succeeds.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadInterstitial();
                                                    }
                                                }, 5000);
                                            } catch (RuntimeException ignored) {
                                            }
                                        }

                                        @Override
                                        public void onAdOpened() {

                                        }

                                        @Override
                                        public void onAdLeftApplication() {

                                        }

                                        @Override
                                        public void onAdClosed() {
                                            // After a close the used ad is spent, so a new one is
                                            // loaded for the next show.
                                            isNeedLoadInterstitial = true;
                                            loadInterstitial();
                                        }
                                    });
                                    mPublisherInterstitialAd.loadAd(new PublisherAdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build());
                                    // Clearing the flag right after starting the load keeps
                                    // repeated loadInterstitial calls from replacing the pending
                                    // ad.
                                    isNeedLoadInterstitial = false;
                                }
                                break;
                            }
                            // This follows the same flow as TYPE_ADX, using InterstitialAd and
                            // AdRequest.
                            case TYPE_ADMOB: {
                                if (isNeedLoadInterstitial == true) {
                                    final long timeStartLoadAd = System.currentTimeMillis();
                                    //create new
                                    mInterstitialAd = new InterstitialAd(mContext);
                                    mInterstitialAd.setAdUnitId(mInterstitialAdId);
                                    mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            DLoveApplication.firebaseLogActionLoadAd("interstitial_ad", Math.round((System.currentTimeMillis() - timeStartLoadAd) / 1000f * 10) / 10f);
                                            DLoveApplication.firebaseLogAction("load_ads_success");
                                        }

                                        @Override
                                        public void onAdFailedToLoad(int errorCode) {
                                            try {
                                                // A failed ad cannot be shown, so the retry below
                                                // must be allowed to build a new one.
                                                isNeedLoadInterstitial = true;
                                                DLoveApplication.firebaseLogAction("load_ads_fail");
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadInterstitial();
                                                    }
                                                }, 5000);
                                            } catch (RuntimeException ignored) {
                                            }

                                        }

                                        @Override
                                        public void onAdOpened() {

                                        }

                                        @Override
                                        public void onAdLeftApplication() {

                                        }

                                        @Override
                                        public void onAdClosed() {
                                            isNeedLoadInterstitial = true;
                                            loadInterstitial();
                                        }
                                    });
                                    mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build());
                                    isNeedLoadInterstitial = false;
                                }
                            }
                        }

                    } catch (Exception ignored) {

                    }
                }
            });
        }
    }

    public void showInterstitial(String nameLog) {
        // The interval comes from PrefHelper in milliseconds on each call. nameLog is logged only
        // when an ad is actually shown, which also restarts the interval.
        if ((System.currentTimeMillis() - lastTimeShowAd) > PrefHelper.getLongVal(MainActivity.KEY_INTERVAL_SHOW_ADS, MainActivity.DEFAULT_INTERVAL_TIME_SHOW_ADS)) {
            switch (mInterstitialAdType) {
                case TYPE_ADX: {
                    if (mPublisherInterstitialAd != null && mPublisherInterstitialAd.isLoaded()) {
                        lastTimeShowAd = System.currentTimeMillis();
                        DLoveApplication.firebaseLogAction(nameLog);
                        mPublisherInterstitialAd.show();
                    } else {
                        // With TYPE_ADX and no loaded publisher ad, an ad loaded earlier under
                        // TYPE_ADMOB is shown instead.
                        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                            lastTimeShowAd = System.currentTimeMillis();
                            DLoveApplication.firebaseLogAction(nameLog);
                            mInterstitialAd.show();
                        }
                    }
                    break;
                }
                case TYPE_ADMOB: {
                    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                        lastTimeShowAd = System.currentTimeMillis();
                        DLoveApplication.firebaseLogAction(nameLog);
                        mInterstitialAd.show();
                    }
                }
            }
        }
    }

    /**
     * The RewardedVideoAd is created once and reused. The unit id is read from PrefHelper on every
     * call, so a changed preference takes effect at the next load, while the type stays as init
     * chose it.
     */
    public void loadVideo() {
        if (mContext != null) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mRewardedVideoAd == null) {
                            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
                            mRewardedVideoAd.setRewardedVideoAdListener(mRewardVideoAdListener);
                        }
                        if (mRewaredVideoAdType == TYPE_ADX) {
                            String key_video_adx = PrefHelper.getStringVal(MainActivity.KEY_VIDEO_ADX, "YOUR_VIDEO_ADX_UNIT_ID");
                            mRewardedVideoAd.loadAd(key_video_adx, new PublisherAdRequest.Builder().build());
                        } else {
                            String key_video_admob = PrefHelper.getStringVal(MainActivity.KEY_VIDEO_ADMOB, "YOUR_VIDEO_ADMOB_UNIT_ID");
                            mRewardedVideoAd.loadAd(key_video_admob, new AdRequest.Builder().build());
                        }
                    } catch (Exception ignored) {

                    }
                }
            });
        }
    }

    /**
     * Nothing happens unless an ad has finished loading. No interval check applies, and
     * ZaAdManager starts no reload after the show, so another loadVideo call is needed for the
     * next ad.
     */
    public void showVideo() {
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
            DLoveApplication.firebaseLogAction("show_video_ads");
            mRewardedVideoAd.show();
        }
    }
}
