/*
 * Checks the PIN lock cover on the main screen and the screen that sets, re-enables, removes and
 * replaces the passcode, all through the KEY_PASS_CODE and IS_ENABLE_PASS_CODE preferences. The
 * cover tests set the code, launch or leave and return, and read the cover root's visibility. They
 * rely on the static DLoveApplication.wasInBackground flag, which the shared setup sets to true
 * before each test. The passcode screen tests type digits on the pad by their labels and read the
 * status text, the stored preferences, the toast and whether the screen is finishing. After each
 * wrong entry they idle 150 ms so the pad is cleared before the next entry.
 */
package com.fennolor.lite.beentogether;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import com.fennolor.lite.beentogether.Activity.MainActivity;
import com.fennolor.lite.beentogether.Activity.SetPassLockActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import khangtran.preferenceshelper.PrefHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PinLockTest extends TestSupport {

    /**
     * Writes both preferences directly, as the main activity and the passcode screen find them
     * when they start.
     */
    private static void storeCode(String code, boolean enabled) {
        PrefHelper.setVal("KEY_PASS_CODE", code);
        PrefHelper.setVal("IS_ENABLE_PASS_CODE", enabled);
    }

    /**
     * Returns the visibility of the cover's root view: VISIBLE while locked, GONE once unlocked or
     * never shown.
     */
    private static int cover(MainActivity activity) {
        return activity.findViewById(R.id.root_pin_lock_view).getVisibility();
    }

    /**
     * Counts the activated children of the dot row; each typed digit activates one dot, so a full
     * entry shows 4.
     */
    private static int filledDots(android.app.Activity activity) {
        ViewGroup dots = activity.findViewById(R.id.pin_lock_dots);
        int filled = 0;
        for (int i = 0; i < dots.getChildCount(); i++) if (dots.getChildAt(i).isActivated()) filled++;
        return filled;
    }

    /** The user leaves the app for another one and comes back. */
    private static void leaveAndReturn(ActivityController<MainActivity> controller) {
        // Pausing and stopping, then restarting and resuming, is the lifecycle of leaving for
        // another app; the 10 ms idle lets work posted on return run.
        controller.pause().stop();
        controller.restart().resume();
        idle(10);
    }

    @Test
    public void coverShowsOnReturnAndTheRightPinFadesItAway() {
        storeCode("1234", true);
        MainActivity activity = launch().get();
        // With wasInBackground true from the setup, the first launch counts as a return and shows
        // the cover.
        assertEquals(View.VISIBLE, cover(activity));
        typePin(activity.findViewById(R.id.pin_lock_view), "1234");
        // Idling 600 ms lets the cover's fade finish before it must be GONE.
        idle(600);
        assertEquals(View.GONE, cover(activity));
        // No MainActivity log line may contain "12", the first two digits, so not even part of the
        // PIN reaches the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) assertFalse(item.msg, item.msg.contains("12"));
    }

    @Test
    public void aWrongPinShakesVibratesAndClearsTheDots() {
        storeCode("1234", true);
        MainActivity activity = launch().get();
        typePin(activity.findViewById(R.id.pin_lock_view), "1235");
        // A wrong PIN starts an animation on the status text and a 300 ms vibration.
        assertNotNull(activity.findViewById(R.id.pin_lock_status).getAnimation());
        assertEquals(300, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The dots stay filled right after the fourth digit and are cleared within 150 ms, while
        // the cover stays up.
        assertEquals(4, filledDots(activity));
        idle(150);
        assertEquals(0, filledDots(activity));
        assertEquals(View.VISIBLE, cover(activity));
    }

    @Test
    public void coverShowsOnlyForAnEnabledFourDigitCodeOnARealReturn() {
        // A three-digit code does not show the cover, nor does a four-digit code whose lock is
        // off.
        storeCode("123", true);
        assertEquals(View.GONE, cover(launch().pause().stop().get()));
        storeCode("1234", false);
        assertEquals(View.GONE, cover(launch().pause().stop().get()));

        storeCode("1234", true);
        // With wasInBackground false the first launch is not a return, so the cover only shows
        // after a real leave and return.
        DLoveApplication.wasInBackground = false;
        ActivityController<MainActivity> controller = launch();
        assertEquals(View.GONE, cover(controller.get()));
        leaveAndReturn(controller);
        assertEquals(View.VISIBLE, cover(controller.get()));
    }

    @Test
    public void coverStaysAwayAfterTheAppsOwnCropScreenAndPermissionPrompt() {
        DLoveApplication.wasInBackground = false;
        ActivityController<MainActivity> controller = launch();
        // The code is stored after launch, so only the later returns can show the cover.
        storeCode("1234", true);
        MainActivity activity = controller.get();

        click(activity, R.id.person_left_avatar);
        // Entry 0 of the avatar menu asks for storage access; the test replays a denied answer for
        // request code 1002 directly.
        chooseItem(0);
        activity.onRequestPermissionsResult(1002, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        leaveAndReturn(controller);
        // Coming back from the app's own permission prompt must not show the cover.
        assertEquals(View.GONE, cover(activity));

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.person_left_avatar);
        // With access granted, entry 0 opens the crop screen, and returning from it must not show
        // the cover either.
        chooseItem(0);
        leaveAndReturn(controller);
        assertEquals(View.GONE, cover(activity));

        // The next leave and return is a real one and shows the cover, so each skip applies once.
        leaveAndReturn(controller);
        assertEquals(View.VISIBLE, cover(activity));
    }

    @Test
    public void newCodeIsEnteredTwiceAndAMismatchAsksAgain() {
        // With no code stored the screen asks for a new one and hides the option row.
        SetPassLockActivity screen = Robolectric.buildActivity(SetPassLockActivity.class).setup().get();
        View pad = screen.findViewById(R.id.pin_lock_view);
        assertEquals("Enter a new passcode", text(screen, R.id.pin_lock_status));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.root_option).getVisibility());
        typePin(pad, "1234");
        assertEquals("Enter the passcode again to confirm", text(screen, R.id.pin_lock_status));
        typePin(pad, "5678");
        // A second entry that does not match the first shows the error and starts over, so 4321
        // must then be typed twice.
        assertEquals("Wrong passcode, try again", text(screen, R.id.pin_lock_status));
        idle(150);
        typePin(pad, "4321");
        typePin(pad, "4321");
        // Confirming stores the code, turns the lock on, shows a toast and finishes the screen.
        assertEquals("4321", PrefHelper.getStringVal("KEY_PASS_CODE"));
        assertTrue(PrefHelper.getBooleanVal("IS_ENABLE_PASS_CODE", false));
        assertEquals("Passcode saved", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void storedCodeReEnablesOnlyWithItself() {
        storeCode("1234", false);
        SetPassLockActivity screen = Robolectric.buildActivity(SetPassLockActivity.class).setup().get();
        // With a code stored but the lock off, the screen asks for that code to turn the lock on.
        assertEquals("Enter your passcode to turn the lock on", text(screen, R.id.pin_lock_status));
        typePin(screen.findViewById(R.id.pin_lock_view), "9999");
        assertEquals("Wrong passcode, try again", text(screen, R.id.pin_lock_status));
        idle(150);
        // Only the stored code turns the lock on; the wrong entry before it changed nothing.
        typePin(screen.findViewById(R.id.pin_lock_view), "1234");
        assertTrue(PrefHelper.getBooleanVal("IS_ENABLE_PASS_CODE", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deleteNeedsTheOldCode() {
        storeCode("1234", true);
        SetPassLockActivity screen = Robolectric.buildActivity(SetPassLockActivity.class).setup().get();
        click(screen, R.id.btn_delete_pass);
        // Deleting asks for the current code, and a wrong one leaves it stored.
        assertEquals("Enter your current passcode", text(screen, R.id.pin_lock_status));
        typePin(screen.findViewById(R.id.pin_lock_view), "1111");
        assertEquals("1234", PrefHelper.getStringVal("KEY_PASS_CODE"));
        idle(150);
        typePin(screen.findViewById(R.id.pin_lock_view), "1234");
        // The right code clears the stored code to an empty string and turns the lock off.
        assertEquals("", PrefHelper.getStringVal("KEY_PASS_CODE"));
        assertFalse(PrefHelper.getBooleanVal("IS_ENABLE_PASS_CODE", true));
        assertEquals("Passcode removed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createNewReplacesTheStoredCodeAndBackCloses() {
        storeCode("1234", true);
        SetPassLockActivity screen = Robolectric.buildActivity(SetPassLockActivity.class).setup().get();
        // Create-new asks for a fresh code twice, and the confirmed one replaces the stored code.
        click(screen, R.id.btn_create_new_pass);
        assertEquals("Enter a new passcode", text(screen, R.id.pin_lock_status));
        typePin(screen.findViewById(R.id.pin_lock_view), "2580");
        typePin(screen.findViewById(R.id.pin_lock_view), "2580");
        assertEquals("2580", PrefHelper.getStringVal("KEY_PASS_CODE"));
        assertTrue(screen.isFinishing());

        SetPassLockActivity again = Robolectric.buildActivity(SetPassLockActivity.class).setup().get();
        // A new instance of the screen finishes when its back button is tapped.
        click(again, R.id.btn_back);
        assertTrue(again.isFinishing());
    }
}
