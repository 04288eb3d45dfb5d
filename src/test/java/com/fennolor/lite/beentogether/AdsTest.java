/*
 * Exercises the app's rewarded and interstitial ads through the UI and through the ZaAdManager
 * singleton. What was shown is judged by counting analytics view_item events. Reflection reads
 * ZaAdManager's private interstitial fields to tell which network's ad object exists.
 * leaveSettings opens and closes settings, which is where these tests expect an interstitial,
 * limited by the stored interval.
 */
package com.fennolor.lite.beentogether;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennolor.lite.beentogether.Activity.MainActivity;
import com.fennolor.sdk.ZaAdManager;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import khangtran.preferenceshelper.PrefHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends TestSupport {

    /**
     * Counts analytics entries equal to "view_item item_id=" plus the event name, so an ad shown
     * twice counts 2.
     */
    private static int shown(String event) {
        return Collections.frequency(analytics(), "view_item item_id=" + event);
    }

    /**
     * getDeclaredField throws NoSuchFieldException when no field has that name, which fails the
     * test rather than returning null.
     */
    private static Object adField(String name) throws Exception {
        Field field = ZaAdManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(ZaAdManager.getInstance());
    }

    /**
     * Opening settings and then pressing the event button is the exit the interstitial tests count
     * shows on.
     */
    private static void leaveSettings(MainActivity activity) {
        click(activity, R.id.button_settings);
        click(activity, R.id.button_event);
    }

    @Test
    public void aRewardedVideoGivesALoveQuoteToShare() {
        MainActivity activity = started();
        View button = activity.findViewById(R.id.btn_watch_ads);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        AlertDialog ask = latestDialog();
        assertEquals(activity.getString(R.string.watch_ads_to_support), ((TextView) ask.findViewById(R.id.text_content)).getText().toString());
        ask.findViewById(R.id.buttonSubmit).performClick();
        // After the prompt is accepted, the watch button is hidden while the reward runs; the test
        // idles before it looks for the quote dialog.
        assertEquals(View.INVISIBLE, button.getVisibility());
        idle(10);

        AlertDialog quote = latestDialog();
        String text = ((TextView) quote.findViewById(R.id.text_content)).getText().toString();
        // The shown quote must be one of the R.array.quotes strings, and the text doubles as the
        // failure message.
        assertTrue(text, Arrays.asList(activity.getResources().getStringArray(R.array.quotes)).contains(text));
        assertEquals("Close", ((TextView) quote.findViewById(R.id.buttonCancel)).getText().toString());
        quote.findViewById(R.id.buttonSubmit).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing sends the quote, a newline and the download line with URL_ONE_LINK, wrapped in a
        // chooser intent.
        assertEquals(text + "\nDownload Been Together: " + MainActivity.URL_ONE_LINK, send.getStringExtra(Intent.EXTRA_TEXT));
        // KEY_FIRST_TIME_WATCH_VIDEO reads true when unset, so false proves one watch cleared it.
        assertFalse(PrefHelper.getBooleanVal("KEY_FIRST_TIME_WATCH_VIDEO", true));

        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle(10);
        // The second watch opens a new dialog, and each watch logs the love-quotes event once,
        // giving 2.
        assertTrue(latestDialog() != quote && latestDialog().isShowing());
        assertEquals(2, shown("show_reward_ads_love_quotes"));
    }

    @Test
    public void interstitialShowsNoMoreOftenThanTheInterval() throws Exception {
        MainActivity activity = started();
        // Opening the app logs no splash interstitial, even though the ADX interstitial object is
        // already created.
        assertEquals(0, shown("ad_show_hide_splash"));
        assertNotNull(adField("mPublisherInterstitialAd"));
        leaveSettings(activity);
        // The first exit shows an interstitial; the immediate second exit does not, because the
        // default interval has not yet passed.
        assertEquals(1, shown("ad_show_close_setting"));
        leaveSettings(activity);
        assertEquals(1, shown("ad_show_close_setting"));

        // With the interval at 0, sleeping a few milliseconds puts some time between the last show
        // and the next exit, so the third exit shows again.
        PrefHelper.setVal(MainActivity.KEY_INTERVAL_SHOW_ADS, 0L);
        Thread.sleep(5);
        leaveSettings(activity);
        assertEquals(2, shown("ad_show_close_setting"));
    }

    @Test
    public void adMobIsUsedWhenAdxIsOffAndServesWhenAdxFails() throws Exception {
        // With ADX switched off before opening, only the AdMob interstitial object is created.
        PrefHelper.setVal(MainActivity.KEY_USE_INTERSTITIAL_ADX, false);
        MainActivity activity = started();
        assertNull(adField("mPublisherInterstitialAd"));
        assertNotNull(adField("mInterstitialAd"));

        // Switching ADX on with an empty unit id makes the next ADX load fail, logged once as
        // load_ads_fail. The exit that follows still shows an interstitial, served by the AdMob ad
        // loaded at start.
        PrefHelper.setVal(MainActivity.KEY_USE_INTERSTITIAL_ADX, true);
        PrefHelper.setVal(MainActivity.KEY_INTERSTITIAL_ADX, "");
        ZaAdManager.getInstance().init(activity);
        ZaAdManager.getInstance().loadInterstitial();
        idle(10);
        assertEquals(1, shown("load_ads_fail"));
        leaveSettings(activity);
        assertEquals(1, shown("ad_show_close_setting"));
    }

    @Test
    public void aFailedLoadIsRetried() {
        // An empty ADX unit id makes the load on opening fail; after the longer idle a second
        // failure is logged, so a failed load is tried again.
        PrefHelper.setVal(MainActivity.KEY_INTERSTITIAL_ADX, "");
        launch();
        idle(100);
        assertEquals(1, shown("load_ads_fail"));
        idle(5000);
        assertEquals(2, shown("load_ads_fail"));
    }
}
