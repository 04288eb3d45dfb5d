/*
 * Holds the couple's data: a start date, titles, letter, wallpaper, colors and two Lover records,
 * plus the string keys under which such values are stored. LOVE_LETTER and LOVE_LETTER_SWAP_SENDER
 * are read and written through PrefHelper by the note tab. Lover converts to and from a flat JSON
 * object, using its own six key constants in both directions.
 */
package com.fennolor.lite.beentogether.Model;

import android.annotation.SuppressLint;
import android.util.JsonWriter;
import android.util.Log;

import java.io.IOException;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class LoveModelData
{
    public static final String START_YEAR = "START_YEAR";
    public static final String START_MONTH = "START_MONTH";
    public static final String START_DAY = "START_DAY";

    public static final String TOP_TITLE = "TOP_TITLE";
    public static final String BOT_TITLE = "BOT_TITLE";
    public static final String LOVE_LETTER = "LOVE_LETTER";
    public static final String LOVE_LETTER_SWAP_SENDER = "LOVE_LETTER_SWAP_SENDER";
    public static final String BG_WALLPAPER = "BG_WALLPAPER";

    public static final String LEFT_LOVER = "LEFT_LOVER";
    public static final String RIGHT_LOVER = "RIGHT_LOVER";
    public static final String MAIN_COLOR = "MAIN_COLOR";
    public static final String CIRCLE_COLOR = "CIRCLE_COLOR";

    /**
     * Start date; m is a zero-based Calendar month, because the note tab passes it straight to
     * Calendar.set.
     */
    public int y;
    public int m;
    public int d;
    public String top_title;
    public String bot_title;
    public String love_letter;
    public String bg_wallpaper;
    public int main_color;
    public int circle_color;
    public Lover left_lover;
    public Lover right_lover;

    public static class Lover
    {
        public static final String AVATAR = "Lover_AVATAR";
        public static final String NAME = "Lover_NAME";
        public static final String B_DAY = "Lover_B_DAY";
        public static final String B_MONTH = "Lover_B_MONTH";
        public static final String B_YEAR = "Lover_B_YEAR";
        public static final String GENDER = "Lover_GENDER";

        public String avatar;
        public String name;
        public int b_day;
        public int b_month;
        public int b_year;
        public int gender;

        /**
         * Missing keys fall back to defaults: "Lover 1" or "Lover 2" by isLeft, -1 for each birth
         * field, and gender 1 for left and 0 for right. If strLover is not valid JSON the
         * exception is swallowed, and the returned Lover keeps Java defaults (null strings, zero
         * ints) instead.
         */
        public static Lover parseFromJson(String strLover, boolean isLeft)
        {
            Lover lover = new Lover();

            try
            {
                JSONObject jObj = new JSONObject(strLover);
                lover.avatar = jObj.optString(AVATAR, "");
                lover.name = jObj.optString(NAME, isLeft ? "Lover 1" : "Lover 2");
                lover.b_day = jObj.optInt(B_DAY, -1);
                lover.b_month = jObj.optInt(B_MONTH, -1);
                lover.b_year = jObj.optInt(B_YEAR, -1);
                lover.gender = jObj.optInt(GENDER, isLeft ? 1 : 0);
            }
            catch (JSONException ignored)
            {
            }

            return lover;
        }

        public static String jsonFromObject(Lover lover)
        {
            // If writing throws IOException, callers get this empty object, which parseFromJson
            // turns into a Lover with all its key defaults.
            String strValue = "{}";

            try
            {
                StringWriter stringWriter = new StringWriter();
                JsonWriter jsonWriter = new JsonWriter(stringWriter);

                jsonWriter.beginObject();
                jsonWriter.name(AVATAR).value(lover.avatar);
                jsonWriter.name(NAME).value(lover.name);
                jsonWriter.name(B_DAY).value(lover.b_day);
                jsonWriter.name(B_MONTH).value(lover.b_month);
                jsonWriter.name(B_YEAR).value(lover.b_year);
                jsonWriter.name(GENDER).value(lover.gender);
                jsonWriter.endObject();

                strValue = stringWriter.toString();
            }
            catch (IOException ignored)
            {
                Log.d("", "");
            }

            return strValue;
        }

        /**
         * Example: b_day 5, b_month 2 and b_year 1990 give "5/3/1990"; an unset or non-positive
         * part gives an empty string.
         */
        @SuppressLint("DefaultLocale")
        public String getBirthDate()
        {
            // b_month is zero-based (January is 0); -1 marks an unset month
            if (this.b_day > 0 && this.b_month >= 0 && this.b_year > 0)
                return String.format("%d/%d/%d", this.b_day, this.b_month + 1, this.b_year);
            else
                return "";
        }
    }
}
