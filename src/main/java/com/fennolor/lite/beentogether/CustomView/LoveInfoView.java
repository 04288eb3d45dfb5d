/*
 * Drives the day-counter screen: a wave-filled circle whose fill follows the number of days since
 * the shared start date, framed by editable top and bottom titles. initView stores the activity
 * and root view and finds the widgets, and refreshUI must come after it. Tapping the circle opens
 * a six-item menu; each edit writes both the shared MainActivity.loveModelData and its PrefHelper
 * key, then calls refreshUI so the screen matches the saved values. Wallpaper changes are not done
 * here but handed to the LoveInfoListener set by the host, and do nothing while no listener is
 * set.
 */
package com.fennolor.lite.beentogether.CustomView;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.fennolor.lite.beentogether.DLoveApplication;
import com.fennolor.lite.beentogether.Model.LoveModelData;
import com.fennolor.lite.beentogether.R;
import com.fennolor.sdk.ZaAdManager;
import com.thebluealliance.spectrum.SpectrumDialog;

import java.util.Calendar;

import khangtran.preferenceshelper.PrefHelper;

import me.itangqi.waveloadingview.WaveLoadingView;

import static com.fennolor.lite.beentogether.Activity.MainActivity.loveModelData;

public class LoveInfoView implements View.OnClickListener {

    /**
     * Public so the host can reach the circle widget directly; refreshUI sets its progress and
     * colors.
     */
    public WaveLoadingView mainCircle;
    private TextView topTitle, botTitle, textDays;
    private View rootView;
    private AppCompatActivity appCompatActivity;
    private LoveInfoListener onLoveInfoListener;
    /**
     * Passed to requestPermissions; the outcome is delivered to the activity's
     * onRequestPermissionsResult, not to this class.
     */
    private static final int WRITE_REQUEST_CODE = 1002;
    /**
     * Tag under which the date picker fragment is added to the support fragment manager.
     */
    private static final String FRAG_TAG_DATE_PICKER = "FRAG_TAG_DATE_PICKER";
    private static final String TAG = "LoveInfoView";


    public void initView(@NonNull AppCompatActivity appCompatActivity, @NonNull View rootView) {

        this.rootView = rootView;
        this.appCompatActivity = appCompatActivity;

        this.initUI();
    }


    private void initUI() {
        try {
            if (this.rootView != null) {
                mainCircle = this.rootView.findViewById(R.id.main_image);
                // Routes taps on the circle to onClick below, which opens the action menu.
                mainCircle.setOnClickListener(this);
                topTitle = this.rootView.findViewById(R.id.text_header);
                botTitle = this.rootView.findViewById(R.id.text_footer);
                textDays = this.rootView.findViewById(R.id.text_day_count);
            }
        } catch (RuntimeException ignored) {
        }
    }

    @SuppressLint("DefaultLocale")
    public void refreshUI() {
        Calendar today = Calendar.getInstance();
        Calendar startDate = (Calendar) today.clone();

        // Only the date is set and the time of day stays current, so the difference is whole days,
        // give or take the hour of a clock change in between, which rounding takes out.
        startDate.set(loveModelData.y, loveModelData.m, loveModelData.d);

        long startInMilis = today.getTimeInMillis() - startDate.getTimeInMillis();
        // Rounding absorbs a clock-change hour, and the +1 counts the start day itself: a start
        // date of today gives 1, yesterday gives 2.
        int days = (int) Math.round(startInMilis / (24 * 60 * 60 * 1000.0)) + 1;

        // Turns the singular label into the plural once more than one day has passed and saves it;
        // only a title exactly equal to the R.string.day text is changed, and nothing here turns
        // it back.
        if (days > 1 && loveModelData.bot_title.equals(appCompatActivity.getString(R.string.day))) {
            loveModelData.bot_title = appCompatActivity.getString(R.string.days);
            PrefHelper.setVal(LoveModelData.BOT_TITLE, loveModelData.bot_title);
        }

        textDays.setText(String.format("%d", days));

        topTitle.setText(loveModelData.top_title);

        botTitle.setText(loveModelData.bot_title);

        // Maps the count into a progress value: under 100 days it is the count itself (42 gives
        // 42); from 100 to 999 it is tenths (365 gives 36); from 1000 on it is hundredths (2500
        // gives 25), so the fill drops back low at each threshold.
        int value = 0;
        if (days < 100) value = days * 100 / 100;
        else if (days < 1000) value = days * 100 / 1000;
        else value = days * 100 / 10000;

        mainCircle.setProgressValue(value);
        mainCircle.setBorderColor(loveModelData.circle_color);
        // The wave uses the border color's RGB at alpha 125, about half opacity, so the fill looks
        // lighter than the border.
        mainCircle.setWaveColor(Color.argb(125, Color.red(loveModelData.circle_color), Color.green(loveModelData.circle_color), Color.blue(loveModelData.circle_color)));

    }


