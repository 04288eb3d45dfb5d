/*
 * Keeps a foreground notification on screen, built from a custom RemoteViews layout that shows
 * both lovers' names, their birth dates with zodiac icons, and the number of days together.
 * onStartCommand reads the start date and both lovers from PrefHelper into a LoveModelData, fills
 * the layout, and calls startForeground with the fixed id 9999, so each start replaces the
 * notification with fresh values. BeenLoveReceiver starts it at boot when the always-on setting is
 * on. Binding is refused, since onBind returns null.
 */
package com.fennolor.lite.beentogether.Service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.fennolor.lite.beentogether.Activity.MainActivity;
import com.fennolor.lite.beentogether.DLoveApplication;
import com.fennolor.lite.beentogether.Model.LoveModelData;
import com.fennolor.lite.beentogether.R;

import java.util.Calendar;

import khangtran.preferenceshelper.PrefHelper;

public class BeenLoveNotificationService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // This explicit intent to MainActivity carries the source "service_notification",
            // distinct from the receiver's "local_notification".
            Intent launchIntent = new Intent(BeenLoveNotificationService.this, MainActivity.class);
            launchIntent.putExtra(MainActivity.SOURCE_OPEN_APP, "service_notification");
            PendingIntent pendingIntent = PendingIntent.getActivity(BeenLoveNotificationService.this, 0, launchIntent, 0);
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.layout_notification);
            LoveModelData loveModelData = new LoveModelData();
            //init data for date
            try {
                loveModelData.d = PrefHelper.getIntVal(LoveModelData.START_DAY);
                loveModelData.m = PrefHelper.getIntVal(LoveModelData.START_MONTH);
                loveModelData.y = PrefHelper.getIntVal(LoveModelData.START_YEAR);
                String left_lover = PrefHelper.getStringVal(LoveModelData.LEFT_LOVER);
                String right_lover = PrefHelper.getStringVal(LoveModelData.RIGHT_LOVER);
                loveModelData.left_lover = LoveModelData.Lover.parseFromJson(left_lover, true);
                loveModelData.right_lover = LoveModelData.Lover.parseFromJson(right_lover, false);
            } catch (RuntimeException ignored) {
            }
            Calendar current = Calendar.getInstance();
            Calendar start = (Calendar) current.clone();
            start.set(loveModelData.y, loveModelData.m, loveModelData.d);
            // This uses the same rounding formula as BeenLoveReceiver: a start date of today gives
            // 1, and yesterday gives 2.
            int days = (int) (Math.round((current.getTimeInMillis() - start.getTimeInMillis()) / (1000 * 60 * 60 * 24.0)) + 1);
            // An empty name falls back to the lover_1 string; the right side uses lover_2.
            if (!TextUtils.isEmpty(loveModelData.left_lover.name)) {
                views.setTextViewText(R.id.left_lover_name, loveModelData.left_lover.name);
            } else {
                views.setTextViewText(R.id.left_lover_name, getString(R.string.lover_1));
            }
            // When the birth date is present, the zodiac icon is picked by MainActivity.getZodiac
            // from b_day and b_month. When it is empty, both the date text and the icon are hidden
            // with GONE.
            if (!TextUtils.isEmpty(loveModelData.left_lover.getBirthDate())) {
                views.setViewVisibility(R.id.left_lover_birth_day, View.VISIBLE);
                views.setViewVisibility(R.id.lover_left_zodiac, View.VISIBLE);
                views.setImageViewResource(R.id.lover_left_zodiac, MainActivity.getZodiac(loveModelData.left_lover.b_day, loveModelData.left_lover.b_month));
                views.setTextViewText(R.id.left_lover_birth_day, loveModelData.left_lover.getBirthDate());
            } else {
                views.setViewVisibility(R.id.left_lover_birth_day, View.GONE);
                views.setViewVisibility(R.id.lover_left_zodiac, View.GONE);
            }

            if (!TextUtils.isEmpty(loveModelData.right_lover.name)) {
                views.setTextViewText(R.id.right_lover_name, loveModelData.right_lover.name);
            } else {
                views.setTextViewText(R.id.right_lover_name, getString(R.string.lover_2));
            }
            if (!TextUtils.isEmpty(loveModelData.right_lover.getBirthDate())) {
                views.setViewVisibility(R.id.right_lover_birth_day, View.VISIBLE);
                views.setViewVisibility(R.id.lover_right_zodiac, View.VISIBLE);
                views.setImageViewResource(R.id.lover_right_zodiac, MainActivity.getZodiac(loveModelData.right_lover.b_day, loveModelData.right_lover.b_month));
                views.setTextViewText(R.id.right_lover_birth_day, loveModelData.right_lover.getBirthDate());
            } else {
                views.setViewVisibility(R.id.right_lover_birth_day, View.GONE);
                views.setViewVisibility(R.id.lover_right_zodiac, View.GONE);
            }
            // The day text is formatted without a locale, which is why the method carries the
            // DefaultLocale suppression. For example, 365 days gives "365 Days".
            views.setTextViewText(R.id.day_notification, String.format("%d Days", days));

            // The service has its own notification channel id. setSound(null) keeps the
            // notification silent where the builder controls sound; from Android O the channel
            // settings decide instead.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, DLoveApplication.AppNotificationServiceChanelID)
                    .setCustomContentView(views)
                    .setSound(null)
                    .setContentIntent(pendingIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.ic_heart);
                builder.setColor(getResources().getColor(R.color.colorPrimary));
            } else {
                builder.setSmallIcon(R.mipmap.ic_launcher);
            }
            builder.setShowWhen(true);
            // This call fulfils the startForegroundService request made by BeenLoveReceiver. Using
            // the fixed id 9999 makes repeated starts update one notification.
            startForeground(9999, builder.build());
        } catch (Exception e) {

        }
        // START_NOT_STICKY stops the system from recreating the service after killing it unless a
        // new start command arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
