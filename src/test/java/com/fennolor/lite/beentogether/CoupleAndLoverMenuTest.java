/*
 * Drives the main screen's menus (the circle on main_image, the heart, and each lover's views) and
 * checks both what the views show and the PrefHelper keys they write. Each test opens the app,
 * clicks a view, and picks a menu item by its index. It then completes the dialog that item opens
 * (a date picker or colour picker found by fragment tag, or a text input) and asserts the result.
 * On main_image, item 0 is the start date, 1 and 2 the header and footer, 4 the circle colour and
 * 5 the wallpaper reset.
 */
package com.fennolor.lite.beentogether;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.widget.ImageView;

import com.fennolor.lite.beentogether.Activity.MainActivity;
import com.fennolor.lite.beentogether.Model.LoveModelData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import khangtran.preferenceshelper.PrefHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class CoupleAndLoverMenuTest extends TestSupport {

    /**
     * Two days ahead of today, used to trigger the refusal of future dates.
     */
    private static Calendar future() {
        return daysAgo(-2);
    }

    @Test
    public void startDateChangesAndAFutureOneIsRefused() {
        MainActivity activity = started();
        click(activity, R.id.main_image);
        chooseItem(0);
        // A start 9 days ago reads as 10 because the start day itself is counted; START_DAY keeps
        // only the day of month.
        pickDate(activity, "FRAG_TAG_DATE_PICKER", daysAgo(9));
        assertEquals("10", text(activity, R.id.text_day_count));
        assertEquals(daysAgo(9).get(Calendar.DAY_OF_MONTH), PrefHelper.getIntVal("START_DAY"));

        click(activity, R.id.main_image);
        chooseItem(0);
        pickDate(activity, "FRAG_TAG_DATE_PICKER", future());
        // A future date is refused with a toast, and both the shown count and the stored day stay
        // as they were.
        assertEquals("Please pick a date that is not in the future", ShadowToast.getTextOfLatestToast());
        assertEquals("10", text(activity, R.id.text_day_count));
        assertEquals(daysAgo(9).get(Calendar.DAY_OF_MONTH), PrefHelper.getIntVal("START_DAY"));
    }

    @Test
    public void titlesChange() {
        MainActivity activity = started();
        click(activity, R.id.main_image);
        chooseItem(1);
        submitText("Together");
        click(activity, R.id.main_image);
        chooseItem(2);
        submitText("sunrises");
        // The header and footer views and the TOP_TITLE and BOT_TITLE keys all hold the entered
        // text.
        assertEquals("Together", text(activity, R.id.text_header));
        assertEquals("sunrises", text(activity, R.id.text_footer));
        assertEquals("Together", PrefHelper.getStringVal("TOP_TITLE"));
        assertEquals("sunrises", PrefHelper.getStringVal("BOT_TITLE"));
    }

    @Test
    public void circleColourIsPickedAndWallpaperReset() throws Exception {
        // A real temp file is stored as the wallpaper URI, so the test can check that the reset
        // deletes it.
        File old = File.createTempFile("wallpaper", ".webp");
        storeStart(1);
        PrefHelper.setVal("BG_WALLPAPER", Uri.fromFile(old).toString());
        MainActivity activity = started();
        click(activity, R.id.main_image);
        chooseItem(4);
        pickColour(activity, "dialog_changeCirlceColor", Color.BLUE);
        // The picked circle colour is saved under CIRCLE_COLOR.
        assertEquals(Color.BLUE, PrefHelper.getIntVal("CIRCLE_COLOR"));

        click(activity, R.id.main_image);
        chooseItem(5);
        // Item 5 runs at once with no dialog: it deletes the wallpaper file, clears BG_WALLPAPER
        // to the empty string and shows the built-in R.drawable.wallpaper.
        assertFalse(old.exists());
        assertEquals("", PrefHelper.getStringVal("BG_WALLPAPER"));
        assertEquals(R.drawable.wallpaper, shadowOf(((ImageView) activity.findViewById(R.id.main_bg)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void heartColourIsPickedSavedAndApplied() {
        MainActivity activity = started();
        click(activity, R.id.img_heart);
        pickColour(activity, "dialog_onSelectHeartColor", Color.GREEN);
        // The heart colour is saved to MAIN_COLOR and applied as an SRC_ATOP filter;
        // PorterDuffColorFilter equality compares both colour and mode.
        assertEquals(Color.GREEN, PrefHelper.getIntVal("MAIN_COLOR"));
        assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) activity.findViewById(R.id.img_heart)).getColorFilter());
    }

    @Test
    public void nicknameChanges() {
        MainActivity activity = started();
        // On a lover's views, item 1 edits the nickname, item 2 the birthday and item 3 resets the
        // avatar.
        click(activity, R.id.person_left_name);
        chooseItem(1);
        submitText("Anna");
        assertEquals("Anna", text(activity, R.id.person_left_name));
        // The nickname lives inside the LEFT_LOVER JSON and is read back with the left side's
        // defaults.
        assertEquals("Anna", LoveModelData.Lover.parseFromJson(PrefHelper.getStringVal("LEFT_LOVER"), true).name);
    }

    @Test
    public void birthdayShowsDateAndSignAndAFutureOneIsRefused() {
        MainActivity activity = started();
        click(activity, R.id.person_right_avatar);
        chooseItem(2);
        Calendar birthday = Calendar.getInstance();
        // Calendar months are 0-based, so January is 0 and the view shows 5/1/1995; a 5 January
        // birthday gives the ma_ket sign.
        birthday.set(1995, Calendar.JANUARY, 5);
        pickDate(activity, "TAG_DATE_PICKER", birthday);
        assertEquals("5/1/1995", text(activity, R.id.person_right_birth_day));
        assertEquals(R.drawable.ma_ket, shadowOf(((ImageView) activity.findViewById(R.id.person_right_zodiac)).getDrawable()).getCreatedFromResId());

        // The birthday text opens the same lover menu. The future date is refused there, and the
        // stored year stays 1995.
        click(activity, R.id.person_right_birth_day);
        chooseItem(2);
        pickDate(activity, "TAG_DATE_PICKER", future());
        assertEquals("Please pick a date that is not in the future", ShadowToast.getTextOfLatestToast());
        assertEquals(1995, LoveModelData.Lover.parseFromJson(PrefHelper.getStringVal("RIGHT_LOVER"), false).b_year);
    }

    @Test
    public void resetAvatarDeletesTheFileAndShowsTheBuiltInImage() throws Exception {
        File avatar = File.createTempFile("avt_left", ".webp");
        storeStart(1);
        // LEFT_LOVER holds only the avatar URI, so every other field takes the left side's
        // default.
        PrefHelper.setVal("LEFT_LOVER", "{\"Lover_AVATAR\":\"" + Uri.fromFile(avatar) + "\"}");
        MainActivity activity = started();
        click(activity, R.id.person_left_gender);
        chooseItem(3);
        assertFalse(avatar.exists());
        assertEquals("", LoveModelData.Lover.parseFromJson(PrefHelper.getStringVal("LEFT_LOVER"), true).avatar);
        // With no avatar, the left side falls back to fake_avt_1.
        assertEquals(R.drawable.fake_avt_1, shadowOf(((ImageView) activity.findViewById(R.id.person_left_avatar)).getDrawable()).getCreatedFromResId());
    }
}
