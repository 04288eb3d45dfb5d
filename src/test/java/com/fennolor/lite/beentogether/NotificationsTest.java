/*
 * Covers the daily reminder alarms, BeenLoveReceiver and the foreground
 * BeenLoveNotificationService. Alarms are read from Robolectric's AlarmManager shadow and checked
 * for the hour, minute 0 and a time within the next 24 hours. Firing is simulated by calling the
 * receiver directly with the extras an alarm intent carries. Pausing MainActivity schedules the 10
 * and 20 o'clock reminders, a fired reminder posts a notification titled with the day count, and
 * resuming the activity clears posted notifications.
 */
package com.fennolor.lite.beentogether;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fennolor.lite.beentogether.Activity.MainActivity;
import com.fennolor.lite.beentogether.Receiver.BeenLoveReceiver;
import com.fennolor.lite.beentogether.Service.BeenLoveNotificationService;
import com.fennolor.sdk.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import khangtran.preferenceshelper.PrefHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends TestSupport {

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Returns the alarms currently set on the application's AlarmManager, as Robolectric
        // records them.
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The alarm fires: the receiver gets what Utils scheduled. */
    private static void fireAlarm(int id) {
        // The intent is built by hand with id, title, message and a repeat flag. The message is
        // shown as it is, while the title gets the day count appended.
        new BeenLoveReceiver().onReceive(app(), new Intent(app(), BeenLoveReceiver.class)
                .putExtra("id", id).putExtra("title", "Been Together").putExtra("message", "You make my heart smile.")
                .putExtra("repeat", true));
    }

    /**
     * The alarm must fall on the hour at minute 0, strictly after now and at most one day ahead,
     * so a daily time that has already passed today must land tomorrow.
     */
    private static void assertAlarmAt(long triggerAtTime, int hour) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertTrue(triggerAtTime > System.currentTimeMillis());
        assertTrue(triggerAtTime <= System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
    }

    @Test
    public void leavingSchedulesTenAndTwentyAndReturningClears() {
        ActivityController<MainActivity> controller = launch();
        controller.pause();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms();
        assertEquals(2, scheduled.size());
        // Which alarm comes first depends on the current hour, so the two are sorted by trigger
        // time before they are matched to 10 and 20 o'clock.
        long ten = Math.min(scheduled.get(0).getTriggerAtMs(), scheduled.get(1).getTriggerAtMs());
        long twenty = Math.max(scheduled.get(0).getTriggerAtMs(), scheduled.get(1).getTriggerAtMs());
        Calendar now = Calendar.getInstance();
        // For example, at 15:00 the next 20:00 is today and the next 10:00 is tomorrow, so the
        // earlier alarm is the 20 o'clock one.
        boolean tenFirst = now.get(Calendar.HOUR_OF_DAY) < 10 || now.get(Calendar.HOUR_OF_DAY) >= 20;
        assertAlarmAt(tenFirst ? ten : twenty, 10);
        assertAlarmAt(tenFirst ? twenty : ten, 20);

        // A fired reminder posts one notification, and resuming the activity removes it.
        fireAlarm(0);
        assertEquals(1, notifications().getActiveNotifications().length);
        controller.resume();
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    @Test
    public void alarmTimesMoveToTomorrowOncePast() {
        Calendar now = Calendar.getInstance();
        // One hour before the current hour has passed today, so its alarm must land tomorrow. At
        // hour 0 the value is 23, which is still ahead today.
        int past = now.get(Calendar.HOUR_OF_DAY) == 0 ? 23 : now.get(Calendar.HOUR_OF_DAY) - 1;
        Utils.setNotificationEveryDay(app(), 4, "t", "m", past, 0);
        assertAlarmAt(alarms().get(0).getTriggerAtMs(), past);

        Utils.setNotificationDelay(app(), 5, "t", "m", 90, false);
        long delay = alarms().get(0).getTriggerAtMs() - System.currentTimeMillis();
        // A 90 s delay must trigger between 85 and 90 s from now; the 5 s margin covers time spent
        // before the read.
        assertTrue(String.valueOf(delay), delay > 85_000 && delay <= 90_000);
    }

    @Test
    public void receiverPostsTheDayCountWithTheQuoteAndReschedules() {
        storeStart(9);
        fireAlarm(1);
        Notification posted = shadowOf(notifications()).getNotification(1);
        // 9 days ago gives Day 10 in the title, and the message passes through unchanged.
        assertEquals("Been Together - Day 10", shadowOf(posted).getContentTitle().toString());
        assertEquals("You make my heart smile.", shadowOf(posted).getContentText().toString());
        // With repeat set, firing id 1 leaves exactly one alarm, set again for 20 o'clock.
        assertEquals(1, alarms().size());
        assertAlarmAt(alarms().get(0).getTriggerAtMs(), 20);

        int days = storeStartBeforeClockChange();
        fireAlarm(1);
        assertEquals("Been Together - Day " + days, shadowOf(shadowOf(notifications()).getNotification(1)).getContentTitle().toString());
    }

    @Test
    public void withTheDailySwitchOffOnlyEveryHundredthDayIsPosted() {
        PrefHelper.setVal("ENABLE_NOTIFICATION", false);
        // With ENABLE_NOTIFICATION off, Day 99 posts nothing while Day 100 is still posted.
        storeStart(98);
        fireAlarm(0);
        assertEquals(0, notifications().getActiveNotifications().length);
        storeStart(99);
        fireAlarm(0);
        assertEquals("Been Together - Day 100", shadowOf(shadowOf(notifications()).getNotification(0)).getContentTitle().toString());
    }

    @Test
    public void bootStartsTheAlwaysOnServiceOnlyWhenItIsOnAndReschedulesTheAlarms() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The manifest must register exactly one receiver in this package for BOOT_COMPLETED.
        assertEquals(1, app().getPackageManager().queryBroadcastReceivers(boot.setPackage(app().getPackageName()), 0).size());
        new BeenLoveReceiver().onReceive(app(), boot);
        // With ENABLE_ALWAYS_ON_LOVE unset, boot does not start the service; once it is set to
        // true, the same broadcast does.
        assertFalse(serviceStarted(BeenLoveNotificationService.class));
        PrefHelper.setVal("ENABLE_ALWAYS_ON_LOVE", true);
        new BeenLoveReceiver().onReceive(app(), boot);
        assertTrue(serviceStarted(BeenLoveNotificationService.class));
        assertEquals(0, notifications().getActiveNotifications().length);
        // Boot posts no notification itself, and two boots still leave 2 alarms, so setting the
        // reminders again replaces them rather than adding more.
        assertEquals(2, alarms().size());
    }

    @Test
    public void alwaysOnNotificationShowsBothLoversAndTheDays() {
        storeStart(9);
        PrefHelper.setVal("LEFT_LOVER", "{\"Lover_NAME\":\"Anna\",\"Lover_B_DAY\":5,\"Lover_B_MONTH\":0,\"Lover_B_YEAR\":1995}");
        // A stored empty name is shown as the side default "Lover 2", and a right lover with no
        // birthday has its birth-day view GONE.
        PrefHelper.setVal("RIGHT_LOVER", "{\"Lover_NAME\":\"\"}");
        BeenLoveNotificationService service = Robolectric.buildService(BeenLoveNotificationService.class).create().get();
        service.onStartCommand(new Intent(app(), BeenLoveNotificationService.class), 0, 1);
        // This is the notification the service passed to startForeground; its RemoteViews are
        // inflated with apply so the texts can be read.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        View shown = notification.contentView.apply(app(), null);
        assertEquals("Anna", ((TextView) shown.findViewById(R.id.left_lover_name)).getText().toString());
        assertEquals("5/1/1995", ((TextView) shown.findViewById(R.id.left_lover_birth_day)).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.lover_left_zodiac).getVisibility());
        assertEquals("Lover 2", ((TextView) shown.findViewById(R.id.right_lover_name)).getText().toString());
        assertEquals(View.GONE, shown.findViewById(R.id.right_lover_birth_day).getVisibility());
        // The count is inclusive, so a start 9 days ago shows "10 Days".
        assertEquals("10 Days", ((TextView) shown.findViewById(R.id.day_notification)).getText().toString());

        int days = storeStartBeforeClockChange();
        // A new start command, with a new start id, rebuilds the foreground notification from the
        // updated start date.
        service.onStartCommand(new Intent(app(), BeenLoveNotificationService.class), 0, 2);
        shown = shadowOf(service).getLastForegroundNotification().contentView.apply(app(), null);
        assertEquals(days + " Days", ((TextView) shown.findViewById(R.id.day_notification)).getText().toString());
    }
}
