/*
 * Checks what the main screen shows from stored preferences: first-open defaults, stored lovers,
 * the day counter with its WaveLoadingView circle, and the years/months/weeks/days clock. Tests
 * seed PrefHelper before started() or launch(). Some then move the start date while the activity
 * runs, and either idle or pause and resume it to see the screen refresh. Private fields of
 * WaveLoadingView are read by reflection to get its progress and paint colours.
 */
package com.fennolor.lite.beentogether;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;

import com.fennolor.lite.beentogether.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import khangtran.preferenceshelper.PrefHelper;
import me.itangqi.waveloadingview.WaveLoadingView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends TestSupport {

    private static int imageOf(MainActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * getDeclaredField looks only in the object's own class, not its superclasses, so a field
     * declared higher up throws NoSuchFieldException.
     */
    private static Object field(Object target, String name) throws Exception {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void firstOpenSeedsTodayAndShowsTheDefaults() {
        // A first open stores today as the start date, an empty LEFT_LOVER object and a default
        // circle colour of argb(255, 245, 0, 87). The count then reads 1, because the start day
        // itself counts.
        MainActivity activity = started();
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.DAY_OF_MONTH), PrefHelper.getIntVal("START_DAY"));
        assertEquals(today.get(Calendar.MONTH), PrefHelper.getIntVal("START_MONTH"));
        assertEquals(today.get(Calendar.YEAR), PrefHelper.getIntVal("START_YEAR"));
        assertEquals("{}", PrefHelper.getStringVal("LEFT_LOVER"));
        assertEquals(Color.argb(255, 245, 0, 87), PrefHelper.getIntVal("CIRCLE_COLOR"));
        assertEquals("1", text(activity, R.id.text_day_count));
        assertEquals("In love", text(activity, R.id.text_header));
        assertEquals("day", text(activity, R.id.text_footer));
        assertEquals("Lover 1", text(activity, R.id.person_left_name));
        assertEquals("Lover 2", text(activity, R.id.person_right_name));
        assertEquals(R.drawable.fake_avt_1, imageOf(activity, R.id.person_left_avatar));
        assertEquals(R.drawable.fake_avt_2, imageOf(activity, R.id.person_right_avatar));
        assertEquals(R.drawable.ic_gender_male, imageOf(activity, R.id.person_left_gender));
        assertEquals(R.drawable.ic_gender_female, imageOf(activity, R.id.person_right_gender));
        // Without a birthday, the birth-day text is GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.person_left_birth_day).getVisibility());
        assertEquals(R.drawable.wallpaper, imageOf(activity, R.id.main_bg));
        assertEquals(new PorterDuffColorFilter(Color.argb(255, 245, 0, 87), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) activity.findViewById(R.id.img_heart)).getColorFilter());
    }

    @Test
    public void storedLoversAreShownWithBirthdaySignAndGender() {
        storeStart(3);
        // Gender 0 shows the female icon on the left. On the right, gender -1 with no birthday
        // hides both the gender and zodiac views.
        PrefHelper.setVal("LEFT_LOVER", "{\"Lover_NAME\":\"Anna\",\"Lover_B_DAY\":5,\"Lover_B_MONTH\":0,\"Lover_B_YEAR\":1995,\"Lover_GENDER\":0}");
        PrefHelper.setVal("RIGHT_LOVER", "{\"Lover_NAME\":\"Ben\",\"Lover_GENDER\":-1}");
        PrefHelper.setVal("MAIN_COLOR", Color.BLUE);
        MainActivity activity = started();
        assertEquals("Anna", text(activity, R.id.person_left_name));
        assertEquals("5/1/1995", text(activity, R.id.person_left_birth_day));
        assertEquals(R.drawable.ma_ket, imageOf(activity, R.id.person_left_zodiac));
        assertEquals(R.drawable.ic_gender_female, imageOf(activity, R.id.person_left_gender));
        assertEquals("Ben", text(activity, R.id.person_right_name));
        assertEquals(View.GONE, activity.findViewById(R.id.person_right_gender).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.person_right_zodiac).getVisibility());
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) activity.findViewById(R.id.img_heart)).getColorFilter());
    }

    @Test
    public void dayCountIsInclusiveAndDayTurnsIntoDays() throws Exception {
        storeStart(9);
        PrefHelper.setVal("CIRCLE_COLOR", Color.GREEN);
        MainActivity activity = started();
        // 9 days ago counts as 10. Once the count is above 1, the footer "day" becomes "days", and
        // that plural is written back to BOT_TITLE.
        assertEquals("10", text(activity, R.id.text_day_count));
        assertEquals("days", text(activity, R.id.text_footer));
        assertEquals("days", PrefHelper.getStringVal("BOT_TITLE"));
        WaveLoadingView circle = activity.findViewById(R.id.main_image);
        // At this size the progress equals the day count; see progressScalesByRange for larger
        // counts.
        assertEquals(10, field(circle, "progressValue"));
        assertEquals(Color.GREEN, ((Paint) field(circle, "borderPaint")).getColor());
        // The wave is drawn in the circle colour at alpha 125, so GREEN becomes argb(125, 0, 255,
        // 0).
        assertEquals(Color.argb(125, 0, 255, 0), ((Paint) field(circle, "wavePaint")).getColor());
    }

    @Test
    public void dayCountStaysWholeAcrossAClockChange() {
        // The helper returns the count the screen must show, and the displayed count must equal it
        // exactly as a whole number.
        int days = storeStartBeforeClockChange();
        assertEquals(String.valueOf(days), text(started(), R.id.text_day_count));
    }

    @Test
    public void progressScalesByRange() throws Exception {
        ActivityController<MainActivity> controller = launch();
        WaveLoadingView circle = controller.get().findViewById(R.id.main_image);
        // The expected values match the inclusive count (days + 1): 42 is left as it is, 250 is
        // divided by 10 and shown as 25, and 2500 and 10000 are divided by 100 and shown as 25 and
        // 100.
        int[][] daysToProgress = {{41, 42}, {249, 25}, {2499, 25}, {9999, 100}};
        for (int[] pair : daysToProgress) {
            moveStart(pair[0]);
            // Pausing and then resuming makes the running activity reread the moved start date
            // without a new launch.
            controller.pause().resume();
            assertEquals("after " + pair[0] + " days", pair[1], field(circle, "progressValue"));
        }
    }

    @Test
    public void clockBreaksTheTimeDownAndTicks() {
        // 400 days splits as 1 year (365), 1 month (30), 0 weeks and 5 days.
        storeStart(400);
        MainActivity activity = started();
        assertEquals("1", text(activity, R.id.text_year));
        assertEquals("1", text(activity, R.id.text_month));
        assertEquals("0", text(activity, R.id.text_week));
        assertEquals("5", text(activity, R.id.text_day));
        Calendar start = daysAgo(400);
        // The start date is shown as day/month/year, with the 0-based month plus 1.
        assertEquals(start.get(Calendar.DAY_OF_MONTH) + "/" + (start.get(Calendar.MONTH) + 1) + "/" + start.get(Calendar.YEAR),
                text(activity, R.id.text_start_day));
        // The zodiac views on the clock stay INVISIBLE while either birthday is missing.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.left_lover_zodiac).getVisibility());

        // Moving the start to 800 days and idling shows 2 years without reopening, so the clock
        // updates while it runs.
        moveStart(800);
        idle(1000);
        assertEquals("2", text(activity, R.id.text_year));
    }

    @Test
    public void clockShowsSignsOnceBothBirthdaysAreSet() {
        storeStart(1);
        // Only the left birthday is stored: 21 April, since month 3 is April.
        PrefHelper.setVal("LEFT_LOVER", "{\"Lover_B_DAY\":21,\"Lover_B_MONTH\":3,\"Lover_B_YEAR\":1990}");
        MainActivity activity = started();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.left_lover_zodiac).getVisibility());

        // The right birthday is set directly on the static loveModelData without saving, and the
        // next tick picks it up. 21 April gives kim_nguu and 20 April gives bach_duong, matching
        // the day-20 boundary for April.
        MainActivity.loveModelData.right_lover.b_day = 20;
        MainActivity.loveModelData.right_lover.b_month = 3;
        idle(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.left_lover_zodiac).getVisibility());
        assertEquals(R.drawable.kim_nguu, imageOf(activity, R.id.left_lover_zodiac));
        assertEquals(R.drawable.bach_duong, imageOf(activity, R.id.right_lover_zodiac));
    }
}
