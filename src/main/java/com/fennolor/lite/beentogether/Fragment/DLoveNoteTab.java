/*
 * Shows a love note tab whose text is rebuilt about once a second. The note holds a greeting to
 * one partner, the saved letter, the elapsed time since the couple's start date, and a closing
 * from the other partner. onResume refreshes the note and starts a Handler loop that calls
 * refreshUI every 999 ms until onDestroy removes it. refreshUI first recomputes the elapsed-time
 * text into textCountTime and then assembles the note from MainActivity.loveModelData and
 * PrefHelper values. The edit dialog, the swap option and sharing all work by writing preferences
 * or rebuilding that same text.
 */
package com.fennolor.lite.beentogether.Fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fennolor.lite.beentogether.Activity.MainActivity;
import com.fennolor.lite.beentogether.DLoveApplication;
import com.fennolor.lite.beentogether.Model.LoveModelData;
import com.fennolor.lite.beentogether.R;

import java.util.Calendar;

import khangtran.preferenceshelper.PrefHelper;

/**
 * Fragment that renders the note and acts as click listener for the note text, the hashtag and the
 * two buttons wired in initUI.
 */
public class DLoveNoteTab extends Fragment implements View.OnClickListener {
    private LinearLayout rootNote;
    private TextView tvNote;
    private TextView tvHashTag;
    private ImageButton btnShareNote;
    private ImageButton btnEditNote;
    private View rootView;

    /**
     * Elapsed-time phrase from the latest updateCountDate call; both refreshUI and sharing read
     * it, so a share reuses the value from the last tick.
     */
    private String textCountTime = "";
    /**
     * Delay in milliseconds between refreshes, so the seconds part of the count advances roughly
     * once per tick.
     */
    private int mInterval = 999;
    private Handler mHandler = new Handler();

    /**
     * Re-posts itself in finally, so the loop keeps going even if refreshUI throws.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                refreshUI();
            } finally {
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    /**
     * Held while currentLoveNote is reloaded from preferences.
     */
    private final Object mLock = new Object();
    /**
     * Letter as last loaded from preferences; handleEdit pre-fills the editor with it, so it
     * reflects the value at the last refresh or share.
     */
    private String currentLoveNote = "";
    private static final String STR_ENTER = "\n";
    private static final int SEC_PER_MIN = 60;
    private static final int SEC_PER_HOUR = 3600;
    private static final int SEC_PER_DAY = 86400;
    private static final int DAY_PER_YEAR = 365;
    private static final int DAY_PER_MONTH = 30;
    private static final int DAY_PER_WEEK = 7;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so initUI, run from onViewCreated, can look up the child views.
        rootView = inflater.inflate(R.layout.tab_3, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the current text at once; startRepeatingTask then runs the checker again and
        // schedules the next tick.
        refreshUI();
        startRepeatingTask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRepeatingTask();
    }

