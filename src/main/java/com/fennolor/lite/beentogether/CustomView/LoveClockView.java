/*
 * Shows how long it has been since the start date held in the shared MainActivity.loveModelData,
 * split into years, months, weeks, days, hours, minutes and seconds, together with the start date
 * and the two partners' zodiac images. initView must run first: it stores the activity and root
 * view and looks up every widget that refreshUI writes to. startCountDateRepeatingTask runs
 * refreshUI at once and then re-posts it through a Handler every second until
 * stopCountDateRepeatingTask removes it. refreshUI swallows every exception, so a call before
 * initView, or with a missing widget, leaves the screen as it was.
 */
package com.fennolor.lite.beentogether.CustomView;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fennolor.lite.beentogether.R;

import java.util.Calendar;

import static com.fennolor.lite.beentogether.Activity.MainActivity.getZodiac;
import static com.fennolor.lite.beentogether.Activity.MainActivity.loveModelData;

/**
 * Not a View itself; it only holds the widgets found under the root view given to initView.
 */
public class LoveClockView implements View.OnClickListener {

    private TextView textWeek, textDay, textMonth, textYear, textStartDate, textHour, textMin, textSec;
    private LinearLayout rootCountLayout;
    private View rootView;
    private AppCompatActivity    appCompatActivity;
    private ImageView            leftZodiac, rightZodiac;

    private static final int     SEC_PER_MIN   = 60;
    private static final int     SEC_PER_HOUR  = 60 * 60;
    private static final int     SEC_PER_DAY   = 60 * 60 * 24;
    private static final int     DAY_PER_WEEK  = 7;
    /**
     * Calendar lengths are not used: every month counts as 30 days and every year as 365, so the
     * breakdown is a fixed-length split of the elapsed seconds.
     */
    private static final int     DAY_PER_MONTH = 30;
    private static final int     DAY_PER_YEAR  = 365;

    private LoveClockListener                loveClockListener;


    public void initView(@NonNull AppCompatActivity appCompatActivity, @NonNull View rootView) {
        this.appCompatActivity = appCompatActivity;
        this.rootView = rootView;
        initUI();
    }


    public interface LoveClockListener {
    }

    public void setLoveClockListener(LoveClockListener loveClockListener) {
        this.loveClockListener = loveClockListener;
    }

    /**
     * Delay in milliseconds between two runs of refreshUI.
     */
    private int mCountDateInterval = 1000;
    /**
     * Built without a Looper argument, so it posts to the looper of the thread that creates this
     * object, normally the main thread that owns the views.
     */
    private Handler mCountDateHandler = new Handler();
    private Runnable mStatusCountDateChecker = new Runnable() {
        @Override
        public void run() {
            try {
                refreshUI();
            }finally {
                if (mCountDateHandler != null)
                    mCountDateHandler.postDelayed(mStatusCountDateChecker, mCountDateInterval);
            }
        }
    };

    /** use this function when you want start check countdate each 1s */
    public void startCountDateRepeatingTask() {
        // Runs the first refresh synchronously, and that run schedules the next one. A second call
        // starts a second posting chain; stopCountDateRepeatingTask removes all pending posts of
        // this runnable at once.
        if (mStatusCountDateChecker != null)
            mStatusCountDateChecker.run();
    }

    /** use this function when you want stop check countdate */
    public void stopCountDateRepeatingTask() {
        if (mCountDateHandler != null)
            mCountDateHandler.removeCallbacks(mStatusCountDateChecker);
    }

    private void initUI() {
        try {
            if (rootView != null) {
                textStartDate = this.rootView.findViewById(R.id.text_start_day);
                textYear = this.rootView.findViewById(R.id.text_year);
                textMonth = this.rootView.findViewById(R.id.text_month);
                textWeek = this.rootView.findViewById(R.id.text_week);
                textDay = this.rootView.findViewById(R.id.text_day);
                textHour = this.rootView.findViewById(R.id.text_hour);
                textMin = this.rootView.findViewById(R.id.text_min);
                textSec = this.rootView.findViewById(R.id.text_sec);
                rootCountLayout = this.rootView.findViewById(R.id.root_count_layout);
                leftZodiac = this.rootView.findViewById(R.id.left_lover_zodiac);
                rightZodiac = this.rootView.findViewById(R.id.right_lover_zodiac);
            }
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("SetTextI18n")
    public void refreshUI() {
        try {

            Calendar loveDateStart = Calendar.getInstance();
            // Months are zero-based as in Calendar, which is why the date text below adds 1; the
            // time of day is set to midnight of the start day.
            loveDateStart.set(loveModelData.y, loveModelData.m, loveModelData.d, 0, 0, 0);

            // Whole seconds elapsed; a start date in the future makes this negative, and the
            // truncating divisions below then give zero or negative parts.
            long startInSec = (Calendar.getInstance().getTimeInMillis() - loveDateStart.getTimeInMillis()) / 1000;

            int year, month, week, day, hour, min;

            // Each step takes out as many of the largest unit as fit and keeps the rest. Example:
            // 400 days, 3 h 5 min 7 s gives year 1, leaving 35 days; month 1, leaving 5 days; week
            // 0; day 5; hour 3; minute 5; and 7 seconds left for textSec.
            year = (int) (startInSec / (SEC_PER_DAY * DAY_PER_YEAR));
            startInSec -= (year * DAY_PER_YEAR * SEC_PER_DAY);

            month = (int) (startInSec / (SEC_PER_DAY * DAY_PER_MONTH));
            startInSec -= (month * DAY_PER_MONTH * SEC_PER_DAY);

            week = (int) (startInSec / (SEC_PER_DAY * DAY_PER_WEEK));
            startInSec -= (week * DAY_PER_WEEK * SEC_PER_DAY);

            day = (int) (startInSec / (SEC_PER_DAY));
            startInSec -= (day * SEC_PER_DAY);

            hour = (int) (startInSec / (SEC_PER_HOUR));
            startInSec -= (hour * SEC_PER_HOUR);

            min = (int) (startInSec / SEC_PER_MIN);
            startInSec -= (min * SEC_PER_MIN);

            textYear.setText("" + year);
            textMonth.setText("" + month);
            textWeek.setText("" + week);
            textDay.setText("" + day);

            textHour.setText("" + hour);
            textMin.setText("" + min);
            textSec.setText("" + (int) startInSec);

            textStartDate.setText(String.format(appCompatActivity.getString(R.string.birth_date_format),
                    loveModelData.d, (loveModelData.m + 1), loveModelData.y));

            // Both birthdays need a positive day before either image shows; INVISIBLE keeps the
            // images' space in the layout so nothing around them shifts.
            if (loveModelData.left_lover.b_day > 0 && loveModelData.right_lover.b_day > 0) {
                leftZodiac.setVisibility(View.VISIBLE);
                rightZodiac.setVisibility(View.VISIBLE);

                leftZodiac.setImageResource(getZodiac(loveModelData.left_lover.b_day, loveModelData.left_lover.b_month));
                rightZodiac.setImageResource(getZodiac(loveModelData.right_lover.b_day, loveModelData.right_lover.b_month));
            } else {
                leftZodiac.setVisibility(View.INVISIBLE);
                rightZodiac.setVisibility(View.INVISIBLE);
            }

        } catch (Exception ignored) {
        }
    }


    @Override
    public void onClick(View view) {
    }
}