    /**
     * Shows a date picker preset to the stored start date and, on confirmation, saves the new date
     * and refreshes.
     */
    private void changeStartDate() {
        DLoveApplication.firebaseLogAction("change_start_date");

        if (appCompatActivity.getFragmentManager() == null) return;

        CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                .setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {

                    @Override
                    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                        Calendar today = Calendar.getInstance();
                        Calendar startDate = (Calendar) today.clone();
                        // The picked date gets the current time of day, so choosing today gives a
                        // difference of exactly zero and is accepted, while any later day is
                        // negative and rejected with a toast.
                        startDate.set(year, monthOfYear, dayOfMonth, today.get(Calendar.HOUR_OF_DAY)
                                , today.get(Calendar.MINUTE), today.get(Calendar.SECOND));

                        if (today.getTimeInMillis() - startDate.getTimeInMillis() < 0) {
                            Toast.makeText(appCompatActivity, appCompatActivity.getString(R.string.error_start_date), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The month is stored zero-based, as the picker delivers it and as
                        // Calendar.set expects in refreshUI.
                        PrefHelper.setVal(LoveModelData.START_DAY, dayOfMonth);
                        PrefHelper.setVal(LoveModelData.START_MONTH, monthOfYear);
                        PrefHelper.setVal(LoveModelData.START_YEAR, year);

                        loveModelData.d = dayOfMonth;
                        loveModelData.m = monthOfYear;
                        loveModelData.y = year;

                        LoveInfoView.this.refreshUI();

                        // Reached only after a valid date is saved; a rejected date returns before
                        // this.
                        ZaAdManager.getInstance().showInterstitial("change_start_date");
                    }
                })
                .setFirstDayOfWeek(Calendar.MONDAY)
                .setPreselectedDate(loveModelData.y, loveModelData.m, loveModelData.d)
                .setDoneText(appCompatActivity.getString(R.string.ok))
                .setCancelText(appCompatActivity.getString(R.string.cancel));


        if (cdp != null)
            cdp.show(appCompatActivity.getSupportFragmentManager(), FRAG_TAG_DATE_PICKER);

    }


    /**
     * Opens a dialog prefilled with the current top title; Submit saves whatever text is there,
     * including an empty string, while Cancel leaves the title unchanged.
     */
    private void changeTopTitle() {
        DLoveApplication.firebaseLogAction("change_top_title");

        final AlertDialog dialogChangeTopTitleBuilder = new AlertDialog.Builder(appCompatActivity).create();
        LayoutInflater inflater = appCompatActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_edit_text, null);

        final EditText editText = dialogView.findViewById(R.id.textEdit);
        editText.setText(loveModelData.top_title);//set default value
        editText.requestFocus();
        // Puts the cursor after the prefilled text so typing appends to it.
        editText.setSelection(editText.getText().toString().length());

        Button buttonSubmit = dialogView.findViewById(R.id.buttonSubmit);
        Button buttonCancel = dialogView.findViewById(R.id.buttonCancel);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogChangeTopTitleBuilder.dismiss();
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loveModelData.top_title = editText.getText().toString();
                PrefHelper.setVal(LoveModelData.TOP_TITLE, loveModelData.top_title);
                LoveInfoView.this.refreshUI();

                ZaAdManager.getInstance().showInterstitial("change_top_title");

