/*
 * Checks the settings panel inside the main screen: opening and closing it, its switch rows, its
 * link rows and the rating popup. The settings and events buttons swap the settings and main
 * roots, and the tests idle 600 ms for each swap to finish. Switch rows write their preference,
 * and the always-on row also starts or stops the notification service; the passcode row opens the
 * passcode screen or turns off a lock that is on. Leaving settings is when the rating popup is
 * checked, which is driven by the LAST_TIME_SHOW_RATE time and the IS_APP_RATED flag.
 */
package com.fennolor.lite.beentogether;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.fennolor.lite.beentogether.Activity.MainActivity;
import com.fennolor.lite.beentogether.Activity.SetPassLockActivity;
import com.fennolor.lite.beentogether.Service.BeenLoveNotificationService;

import org.junit.Test;

import khangtran.preferenceshelper.PrefHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends TestSupport {

    /**
     * Opening then leaving settings is the step after which the rating popup may appear; the 600
     * ms idle lets the closing transition finish.
     */
    private static void openAndLeaveSettings(MainActivity activity) {
        click(activity, R.id.button_settings);
        click(activity, R.id.button_event);
        idle(600);
    }

    @Test
    public void settingsOpenWithTheVersionAndCloseByButtonOrBack() {
        MainActivity activity = started();
        click(activity, R.id.button_settings);
        idle(600);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.root_setting).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.root_main).getVisibility());
        assertEquals("Settings", text(activity, R.id.screen_title));
        assertEquals("Version 1.0.0", text(activity, R.id.tv_version));

        // The events button closes settings and restores the main title.
        click(activity, R.id.button_event);
        idle(600);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.root_main).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.root_setting).getVisibility());
        assertEquals("Been Together", text(activity, R.id.screen_title));

        click(activity, R.id.button_settings);
        // Back closes an open settings panel instead of finishing the activity.
        activity.onBackPressed();
        idle(600);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.root_setting).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void switchRowsStoreTheirValueAndDriveTheServiceAndTheLock() {
        MainActivity activity = started();
        // Turning the always-on row on checks its switch, stores true and starts the notification
        // service; turning it off stores false and stops that service.
        click(activity, R.id.set_alway_love);
        assertTrue(((CompoundButton) activity.findViewById(R.id.switch_always_love)).isChecked());
        assertTrue(PrefHelper.getBooleanVal("ENABLE_ALWAYS_ON_LOVE", false));
        assertTrue(serviceStarted(BeenLoveNotificationService.class));
        click(activity, R.id.set_alway_love);
        assertFalse(PrefHelper.getBooleanVal("ENABLE_ALWAYS_ON_LOVE", true));
        assertEquals(BeenLoveNotificationService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        // The notification switch starts checked with nothing stored, and one tap stores false.
        assertTrue(((CompoundButton) activity.findViewById(R.id.switch_notification)).isChecked());
        click(activity, R.id.set_notification);
        assertFalse(PrefHelper.getBooleanVal("ENABLE_NOTIFICATION", true));

        // With the lock off the passcode row opens the passcode screen; with a lock on the same
        // tap clears the code and turns the lock off.
        click(activity, R.id.set_pass_code);
        assertEquals(SetPassLockActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        PrefHelper.setVal("IS_ENABLE_PASS_CODE", true);
        PrefHelper.setVal("KEY_PASS_CODE", "1234");
        click(activity, R.id.set_pass_code);
        assertFalse(PrefHelper.getBooleanVal("IS_ENABLE_PASS_CODE", true));
        assertEquals("", PrefHelper.getStringVal("KEY_PASS_CODE"));
    }

    @Test
    public void linkRowsOpenTheirPages() {
        MainActivity activity = started();
        // Rows and pages are paired by index, and each tap must start one ACTION_VIEW intent with
        // exactly that page.
        int[] rows = {R.id.visit_fanpage, R.id.rate_app, R.id.down_load_more, R.id.privacy_app};
        String[] pages = {"https://www.facebook.com/example.fanpage/",
                "https://play.google.com/store/apps/details?id=com.fennolor.lite.beentogether",
                "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID",
                "https://privacy.example/privacy_policy.pdf"};
        for (int i = 0; i < rows.length; i++) {
            click(activity, rows[i]);
            Intent view = shadowOf(app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(pages[i], view.getDataString());
        }
    }

    @Test
    public void ratePopupComesADayAfterTheFirstOpenAndRatingStopsIt() {
        MainActivity activity = started();
        // The first open stored LAST_TIME_SHOW_RATE within a minute of now, so the popup, although
        // enabled, does not show yet.
        long firstOpen = PrefHelper.getLongVal("LAST_TIME_SHOW_RATE", 0);
        assertTrue(System.currentTimeMillis() - firstOpen < 60_000);
        PrefHelper.setVal(MainActivity.IS_ENABLE_SHOW_RATE, true);
        openAndLeaveSettings(activity);
        assertNull(latestDialog());

        // Moving that time back 25 hours, which is 90,000,000 ms, passes the one-day wait, so
        // leaving settings shows the rating popup.
        PrefHelper.setVal("LAST_TIME_SHOW_RATE", firstOpen - 25 * 60 * 60 * 1000L);
        openAndLeaveSettings(activity);
        AlertDialog rate = latestDialog();
        assertEquals(activity.getString(R.string.please_rate_us), ((android.widget.TextView) rate.findViewById(R.id.text_content)).getText().toString());
        // Submitting opens the app's store page and sets IS_APP_RATED.
        rate.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.fennolor.lite.beentogether", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(PrefHelper.getBooleanVal("IS_APP_RATED", false));

        // Once rated, even a time past the wait shows no new popup, so the latest dialog is still
        // the old one.
        PrefHelper.setVal("LAST_TIME_SHOW_RATE", firstOpen - 25 * 60 * 60 * 1000L);
        openAndLeaveSettings(activity);
        assertEquals(rate, latestDialog());
    }
}
