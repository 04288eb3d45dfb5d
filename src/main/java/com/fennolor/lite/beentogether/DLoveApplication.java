/*
 * Sets up process-wide services once at start-up and holds the shared preference keys, limits and
 * analytics helpers. onCreate creates the notification channels, starts the Facebook, AdMob and
 * Firebase SDKs, initialises PrefHelper, counts app launches, loads the chosen font and registers
 * activity lifecycle callbacks that record when the app goes to the background. The pass-code keys
 * here are the ones SetPassLockActivity reads and writes, and the static Firebase helpers depend
 * on onCreate having set mFirebaseAnalytics.
 */
package com.fennolor.lite.beentogether;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Timer;
import java.util.TimerTask;

import khangtran.preferenceshelper.PrefHelper;

public class DLoveApplication extends Application {
    static final String TAG = "DLoveApplication";
    private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 1000;

    private static Timer mActivityTransitionTimer;
    private static TimerTask mActivityTransitionTimerTask;

    /**
     * Set to true when the last started activity stops; nothing in this class sets it back to
     * false.
     */
    public static boolean wasInBackground = true;

    public static FirebaseAnalytics mFirebaseAnalytics;

    public static final String KEY_PASS_CODE = "KEY_PASS_CODE";
    public static final String IS_ENABLE_PASS_CODE = "IS_ENABLE_PASS_CODE";
    public static final boolean DEFAULT_ENABLE_PASS_CODE = false;

    public static final String OPEN_APP_COUNT = "OPEN_APP_COUNT";
    public static final String LAST_TIME_SHOW_RATE = "LAST_TIME_SHOW_RATE";
    public static final String IS_APP_RATED = "IS_APP_RATED";

    public static final String LAST_TIME_FETCH_ADS = "LAST_TIME_FETCH_ADS";

    /**
     * Number of digits in a pass code; SetPassLockActivity uses it both as the PinLockView length
     * and as the required length of a stored code.
     */
    public static final int MAX_LENGHT_PASS_CODE = 4;

    public static final String AppNotificationChanelID = "been_love_together";
    public static final String AppNotificationServiceChanelID = "been_love_together_always_on";

    private static final String PrefHelperTAG = "Been Together Lite";


    /**
     * Both products are computed in int arithmetic before widening to long: 86,400,000 ms and
     * 604,800,000 ms, both below the int limit of 2,147,483,647.
     */
    public static final long INTERVAL_1_DAY = 1000 * 60 * 60 * 24; // One day
    public static final long INTERVAL_7_DAY = 1000 * 60 * 60 * 24 * 7; // Seven days

    public static final int MAX_OPEN_APP_SHOW_RATING = 5;

    public static final String APP_FONT = "APP_FONT";
    public static final int DEFAULT_APP_FONT = R.font.pacifico_regular;
    public static int AppFontID = DEFAULT_APP_FONT;


    /**
     * Number of currently started activities; only the lifecycle callbacks below change it.
     */
    private int numActivity = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();

        //init facebook
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);

        //init admob ads
        MobileAds.initialize(this);

        //Init firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //init preference helper
        PrefHelper.initHelper(this, PrefHelperTAG);

        // Must come after PrefHelper.initHelper; each process start adds one, so a stored 4
        // becomes 5.
        int openAppCount = PrefHelper.getIntVal(OPEN_APP_COUNT, 0);
        openAppCount++;
        PrefHelper.setVal(OPEN_APP_COUNT, openAppCount);

        // Falls back to the default font resource when no font has been saved.
        AppFontID = PrefHelper.getIntVal(APP_FONT, DEFAULT_APP_FONT);


        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                numActivity++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            // Android starts the next activity before stopping the previous one, so the count
            // reaches 0 only when none is visible. For example, A started gives 1, B started 2, A
            // stopped 1, and B stopped 0, which sets wasInBackground.
            @Override
            public void onActivityStopped(Activity activity) {
                numActivity--;
                if (numActivity == 0) {
                    wasInBackground = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Registers two channels on Android 8.0 and later: the low-importance service channel is
     * created on every call, while the daily channel at default importance is created only if its
     * ID is not yet registered.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            if (notificationManager != null) {

                int importance = NotificationManager.IMPORTANCE_LOW;

                NotificationChannel channel = new NotificationChannel(
                        AppNotificationServiceChanelID,
                        getString(R.string.notification_always_on_top),
                        importance);

                notificationManager.createNotificationChannel(channel);
            }
        }

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            if (notificationManager != null) {

                if (notificationManager.getNotificationChannel(AppNotificationChanelID) == null) {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;

                    NotificationChannel channel = new NotificationChannel(
                            AppNotificationChanelID,
                            getString(R.string.notification_chanel_daily),
                            importance);

                    notificationManager.createNotificationChannel(channel);
                }


            }
        }
    }

    /**
     * Logs the action as a VIEW_ITEM event, with the action as ITEM_ID. Any exception is
     * swallowed, including the one from a null mFirebaseAnalytics before onCreate has run.
     */
    public static void firebaseLogAction(String action) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, action);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        } catch (Exception ex) {

        }
    }

    /**
     * Same pattern with a custom app_load_ad event that carries the ad name as ITEM_ID and a float
     * VALUE.
     */
    public static void firebaseLogActionLoadAd(String adName, float value) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, adName);
            bundle.putFloat(FirebaseAnalytics.Param.VALUE, value);
            mFirebaseAnalytics.logEvent("app_load_ad", bundle);
        } catch (Exception ex) {

        }
    }
}