                dialogChangeTopTitleBuilder.dismiss();
            }
        });

        dialogChangeTopTitleBuilder.setView(dialogView);
        // Touches outside the dialog don't close it.
        dialogChangeTopTitleBuilder.setCanceledOnTouchOutside(false);
        dialogChangeTopTitleBuilder.show();
    }


    /**
     * Same flow as changeTopTitle but for the bottom label; because refreshUI runs after the save,
     * typing the singular day text is replaced with the plural when more than one day has passed.
     */
    private void changeBottomTitle() {
        DLoveApplication.firebaseLogAction("change_bot_title");

        final AlertDialog dialogChangeBottomTitleBuilder = new AlertDialog.Builder(appCompatActivity).create();
        LayoutInflater inflater = appCompatActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_edit_text, null);

        final EditText editText = dialogView.findViewById(R.id.textEdit);
        editText.setText(loveModelData.bot_title);//set default value
        editText.requestFocus();
        editText.setSelection(editText.getText().toString().length());

        Button buttonSubmit = dialogView.findViewById(R.id.buttonSubmit);
        Button buttonCancel = dialogView.findViewById(R.id.buttonCancel);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogChangeBottomTitleBuilder.dismiss();
            }
        });

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loveModelData.bot_title = editText.getText().toString();
                PrefHelper.setVal(LoveModelData.BOT_TITLE, loveModelData.bot_title);
                LoveInfoView.this.refreshUI();

                ZaAdManager.getInstance().showInterstitial("change_bot_title");

                dialogChangeBottomTitleBuilder.dismiss();
            }
        });

        dialogChangeBottomTitleBuilder.setView(dialogView);
        dialogChangeBottomTitleBuilder.setCanceledOnTouchOutside(false);
        dialogChangeBottomTitleBuilder.show();
    }

    /**
     * Wallpaper changes are left to the host through the listener.
     */
    private void changeWallpaper() {
        if (onLoveInfoListener != null) onLoveInfoListener.onRequestChangeWallPaper();
    }


    /**
     * On API 23 and above, returns true if write access is already granted; otherwise it starts
     * the system request and returns false at once, without waiting for the answer. Below API 23,
     * or with no activity stored, it returns true.
     */
    public boolean isWriteStoragePermissionGranted() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (appCompatActivity != null) {
                if (appCompatActivity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    appCompatActivity.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE);
                    return false;
                }
            }

        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
        return true;
    }


    private void onMainImgClick() {
        // Order matters: each label's index is the case number handled in onClick below, so adding
        // or reordering items means changing both.
        final CharSequence[] items = new CharSequence[]{appCompatActivity.getString(R.string.change_start_date),
                appCompatActivity.getString(R.string.change_top_title),
                appCompatActivity.getString(R.string.change_bot_title),
                appCompatActivity.getString(R.string.change_wallpaper),
                appCompatActivity.getString(R.string.select_love_color),
                appCompatActivity.getString(R.string.reset_wallpaper)};

        AlertDialog.Builder builder = new AlertDialog.Builder(appCompatActivity);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        changeStartDate();
                        break;
                    case 1:
                        changeTopTitle();
                        break;
                    case 2:
                        changeBottomTitle();
                        break;
                    case 3:
                        changeWallpaper();
                        break;
                    case 4:
                        changeCirlceColor();
                        break;
                    case 5:
                        resetWallpaper();
                        break;
                }
            }
        });
        builder.show();
    }

    private void changeCirlceColor() {

        try {
            // Colors come from R.array.list_color; the dialog stays open after a swatch is tapped,
            // and only confirming with OK passes positiveResult as true.
            new SpectrumDialog.Builder(appCompatActivity)
                    .setColors(R.array.list_color)
                    .setSelectedColor(loveModelData.circle_color)
                    .setDismissOnColorSelected(false)
                    .setNegativeButtonText(appCompatActivity.getString(R.string.cancel))
                    .setPositiveButtonText(appCompatActivity.getString(R.string.ok))
                    .setTitle(appCompatActivity.getString(R.string.pick_color))
                    .setOnColorSelectedListener(new SpectrumDialog.OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(boolean positiveResult, @ColorInt int color) {
                            // Cancel reports false and changes nothing; OK saves the color,
                            // refreshes and then shows the interstitial.
                            if (positiveResult) {
                                loveModelData.circle_color = color;
                                PrefHelper.setVal(LoveModelData.CIRCLE_COLOR, color);
                                LoveInfoView.this.refreshUI();

                                ZaAdManager.getInstance().showInterstitial("change_circle_color");

                                DLoveApplication.firebaseLogAction("change_circle_color");
                            }
                        }
                    }).build().show(appCompatActivity.getSupportFragmentManager(), "dialog_changeCirlceColor");
        } catch (Exception exception) {
            // A failure to build or show the dialog is only logged, and the menu action then does
            // nothing.
            Log.e(TAG, exception.getMessage());
        }

    }


    private void resetWallpaper() {
        if (onLoveInfoListener != null) onLoveInfoListener.onResetWallPaper();
    }

    /**
     * Must be set before the wallpaper menu items can have any effect.
     */
    public void setOnLoveInfoListener(LoveInfoListener onLoveInfoListener) {
        this.onLoveInfoListener = onLoveInfoListener;
    }

    @Override
    public void onClick(View view) {
        // Only the circle's id is handled; taps on any other view using this listener are ignored.
        switch (view.getId()) {
            case R.id.main_image:
                onMainImgClick();
                break;
        }
    }


    /**
     * Implemented by the host; menu items 3 and 5 call onRequestChangeWallPaper and
     * onResetWallPaper.
     */
    public interface LoveInfoListener {
        void onTakeScreenShot();

        void onRequestChangeWallPaper();

        void onResetWallPaper();
    }
}
