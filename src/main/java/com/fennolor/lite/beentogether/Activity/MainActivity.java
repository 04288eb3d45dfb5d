/*
 * Runs the app's main screen: a timed splash overlay, a PIN overlay, the couple's photos, names
 * and birthdays, a settings panel reached through the toolbar, and banner, interstitial and
 * rewarded ads. onCreate restores picker state, binds views, seeds and loads loveModelData from
 * PrefHelper, starts ads and schedules the splash to hide. Each onResume redraws from
 * loveModelData and decides whether the PIN overlay covers the screen. A photo edit runs
 * permission check, crop activity, onActivityResult, PrefHelper write, refreshUI, with
 * currentCropPhotoMode and updateLover carrying context between steps, while ad configuration is
 * fetched daily on a worker thread.
 */
package com.fennolor.lite.beentogether.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.fennolor.lite.beentogether.CustomView.LoveClockView;
import com.fennolor.lite.beentogether.CustomView.LoveInfoView;
import com.fennolor.lite.beentogether.CustomView.LoveNoteView;
import com.fennolor.lite.beentogether.CustomView.SettingPanel;
import com.fennolor.lite.beentogether.DLoveApplication;
import com.fennolor.lite.beentogether.Model.LoveModelData;
import com.fennolor.lite.beentogether.R;
import com.fennolor.lite.beentogether.Service.BeenLoveNotificationService;
import com.fennolor.sdk.Utils;
import com.fennolor.sdk.ZaAdManager;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.thebluealliance.spectrum.SpectrumDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import khangtran.preferenceshelper.PrefHelper;

import org.json.JSONObject;

/**
 * Serves as the LoveInfoView listener, receiving the wallpaper change, wallpaper reset and
 * screenshot requests, and as the single click handler for every toolbar, heart, lover and
 * watch-ads view registered in initUI, with onClick dispatching on the view id.
 */
public class MainActivity extends AppCompatActivity implements LoveInfoView.LoveInfoListener, View.OnClickListener {
    /**
     * Values for currentScreenOnTop; the two toolbar handlers only ever move it between
     * MAIN_SCREEN and SETTING_SCREEN, and onBackPressed reads it to decide whether back leaves the
     * activity.
     */
    private static final int MAIN_SCREEN = 0;
    private static final int SETTING_SCREEN = 2;
    private static final int WRITE_REQUEST_CODE = 1000;
    /**
     * Request codes passed to isWriteStoragePermissionGranted; onRequestPermissionsResult matches
     * them to restart the wallpaper flow (1001) or the avatar flow (1002) once write access is
     * granted.
     */
    private static final int WRITE_REQUEST_CODE_UPDATE_WALLPAPER = 1001;
    private static final int WRITE_REQUEST_CODE_UPDATE_AVATAR = 1002;
    /**
     * Values for updateLover: showOptions stores 1 or 2, and every check of the form updateLover >
     * NONE_LOVER accepts only those, so -1 means no lover has been chosen yet.
     */
    private static final int LEFT_LOVER = 1;
    private static final int RIGHT_LOVER = 2;
    /**
     * Values for currentCropPhotoMode, set just before a crop activity starts and put back to
     * CROP_NONE when its result is read or when the launch throws.
     */
    private static final int CROP_NONE = -1;
    private static final int CROP_WALLPAPER_MODE = 1;
    private static final int CROP_AVATAR_MODE = 2;
    private static final int NONE_LOVER = -1;
    private static final String TAG = "MainActivity";
    private static final int EVENT_SCREEN = 1;

    public static final String DEFAULT_BANNER_ADMOB = "YOUR_ADMOB_BANNER_ID";
    public static final String DEFAULT_BANNER_ADX = "YOUR_ADX_BANNER_ID";
    public static final String DEFAULT_BANNER_SETTING_ADMOB = "YOUR_ADMOB_BANNER_SETTING_ID";
    public static final String DEFAULT_BANNER_SETTING_ADX = "YOUR_ADX_BANNER_SETTING_ID";
    public static final String DEFAULT_INTERSTITIAL_ADMOB = "YOUR_ADMOB_INTERSTITIAL_ID";
    public static final String DEFAULT_INTERSTITIAL_ADX = "YOUR_ADX_INTERSTITIAL_ID";
    /**
     * Fallback of 45,000 ms stored under KEY_INTERVAL_SHOW_ADS when the fetched config has an
     * android object but no interval_show_ad field.
     */
    public static final long DEFAULT_INTERVAL_TIME_SHOW_ADS = 45000L;
    public static final boolean DEFAULT_USE_ADX = true;
    public static final String DEFAULT_VIDEO_ADMOB = "YOUR_ADMOB_REWARD_ID";
    public static final String DEFAULT_VIDEO_ADX = "YOUR_ADX_REWARD_ID";
    public static final String FIRST_OPEN = "FIRST_OPEN";
    public static final String IS_ENABLE_SHOW_RATE = "IS_ENABLE_SHOW_RATE";
    /**
     * Preference keys filled by fetchAdConfig from the downloaded config; of these ad keys, this
     * class itself reads back only KEY_TIME_WAIT_SHOW_ADS, in handleSplashScreen, and
     * IS_ENABLE_SHOW_RATE, in isCanShowRateDialog.
     */
    public static final String KEY_BANNER_ADMOB = "KEY_BANNER_ADMOB";
    public static final String KEY_BANNER_ADX = "KEY_BANNER_ADX";
    public static final String KEY_BANNER_SETTING_ADMOB = "KEY_BANNER_SETTING_ADMOB";
    public static final String KEY_BANNER_SETTING_ADX = "KEY_BANNER_SETTING_ADX";
    public static final String KEY_FIRST_TIME_WATCH_VIDEO = "KEY_FIRST_TIME_WATCH_VIDEO";
    public static final String KEY_INTERSTITIAL_ADMOB = "KEY_INTERSTITIAL_ADMOB";
    public static final String KEY_INTERSTITIAL_ADX = "KEY_INTERSTITIAL_ADX";
    public static final String KEY_INTERVAL_SHOW_ADS = "KEY_INTERVAL_SHOW_ADS";
    /**
     * Prefix for the one-time tooltip flags: MAIN, LOVER, HEART_COLOR and SETTING are appended,
     * each flag defaults to true and is set false the first time its tooltip is shown.
     */
    public static final String KEY_NEED_SHOW_TOOLTIPS = "KEY_NEED_SHOW_TOOLTIPS";
    public static final String KEY_TIME_WAIT_SHOW_ADS = "KEY_TIME_WAIT_SHOW_ADS";
    public static final String KEY_USE_BANNER_ADX = "KEY_USE_BANNER_ADX";
    public static final String KEY_USE_INTERSTITIAL_ADX = "KEY_USE_INTERSTITIAL_ADX";
    public static final String KEY_USE_REWARD_ADX = "KEY_USE_REWARD_ADX";
    public static final String KEY_VIDEO_ADMOB = "KEY_VIDEO_ADMOB";
    public static final String KEY_VIDEO_ADX = "KEY_VIDEO_ADX";
    /**
     * Intent extra read in onCreate; a non-empty value is passed unchanged to
     * DLoveApplication.firebaseLogAction as the event name.
     */
    public static final String SOURCE_OPEN_APP = "SOURCE_OPEN_APP";
    public static final String TAG_DATE_PICKER = "TAG_DATE_PICKER";
    public static final String URL_ADS_CONFIG = "https://raw.githubusercontent.com/example-user/PrivacyPolicy/master/beentogether.lite.adx";
    public static final String URL_ONE_LINK = "http://onelink.to/example";
    /**
     * Built by initData on each onCreate and then changed in place by every edit handler before
     * the matching PrefHelper write; being public static, it can be reached through the class
     * without an activity instance.
     */
    public static LoveModelData loveModelData;

