/*
 * Drives the settings screen: it binds the clickable rows, keeps three switches in step with
 * stored preferences, shows the installed version name and opens outside pages. initView binds the
 * views through initUI and then calls refreshUI. onResume calls refreshUI again, so values changed
 * on other screens, such as the pass-code activity, appear when the user comes back. A click on a
 * setting row flips its switch and saves the new state with PrefHelper, and the always-on setting
 * also starts or stops BeenLoveNotificationService. Link rows start ACTION_VIEW intents and log an
 * action name through DLoveApplication.firebaseLogAction.
 */
package com.fennolor.lite.beentogether.CustomView;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.fennolor.lite.beentogether.Activity.SetPassLockActivity;
import com.fennolor.lite.beentogether.DLoveApplication;
import com.fennolor.lite.beentogether.R;
import com.fennolor.lite.beentogether.Service.BeenLoveNotificationService;

import khangtran.preferenceshelper.PrefHelper;

public class SettingPanel implements View.OnClickListener {
    private Context context;
    private View rootView;


    private LinearLayout visitFanpage;

    private ScrollView rootSettingScroller;
    /**
     * The fanpage row opens this address; the field is public and not final, so other code can
     * replace it before a click.
     */
    public static String FACEBOOK_URL = "https://www.facebook.com/example.fanpage/";
    public static String FACEBOOK_PAGE_ID = "example.fanpage";

    private LinearLayout rateApp;
    private LinearLayout feedBack;
    private LinearLayout downLoadMoreApp;
    private LinearLayout privacyApp;
    private LinearLayout versionApp;

    private RelativeLayout alwaysOnLove;
    private SwitchCompat swAlwaysOnLove;
    private RelativeLayout notification;
    private SwitchCompat swNotification;
    private RelativeLayout passLock;
    private SwitchCompat swPassLock;
    /**
     * Preference keys and defaults for the two toggles; refreshUI reads them with these defaults,
     * so a user who never touched the switches sees always-on off and notifications on.
     */
    public static final String ENABLE_ALWAYS_ON_LOVE = "ENABLE_ALWAYS_ON_LOVE";
    public static final String ENABLE_NOTIFICATION = "ENABLE_NOTIFICATION";
    public static final boolean DEFAULT_ALWAYS_ON_LOVE = false;
    public static final boolean DEFAULT_NOTIFICATION = true;

    private TextView tvVersion;

    /**
     * The context is used for package info, string resources and starting intents; the view must
     * contain every id that initUI looks up.
     */
    public void initView(Context context, View rootView) {
        this.context = context;

        this.rootView = rootView;


        initUI();

        refreshUI();
    }

    /**
     * Sets the switches from stored values, not from their current state, so any switch change
     * that was not saved is undone here.
     */
    private void refreshUI() {
        try {
            swAlwaysOnLove.setChecked(PrefHelper.getBooleanVal(ENABLE_ALWAYS_ON_LOVE, DEFAULT_ALWAYS_ON_LOVE));
            swNotification.setChecked(PrefHelper.getBooleanVal(ENABLE_NOTIFICATION, DEFAULT_NOTIFICATION));
            swPassLock.setChecked(PrefHelper.getBooleanVal(DLoveApplication.IS_ENABLE_PASS_CODE, DLoveApplication.DEFAULT_ENABLE_PASS_CODE));

            // Hides the feedback row on every refresh, whatever the layout declares.
            feedBack.setVisibility(View.GONE);

            // Looks up this app's own package; a NameNotFoundException is handled below by showing
            // a fixed version string instead.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;

            tvVersion.setText(String.format(context.getString(R.string.version_s), version));
            // Scrolls back to the top on every refresh, including on resume.
            rootSettingScroller.fullScroll(ScrollView.FOCUS_UP);
        } catch (PackageManager.NameNotFoundException e) {
            tvVersion.setText(String.format(context.getString(R.string.version_s), "1.0.0"));
        } catch (RuntimeException e) {

        }

    }

    /**
     * Call this from the host's resume so the switches show preferences written while the user was
     * away, for example by SetPassLockActivity.
     */
    public void onResume() {
        refreshUI();
    }

