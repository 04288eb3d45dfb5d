package com.fennolor.lite.beentogether;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.fennolor.lite.beentogether.Activity.MainActivity;
import com.fennolor.sdk.ZaAdManager;
import com.thebluealliance.spectrum.SpectrumDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import khangtran.preferenceshelper.PrefHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh process for each test, the start through the launcher intent, and
 * the user's taps on views, menus, dialogs, pickers and the PIN pad.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    @Before
    public void freshProcess() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DLoveApplication.wasInBackground = true;
        Field instance = ZaAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts MainActivity through the launcher intent, as Android does. */
    protected static ActivityController<MainActivity> launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Starts MainActivity and lets the splash pass. */
    protected static MainActivity started() {
        MainActivity activity = launch().get();
        idle(5600);
        return activity;
    }

    /** Stores a couple together since the given number of days, as a later open finds it. */
    protected static void storeStart(int daysAgo) {
        Calendar start = daysAgo(daysAgo);
        PrefHelper.setVal("FIRST_OPEN", false);
        PrefHelper.setVal("START_DAY", start.get(Calendar.DAY_OF_MONTH));
        PrefHelper.setVal("START_MONTH", start.get(Calendar.MONTH));
        PrefHelper.setVal("START_YEAR", start.get(Calendar.YEAR));
        PrefHelper.setVal("BOT_TITLE", "day");
    }

    /** Moves the start date the open screen counts from, as a date edit does. */
    protected static void moveStart(int daysAgo) {
        Calendar start = daysAgo(daysAgo);
        MainActivity.loveModelData.y = start.get(Calendar.YEAR);
        MainActivity.loveModelData.m = start.get(Calendar.MONTH);
        MainActivity.loveModelData.d = start.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Moves to a zone that is on summer time now and stores a start date on winter time, so a
     * clock change lies between them. Returns the inclusive day count.
     */
    protected static int storeStartBeforeClockChange() {
        TimeZone zone = TimeZone.getTimeZone("America/New_York");
        if (!zone.inDaylightTime(new Date())) zone = TimeZone.getTimeZone("Australia/Sydney");
        TimeZone.setDefault(zone);
        int days = 1;
        while (zone.inDaylightTime(daysAgo(days).getTime())) days++;
        storeStart(days);
        return days + 1;
    }

    protected static Calendar daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(10);
    }

    protected static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps an entry of the menu dialog on top. */
    protected static void chooseItem(int which) {
        shadowOf(latestDialog()).clickOnItem(which);
        idle(10);
    }

    /** Types into the text dialog on top and submits it. */
    protected static void submitText(String text) {
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.textEdit)).setText(text);
        dialog.findViewById(R.id.buttonSubmit).performClick();
        idle(10);
    }

    /** Selects a day in the open date picker and taps its done button. */
    protected static void pickDate(AppCompatActivity activity, String tag, Calendar date) {
        idle(10);
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        picker.onDayOfMonthSelected(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getView().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        idle(10);
    }

    /** Selects a colour in the open colour dialog and taps its positive button. */
    protected static void pickColour(AppCompatActivity activity, String tag, int colour) {
        idle(10);
        SpectrumDialog dialog = (SpectrumDialog) activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.onColorSelected(colour);
        dialog.getDialog().findViewById(android.R.id.button1).performClick();
        idle(10);
    }

    /** Taps the digits on a PIN pad. */
    protected static void typePin(View pad, String digits) {
        for (char digit : digits.toCharArray()) {
            findByText(pad, String.valueOf(digit)).performClick();
        }
    }

    protected static View findByText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether the app has started the service class since the last clear. */
    protected static boolean serviceStarted(Class<?> service) {
        for (Intent intent : shadowOf(app()).getAllStartedServices()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) return true;
        }
        return false;
    }

    /** Events the analytics stand-in received. */
    protected static List<String> analytics() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) events.add(item.msg);
        return events;
    }
}