    private void initUI() {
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
     * updateCountDate runs first so textCountTime is current before it is formatted into the note.
     * Any exception, such as a missing MainActivity.loveModelData or getString on a detached
     * fragment, is swallowed, and the views keep their previous text.
     */
    private void refreshUI() {
        try {
            updateCountDate();

            StringBuilder strNote = new StringBuilder();

            // With the swap flag false the greeting names right_lover and the closing names
            // left_lover; true reverses both.
            boolean isReverse = PrefHelper.getBooleanVal(LoveModelData.LOVE_LETTER_SWAP_SENDER, false);
            strNote.append(String.format(getString(R.string.str_dear_you), isReverse ? MainActivity.loveModelData.left_lover.name : MainActivity.loveModelData.right_lover.name)).append(STR_ENTER);

            synchronized (mLock) {
                currentLoveNote = PrefHelper.getStringVal(LoveModelData.LOVE_LETTER, "");
            }
            // An empty or absent letter drops its line entirely instead of leaving a blank line.
            if (!TextUtils.isEmpty(currentLoveNote)) {
                strNote.append(currentLoveNote).append(STR_ENTER);
            }

            strNote
                    .append(String.format(getString(R.string.str_we_been_together), textCountTime)).append(STR_ENTER)
                    .append(String.format(getString(R.string.str_end_note), isReverse ? MainActivity.loveModelData.right_lover.name : MainActivity.loveModelData.left_lover.name));
            tvNote.setText(strNote.toString());
            tvHashTag.setText(getString(R.string.app_hash_tag));
        } catch (Exception ignored) {
        }
    }

    void startRepeatingTask() {
        // Runs the runnable directly, which refreshes now and posts the next tick after mInterval.
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    private void updateCountDate() {
        // Start is the stored y, m, d at 00:00:00 local time; m goes straight into Calendar.set,
        // so it is a zero-based month.
        Calendar calStart = Calendar.getInstance();
        calStart.set(MainActivity.loveModelData.y, MainActivity.loveModelData.m, MainActivity.loveModelData.d, 0, 0, 0);

        // Whole seconds between start and now. A future start gives a negative value, every unit
        // then comes out zero or negative, and the text is empty.
        long seconds = (Calendar.getInstance().getTimeInMillis() - calStart.getTimeInMillis()) / 1000;

        // Units are peeled off greedily with fixed 365-day years, 30-day months and 7-day weeks,
        // not calendar lengths. Example: 400 days, 3 hours and 5 seconds gives 1 year (365 days),
        // 1 month (30), 0 weeks, 5 days, 3 hours, 0 minutes and 5 seconds.
        int years = (int) (seconds / (SEC_PER_DAY * DAY_PER_YEAR));
        seconds -= (years * DAY_PER_YEAR * SEC_PER_DAY);

        int months = (int) (seconds / (SEC_PER_DAY * DAY_PER_MONTH));
        seconds -= (months * DAY_PER_MONTH * SEC_PER_DAY);

        int weeks = (int) (seconds / (SEC_PER_DAY * DAY_PER_WEEK));
        seconds -= (weeks * SEC_PER_DAY * DAY_PER_WEEK);

        int days = (int) (seconds / (SEC_PER_DAY));
        seconds -= (days * SEC_PER_DAY);

        int hours = (int) (seconds / SEC_PER_HOUR);
        seconds -= (hours * SEC_PER_HOUR);

        int minutes = (int) (seconds / SEC_PER_MIN);
        seconds -= (minutes * SEC_PER_MIN);

        StringBuilder strDate = new StringBuilder();

        // Zero units are skipped, and a count of exactly 1 picks the singular resource. Every
        // later unit is prefixed with a space, so when years is zero the text starts with a space.
        if (years > 0) {
            strDate.append(String.format("%d %s", years, getString(years > 1 ? R.string.years : R.string.year)));
        }
        if (months > 0) {
            strDate.append(" ").append(String.format("%d %s", months, getString(months > 1 ? R.string.months : R.string.month)));
        }
        if (weeks > 0) {
            strDate.append(" ").append(String.format("%d %s", weeks, getString(weeks > 1 ? R.string.weeks : R.string.week)));
        }
        if (days > 0) {
            strDate.append(" ").append(String.format("%d %s", days, getString(days > 1 ? R.string.days : R.string.day)));
        }
        if (hours > 0) {
            strDate.append(" ").append(String.format("%d %s", hours, getString(hours > 1 ? R.string.hours : R.string.hour)));
        }
        if (minutes > 0) {
            strDate.append(" ").append(String.format("%d %s", minutes, getString(minutes > 1 ? R.string.mins : R.string.min)));
        }
        if (seconds > 0) {
            strDate.append(" ").append(String.format("%d %s", seconds, getString(seconds > 1 ? R.string.secs : R.string.sec)));
        }

        textCountTime = strDate.toString();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            // Only the edit and share buttons are handled; taps on the note text and the hashtag
            // match no case and do nothing.
            switch (v.getId()) {
                case R.id.btn_note_edit:
                    showDialogEdit();
                    break;
                case R.id.btn_share_note:
                    handleShareLoveLetter();
                    break;
            }
        }
    }

    private void showDialogEdit() {
        try {
            // Each label's position is the which index in the listener below, so reordering this
            // array means reordering the cases.
            final String[] editOptions = {getString(R.string.edit_love_letter), getString(R.string.swap_sender_receiver), getString(R.string.share_love_letter)};

            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
            builder.setItems(editOptions, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            handleEdit();
                            break;
                        case 1:
                            handleReverse();
                            break;
                        case 2:
                            handleShareLoveLetter();
                            break;
                    }
                }
            });
            builder.show();
        } catch (Exception ee) {
            Toast.makeText(this.getContext(), getString(R.string.str_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleShareLoveLetter() {
        DLoveApplication.firebaseLogAction("btn_share_love_letter");

        // Builds the same text as refreshUI, plus the hashtag on its own line; it uses
        // textCountTime from the last tick instead of recomputing it.
        StringBuilder strNote = new StringBuilder();

        boolean isReverse = PrefHelper.getBooleanVal(LoveModelData.LOVE_LETTER_SWAP_SENDER, false);
        strNote.append(String.format(getString(R.string.str_dear_you), isReverse ? MainActivity.loveModelData.left_lover.name : MainActivity.loveModelData.right_lover.name)).append(STR_ENTER);

        synchronized (mLock) {
            currentLoveNote = PrefHelper.getStringVal(LoveModelData.LOVE_LETTER, "");
        }
        if (!TextUtils.isEmpty(currentLoveNote)) {
            strNote.append(currentLoveNote).append(STR_ENTER);
        }

        strNote
                .append(String.format(getString(R.string.str_we_been_together), textCountTime)).append(STR_ENTER)
                .append(String.format(getString(R.string.str_end_note), isReverse ? MainActivity.loveModelData.right_lover.name : MainActivity.loveModelData.left_lover.name)).append(STR_ENTER)
                .append(getString(R.string.app_hash_tag));

        // The text goes out through an ACTION_SEND chooser titled with the app title; a failure to
        // start it is ignored.
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, strNote.toString());
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.app_title)));
        } catch (Exception ignored) {
        }
    }

    private void handleReverse() {
        DLoveApplication.firebaseLogAction("btn_note_reverse");
        // Flips the stored swap flag; the immediate refreshUI shows the new order without waiting
        // for the next tick.
        PrefHelper.setVal(LoveModelData.LOVE_LETTER_SWAP_SENDER, !PrefHelper.getBooleanVal(LoveModelData.LOVE_LETTER_SWAP_SENDER, false));
        refreshUI();
    }

    private void handleEdit() {
        try {
            DLoveApplication.firebaseLogAction("btn_note_edit");

            final AlertDialog dialog = new AlertDialog.Builder(this.getContext()).create();
            LayoutInflater mInflater = getLayoutInflater();
            // Inflated without a parent because the dialog receives it through setView below.
            View dialogView = mInflater.inflate(R.layout.dialog_edit_text, null);

            final EditText editText = dialogView.findViewById(R.id.textEdit);

            editText.setHint(getString(R.string.write_love_letter));
            // Pre-fills with the letter last loaded by refreshUI or share, then places the cursor
            // at the end.
            editText.setText(this.currentLoveNote != null ? this.currentLoveNote : "");
            editText.requestFocus();
            editText.setSelection(editText.getText().toString().length());

            Button btnSubmit = dialogView.findViewById(R.id.buttonSubmit);

            Button btnCancel = dialogView.findViewById(R.id.buttonCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // The typed text is saved as it is; an empty string makes refreshUI omit
                        // the letter line.
                        PrefHelper.setVal(LoveModelData.LOVE_LETTER, editText.getText().toString());
                        DLoveNoteTab.this.refreshUI();
                    } catch (Exception ignored) {
                        Toast.makeText(DLoveNoteTab.this.getContext(), getString(R.string.str_error), Toast.LENGTH_SHORT).show();
                    } finally {
                        // Dismissed in finally, so the dialog closes whether saving succeeded or
                        // showed the error toast.
                        dialog.dismiss();
                    }
                }
            });

            dialog.setView(dialogView);
            // A touch outside the dialog does not close it, so a half-written letter is not lost
            // by a stray tap.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } catch (Exception ignored) {
        }
    }
}
