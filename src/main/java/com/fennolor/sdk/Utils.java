/*
 * Static helpers for view fade animations, for deleting the file behind a Uri, and for alarm-based
 * local notifications. The notification helpers put title, message, id and repeat extras on a
 * broadcast to BeenLoveReceiver and arm an AlarmManager alarm, using a PendingIntent whose request
 * code is the id. The receiver posts the notification and, for repeating alarms, calls
 * scheduleLocalNotification(context, id) to arm the next one. The daily ids used here are 0 at
 * 10:00 and 1 at 20:00, each with a random line from the quotes array.
 */
package com.fennolor.sdk;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.fennolor.lite.beentogether.R;
import com.fennolor.lite.beentogether.Receiver.BeenLoveReceiver;

import java.io.File;
import java.util.Calendar;
import java.util.Random;

public class Utils {

    /**
     * The view is made visible first so the fade can be seen. A null view or a view without a
     * context does nothing.
     */
    public static void fadeInView(View mView, Animation.AnimationListener animationListener) {
        if (mView != null && mView.getContext() != null) {
            if (mView.getVisibility() != View.VISIBLE) {
                mView.setVisibility(View.VISIBLE);
            }
            Animation anim = AnimationUtils.loadAnimation(mView.getContext(), R.anim.fade_in_anim);
            if (animationListener != null) {
                anim.setAnimationListener(animationListener);
            }
            mView.startAnimation(anim);
        }
    }

    /**
     * This does the same as the other fadeInView, but overrides the animation resource's duration
     * with durationMillix.
     */
    public static void fadeInView(View mView, long durationMillix, Animation.AnimationListener animationListener) {
        if (mView != null && mView.getContext() != null) {
            if (mView.getVisibility() != View.VISIBLE) {
                mView.setVisibility(View.VISIBLE);
            }
            Animation anim = AnimationUtils.loadAnimation(mView.getContext(), R.anim.fade_in_anim);
            if (animationListener != null) {
                anim.setAnimationListener(animationListener);
            }
            anim.setDuration(durationMillix);
            mView.startAnimation(anim);
        }
    }

    /**
     * Visibility is left unchanged, so a view that must disappear after the fade needs the
     * listener to hide it.
     */
    public static void fadeOutView(View mView, Animation.AnimationListener animationListener) {
        if (mView != null && mView.getContext() != null) {
            Animation anim = AnimationUtils.loadAnimation(mView.getContext(), R.anim.fade_out_anim);
            if (animationListener != null) {
                anim.setAnimationListener(animationListener);
            }
            mView.startAnimation(anim);
        }
    }

    /**
     * This works only when the Uri's path is a filesystem path. The delete result is ignored, and
     * a null Uri throws NullPointerException, which the catch absorbs.
     */
    public static void delFile(Uri mSelectedUri) {
        try {
            File file = new File(mSelectedUri.getPath());
            if (file.isFile() && file.exists()) {
                file.delete();
            }
        } catch (RuntimeException ignored) {
        }
    }

    //schedule notification
    public static void scheduleLocalNotification(Context context) {
        // Both daily slots are armed. Each pick is an independent random draw, so the two messages
        // may be the same quote. An empty quotes array arms nothing.
        if (context != null) {
            String[] _quotes = context.getResources().getStringArray(R.array.quotes);
            if (_quotes != null) {
                if (_quotes.length > 0) {
                    String message = _quotes[new Random().nextInt(_quotes.length)];
                    setNotificationEveryDay(context, 0, context.getString(R.string.notification_title), message, 10, 0);
                    String message1 = _quotes[new Random().nextInt(_quotes.length)];
                    setNotificationEveryDay(context, 1, context.getString(R.string.notification_title), message1, 20, 0);
                }
            }
        }
    }

    //schedule notification
    public static void scheduleLocalNotification(Context context, int id) {
        // This re-arms a single slot: id 0 gives 10:00, and any other id gives slot 1 at 20:00.
        // Example: id 1 is armed at 20:00.
        if (context != null) {
            String[] _quotes = context.getResources().getStringArray(R.array.quotes);
            if (_quotes != null) {
                if (_quotes.length > 0) {
                    if (id == 0) {
                        String message = _quotes[new Random().nextInt(_quotes.length)];
                        setNotificationEveryDay(context, 0, context.getString(R.string.notification_title), message, 10, 0);
                    } else {
                        String message = _quotes[new Random().nextInt(_quotes.length)];
                        setNotificationEveryDay(context, 1, context.getString(R.string.notification_title), message, 20, 0);
                    }
                }
            }
        }
    }

    //set notification every day at time
    public static int setNotificationEveryDay(Context _context, int id, String _title, String _message, int _hours, int _minutes) {
        // Example: at 10:00:30 with _hours 10, the calendar becomes 10:00:00 today, which is not
        // after now, so 24 hours are added and the alarm is set for 10:00 tomorrow. The same id
        // with FLAG_UPDATE_CURRENT reuses the same PendingIntent, so re-arming replaces the
        // earlier alarm and its extras. The method returns id + 1, or -1 for a null context.
        if (_context != null) {
            Calendar _calenda = Calendar.getInstance();
            _calenda.set(Calendar.HOUR_OF_DAY, _hours);
            _calenda.set(Calendar.MINUTE, _minutes);
            _calenda.set(Calendar.SECOND, 0);
            if (!_calenda.after(Calendar.getInstance())) {
                _calenda.add(Calendar.HOUR_OF_DAY, 24);
            }
            Intent notifyIntent = new Intent(_context, BeenLoveReceiver.class);
            notifyIntent.putExtra("title", _title);
            notifyIntent.putExtra("message", _message);
            notifyIntent.putExtra("id", id);
            notifyIntent.putExtra("repeat", true);
            PendingIntent notifyPendingIntent = PendingIntent.getBroadcast(_context, id, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                // Each alarm is one-shot; repetition depends on BeenLoveReceiver arming the next
                // one.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    am.setExact(AlarmManager.RTC_WAKEUP, _calenda.getTimeInMillis(), notifyPendingIntent);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, _calenda.getTimeInMillis(), notifyPendingIntent);
                }
            }
            return (id + 1);
        }
        return -1;
    }

    //delay time
    public static int setNotificationDelay(Context _context, int id, String _title, String _message, int _delay, boolean isShouldRepeat) {
        // The alarm fires _delay seconds from now. The ids share request codes with the daily
        // alarms, so id 0 or 1 here would replace a daily alarm and its extras.
        if (_context != null) {
            Calendar _calenda = Calendar.getInstance();
            _calenda.add(Calendar.SECOND, _delay);
            Intent notifyIntent = new Intent(_context, BeenLoveReceiver.class);
            notifyIntent.putExtra("title", _title);
            notifyIntent.putExtra("message", _message);
            notifyIntent.putExtra("id", id);
            notifyIntent.putExtra("repeat", isShouldRepeat);
            PendingIntent notifyPendingIntent = PendingIntent.getBroadcast(_context, id, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setExact(AlarmManager.RTC_WAKEUP, _calenda.getTimeInMillis(), notifyPendingIntent);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, _calenda.getTimeInMillis(), notifyPendingIntent);
                }
            }
            return (id + 1);
        }
        return -1;
    }

    //cancel all notification
    public static void cancelAllNotification(Context _context) {
        // This removes every notification the app has posted through this NotificationManager.
        NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }
}
