/*
 * Unit-checks LoveModelData.Lover's JSON form, its birth-date text and MainActivity.getZodiac,
 * with no screen involved. parseFromJson takes a side flag that chooses the defaults for missing
 * keys, and jsonFromObject writes an object back to JSON for it.
 */
package com.fennolor.lite.beentogether;

import com.fennolor.lite.beentogether.Activity.MainActivity;
import com.fennolor.lite.beentogether.Model.LoveModelData;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LoveModelDataTest extends TestSupport {

    @Test
    public void loverJsonRoundTripsAndMissingKeysTakeTheSideDefaults() {
        // From an empty object, the left side gets "Lover 1", an empty avatar, -1 for the birthday
        // parts and gender 1; the right side differs only in its name "Lover 2" and gender 0.
        LoveModelData.Lover left = LoveModelData.Lover.parseFromJson("{}", true);
        assertEquals("Lover 1", left.name);
        assertEquals("", left.avatar);
        assertEquals(-1, left.b_day);
        assertEquals(-1, left.b_month);
        assertEquals(1, left.gender);
        LoveModelData.Lover right = LoveModelData.Lover.parseFromJson("{}", false);
        assertEquals("Lover 2", right.name);
        assertEquals(0, right.gender);

        left.name = "Anna";
        left.avatar = "file:///a.webp";
        left.b_day = 5;
        left.b_month = 0;
        left.b_year = 1995;
        left.gender = 0;
        // Parsing the written JSON with the right-side flag still keeps every stored value, so the
        // flag fills in only keys that are absent.
        LoveModelData.Lover back = LoveModelData.Lover.parseFromJson(LoveModelData.Lover.jsonFromObject(left), false);
        assertEquals("Anna", back.name);
        assertEquals("file:///a.webp", back.avatar);
        // b_month 0 prints as 1, because months are stored 0-based.
        assertEquals("5/1/1995", back.getBirthDate());
        assertEquals(0, back.gender);

        // Text that is not JSON yields a Lover whose name is null, instead of an exception or the
        // side default.
        assertNull(LoveModelData.Lover.parseFromJson("not json", true).name);
    }

    @Test
    public void birthDateNeedsEveryPart() {
        LoveModelData.Lover lover = LoveModelData.Lover.parseFromJson("{\"Lover_B_DAY\":31,\"Lover_B_MONTH\":11,\"Lover_B_YEAR\":2000}", true);
        // Month 11 prints as 12.
        assertEquals("31/12/2000", lover.getBirthDate());
        // A month of -1 or a day of 0 makes the whole date an empty string.
        lover.b_month = -1;
        assertEquals("", lover.getBirthDate());
        lover.b_month = 0;
        lover.b_day = 0;
        assertEquals("", lover.getBirthDate());
    }

    @Test
    public void signsChangeAfterEachBoundaryDay() {
        // lastDay[m] is the last day of 0-based month m that still falls under signs[m], and the
        // next day belongs to the following sign. For example, in month 0 day 19 is ma_ket and day
        // 20 is bao_binh; (month + 1) % 12 wraps December's next sign back to ma_ket.
        int[] lastDay = {19, 18, 20, 20, 20, 21, 22, 22, 22, 23, 22, 21};
        int[] signs = {R.drawable.ma_ket, R.drawable.bao_binh, R.drawable.song_ngu, R.drawable.bach_duong, R.drawable.kim_nguu,
                R.drawable.song_tu, R.drawable.cu_giai, R.drawable.su_tu, R.drawable.xu_nu, R.drawable.thien_binh,
                R.drawable.bo_cap, R.drawable.nhan_ma};
        for (int month = 0; month < 12; month++) {
            assertEquals("month " + month, signs[month], MainActivity.getZodiac(lastDay[month], month));
            assertEquals("month " + month, signs[(month + 1) % 12], MainActivity.getZodiac(lastDay[month] + 1, month));
        }
        // A month outside 0..11 gives the transparent drawable instead of a sign.
        assertEquals(R.drawable.transparent, MainActivity.getZodiac(1, -1));
        assertEquals(R.drawable.transparent, MainActivity.getZodiac(1, 12));
    }
}
