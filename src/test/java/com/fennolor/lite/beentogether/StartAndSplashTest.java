/*
 * Checks what the app does at start: the application object, the splash screen, the first-run
 * tooltips, and the analytics, SDK and push-message wiring. The application object must have
 * created two notification channels and counted one open before any activity runs. The splash is
 * timed from just before launch, and a stored wait replaces its default. The tooltips are sampled
 * every 250 ms as visible TextViews on the window, and must show once in a fixed order.
 */
package com.fennolor.lite.beentogether;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.fennolor.lite.beentogether.Activity.MainActivity;
import com.fennolor.lite.beentogether.Service.BeenTogetherFirebaseMessagingService;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import khangtran.preferenceshelper.PrefHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartAndSplashTest extends TestSupport {

    /** Texts of the tooltips shown over the window. */
    private static List<String> tooltips(MainActivity activity) {
        // Tooltips are TextViews added straight to the window's decor view, so only its visible
        // direct TextView children are read.
        ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < window.getChildCount(); i++) {
            View child = window.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) texts.add(((TextView) child).getText().toString());
        }
        return texts;
    }

    @Test
    public void applicationSetsUpAndTheSplashFadesInThenHidesAfterItsWait() {
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(DLoveApplication.AppNotificationChanelID));
        assertNotNull(notifications.getNotificationChannel(DLoveApplication.AppNotificationServiceChanelID));
        // The open count is 1 because the application was created once for this test.
        assertEquals(1, PrefHelper.getIntVal(DLoveApplication.OPEN_APP_COUNT));

        // The time is taken before launch so the idle reaches 4500 ms after creation, however long
        // launch took.
        long created = SystemClock.uptimeMillis();
        MainActivity activity = launch().get();
        View splash = activity.findViewById(R.id.overlay_view);
        idle(created + 4500 - SystemClock.uptimeMillis());
        // At 4.5 s the splash, its icon, title and description are all visible; 2 s later the
        // splash is GONE.
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_ic).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_title).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_description).getVisibility());
        idle(2000);
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void aStoredSplashWaitIsUsed() {
        // A stored wait of 1000 ms replaces the default, so the splash is gone by 1600 ms.
        PrefHelper.setVal(MainActivity.KEY_TIME_WAIT_SHOW_ADS, 1000L);
        MainActivity activity = launch().get();
        idle(1600);
        assertEquals(View.GONE, activity.findViewById(R.id.overlay_view).getVisibility());
    }

    @Test
    public void tooltipsShowInTurnOnlyOnce() {
        MainActivity activity = started();
        List<List<String>> shown = new ArrayList<>();
        // 80 samples 250 ms apart cover 20 s, and a set is kept only when it differs from the last
        // kept one, so each tooltip step is kept once.
        for (int i = 0; i < 80; i++, idle(250)) {
            List<String> now = tooltips(activity);
            if (!now.isEmpty() && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(now))) shown.add(now);
        }
        // The two "Tap to edit" entries are one step showing two tooltips together.
        assertEquals(List.of(List.of("Tap to edit your love story"), List.of("Tap to edit", "Tap to edit"),
                List.of("Pick a colour"), List.of("Settings")), shown);
        assertTrue(tooltips(activity).isEmpty());

        // A second start in the same test shows no tooltips, so the shown state lasts beyond the
        // first activity.
        MainActivity again = started();
        assertTrue(tooltips(again).isEmpty());
    }

    @Test
    public void eventsReachAnalyticsTheSdkStartsAndPushMessagesAreDeclared() {
        // A logged action must reach the analytics log as a view_item event whose item_id is the
        // action name.
        DLoveApplication.firebaseLogAction("open_test");
        assertTrue(analytics().contains("view_item item_id=open_test"));
        assertTrue(FacebookSdk.isInitialized());
        // The messaging event intent must resolve within the app's own package to its messaging
        // service, which must not be exported.
        List<ResolveInfo> services = app().getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName()), 0);
        assertEquals(BeenTogetherFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);
        assertFalse(services.get(0).serviceInfo.exported);
    }
}