    /**
     * If a view id is missing, a cast or call throws here; the catch stops binding at that point,
     * and the fields after it stay unbound.
     */
    private void initUI() {
        try {
            rootSettingScroller = rootView.findViewById(R.id.root_setting_scroll);

            alwaysOnLove = rootView.findViewById(R.id.set_alway_love);
            alwaysOnLove.setClickable(true);
            alwaysOnLove.setOnClickListener(this);
            swAlwaysOnLove = rootView.findViewById(R.id.switch_always_love);

            notification = rootView.findViewById(R.id.set_notification);
            notification.setClickable(true);
            notification.setOnClickListener(this);
            swNotification = rootView.findViewById(R.id.switch_notification);

            passLock = rootView.findViewById(R.id.set_pass_code);
            passLock.setClickable(true);
            passLock.setOnClickListener(this);
            swPassLock = rootView.findViewById(R.id.switch_pass_code);

            visitFanpage = rootView.findViewById(R.id.visit_fanpage);
            visitFanpage.setClickable(true);
            visitFanpage.setOnClickListener(this);

            rateApp = rootView.findViewById(R.id.rate_app);
            rateApp.setClickable(true);
            rateApp.setOnClickListener(this);

            feedBack = rootView.findViewById(R.id.feed_back);
            feedBack.setClickable(true);
            feedBack.setOnClickListener(this);

            downLoadMoreApp = rootView.findViewById(R.id.down_load_more);
            downLoadMoreApp.setClickable(true);
            downLoadMoreApp.setOnClickListener(this);

            privacyApp = rootView.findViewById(R.id.privacy_app);
            privacyApp.setClickable(true);
            privacyApp.setOnClickListener(this);


            versionApp = rootView.findViewById(R.id.app_version);
            versionApp.setClickable(true);
            versionApp.setOnClickListener(this);


            tvVersion = rootView.findViewById(R.id.tv_version);
        } catch (RuntimeException e) {

        }


    }

    /**
     * ContextCompat.startForegroundService uses startForegroundService on API 26 and later and
     * startService below that; on the newer versions the service must then call startForeground
     * promptly.
     */
    void startLoveDayNotificationService() {
        if (context != null) {
            Intent intent = new Intent(context, BeenLoveNotificationService.class);
            ContextCompat.startForegroundService(context, intent);
        }
    }

    /**
     * Stopping a service that is not running has no effect.
     */
    void stopLoveDayNotificationService() {
        Intent intent = new Intent(context, BeenLoveNotificationService.class);
        context.stopService(intent);
    }

    @Override
    public void onClick(View _v) {
        if (_v != null) {
            try {
                switch (_v.getId()) {
                    case R.id.down_load_more: {
                        if (context != null) {
                            // Opens the developer's store page in whichever app handles the link;
                            // if no app can, startActivity throws and the catch below swallows it.
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
                            context.startActivity(viewIntent);
                            DLoveApplication.firebaseLogAction("set_down_load_more");
                        }
                        break;
                    }
                    // The feedback and version rows have listeners but do nothing when clicked.
                    case R.id.feed_back: {
                        break;
                    }
                    case R.id.privacy_app: {
                        if (context != null) {
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/privacy_policy.pdf"));
                            context.startActivity(viewIntent);
                            DLoveApplication.firebaseLogAction("set_privacy_app");
                        }
                        break;
                    }

                    case R.id.app_version: {
                        break;
                    }
                    case R.id.rate_app: {
                        if (context != null) {
                            // Builds the store details link from this app's package name, so it
                            // always points at the installed package.
                            String link = "https://play.google.com/store/apps/details?id=" + context.getPackageName();

                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            context.startActivity(viewIntent);
                            DLoveApplication.firebaseLogAction("set_rate_app");
                        }
                        break;
                    }

                    case R.id.set_alway_love: {
                        // Flips the switch first and then saves its new state, so the preference
                        // matches what is shown; the service is then started or stopped to match.
                        swAlwaysOnLove.setChecked(!swAlwaysOnLove.isChecked());
                        PrefHelper.setVal(ENABLE_ALWAYS_ON_LOVE, swAlwaysOnLove.isChecked());
                        if (swAlwaysOnLove.isChecked()) {
                            startLoveDayNotificationService();
                        } else {
                            stopLoveDayNotificationService();
                        }
                        DLoveApplication.firebaseLogAction("set_alway_love_" + swAlwaysOnLove.isChecked());
                        break;
                    }
                    case R.id.set_notification: {
                        // Only the preference changes here; no service is started or stopped for
                        // this setting.
                        swNotification.setChecked(!swNotification.isChecked());
                        PrefHelper.setVal(ENABLE_NOTIFICATION, swNotification.isChecked());


                        DLoveApplication.firebaseLogAction("set_notification_" + swNotification.isChecked());
                        break;
                    }
                    case R.id.set_pass_code: {
                        // Turning the lock on saves nothing here; it opens SetPassLockActivity,
                        // and onResume later resets the switch from IS_ENABLE_PASS_CODE. Turning
                        // it off clears both the flag and the stored code at once.
                        swPassLock.setChecked(!swPassLock.isChecked());
                        if (swPassLock.isChecked() && context != null) {
                            Intent intent = new Intent(context, SetPassLockActivity.class);
                            context.startActivity(intent);
                        } else {
                            PrefHelper.setVal(DLoveApplication.IS_ENABLE_PASS_CODE, false);
                            PrefHelper.setVal(DLoveApplication.KEY_PASS_CODE, "");
                        }

                        // The logged name ends with the new switch state, for example
                        // set_pass_code_true.
                        DLoveApplication.firebaseLogAction("set_pass_code_" + swPassLock.isChecked());

                        break;
                    }

                    case R.id.visit_fanpage: {
                        if (context != null) {
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL));
                            context.startActivity(viewIntent);
                            DLoveApplication.firebaseLogAction("set_visit_fanpage");
                        }
                        break;
                    }

                    default:
                        break;
                }
            } catch (RuntimeException e) {

            }


        }


    }
}
