/*
 * Shows a love note rebuilt from stored preferences and the couple's start date, and lets the user
 * edit it, swap sender and receiver, or share it. initView must run first so that initUI can bind
 * the views and keep the activity that every later call uses for strings and dialogs. refreshUI
 * recomputes the elapsed-time text through updateCountDate and then writes the note.
 * mStatusLoveNoteChecker repeats that on mLoveNoteHandler about once a second, from
 * startLoveNoteRepeatingTask until stopLoveNoteRepeatingTask. A click on the edit button opens a
 * three-item menu whose choices lead to handleEdit, handleReverse or handleShareLoveLetter, and
 * each of these reads the same PrefHelper keys as refreshUI.
 */
package com.fennolor.lite.beentogether.CustomView;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fennolor.lite.beentogether.Activity.MainActivity;
import com.fennolor.lite.beentogether.DLoveApplication;
import com.fennolor.lite.beentogether.Model.LoveModelData;
import com.fennolor.lite.beentogether.R;

import java.util.Calendar;

import khangtran.preferenceshelper.PrefHelper;

public class LoveNoteView
        implements View.OnClickListener {

    /**
     * Separates the lines of the note, both on screen and in the shared text.
     */
    private static final String STR_ENTER = "\n";

    private LinearLayout rootNote;
    private TextView tvNote;
    private TextView tvHashTag;
    private ImageButton btnShareNote;
    private ImageButton btnEditNote;


    private View rootView;
    private AppCompatActivity appCompatActivity;

    private static final int SEC_PER_MIN = 60;
    private static final int SEC_PER_HOUR = SEC_PER_MIN * 60;
    private static final int SEC_PER_DAY = SEC_PER_HOUR * 24;
    private static final int SEC_PER_WEEK = 7 * SEC_PER_DAY;
    /**
     * Months count as a flat 30 days and years (next line) as a flat 365 days, so the breakdown
     * ignores real month lengths and leap days.
     */
    private static final int SEC_PER_MONTH = 30 * SEC_PER_DAY;
    private static final int SEC_PER_YEAR = 365 * SEC_PER_DAY;

    /**
     * Each of these day counts times SEC_PER_DAY equals SEC_PER_YEAR, SEC_PER_MONTH or
     * SEC_PER_WEEK; updateCountDate uses the first two when it subtracts whole years and months.
     */
    private static final int DAY_PER_YEAR = 365;
    private static final int DAY_PER_MONTH = 30;
    private static final int DAY_PER_WEEK = 7;
    /**
     * Only updateCountDate writes this, and refreshUI and handleShareLoveLetter read it, so a
     * share uses the text from the most recent refresh.
     */
    private String textCountTime = "";

    // refresh interval in milliseconds
    private int mLoveNoteInterval = 999;
    /**
     * The no-argument constructor binds to the looper of the thread that creates this object,
     * which is where refreshUI then runs and touches the views.
     */
    private Handler mLoveNoteHandler = new Handler();


    /**
     * Call this before refreshUI, the repeating task or any click, since all of them use
     * appCompatActivity and the views bound here.
     */
    public void initView(@NonNull AppCompatActivity _appCompatActivity, @NonNull View _rootView) {

        appCompatActivity = _appCompatActivity;
        rootView = _rootView;

        initUI();

    }

    private void initUI() {

        // With a null root no views are bound and no clicks are received.
        if (rootView != null) {
            rootNote = rootView.findViewById(R.id.root_note);

            tvNote = rootView.findViewById(R.id.tv_note);
            tvNote.setOnClickListener(this);

            tvHashTag = rootView.findViewById(R.id.tv_hashtag);
            tvHashTag.setOnClickListener(this);

            btnShareNote = rootView.findViewById(R.id.btn_share_note);
            btnShareNote.setOnClickListener(this);

            btnEditNote = rootView.findViewById(R.id.btn_note_edit);
            btnEditNote.setOnClickListener(this);


        }

    }

    /**
     * Builds the text in this order: a greeting to the receiver, the saved letter if there is one,
     * the elapsed-time line, then a closing signed by the sender. Each part comes from a format
     * string resource.
     */
    public void refreshUI() {
        try {
            // Runs first so that textCountTime is current before it goes into the note.
            updateCountDate();

            StringBuilder sb = new StringBuilder();
            // With the default false, the note is addressed to right_lover and signed by
            // left_lover; true swaps the two names.
            boolean isSwapSender = PrefHelper.getBooleanVal(LoveModelData.LOVE_LETTER_SWAP_SENDER, false);

            sb.append(String.format(appCompatActivity.getString(R.string.str_dear_you), (isSwapSender ? MainActivity.loveModelData.left_lover.name : MainActivity.loveModelData.right_lover.name)));
            sb.append(STR_ENTER);
            // Reads the saved letter fresh on each refresh and caches it in currentLoveNote, which
            // handleEdit uses to fill its text box.
            synchronized (mLock) {
                currentLoveNote = PrefHelper.getStringVal(LoveModelData.LOVE_LETTER, "");
            }
            // An empty or missing letter adds no line at all, so the note goes straight from the
            // greeting to the elapsed-time line.
            if (!TextUtils.isEmpty(currentLoveNote)) {
                sb.append(currentLoveNote);
                sb.append(STR_ENTER);
            }
            sb.append(String.format(appCompatActivity.getString(R.string.str_we_been_together), textCountTime));
            sb.append(STR_ENTER);
            sb.append(String.format(appCompatActivity.getString(R.string.str_end_note), (isSwapSender ? MainActivity.loveModelData.right_lover.name : MainActivity.loveModelData.left_lover.name)));

            tvNote.setText(sb.toString());
            tvHashTag.setText(appCompatActivity.getString(R.string.app_hash_tag));
        } catch (Exception ignored) {

        }


    }

    /**
     * Each run posts itself again, so once started the refresh repeats about every 999 ms until
     * stopLoveNoteRepeatingTask removes the pending post.
     */
    Runnable mStatusLoveNoteChecker = new Runnable() {
        @Override
        public void run() {
            try {
                refreshUI();
            } finally {
                // always reschedule, even if the update throws an exception
                if (mLoveNoteHandler != null)
                    mLoveNoteHandler.postDelayed(mStatusLoveNoteChecker, mLoveNoteInterval);
            }
        }
    };

    /**
     * Runs the first refresh at once on the calling thread instead of posting it, so the note
     * appears immediately; each call starts its own chain of posts.
     */
    public void startLoveNoteRepeatingTask() {
        if (mStatusLoveNoteChecker != null)
            mStatusLoveNoteChecker.run();
    }

    /**
     * removeCallbacks drops every pending post of this runnable from the handler.
     */
    public void stopLoveNoteRepeatingTask() {
        if (mLoveNoteHandler != null)
            mLoveNoteHandler.removeCallbacks(mStatusLoveNoteChecker);
    }

    /**
     * The edit and share buttons react; the note and hashtag views also register this listener
     * but do nothing.
     */
    @Override
    public void onClick(View _v) {
        if (_v != null) {
            switch (_v.getId()) {
                // The edit button opens the menu in showDialogEdit, not the text editor directly.
                case R.id.btn_note_edit: {
                    showDialogEdit();
                    break;
                }
                // Shares directly, the same as the menu's third item.
                case R.id.btn_share_note: {
                    handleShareLoveLetter();
                    break;
                }
            }
        }
    }

    /**
     * Guards the reads in refreshUI and handleShareLoveLetter that store the preference value into
     * currentLoveNote.
     */
    private final Object mLock = new Object();
    private String currentLoveNote = "";

    /**
     * Opens a dialog whose text box is filled from currentLoveNote, as cached by the last refresh
     * or share.
     */
    private void handleEdit() {

        try {
            DLoveApplication.firebaseLogAction("btn_note_edit");
            // Created before the layout is inflated so that the button listeners below can capture
            // it and dismiss it.
            final AlertDialog dialog = new AlertDialog.Builder(appCompatActivity).create();
            LayoutInflater inflater = appCompatActivity.getLayoutInflater();
            // Inflated with a null parent because the layout is passed to the dialog later through
            // setView.
            View dialogLayout = inflater.inflate(R.layout.dialog_edit_text, null);
            final EditText editText = dialogLayout.findViewById(R.id.textEdit);
            editText.setHint(appCompatActivity.getString(R.string.write_love_letter));
            editText.setText(currentLoveNote != null ? currentLoveNote : "");
            editText.requestFocus();
            // Places the cursor after the last character, so typing adds to the end of the
            // existing letter.
            editText.setSelection(editText.getText().toString().length());
            final Button buttonOk = dialogLayout.findViewById(R.id.buttonSubmit);

            Button buttonCancel = dialogLayout.findViewById(R.id.buttonCancel);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Saves the text exactly as typed, even when empty; an empty letter makes
                        // refreshUI drop that line. Refreshing here shows the change at once
                        // instead of waiting for the next tick.
                        PrefHelper.setVal(LoveModelData.LOVE_LETTER, editText.getText().toString());
                        refreshUI();
                    } catch (Exception ignored) {
                        Toast.makeText(appCompatActivity, appCompatActivity.getString(R.string.str_error), Toast.LENGTH_SHORT).show();

                    } finally {
                        // Runs whether the save succeeded or the error toast was shown, so OK
                        // always closes the dialog.
                        dialog.dismiss();
                    }

                }
            });
            dialog.setView(dialogLayout);
            // A tap outside the dialog does not close it, so typed text is not lost by a stray
            // touch.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception ignored) {

        }

    }

    /**
     * Splits the time since the stored start date into years, months, weeks, days, hours, minutes
     * and seconds, taking the largest unit first. Example: 400 days, 3 h, 5 min and 7 s gives 1
     * year (365 days), which leaves 35 days; that is 1 month (30 days) and 5 days, with 0 weeks,
     * then 3 h 5 min 7 s.
     */
    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void updateCountDate() {

        Calendar calendarStartDate = Calendar.getInstance();
        // Sets the start to midnight of the stored date; Calendar.set with these arguments keeps
        // the millisecond field from the current time.
        calendarStartDate.set(MainActivity.loveModelData.y, MainActivity.loveModelData.m, MainActivity.loveModelData.d, 0, 0, 0);

        Calendar calendarEndDate = Calendar.getInstance();
        // A start date in the future makes this negative; every unit then truncates to zero or
        // below, none is appended, and textCountTime becomes empty.
        long seconds = (calendarEndDate.getTimeInMillis() - calendarStartDate.getTimeInMillis()) / 1000;

        int years = (int) (seconds / SEC_PER_YEAR);
        int months;
        int weeks;
        int days;
        int hours;
        int mins;
        int sec;
        // Removes the whole years just counted before dividing for months; each later step does
        // the same for its unit, so every unit sees only the remainder.
        seconds -= years * DAY_PER_YEAR * SEC_PER_DAY;

        months = (int) (seconds / SEC_PER_MONTH);
        seconds -= months * DAY_PER_MONTH * SEC_PER_DAY;

        weeks = (int) (seconds / SEC_PER_WEEK);
        seconds -= weeks * SEC_PER_WEEK;

        days = (int) (seconds / SEC_PER_DAY);
        seconds -= days * SEC_PER_DAY;

        hours = (int) (seconds / SEC_PER_HOUR);
        seconds -= hours * SEC_PER_HOUR;


        mins = (int) (seconds / SEC_PER_MIN);
        sec = (int) (seconds - mins * SEC_PER_MIN);

        StringBuilder sb = new StringBuilder();
        // Each unit uses the singular string for 1 and the plural for more than 1; a unit of 0 is
        // left out.
        if (years > 0)
            sb.append(String.format("%d %s", years, (years > 1 ? appCompatActivity.getString(R.string.years) : appCompatActivity.getString(R.string.year))));

        if (months > 0) {
            sb.append(" ");
            sb.append(String.format("%d %s", months, (months > 1 ? appCompatActivity.getString(R.string.months) : appCompatActivity.getString(R.string.month))));
        }

        if (weeks > 0) {
            sb.append(" ");
            sb.append(String.format("%d %s", weeks, (weeks > 1 ? appCompatActivity.getString(R.string.weeks) : appCompatActivity.getString(R.string.week))));
        }

        if (days > 0) {
            sb.append(" ");
            sb.append(String.format("%d %s", days, (days > 1 ? appCompatActivity.getString(R.string.days) : appCompatActivity.getString(R.string.day))));
        }

        if (hours > 0) {
            sb.append(" ");
            sb.append(String.format("%d %s", hours, (hours > 1 ? appCompatActivity.getString(R.string.hours) : appCompatActivity.getString(R.string.hour))));
        }

        if (mins > 0) {
            sb.append(" ");
            sb.append(String.format("%d %s", mins, (mins > 1 ? appCompatActivity.getString(R.string.mins) : appCompatActivity.getString(R.string.min))));
        }


        if (sec > 0) {
            sb.append(" ");
            sb.append(String.format("%d %s", sec, (sec > 1 ? appCompatActivity.getString(R.string.secs) : appCompatActivity.getString(R.string.sec))));
        }


        // Stored in the field for refreshUI and the share text rather than returned.
        textCountTime = sb.toString();

    }


    /**
     * Builds the same note as refreshUI with a hashtag line at the end, then offers it as plain
     * text through the system share chooser, titled with the app title.
     */
    private void handleShareLoveLetter() {
        DLoveApplication.firebaseLogAction("btn_share_love_letter");
        StringBuilder sb = new StringBuilder();
        boolean isSwapSender = PrefHelper.getBooleanVal(LoveModelData.LOVE_LETTER_SWAP_SENDER, false);

        sb.append(String.format(appCompatActivity.getString(R.string.str_dear_you), (isSwapSender ? MainActivity.loveModelData.left_lover.name : MainActivity.loveModelData.right_lover.name)));
        sb.append(STR_ENTER);
        synchronized (mLock) {
            currentLoveNote = PrefHelper.getStringVal(LoveModelData.LOVE_LETTER, "");
        }
        if (!TextUtils.isEmpty(currentLoveNote)) {
            sb.append(currentLoveNote);
            sb.append(STR_ENTER);
        }
        // textCountTime is not recomputed here, so it holds the value from the last run of
        // updateCountDate.
        sb.append(String.format(appCompatActivity.getString(R.string.str_we_been_together), textCountTime));
        sb.append(STR_ENTER);
        sb.append(String.format(appCompatActivity.getString(R.string.str_end_note), (isSwapSender ? MainActivity.loveModelData.right_lover.name : MainActivity.loveModelData.left_lover.name)));
        sb.append(STR_ENTER);
        sb.append(appCompatActivity.getString(R.string.app_hash_tag));
        String contentNote = sb.toString();

        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, contentNote);
            // The chooser lets the user pick the receiving app; if the activity cannot be started,
            // the exception is caught and nothing happens.
            appCompatActivity.startActivity(Intent.createChooser(sendIntent, appCompatActivity.getString(R.string.app_title)));
        } catch (Exception e) {

        }

    }

    private void handleReverse() {
        DLoveApplication.firebaseLogAction("btn_note_reverse");
        // Flips the stored flag by reading it with the same false default and writing its
        // negation.
        PrefHelper.setVal(LoveModelData.LOVE_LETTER_SWAP_SENDER, !PrefHelper.getBooleanVal(LoveModelData.LOVE_LETTER_SWAP_SENDER, false));
        // Refreshes at once so the greeting and signature names swap on screen without waiting for
        // the next tick.
        refreshUI();
    }

    private void showDialogEdit() {
        try {
            // The order of these three items must match the indices 0, 1 and 2 in the switch
            // below.
            final CharSequence menuItems[] = new CharSequence[]{appCompatActivity.getString(R.string.edit_love_letter), appCompatActivity.getString(R.string.swap_sender_receiver),  appCompatActivity.getString(R.string.share_love_letter)};
            AlertDialog.Builder builder = new AlertDialog.Builder(appCompatActivity);
            builder.setItems(menuItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: {
                            handleEdit();
                            break;
                        }

                        case 1: {
                            handleReverse();
                            break;
                        }

                        case 2: {
                            handleShareLoveLetter();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            // Shown if building or showing the menu throws.
            Toast.makeText(appCompatActivity, appCompatActivity.getString(R.string.str_error), Toast.LENGTH_SHORT).show();
        }
    }


}