    /**
     * Folder on external storage that receives every crop output; onCreate and each crop launch
     * create it when it is missing, so a folder removed while the app runs is made again.
     */
    public static final File fileRootCache = new File(Environment.getExternalStorageDirectory() + "/BeenTogether/");
    private FrameLayout toolbar;
    private ImageButton btnEvent, btnSetting;
    private LinearLayout rootSetting;
    private TextView screenTitle;
    private ImageView mainBg, iconApp;
    private TextView titleApp, descApp;
    /**
     * These helpers exist from construction but have no views until initUI passes them the root
     * layouts, so none of their refresh or repeating methods should run before initUI.
     */
    private LoveInfoView loveInfoView = new LoveInfoView();
    private LoveClockView loveClockView = new LoveClockView();
    private LoveNoteView loveNoteView = new LoveNoteView();
    private SettingPanel settingView = new SettingPanel();
    private LinearLayout overlayView;
    private RelativeLayout rootMainView;
    /**
     * Which lover the pending avatar edit targets; it has to outlive the permission dialog and the
     * crop activity, so onSaveInstanceState stores it and onCreate restores it.
     */
    private int updateLover = NONE_LOVER;
    private int currentScreenOnTop = MAIN_SCREEN;
    private int currentCropPhotoMode = CROP_NONE;
    private RelativeLayout rootCoupleInfo, mRootPassCode;
    private ImageView imageHeart, icWatchAds;
    private LinearLayout btnWatchAds;
    private CircleImageView leftLoverAvatar;
    private TextView leftLoverName, leftLoverBirthDay;
    private ImageView leftLoverGender;
    private ImageView leftLoverZodiac;
    private CircleImageView rightLoverAvatar;
    private TextView rightLoverName, rightLoverBirthDay;
    private ImageView rightLoverGender;
    private ImageView rightLoverZodiac;
    private AdView mMainAdView;
    private AdView mSettingAdView;
    private PinLockView mPinLockView;
    private IndicatorDots mIndicatorDots;
    private TextView mTextPinLockStatus;
    /**
     * Cleared right after a crop activity starts so the resume on return skips the PIN overlay;
     * checkPassCode sets it back to true, so the skip covers one return only.
     */
    private boolean mIsNeedShowPassCode = true;
    private PinLockListener mPinLockListener = new PinLockListener() {
        @Override
        public void onComplete(String pin) {
            try {
                // An empty stored code never matches, so while no code is saved every completed
                // entry goes to wrongEffect.
                final String password = PrefHelper.getStringVal(DLoveApplication.KEY_PASS_CODE, "");
                if (!TextUtils.isEmpty(pin) && !TextUtils.isEmpty(password) && password.equals(pin)) {
                    mPinLockView.resetPinLockView();
                    // On a match the overlay fades out and only becomes GONE when the fade ends;
                    // the interstitial request is made at that same moment.
                    Utils.fadeOutView(mRootPassCode, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ZaAdManager.getInstance().showInterstitial("ad_show_unlock_pin");
                            mRootPassCode.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                } else {
                    wrongEffect();
                }
            } catch (RuntimeException ignored) {
            }

        }

        @Override
        public void onEmpty() {
            Log.d(TAG, "Pin empty");
        }

        @Override
        public void onPinChange(int pinLength, String intermediatePin) {
            Log.d(TAG, "Pin changed, new length " + pinLength);
        }
    };
    /**
     * Stops a second fetch from starting while a worker thread is still downloading; the worker
     * clears it after the response has been read and parsed.
     */
    private boolean isFetchingAdConfig = false;
    /**
     * Set by every onRequestPermissionsResult, granted or not, and consumed by the next
     * checkPassCode, which then returns without touching the PIN overlay; saved across recreation
     * with the other picker state.
     */
    private boolean isRequestPermissionsResultCalled = false;
    /**
     * Runs the shake checker once at once, after which it reposts itself, and starts the clock and
     * note repeating tasks; onCreate calls this once and onDestroy undoes it through
     * stopRepeatingTask.
     */
    void startRepeatingTask() {
        if (mStatusShakeWatchAdsChecker != null) mStatusShakeWatchAdsChecker.run();
        if (loveClockView != null) loveClockView.startCountDateRepeatingTask();
        if (loveNoteView != null) loveNoteView.startLoveNoteRepeatingTask();
    }
    void stopRepeatingTask() {
        // Removing the pending callback is what ends the self-rescheduling shake loop, since the
        // checker reposts itself from its finally block.
        if (mShakeWatchAdsHandler != null) mShakeWatchAdsHandler.removeCallbacks(mStatusShakeWatchAdsChecker);
        if (loveClockView != null) loveClockView.stopCountDateRepeatingTask();
        if (loveNoteView != null) loveNoteView.stopLoveNoteRepeatingTask();
    }

    /**
     * Also the default for time_wait_splash when fetchAdConfig finds that field missing.
     */
    public static final long TIME_WAIT_SHOW_ADS = 5 * 1000;

    /**
     * Delay between shakes of the watch-ads icon: the checker reposts itself every 3,000 ms until
     * stopRepeatingTask removes it.
     */
    private int mShakeWatchAdsInterval = 3 * 1000;
    private Handler mShakeWatchAdsHandler = new Handler();
    Runnable mStatusShakeWatchAdsChecker = new Runnable() {
        @Override
        public void run() {
            try {
                handleShakeWatchAds();
            } catch (Exception ignore) {
            }finally {
                // The repost sits in finally so an exception from handleShakeWatchAds does not end
                // the loop; only removeCallbacks in stopRepeatingTask stops it.
                if(mShakeWatchAdsHandler!=null) mShakeWatchAdsHandler.postDelayed(mStatusShakeWatchAdsChecker, mShakeWatchAdsInterval);
            }
        }
    };
    /**
     * Loaded lazily on the first shake and then reused for every later one.
     */
    Animation animShake = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!fileRootCache.exists()) fileRootCache.mkdir();
        // Restored before the views are built so that a crop or permission result delivered to a
        // recreated activity still finds its crop mode, lover choice and PIN flags.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("currentCropPhotoMode"))
                currentCropPhotoMode = savedInstanceState.getInt("currentCropPhotoMode");
            if (savedInstanceState.containsKey("updateLover"))
                updateLover = savedInstanceState.getInt("updateLover");
            if (savedInstanceState.containsKey("mIsNeedShowPassCode"))
                mIsNeedShowPassCode = savedInstanceState.getBoolean("mIsNeedShowPassCode");
            if (savedInstanceState.containsKey("isRequestPermissionsResultCalled"))
                isRequestPermissionsResultCalled = savedInstanceState.getBoolean("isRequestPermissionsResultCalled");
        }
        // Order matters: setContentView and initUI bind the views that setAds touches, btnWatchAds
        // and both banners; initData builds loveModelData before onResume calls refreshUI; and
        // handleSplashScreen schedules hideSplash last.
        setContentView(R.layout.activity_main);
        initUI();
        initData();
        setAds();
        handleSplashScreen();

        if (getIntent() != null) {
            String source = getIntent().getStringExtra(SOURCE_OPEN_APP);
            if (!TextUtils.isEmpty(source)) {
                DLoveApplication.firebaseLogAction(source);
            }
        }

        startRepeatingTask();
    }

    private void handleShakeWatchAds() {
        // Posted to the UI thread because view animations must start there; any exception, for
        // example from a view left unbound by initUI, is dropped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(animShake==null) animShake = AnimationUtils.loadAnimation(MainActivity.this, R.anim.shake_anim);
                    icWatchAds.startAnimation(animShake);
                }catch (Exception ignore){}
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRepeatingTask();
    }

    /**
     * Feedback for a wrong PIN: shakes the status text, vibrates for 300 ms, then clears the
     * entered digits 100 ms later on the UI thread so the next attempt starts empty.
     */
    private void wrongEffect() {
        final Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_anim);
        mTextPinLockStatus.startAnimation(shake);
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists only from API 26; older versions fall back to the plain duration
        // overload with the same 300 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(300);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mPinLockView.resetPinLockView();
                        } catch (RuntimeException ignored){
                        }
                    }
                });
            }
        }, 100);
    }

    private void handleSplashScreen() {
        // KEY_TIME_WAIT_SHOW_ADS is the key that fetchAdConfig writes. With
        // no stored value the splash stays for TIME_WAIT_SHOW_ADS, 5 × 1000 = 5000 ms.
        final long timeWait = PrefHelper.getLongVal(KEY_TIME_WAIT_SHOW_ADS, TIME_WAIT_SHOW_ADS);

        // The Handler is created on the main thread, so hideSplash runs there once timeWait
        // milliseconds have passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSplash();
            }
        }, timeWait);
    }

    /**
     * One try wraps the whole sequence, so an exception from init or an early load skips every
     * later step, including the banners, and only logs ad_handler_ex.
     */
    private void setAds() {
        try {
            ZaAdManager.getInstance().init(this);
            ZaAdManager.getInstance().loadInterstitial();
            ZaAdManager.getInstance().setRewardVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    // The watch-ads button stays invisible from initUI until a rewarded video has
                    // loaded.
                    btnWatchAds.setVisibility(View.VISIBLE);
                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // Another video is requested after each close so a later tap has one ready;
                    // the button only reappears when that load succeeds.
                    ZaAdManager.getInstance().loadVideo();
                }

                @Override
                public void onRewardedVideoStarted() {
                    // INVISIBLE keeps the button's layout space, so nothing around it shifts while
                    // it is hidden.
                    btnWatchAds.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // The quote dialog is opened only from this callback, so a video closed before
                    // the reward is granted shows nothing.
                    handleVideoSuccess();
                }

                @Override
                public void onRewardedVideoCompleted() {

                }
            });
            ZaAdManager.getInstance().loadVideo();
            loadBannerAd();
        }catch (RuntimeException e){
            DLoveApplication.firebaseLogAction("ad_handler_ex");
        }
    }

    /**
     * Shows one random entry of R.array.quotes in the shared dialog_rating layout, relabelling its
     * two buttons as share and close.
     */
    private void handleVideoSuccess() {
        try{
        DLoveApplication.firebaseLogAction("show_reward_ads_love_quotes");
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_rating, null);
        TextView content = dialogView.findViewById(R.id.text_content);
        String[] quotes = getResources().getStringArray(R.array.quotes);
        final String quote;
        // nextInt(length) yields 0 to length - 1, so with 30 quotes any index from 0 to 29 can be
        // picked; an empty array leaves quote empty and the text view keeps whatever the layout
        // gave it.
        if(quotes!=null&&quotes.length>0){
            quote = quotes[new Random().nextInt(quotes.length)];
            content.setText(quote);
        } else {
            quote = "";
        }
        Button btnShare = dialogView.findViewById(R.id.buttonSubmit);
        btnShare.setText(getString(R.string.share));
        Button btnCancel = dialogView.findViewById(R.id.buttonCancel);
        btnCancel.setText(getString(R.string.close));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DLoveApplication.firebaseLogAction("cancel_share_love_quotes");
                dialog.dismiss();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DLoveApplication.firebaseLogAction("share_love_quotes");
                dialog.dismiss();
                try{
                    Toast.makeText(getApplicationContext(), quote, Toast.LENGTH_SHORT).show();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // The shared text is the quote, a newline, then the download line ending in
                    // URL_ONE_LINK; createChooser lets the user pick the receiving app.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, quote + "\nDownload Been Together: " + URL_ONE_LINK);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.love_quote)));
                } catch (Exception e){
                }
            }
        });
        dialog.setView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        } catch (RuntimeException ignore){

        }
    }

    /**
     * Both banners are requested at start-up, the settings banner too even though its panel starts
     * hidden; the listeners only call the base methods.
     */
    private void loadBannerAd() {
        mMainAdView = findViewById(R.id.main_banner);
        mMainAdView.setAdListener(new AdListener(){
            /**
             * Called when an ad is loaded.
             */
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            /**
             * Called when an ad request failed.
             */
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
        mMainAdView.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());

        mSettingAdView = findViewById(R.id.setting_banner);
        mSettingAdView.setAdListener(new AdListener(){
            /**
             * Called when an ad is loaded.
             */
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            /**
             * Called when an ad request failed.
             */
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
        mSettingAdView.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
    }

    /**
     * Posted once from handleSplashScreen; the visibility check keeps the fade and the config
     * fetch from running twice if it is ever called again.
     */
    private void hideSplash() {
        try{
            if (overlayView.getVisibility() == View.VISIBLE) {
                Utils.fadeOutView(overlayView, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        overlayView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The fetch starts here, after the splash, rather than in onCreate;
                // fetchAdConfig's own guards then decide whether anything is downloaded.
                fetchAdConfig();
            }

            // hideSplash runs from a delayed post, so onResume and checkPassCode have normally run
            // first and the overlay's visibility already reflects the PIN decision; with no stored
            // OPEN_APP_COUNT the default 1 blocks the ad.
            if(mRootPassCode.getVisibility()!= View.VISIBLE){
                int openAppCount = PrefHelper.getIntVal(DLoveApplication.OPEN_APP_COUNT,1);
                if (openAppCount > 1) {
                    //only show ads when the passcode screen is hidden and the app was opened before
                    ZaAdManager.getInstance().showInterstitial("ad_show_hide_splash");
                }
            }

            // Starts the one-time tooltip chain: main image, then both avatars, then the heart,
            // then the settings button, each later step launched from the previous tooltip's hide
            // callback.
            showMainTooltips();
        }catch (RuntimeException ignored){
        }
    }

    private void showHeartTooltips() {
        // Only reached from the left avatar tooltip's hide callback; the flag is cleared before
        // showing, so this tooltip appears at most once while the preference is kept.
        if (PrefHelper.getBooleanVal(KEY_NEED_SHOW_TOOLTIPS + "HEART_COLOR", true)) {
            PrefHelper.setVal(KEY_NEED_SHOW_TOOLTIPS + "HEART_COLOR",false);
            ViewTooltip.on(imageHeart).autoHide(true, 2000).clickToHide(true).text(getString(R.string.pick_color)).textColor(Color.WHITE).color(0xffef0c4f)
                    .position(ViewTooltip.Position.BOTTOM).textTypeFace(ResourcesCompat.getFont(this, R.font.dancing_script_bold)).corner(50).withShadow(false).textSize(TypedValue.COMPLEX_UNIT_SP, 12)
                    .onHide(new ViewTooltip.ListenerHide() {
                        @Override
                        public void onHide(View view) {
                            showSettingTooltips();
                        }
                    })
                    .show();
        }

    }

    private void showSettingTooltips() {
        if (PrefHelper.getBooleanVal(KEY_NEED_SHOW_TOOLTIPS + "SETTING", true)) {
            PrefHelper.setVal(KEY_NEED_SHOW_TOOLTIPS + "SETTING",false);
            ViewTooltip.on(btnSetting).autoHide(true, 2000).clickToHide(true).text(getString(R.string.title_settings)).textColor(Color.WHITE).color(0xffef0c4f)
                    .position(ViewTooltip.Position.BOTTOM).textTypeFace(ResourcesCompat.getFont(this, R.font.dancing_script_bold)).corner(50).withShadow(false).textSize(TypedValue.COMPLEX_UNIT_SP, 12)
                    .onHide(new ViewTooltip.ListenerHide() {
                        @Override
                        public void onHide(View view) {

                        }
                    })
                    .show();
        }

    }


    private void showMainTooltips() {
        // When this flag is already false the chain never starts, so the later tooltips can only
        // appear in a run where this one is shown.
        if (PrefHelper.getBooleanVal(KEY_NEED_SHOW_TOOLTIPS + "MAIN", true)) {
            PrefHelper.setVal(KEY_NEED_SHOW_TOOLTIPS + "MAIN",false);
            ViewTooltip.on(findViewById(R.id.main_image)).autoHide(true, 4000).clickToHide(true).align(ViewTooltip.ALIGN.CENTER).text(getString(R.string.edit_information)).textColor(Color.WHITE).color(0xffef0c4f)
                    .position(ViewTooltip.Position.BOTTOM).textTypeFace(ResourcesCompat.getFont(this, R.font.dancing_script_bold)).corner(50).withShadow(false).textSize(TypedValue.COMPLEX_UNIT_SP, 12)
                    .onHide(new ViewTooltip.ListenerHide() {
                        @Override
                        public void onHide(View view) {
                            showLoverTooltips();
                        }
                    })
                    .show();
        }
    }

    private void showLoverTooltips() {
        if (PrefHelper.getBooleanVal(KEY_NEED_SHOW_TOOLTIPS + "LOVER", true)) {
            PrefHelper.setVal(KEY_NEED_SHOW_TOOLTIPS + "LOVER",false);
            // Both avatars get a tooltip at the same time, but only the left one's hide callback
            // continues the chain to the heart.
            ViewTooltip.on(leftLoverAvatar).autoHide(true, 2000).clickToHide(true).text(getString(R.string.edit_lover_info)).textColor(Color.WHITE).color(0xffef0c4f)
                    .position(ViewTooltip.Position.BOTTOM).textTypeFace(ResourcesCompat.getFont(this, R.font.dancing_script_bold)).corner(50).withShadow(false).textSize(TypedValue.COMPLEX_UNIT_SP, 12)
                    .onHide(new ViewTooltip.ListenerHide() {
                        @Override
                        public void onHide(View view) {
                            showHeartTooltips();
                        }
                    })
                    .show();
            ViewTooltip.on(rightLoverAvatar).autoHide(true, 2000).clickToHide(true).text(getString(R.string.edit_lover_info)).textColor(Color.WHITE).color(0xffef0c4f)
                    .position(ViewTooltip.Position.BOTTOM).textTypeFace(ResourcesCompat.getFont(this, R.font.dancing_script_bold)).corner(50).withShadow(false).textSize(TypedValue.COMPLEX_UNIT_SP, 12)
                    .onHide(new ViewTooltip.ListenerHide() {
                        @Override
                        public void onHide(View view) {
                        }
                    })
                    .show();
        }

    }

    /**
     * Downloads the ad configuration at most once a day and copies it into PrefHelper; the values
     * are only read later, for example the splash wait on the next launch, and nothing already on
     * screen changes.
     */
    private void fetchAdConfig() {
        if (isFetchingAdConfig) return;
        // With no stored LAST_TIME_FETCH_ADS the default 0 makes the gap huge, so the first run
        // always fetches; a fetch 23 hours ago gives 82,800,000 ms, below 86,400,000, and is
        // skipped.
        if (System.currentTimeMillis() - PrefHelper.getLongVal(DLoveApplication.LAST_TIME_FETCH_ADS, 0)  > TimeUnit.DAYS.toMillis(1)) {
            isFetchingAdConfig = true;

            // Network I/O must stay off the main thread, so the request, the parse and the
            // preference writes all run on a plain thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(URL_ADS_CONFIG);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream inputStream = connection.getInputStream();
                        if (inputStream != null) {
                            StringBuilder sb = new StringBuilder();
                            try (BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                                String line;
                                // readLine strips line breaks and the lines are joined without
                                // them, which JSON parsing tolerates because whitespace between
                                // tokens is optional.
                                while ((line = bReader.readLine()) != null) {
                                    sb.append(line);
                                }
                            }
                            String jsonString = sb.toString();
                            JSONObject jsonObject = new JSONObject(jsonString);
                            // Only the android object is read; without it nothing is stored,
                            // LAST_TIME_FETCH_ADS keeps its old value, and the next splash tries
                            // again.
                            if (jsonObject.has("android")) {
                                jsonObject = jsonObject.getJSONObject("android");

                                final String keyBannerAdmob = jsonObject.optString("admob_banner_id", DEFAULT_BANNER_ADMOB);
                                final String keyBannerSettingAdmob = jsonObject.optString("admob_banner_setting_id", DEFAULT_BANNER_SETTING_ADMOB);
                                final String keyInterstitialAdmob = jsonObject.optString("admob_interstitial_id", DEFAULT_INTERSTITIAL_ADMOB);
                                final String keyVideoAdmob = jsonObject.optString("admob_reward_id", DEFAULT_VIDEO_ADMOB);

                                final String keyBannerAdx = jsonObject.optString("adx_banner_id", DEFAULT_BANNER_ADX);
                                final String keyBannerSettingAdx = jsonObject.optString("adx_banner_setting_id", DEFAULT_BANNER_SETTING_ADX);
                                final String keyInterstitialAdx = jsonObject.optString("adx_interstitial_id", DEFAULT_INTERSTITIAL_ADX);
                                final String keyVideoAdx = jsonObject.optString("adx_reward_id", DEFAULT_VIDEO_ADX);

                                // These flags are true only for the number 1; any other number or
                                // a missing key stores false, so use_banner_adx of 2 still stores
                                // false.
                                final boolean isUseAdxBanner = jsonObject.optInt("use_banner_adx", 0)==1;
                                final boolean isUseAdxInterstitial = jsonObject.optInt("use_interstitial_adx", 0)==1;
                                final boolean isUseAdxVideo = jsonObject.optInt("use_reward_adx", 0)==1;

                                // enable_rate defaults to false, so a config without it switches
                                // the rate dialog off through isCanShowRateDialog.
                                final boolean isEnableShowRate = jsonObject.optBoolean("enable_rate",false);
                                final long timeWaitSplash = jsonObject.optLong("time_wait_splash", TIME_WAIT_SHOW_ADS);
                                final long defaultIntervalTimeShowAds = jsonObject.optLong("interval_show_ad", DEFAULT_INTERVAL_TIME_SHOW_ADS);

                                PrefHelper.setVal(KEY_BANNER_ADMOB, keyBannerAdmob);
                                PrefHelper.setVal(KEY_BANNER_SETTING_ADMOB, keyBannerSettingAdmob);
                                PrefHelper.setVal(KEY_INTERSTITIAL_ADMOB, keyInterstitialAdmob);
                                PrefHelper.setVal(KEY_VIDEO_ADMOB, keyVideoAdmob);

                                PrefHelper.setVal(KEY_BANNER_ADX, keyBannerAdx);
                                PrefHelper.setVal(KEY_BANNER_SETTING_ADX, keyBannerSettingAdx);
                                PrefHelper.setVal(KEY_INTERSTITIAL_ADX, keyInterstitialAdx);
                                PrefHelper.setVal(KEY_VIDEO_ADX, keyVideoAdx);

                                PrefHelper.setVal(KEY_USE_BANNER_ADX, isUseAdxBanner);
                                PrefHelper.setVal(KEY_USE_INTERSTITIAL_ADX, isUseAdxInterstitial);
                                PrefHelper.setVal(KEY_USE_REWARD_ADX, isUseAdxVideo);

                                PrefHelper.setVal(KEY_TIME_WAIT_SHOW_ADS, timeWaitSplash);
                                PrefHelper.setVal(KEY_INTERVAL_SHOW_ADS, defaultIntervalTimeShowAds);

                                PrefHelper.setVal(IS_ENABLE_SHOW_RATE, isEnableShowRate);

                                // Written last, so the one-day throttle only starts after every
                                // other value has been stored.
                                PrefHelper.setVal(DLoveApplication.LAST_TIME_FETCH_ADS, System.currentTimeMillis());
                            }
                        }

                        isFetchingAdConfig = false;

                    } catch (Exception ignore) {
                    }
                }
            }).start();
        }
    }

    /**
     * LAST_TIME_SHOW_RATE is stamped as soon as the dialog is built, so even cancelling starts a
     * fresh one-day wait before isCanShowRateDialog passes again.
     */
    private void showRatePopup() {
        try{
            DLoveApplication.firebaseLogAction("show_rate_dialog");
            PrefHelper.setVal(DLoveApplication.LAST_TIME_SHOW_RATE, System.currentTimeMillis());
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_rating, null);
            TextView content = dialogView.findViewById(R.id.text_content);
            content.setText(getString(R.string.please_rate_us));
            Button btnSubmit = dialogView.findViewById(R.id.buttonSubmit);

            Button btnCancel = dialogView.findViewById(R.id.buttonCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DLoveApplication.firebaseLogAction("cancel_rate_dialog");
                    dialog.dismiss();
                }
            });

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DLoveApplication.firebaseLogAction("go_rate_dialog");
                    dialog.dismiss();
                    // Opens the app's own Play Store listing built from the package name;
                    // IS_APP_RATED is set after startActivity returns, and once true
                    // isCanShowRateDialog never passes again.
                    String appUrl = "https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(appUrl));
                    startActivity(intent);
                    PrefHelper.setVal(DLoveApplication.IS_APP_RATED, true);
                }
            });
            dialog.setView(dialogView);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }catch (RuntimeException ignore){

        }
    }

    /**
     * All three must hold: enabled by config, not rated, and more than a day since the last stamp.
     * A missing stamp defaults to now, giving a gap near 0 and false; initData stamps the first
     * open, so 25 hours later the gap is 90,000,000 ms and passes.
     */
    private boolean isCanShowRateDialog() {
        boolean isEnableShowRate = PrefHelper.getBooleanVal(IS_ENABLE_SHOW_RATE, false);
        boolean isAppRated = PrefHelper.getBooleanVal(DLoveApplication.IS_APP_RATED, false);
        long lastTimeShowRate = System.currentTimeMillis() - PrefHelper.getLongVal(DLoveApplication.LAST_TIME_SHOW_RATE, System.currentTimeMillis());
        return isEnableShowRate && !isAppRated && lastTimeShowRate > TimeUnit.DAYS.toMillis(1);
    }

    /**
     * ContextCompat starts a foreground service on API 26 and later and an ordinary service before
     * that; refreshUI calls this on every redraw while the always-on option is enabled.
     */
    void startLoveDayNotificationService(){
        try {
            Intent startServiceIntent = new Intent(this, BeenLoveNotificationService.class);
            ContextCompat.startForegroundService(this, startServiceIntent);
        } catch (RuntimeException ignore){
        }
    }

    /**
     * Returns from settings to the main screen and does nothing unless settings is on top; either
     * the rate dialog or an interstitial is shown, never both.
     */
    private void btnLeftToolbarEvent() {
        if (currentScreenOnTop == SETTING_SCREEN) {
            if (isCanShowRateDialog()) {
                showRatePopup();
            } else {
                ZaAdManager.getInstance().showInterstitial("ad_show_close_setting");
            }

            screenTitle.setText(getResources().getString(R.string.app_title));
            // The state changes before the fades run, so a second tap during the animation fails
            // the check above and is ignored.
            currentScreenOnTop = MAIN_SCREEN;
            // Views fading in are made visible first and views fading out are hidden only when
            // their animation ends, so both screens are drawn during the cross-fade.
            rootMainView.setVisibility(View.VISIBLE);
            btnSetting.setVisibility(View.VISIBLE);
            Utils.fadeInView(btnSetting, null);
            Utils.fadeInView(rootMainView, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {


                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            Utils.fadeOutView(rootSetting, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rootSetting.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            Utils.fadeOutView(btnEvent, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    btnEvent.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            DLoveApplication.firebaseLogAction("click_settings");
        }
    }

    /**
     * Mirror of btnLeftToolbarEvent for opening settings: it only acts while the main screen is on
     * top and ends by setting SETTING_SCREEN, which sends the back button to btnLeftToolbarEvent.
     */
    private void btnRightToolbarEvent() {
        if (currentScreenOnTop == MAIN_SCREEN) {
            btnEvent.setVisibility(View.VISIBLE);
            rootSetting.setVisibility(View.VISIBLE);
            Utils.fadeOutView(btnSetting, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    btnSetting.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            Utils.fadeInView(btnEvent, null);
            Utils.fadeInView(rootSetting, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            Utils.fadeOutView(rootMainView, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rootMainView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            currentScreenOnTop = SETTING_SCREEN;
            screenTitle.setText(getString(R.string.title_settings));
            DLoveApplication.firebaseLogAction("click_main_screen");
        }
    }

    /**
     * Binds every view and hands the root layouts to the helper views; an exception partway is
     * swallowed, leaving the remaining fields null for later code.
     */
    private void initUI() {
        try{
            rootMainView = findViewById(R.id.root_main);
            loveInfoView.initView(this, rootMainView);
            loveInfoView.setOnLoveInfoListener(this);
            loveClockView.initView(this, rootMainView);
            loveNoteView.initView(this, rootMainView);

            rootSetting = findViewById(R.id.root_setting);
            settingView.initView(this, rootSetting);

            toolbar = findViewById(R.id.toolbar);
            btnEvent = findViewById(R.id.button_event);
            btnEvent.setVisibility(View.INVISIBLE);
            btnEvent.setOnClickListener(this);

            btnSetting = findViewById(R.id.button_settings);
            btnSetting.setVisibility(View.VISIBLE);
            btnSetting.setOnClickListener(this);

            screenTitle = findViewById(R.id.screen_title);
            mainBg = findViewById(R.id.main_bg);
            overlayView = findViewById(R.id.overlay_view);

            // The splash overlay starts visible with its icon, title and description hidden; the
            // icon fades in over 1,000 ms and, when that ends, title and description fade in
            // together over another 1,000 ms.
            overlayView.setVisibility(View.VISIBLE);
            iconApp = findViewById(R.id.app_ic);
            iconApp.setVisibility(View.INVISIBLE);
            titleApp = findViewById(R.id.app_title);
            titleApp.setVisibility(View.INVISIBLE);
            descApp = findViewById(R.id.app_description);
            descApp.setVisibility(View.INVISIBLE);
            Utils.fadeInView(iconApp, 1000, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.fadeInView(titleApp, 1000, null);
                            Utils.fadeInView(descApp, 1000, new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


            rootCoupleInfo = findViewById(R.id.root_couple_info);
            imageHeart = findViewById(R.id.img_heart);
            imageHeart.setOnClickListener(this);
            // The heart pulses with an endless scale animation for as long as the view lives,
            // independent of the repeating tasks.
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_in_out_infinite);
            imageHeart.startAnimation(anim);

            btnWatchAds = findViewById(R.id.btn_watch_ads);
            btnWatchAds.setOnClickListener(this);
            btnWatchAds.setVisibility(View.INVISIBLE);
            icWatchAds = findViewById(R.id.ic_watch_ads);
            leftLoverAvatar = findViewById(R.id.person_left_avatar);
            leftLoverAvatar.setOnClickListener(this);
            leftLoverName = findViewById(R.id.person_left_name);
            leftLoverName.setOnClickListener(this);
            leftLoverBirthDay = findViewById(R.id.person_left_birth_day);
            leftLoverBirthDay.setOnClickListener(this);
            leftLoverGender = findViewById(R.id.person_left_gender);
            leftLoverGender.setOnClickListener(this);
            leftLoverZodiac = findViewById(R.id.person_left_zodiac);

            rightLoverAvatar = findViewById(R.id.person_right_avatar);
            rightLoverAvatar.setOnClickListener(this);
            rightLoverName = findViewById(R.id.person_right_name);
            rightLoverName.setOnClickListener(this);
            rightLoverBirthDay = findViewById(R.id.person_right_birth_day);
            rightLoverBirthDay.setOnClickListener(this);
            rightLoverGender = findViewById(R.id.person_right_gender);
            rightLoverGender.setOnClickListener(this);
            rightLoverZodiac = findViewById(R.id.person_right_zodiac);

            //pin lock
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // The PIN view reports to mPinLockListener, and its length comes from
            // DLoveApplication.MAX_LENGHT_PASS_CODE, the same constant checkPassCode compares the
            // stored code with, so a completed entry has the stored code's length.
            mRootPassCode = findViewById(R.id.root_pin_lock_view);
            mPinLockView = findViewById(R.id.pin_lock_view);
            mIndicatorDots = findViewById(R.id.pin_lock_dots);
            mTextPinLockStatus = findViewById(R.id.pin_lock_status);
            mPinLockView.setPinLockListener(mPinLockListener);
            mPinLockView.attachIndicatorDots(mIndicatorDots);
            mPinLockView.setPinLength(DLoveApplication.MAX_LENGHT_PASS_CODE);
        }catch (RuntimeException ignore){

        }




    }

    @SuppressLint("DefaultLocale")
    private void initData() {
        try{
            // The first launch seeds every LoveModelData key so the reads below find values; the
            // start date is today, with Calendar's zero-based month, for example 0 for January.
            if (PrefHelper.getBooleanVal(FIRST_OPEN, true)) {
                //init first data
                final Calendar calendar = Calendar.getInstance();
                PrefHelper.setVal(LoveModelData.START_DAY, calendar.get(Calendar.DAY_OF_MONTH));
                PrefHelper.setVal(LoveModelData.START_MONTH, calendar.get(Calendar.MONTH));
                PrefHelper.setVal(LoveModelData.START_YEAR, calendar.get(Calendar.YEAR));
                PrefHelper.setVal(LoveModelData.TOP_TITLE, getString(R.string.in_love));
                PrefHelper.setVal(LoveModelData.BOT_TITLE, getString(R.string.day));
                PrefHelper.setVal(LoveModelData.BG_WALLPAPER, "");
                PrefHelper.setVal(LoveModelData.LOVE_LETTER, "");
                PrefHelper.setVal(LoveModelData.LEFT_LOVER, "{}");
                PrefHelper.setVal(LoveModelData.RIGHT_LOVER, "{}");
                //love color
                PrefHelper.setVal(LoveModelData.MAIN_COLOR, Color.argb(255, 245, 0, 87));
                PrefHelper.setVal(LoveModelData.CIRCLE_COLOR, Color.argb(255, 245, 0, 87));
                // Stamping LAST_TIME_SHOW_RATE now makes the rate dialog wait at least a day after
                // the first launch.
                PrefHelper.setVal(DLoveApplication.LAST_TIME_SHOW_RATE, System.currentTimeMillis());
                // Cleared only after all seeds are written, so an exception above leaves it true
                // and the next launch seeds again.
                PrefHelper.setVal(FIRST_OPEN, false);
            }

            // A fresh model is built from preferences on every onCreate; both lovers are parsed
            // from their stored JSON, with true marking the left one.
            loveModelData = new LoveModelData();
            loveModelData.d = PrefHelper.getIntVal(LoveModelData.START_DAY);
            loveModelData.m = PrefHelper.getIntVal(LoveModelData.START_MONTH);
            loveModelData.y = PrefHelper.getIntVal(LoveModelData.START_YEAR);
            loveModelData.top_title = PrefHelper.getStringVal(LoveModelData.TOP_TITLE);
            loveModelData.bot_title = PrefHelper.getStringVal(LoveModelData.BOT_TITLE);
            loveModelData.bg_wallpaper = PrefHelper.getStringVal(LoveModelData.BG_WALLPAPER);
            loveModelData.love_letter = PrefHelper.getStringVal(LoveModelData.LOVE_LETTER);

            final String jsonLeftLover = PrefHelper.getStringVal(LoveModelData.LEFT_LOVER);
            final String jsonRightLover = PrefHelper.getStringVal(LoveModelData.RIGHT_LOVER);
            loveModelData.left_lover = LoveModelData.Lover.parseFromJson(jsonLeftLover, true);
            loveModelData.right_lover = LoveModelData.Lover.parseFromJson(jsonRightLover, false);

            loveModelData.main_color = PrefHelper.getIntVal(LoveModelData.MAIN_COLOR, Color.argb(255, 245, 0, 87));
            loveModelData.circle_color = PrefHelper.getIntVal(LoveModelData.CIRCLE_COLOR, Color.argb(255, 245, 0, 87));
        }catch (RuntimeException ignore){

        }
    }

    /**
     * Redraws everything from loveModelData; onResume calls it on every resume and each edit
     * handler calls it after saving, so it runs often and must tolerate repeated calls.
     */
    private void refreshUI() {
        try {
            imageHeart.setColorFilter(loveModelData.main_color);
            if (!TextUtils.isEmpty(loveModelData.bg_wallpaper)) {
                // Glide loads the stored URI into mainBg with a cross-fade; both callbacks return
                // false so Glide continues its normal handling, and a failed load switches mainBg
                // to the bundled wallpaper.
                Glide.with(this)
                        .load(loveModelData.bg_wallpaper)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (mainBg != null) {
                                    mainBg.setImageResource(R.drawable.wallpaper);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .placeholder(R.drawable.bg_gradient)
                        .into(mainBg);
            } else {
                mainBg.setImageResource(R.drawable.wallpaper);
            }

            // Same pattern as the wallpaper: a stored URI is loaded by Glide, and an empty value
            // or a failed load shows the bundled placeholder for the left side.
            if (!TextUtils.isEmpty(loveModelData.left_lover.avatar)) {
                Glide.with(this)
                        .load(loveModelData.left_lover.avatar)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (leftLoverAvatar != null) {
                                    leftLoverAvatar.setImageResource(R.drawable.fake_avt_1);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(leftLoverAvatar);
            } else {
                leftLoverAvatar.setImageResource(R.drawable.fake_avt_1);
            }
            if (!TextUtils.isEmpty(loveModelData.left_lover.name)) {
                leftLoverName.setText(loveModelData.left_lover.name);
            } else {
                // An empty name is replaced in memory only; the default reaches preferences only
                // when this lover's JSON is next saved.
                loveModelData.left_lover.name = getString(R.string.lover_1);
                leftLoverName.setText(loveModelData.left_lover.name);
            }
            // A birthday counts as set when day, month and year sum above 0. Month is zero-based
            // and shown plus 1: day 5, month 0, year 1995 fills the format with 5, 1, 1995.
            if (loveModelData.left_lover.b_day + loveModelData.left_lover.b_month + loveModelData.left_lover.b_year > 0) {
                leftLoverBirthDay.setText(String.format(getString(R.string.birth_date_format), loveModelData.left_lover.b_day, loveModelData.left_lover.b_month + 1, loveModelData.left_lover.b_year));
                leftLoverZodiac.setImageResource(getZodiac(loveModelData.left_lover.b_day, loveModelData.left_lover.b_month));
                leftLoverBirthDay.setVisibility(View.VISIBLE);
                leftLoverZodiac.setVisibility(View.VISIBLE);
            } else {
                leftLoverBirthDay.setVisibility(View.GONE);
                leftLoverZodiac.setVisibility(View.GONE);
            }
            // Gender below 0 hides the icon; 0 shows the female icon and any other value the male
            // one.
            if (loveModelData.left_lover.gender < 0) {
                leftLoverGender.setVisibility(View.GONE);
            } else {
                leftLoverGender.setVisibility(View.VISIBLE);
                leftLoverGender.setImageResource(loveModelData.left_lover.gender == 0 ? R.drawable.ic_gender_female : R.drawable.ic_gender_male);
            }

            // Right side repeats the left-side steps with its own placeholder and default name.
            if (!TextUtils.isEmpty(loveModelData.right_lover.avatar)) {
                Glide.with(this)
                        .load(loveModelData.right_lover.avatar)
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (rightLoverAvatar != null) {
                                    rightLoverAvatar.setImageResource(R.drawable.fake_avt_2);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(rightLoverAvatar);
            } else {
                rightLoverAvatar.setImageResource(R.drawable.fake_avt_2);
            }
            if (!TextUtils.isEmpty(loveModelData.right_lover.name)) {
                rightLoverName.setText(loveModelData.right_lover.name);
            } else {
                loveModelData.right_lover.name = getString(R.string.lover_2);
                rightLoverName.setText(loveModelData.right_lover.name);
            }
            if (loveModelData.right_lover.b_day + loveModelData.right_lover.b_month + loveModelData.right_lover.b_year > 0) {
                rightLoverBirthDay.setText(String.format(getString(R.string.birth_date_format), loveModelData.right_lover.b_day, loveModelData.right_lover.b_month + 1, loveModelData.right_lover.b_year));
                rightLoverZodiac.setImageResource(getZodiac(loveModelData.right_lover.b_day, loveModelData.right_lover.b_month));
                rightLoverZodiac.setVisibility(View.VISIBLE);
                rightLoverBirthDay.setVisibility(View.VISIBLE);
            } else {
                rightLoverBirthDay.setVisibility(View.GONE);
                rightLoverZodiac.setVisibility(View.GONE);
            }
            if (loveModelData.right_lover.gender < 0) {
                rightLoverGender.setVisibility(View.GONE);

            } else {
                rightLoverGender.setVisibility(View.VISIBLE);
                rightLoverGender.setImageResource(loveModelData.right_lover.gender == 0 ? R.drawable.ic_gender_female : R.drawable.ic_gender_male);
            }
            if (PrefHelper.getBooleanVal(SettingPanel.ENABLE_ALWAYS_ON_LOVE, SettingPanel.DEFAULT_ALWAYS_ON_LOVE)) {
                startLoveDayNotificationService();
            }
            // The helper views refresh last, after the default names above have been written into
            // the shared model.
            loveInfoView.refreshUI();
            loveClockView.refreshUI();
            loveNoteView.refreshUI();
        }catch (RuntimeException e){
            DLoveApplication.firebaseLogAction("crash_refresh_ui");
        }

    }

    /**
     * Decides whether the PIN overlay covers the screen on each resume. It shows only when the
     * pass code is switched on, the app came back from the background, this resume was not caused
     * by a picker this activity opened, and the stored code is exactly 4 characters, matching
     * setPinLength. Otherwise the overlay is hidden.
     */
    private void checkPassCode() {
        // A permission dialog pauses and resumes the activity; this skips that one resume, leaves
        // the overlay as it was and does not re-arm mIsNeedShowPassCode.
        if(isRequestPermissionsResultCalled){
            isRequestPermissionsResultCalled = false;
            return;
        }
        String passcode = PrefHelper.getStringVal(DLoveApplication.KEY_PASS_CODE, "");
        final boolean isEnablePassCode = PrefHelper.getBooleanVal(DLoveApplication.IS_ENABLE_PASS_CODE, DLoveApplication.DEFAULT_ENABLE_PASS_CODE
        ) && DLoveApplication.wasInBackground && mIsNeedShowPassCode;
        if (isEnablePassCode && !TextUtils.isEmpty(passcode) && passcode.length() == DLoveApplication.MAX_LENGHT_PASS_CODE) {
            mRootPassCode.setVisibility(View.VISIBLE);
        } else {
            mRootPassCode.setVisibility(View.GONE);
        }
        // Re-armed on every full check, so a crop launch suppresses the PIN overlay for one return
        // only.
        mIsNeedShowPassCode = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onResume() {
        // settingView refreshes before refreshUI; checkPassCode must read wasInBackground before
        // the next lines clear it, otherwise the PIN overlay would never appear.
        super.onResume();
        if (settingView != null) {
            settingView.onResume();
        }
        refreshUI();
        checkPassCode();
        DLoveApplication.wasInBackground = false;
        // Notifications are cleared while the screen is in front and scheduled again in onPause.
        Utils.cancelAllNotification(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause requests a fresh interstitial and schedules the local notification for while
        // the app is away.
        ZaAdManager.getInstance().loadInterstitial();
        Utils.scheduleLocalNotification(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The crop library uses this request code for its activity started with start(this).
        // Which picker produced the result is read from currentCropPhotoMode, not from the request
        // code.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            try {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // The mode is reset to CROP_NONE before handling, so a second result with the same
                // request code matches neither branch and does nothing.
                if (currentCropPhotoMode == CROP_WALLPAPER_MODE) {
                    currentCropPhotoMode = CROP_NONE;
                    updateWallPaper(resultCode, result);
                } else if (currentCropPhotoMode == CROP_AVATAR_MODE) {
                    currentCropPhotoMode = CROP_NONE;
                    if (updateLover > NONE_LOVER) {
                        updateLoverAvatar((updateLover == LEFT_LOVER), resultCode, result);
                    }
                }
            } catch (RuntimeException ignored){
            }
        }

    }


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putInt("currentCropPhotoMode", currentCropPhotoMode);
            outState.putInt("updateLover", updateLover);
            outState.putBoolean("mIsNeedShowPassCode", mIsNeedShowPassCode);
            outState.putBoolean("isRequestPermissionsResultCalled", isRequestPermissionsResultCalled);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant of write storage as the first permission restarts a flow; a denial simply
        // ends it.
        if (permissions.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == WRITE_REQUEST_CODE_UPDATE_AVATAR) {
                if (updateLover > NONE_LOVER) {
                    selectLoverAvatar(updateLover == LEFT_LOVER);
                }
            } else if(requestCode == WRITE_REQUEST_CODE_UPDATE_WALLPAPER){
                onRequestChangeWallPaper();
            }

        }
        // Set whatever the outcome; the resume that follows the dialog consumes it in
        // checkPassCode.
        isRequestPermissionsResultCalled = true;
    }

    @Override
    public void onTakeScreenShot() {

    }

    /**
     * Only RESULT_OK with a non-null result changes anything: the old file is deleted, the new
     * crop URI becomes the wallpaper and is persisted, then the screen redraws and an interstitial
     * is requested.
     */
    public void updateWallPaper(int resultCode, CropImage.ActivityResult result) {
        if (resultCode == RESULT_OK) {
            try {
                if (mainBg != null && result != null) {
                    Utils.delFile(Uri.parse(loveModelData.bg_wallpaper));
                    loveModelData.bg_wallpaper = result.getUri().toString();
                    PrefHelper.setVal(LoveModelData.BG_WALLPAPER, loveModelData.bg_wallpaper);
                    refreshUI();
                    DLoveApplication.firebaseLogAction("change_wall_paper_success");
                    ZaAdManager.getInstance().showInterstitial("change_wall_paper_success");
                }
            } catch (RuntimeException e) {
                Toast.makeText(this, getString(R.string.crash), Toast.LENGTH_SHORT).show();
            }
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            DLoveApplication.firebaseLogAction("update_wallpaper_fail");
        }
    }

    @Override
    public void onRequestChangeWallPaper() {
        try {
            DLoveApplication.firebaseLogAction("change_bg");
            // Without the grant this asks for it and returns; onRequestPermissionsResult re-enters
            // here with code 1001 once it is granted.
            if(isWriteStoragePermissionGranted(WRITE_REQUEST_CODE_UPDATE_WALLPAPER)) {
                // The mode is set before starting the crop because onActivityResult routes the
                // result by it.
                currentCropPhotoMode = CROP_WALLPAPER_MODE;
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                // The crop box takes the screen's aspect ratio: a 1080 × 1920 display gives
                // 1080:1920, that is 9:16.
                int height = size.y;
                if (!fileRootCache.exists()) fileRootCache.mkdir();
                CropImage.activity()
                        .setOutputCompressFormat(Bitmap.CompressFormat.WEBP)
                        .setOutputCompressQuality(75)
                        .setOutputUri(Uri.fromFile(new File(fileRootCache + "/" + "wallpaper_" + System.currentTimeMillis())))
                        .setAspectRatio(width, height)
                        .setCropMenuCropButtonTitle(getString(R.string.crop))
                        .setAllowFlipping(true)
                        .start(this);
                // Cleared after the crop starts so returning from the crop activity does not bring
                // up the PIN overlay.
                mIsNeedShowPassCode = false;
            }
        } catch (Exception e) {
            currentCropPhotoMode = CROP_NONE;
        }
    }

    @Override
    public void onResetWallPaper() {
        try {
            Utils.delFile(Uri.parse(loveModelData.bg_wallpaper));
            loveModelData.bg_wallpaper = "";
            PrefHelper.setVal(LoveModelData.BG_WALLPAPER, loveModelData.bg_wallpaper);
            refreshUI();
            ZaAdManager.getInstance().showInterstitial("reset_wall_paper");
            DLoveApplication.firebaseLogAction("reset_wall_paper_success");
        } catch (Exception ignore) {
        }
    }

    /**
     * Same pattern as updateWallPaper for one lover: delete the old file, store the new URI,
     * rewrite that lover's JSON, redraw and request an interstitial.
     */
    private void updateLoverAvatar(boolean isLeft, int resultCode, CropImage.ActivityResult result) {
        try {
            if (resultCode == RESULT_OK && result != null) {
                Uri resultUri = result.getUri();
                if (isLeft) {
                    Utils.delFile(Uri.parse(loveModelData.left_lover.avatar));
                    loveModelData.left_lover.avatar = resultUri.toString();
                    PrefHelper.setVal(LoveModelData.LEFT_LOVER, LoveModelData.Lover.jsonFromObject(loveModelData.left_lover));
                } else {
                    Utils.delFile(Uri.parse(loveModelData.right_lover.avatar));
                    loveModelData.right_lover.avatar = resultUri.toString();
                    PrefHelper.setVal(LoveModelData.RIGHT_LOVER, LoveModelData.Lover.jsonFromObject(loveModelData.right_lover));
                }
                refreshUI();
                DLoveApplication.firebaseLogAction("update_avatar_success");
                ZaAdManager.getInstance().showInterstitial("update_avatar_success");
            } else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
                DLoveApplication.firebaseLogAction("update_avatar_fail");
            }
        } catch (RuntimeException e) {
            DLoveApplication.firebaseLogAction("update_avatar_fail");
        }

    }

    /**
     * Renders the view at its current size into a new ARGB_8888 bitmap; a view not yet laid out
     * has zero size, and createBitmap throws IllegalArgumentException for that.
     */
    public Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        // All four widgets of a lover open the same options menu, and the boolean passed to
        // showOptions picks the left or right lover.
        switch (v.getId()) {
            case R.id.button_event:
                btnLeftToolbarEvent();
                break;
            case R.id.button_settings:
                btnRightToolbarEvent();
                break;
            case R.id.img_heart:
                onSelectHeartColor();
                break;
            case R.id.person_left_avatar:
            case R.id.person_left_name:
            case R.id.person_left_birth_day:
            case R.id.person_left_gender:
                showOptions(true);
                break;
            case R.id.person_right_avatar:
            case R.id.person_right_name:
            case R.id.person_right_birth_day:
            case R.id.person_right_gender:
                showOptions(false);
                break;
            case R.id.btn_watch_ads:
                onWatchAds();
                break;
        }
    }

    private void onSelectHeartColor() {
        try {
            // With setDismissOnColorSelected(false) a tap only moves the selection, so the colour
            // is saved and applied only when positiveResult is true, that is on OK.
            new SpectrumDialog.Builder(getApplicationContext())
                    .setColors(R.array.list_color)
                    .setSelectedColor(loveModelData.main_color)
                    .setDismissOnColorSelected(false)
                    .setNegativeButtonText(getString(R.string.cancel))
                    .setPositiveButtonText(getString(R.string.ok))
                    .setTitle(getString(R.string.pick_color))
                    .setOnColorSelectedListener(new SpectrumDialog.OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(boolean positiveResult, @ColorInt int color) {
                            if (positiveResult) {
                                loveModelData.main_color = color;
                                PrefHelper.setVal(LoveModelData.MAIN_COLOR, color);
                                imageHeart.setColorFilter(color);
                                DLoveApplication.firebaseLogAction("change_heart_color");
                            }
                        }
                    }).build()
                    .show(getSupportFragmentManager(), "dialog_onSelectHeartColor");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void onWatchAds() {
        // The explanation dialog shows until the user taps OK once; cancelling leaves the flag
        // true, so it appears again on the next tap.
        if (PrefHelper.getBooleanVal(KEY_FIRST_TIME_WATCH_VIDEO, true)) {
            try{
            DLoveApplication.firebaseLogAction("show_dialog_watch_ads");
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_rating, null);
            TextView content = dialogView.findViewById(R.id.text_content);
            content.setText(R.string.watch_ads_to_support);
            Button btnSubmit = dialogView.findViewById(R.id.buttonSubmit);
            btnSubmit.setText(R.string.ok);

            Button btnCancel = dialogView.findViewById(R.id.buttonCancel);

            btnCancel.setText(R.string.cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DLoveApplication.firebaseLogAction("cancel_watch_ads");
                    dialog.dismiss();
                }
            });

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DLoveApplication.firebaseLogAction("go_watch_ads");
                    PrefHelper.setVal(KEY_FIRST_TIME_WATCH_VIDEO, false); //set this to only show dialog for first time
                    dialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ZaAdManager.getInstance().showVideo();
                        }
                    });
                }
            });
            dialog.setView(dialogView);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            } catch (RuntimeException ignore){
            }
        } else {
            ZaAdManager.getInstance().showVideo();
        }

    }

    private void showOptions(final boolean isLeftLover) {
        // updateLover is set before the menu appears because the permission and crop callbacks
        // read it later, possibly after recreation.
        updateLover = isLeftLover ? LEFT_LOVER : RIGHT_LOVER;
        CharSequence[] options = {
                getString(R.string.change_avatar),
                getString(R.string.change_nick_name),
                getString(R.string.change_birth_day),
                getString(R.string.reset_avatar)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into options: 0 avatar, 1 nickname, 2 birthday, 3 reset
                // avatar.
                switch (which) {
                    case 0:
                        selectLoverAvatar(isLeftLover);
                        break;
                    case 1:
                        changeLoverName(isLeftLover);
                        break;
                    case 2:
                        changeLoverBirthDay(isLeftLover);
                        break;
                    case 3:
                        resetAvatar(isLeftLover);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Deletes the avatar file, empties the URI and saves the lover's JSON; refreshUI then shows
     * the bundled placeholder for that side.
     */
    private void resetAvatar(boolean isLeftLover) {
        try {
            DLoveApplication.firebaseLogAction("reset_avatar_" + (isLeftLover ? "left" : "right"));
            if (isLeftLover) {
                Utils.delFile(Uri.parse(loveModelData.left_lover.avatar));
                loveModelData.left_lover.avatar = "";
                PrefHelper.setVal(LoveModelData.LEFT_LOVER, LoveModelData.Lover.jsonFromObject(loveModelData.left_lover));
            } else {
                Utils.delFile(Uri.parse(loveModelData.right_lover.avatar));
                loveModelData.right_lover.avatar = "";
                PrefHelper.setVal(LoveModelData.RIGHT_LOVER, LoveModelData.Lover.jsonFromObject(loveModelData.right_lover));
            }
            refreshUI();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void selectLoverAvatar(boolean isLeftLover) {
        try {
            DLoveApplication.firebaseLogAction("select_lover_avatar_" + (isLeftLover ? "left" : "right"));
            if(isWriteStoragePermissionGranted(WRITE_REQUEST_CODE_UPDATE_AVATAR)) {
                currentCropPhotoMode = CROP_AVATAR_MODE;
                if (!fileRootCache.exists()) fileRootCache.mkdir();
                // Avatars are cropped square at WEBP quality 10 and named avt_left_ or avt_right_
                // followed by the time in milliseconds.
                CropImage.activity()
                        .setOutputCompressFormat(Bitmap.CompressFormat.WEBP)
                        .setOutputCompressQuality(10)
                        .setOutputUri(Uri.fromFile(new File(fileRootCache + "/" + "avt_" + (isLeftLover ? "left" : "right") + "_" + System.currentTimeMillis())))
                        .setAspectRatio(1, 1)
                        .setCropMenuCropButtonTitle(getString(R.string.crop))
                        .setAllowFlipping(true)
                        .start(this);
                mIsNeedShowPassCode = false;
            }
        } catch (RuntimeException e) {
            currentCropPhotoMode = CROP_NONE;
        }

    }

    private void changeLoverName(final boolean isLeftLover) {
        DLoveApplication.firebaseLogAction("select_lover_name_" + (isLeftLover ? "left" : "right"));
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_edit_text, null);
        final EditText editText = dialogView.findViewById(R.id.textEdit);
        final LoveModelData.Lover lover = isLeftLover ? loveModelData.left_lover : loveModelData.right_lover;
        editText.setText(lover.name);
        editText.requestFocus();
        editText.setSelection(editText.getText().toString().length());
        Button btnSubmit = dialogView.findViewById(R.id.buttonSubmit);

        Button btnCancel = dialogView.findViewById(R.id.buttonCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Whatever text is entered is stored, an empty string included; refreshUI then shows the
        // default name in its place.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLeftLover) {
                    loveModelData.left_lover.name = editText.getText().toString();
                    PrefHelper.setVal(LoveModelData.LEFT_LOVER, LoveModelData.Lover.jsonFromObject(loveModelData.left_lover));
                } else {
                    loveModelData.right_lover.name = editText.getText().toString();
                    PrefHelper.setVal(LoveModelData.RIGHT_LOVER, LoveModelData.Lover.jsonFromObject(loveModelData.right_lover));
                }
                refreshUI();
                dialog.dismiss();
            }
        });
        dialog.setView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void changeLoverBirthDay(final boolean isLeftLover) {
        DLoveApplication.firebaseLogAction("select_lover_birthday_" + (isLeftLover ? "left" : "right"));
        CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment().setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                // The chosen date takes the current time of day and the clone keeps the current
                // milliseconds, so picking today gives an interval of exactly 0 and is accepted;
                // any later date gives a negative interval and is rejected.
                Calendar currentC = Calendar.getInstance();
                Calendar calendar = (Calendar) currentC.clone();
                calendar.set(year, monthOfYear, dayOfMonth, currentC.get(Calendar.HOUR_OF_DAY), currentC.get(Calendar.MINUTE), currentC.get(Calendar.SECOND));
                long timeCur = currentC.getTimeInMillis();
                long timeSet = calendar.getTimeInMillis();
                long timeInterval = timeCur - timeSet;
                if (timeInterval < 0) {
                    Toast.makeText(MainActivity.this, getString(R.string.error_start_date), Toast.LENGTH_SHORT).show();
                } else {
                    if (isLeftLover) {
                        loveModelData.left_lover.b_day = dayOfMonth;
                        loveModelData.left_lover.b_month = monthOfYear;
                        loveModelData.left_lover.b_year = year;
                        PrefHelper.setVal(LoveModelData.LEFT_LOVER, LoveModelData.Lover.jsonFromObject(loveModelData.left_lover));
                    } else {
                        loveModelData.right_lover.b_day = dayOfMonth;
                        loveModelData.right_lover.b_month = monthOfYear;
                        loveModelData.right_lover.b_year = year;
                        PrefHelper.setVal(LoveModelData.RIGHT_LOVER, LoveModelData.Lover.jsonFromObject(loveModelData.right_lover));
                    }
                    refreshUI();

                }
            }
        }).setFirstDayOfWeek(Calendar.SUNDAY)
                .setDoneText(getString(R.string.ok))
                .setCancelText(getString(R.string.cancel));

        // A saved birthday, recognised by day > 0, is preselected so the picker opens on it.
        if ((loveModelData.left_lover.b_day > 0 && isLeftLover) || (loveModelData.right_lover.b_day > 0 && !isLeftLover)) {
            cdp.setPreselectedDate(isLeftLover ? loveModelData.left_lover.b_year : loveModelData.right_lover.b_year,
                    isLeftLover ? loveModelData.left_lover.b_month : loveModelData.right_lover.b_month,
                    isLeftLover ? loveModelData.left_lover.b_day : loveModelData.right_lover.b_day);
        }

        cdp.show(getSupportFragmentManager(), TAG_DATE_PICKER);
    }

    private void changeLoverGender(final boolean isLeftLover) {

    }

    /**
     * Maps a birthday to one of twelve drawables by zero-based month and a cut-off day: month 0
     * day 19 returns ma_ket, day 20 returns bao_binh; a month outside 0 to 11 returns transparent.
     */
    public static int getZodiac(int dayOfMonth, int month) {

        switch (month) {
            case 0: {
                if (dayOfMonth <= 19) return R.drawable.ma_ket;
                else return R.drawable.bao_binh;
            }
            case 1: {
                if (dayOfMonth <= 18) return R.drawable.bao_binh;
                else return R.drawable.song_ngu;
            }
            case 2: {
                if (dayOfMonth <= 20) return R.drawable.song_ngu;
                else return R.drawable.bach_duong;
            }
            case 3: {
                if (dayOfMonth <= 20) return R.drawable.bach_duong;
                else return R.drawable.kim_nguu;
            }
            case 4: {
                if (dayOfMonth <= 20) return R.drawable.kim_nguu;
                else return R.drawable.song_tu;
            }
            case 5: {
                if (dayOfMonth <= 21) return R.drawable.song_tu;
                else return R.drawable.cu_giai;
            }
            case 6: {
                if (dayOfMonth <= 22) return R.drawable.cu_giai;
                else return R.drawable.su_tu;
            }
            case 7: {
                if (dayOfMonth <= 22) return R.drawable.su_tu;
                else return R.drawable.xu_nu;
            }
            case 8: {
                if (dayOfMonth <= 22) return R.drawable.xu_nu;
                else return R.drawable.thien_binh;
            }
            case 9: {
                if (dayOfMonth <= 23) return R.drawable.thien_binh;
                else return R.drawable.bo_cap;
            }
            case 10: {
                if (dayOfMonth <= 22) return R.drawable.bo_cap;
                else return R.drawable.nhan_ma;
            }
            case 11: {
                if (dayOfMonth <= 21) return R.drawable.nhan_ma;
                else return R.drawable.ma_ket;
            }
        }
        return R.drawable.transparent;
    }

    /**
     * Below API 23 storage access is granted at install, so true is returned; otherwise a missing
     * grant opens the system dialog and returns false, and the caller has to wait for
     * onRequestPermissionsResult with requestCode.
     */
    public boolean isWriteStoragePermissionGranted(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                return false;
            }
        } else {
            return true;
        }
    }


    @Override
    public void onBackPressed() {
        // Back from settings behaves like the toolbar's return button, including its rate dialog
        // or interstitial; from the main screen the default back handling runs.
        if (currentScreenOnTop == SETTING_SCREEN) {
            btnLeftToolbarEvent();
        } else {
            super.onBackPressed();
        }
    }
}
