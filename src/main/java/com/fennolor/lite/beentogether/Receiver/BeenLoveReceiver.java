/*
 * Handles two kinds of broadcast: the boot-completed broadcast, and the alarm broadcasts armed by
 * Utils.setNotificationEveryDay and setNotificationDelay, which carry id, title, message and
 * repeat extras. For an alarm, it counts the days since the start date stored in PrefHelper. It
 * posts a notification under the alarm's id when that count is a multiple of 100 or the
 * notification setting is on. When the alarm asks to repeat, it arms the next alarm for that id.
 * Any exception inside is caught and dropped, so a failure part way through also skips every later
 * step, rescheduling included.
 */
package com.fennolor.lite.beentogether.Receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.fennolor.lite.beentogether.Activity.MainActivity;
import com.fennolor.lite.beentogether.CustomView.SettingPanel;
import com.fennolor.lite.beentogether.DLoveApplication;
import com.fennolor.lite.beentogether.Model.LoveModelData;
import com.fennolor.lite.beentogether.R;
import com.fennolor.lite.beentogether.Service.BeenLoveNotificationService;
import com.fennolor.sdk.Utils;

import java.util.Calendar;

import khangtran.preferenceshelper.PrefHelper;

public class BeenLoveReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && context != null) {
            try {
                // On boot, the always-on notification service is started only when that setting is
                // on, and the daily alarms, which a reboot clears, are scheduled again. No day-count
                // notification is posted for a boot intent.
                if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                    if (PrefHelper.getBooleanVal(SettingPanel.ENABLE_ALWAYS_ON_LOVE, SettingPanel.DEFAULT_ALWAYS_ON_LOVE) == true) {
                        ContextCompat.startForegroundService(context, new Intent(context, BeenLoveNotificationService.class));
                    }
                    Utils.scheduleLocalNotification(context);
                    // Return here so a boot intent, which carries none of the alarm extras, never
                    // posts a notification.
                    return;
                }
                // Missing extras fall back to id 0 and repeat false, so an intent without extras
                // posts under id 0 and arms no next alarm.
                int id = intent.getIntExtra("id", 0);
                String title = intent.getStringExtra("title");
                String message = intent.getStringExtra("message");
                boolean shouldRepeat = intent.getBooleanExtra("repeat", false);
                // The same three start-date keys are read by BeenLoveNotificationService, so both
                // show the same count. Calendar.set counts months from 0, so the stored month is
                // taken that way: 0 means January.
                int day = PrefHelper.getIntVal(LoveModelData.START_DAY);
                int month = PrefHelper.getIntVal(LoveModelData.START_MONTH);
                int year = PrefHelper.getIntVal(LoveModelData.START_YEAR);
                Calendar current = Calendar.getInstance();
                // Cloning keeps the current time zone and time of day, so only the date fields
                // differ between the two calendars.
                Calendar start = (Calendar) current.clone();
                start.set(year, month, day);
                // The start day counts as day 1. The start calendar has only its date fields set,
                // so it keeps the current time of day; rounding takes out the hour of a clock change
                // in between. A start date of today gives 0 whole days plus 1, which is 1.
                int days = (int) (Math.round((current.getTimeInMillis() - start.getTimeInMillis()) / (1000 * 60 * 60 * 24.0)) + 1);
                // Example: a start date 99 days ago gives days = 100, and 100 % 100 == 0, so the
                // notification is posted even with the setting off. On day 101 with the setting
                // off nothing is posted, but rescheduling below still runs.
                if ((days % 100) == 0 || PrefHelper.getBooleanVal(SettingPanel.ENABLE_NOTIFICATION, SettingPanel.DEFAULT_NOTIFICATION) == true) {
                    // The app's launcher intent is used; the extra lets MainActivity tell that it
                    // was opened from this notification.
                    Intent intentNotification = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    intentNotification.putExtra(MainActivity.SOURCE_OPEN_APP, "local_notification");
                    // Request code 0 with FLAG_UPDATE_CURRENT means both notification ids share
                    // one PendingIntent, and each post refreshes its extras.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification.Builder builder;
                    // From Android O a notification needs a channel, so the app's notification
                    // channel id is passed there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder = new Notification.Builder(context, DLoveApplication.AppNotificationChanelID);
                    } else {
                        builder = new Notification.Builder(context);
                    }
                    builder.setContentIntent(pendingIntent);
                    builder.setSmallIcon(R.mipmap.ic_launcher);
                    // The content title joins the alarm title, the d_count string and the day
                    // count, separated by spaces.
                    builder.setContentTitle(title + " " + context.getString(R.string.d_count) + " " + days);
                    builder.setContentText(message);
                    builder.setStyle(new Notification.BigTextStyle()
                            .bigText(message));
                    builder.setAutoCancel(true);
                    // This replaces the launcher icon set above with the heart icon and tint on
                    // Lollipop and later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder.setSmallIcon(R.drawable.ic_heart);
                        builder.setColor(context.getResources().getColor(R.color.colorPrimary));
                    } else {
                        builder.setSmallIcon(R.mipmap.ic_launcher);
                    }
                    builder.setShowWhen(true);
                    if (notificationManager != null) {
                        // Cancelling and then notifying under the same id replaces the earlier
                        // notification from that slot. Ids 0 and 1 keep the morning and evening
                        // notifications apart.
                        notificationManager.cancel(id);
                        notificationManager.notify(id, builder.build());
                    }
                }
                // Each alarm fires once, so re-arming here is what makes it daily. Id 0 is
                // re-armed at 10:00 and any other id becomes slot 1 at 20:00, each with a fresh
                // random quote.
                if (shouldRepeat) {
                    Utils.scheduleLocalNotification(context, id);
                }
            } catch (Exception ignored) {
                Log.d("", "");
            }
        }
    }
}
