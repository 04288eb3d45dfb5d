/*
 * Lets the user create, re-enable or remove the app's numeric pass code, which is stored through
 * PrefHelper under KEY_PASS_CODE with an on/off flag under IS_ENABLE_PASS_CODE. onCreate runs
 * initUI, which builds three PinLockListener objects, and then initData, which reads the stored
 * code and attaches one of those listeners to the PinLockView. The attached listener, together
 * with currentState and currentStep, decides what a completed entry means, and the option buttons
 * swap listeners later. Each successful path writes the preferences, shows a toast and finishes
 * the activity, while a wrong entry calls wrongEffect and keeps the screen open.
 */
package com.fennolor.lite.beentogether.Activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.fennolor.lite.beentogether.DLoveApplication;
import com.fennolor.lite.beentogether.R;

import de.hdodenhof.circleimageview.CircleImageView;

import khangtran.preferenceshelper.PrefHelper;

import static com.fennolor.lite.beentogether.DLoveApplication.DEFAULT_ENABLE_PASS_CODE;
import static com.fennolor.lite.beentogether.DLoveApplication.IS_ENABLE_PASS_CODE;
import static com.fennolor.lite.beentogether.DLoveApplication.KEY_PASS_CODE;

public class SetPassLockActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "SetPassLockActivity";


    private ImageButton btnBack;
    private TextView tvTitle;

    private CircleImageView ivAvatar;
    private TextView tvAvatarName;

    private TextView tvStatus;

    private IndicatorDots pinlockDots;
    private PinLockView pinLockView;

    /**
     * Only one of these is attached to pinLockView at a time; initData and onClick choose which
     * one.
     */
    private PinLockListener mPinLockNewSettingListener = null;
    private PinLockListener mPinLockReEnableListener = null;
    private PinLockListener mPinLockDeleteListener = null;


    private LinearLayout rootOption;

    private TextView tvCreateNewPass;
    private TextView tvDeletePass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pass_lock);

        initUI();
        initData();
        refreshUI();

    }

    /**
     * Copies of the stored preferences, loaded by initData; tempPassCode holds the first entry of
     * a new code until it is confirmed.
     */
    private boolean isEnablePassCode = false;
    private String currentPassCode = "";
    private String tempPassCode = "";

    /**
     * The creation and re-enable listeners ignore a completed entry unless currentState matches
     * the flow they serve.
     */
    private final static int NONE = -1;
    private final static int NEW_SETTING = 1;
    private final static int RE_ENABLE = 2;
    private int currentState = NONE;

    /**
     * Step within the flow: NEW_SETTING uses 1 for the first entry and 2 for the confirmation,
     * RE_ENABLE uses only 1, and 0 means initData has not chosen a flow yet.
     */
    private int currentStep = 0;

    /**
     * Must run before initData, which uses the views and listeners assigned here; any
     * RuntimeException silently skips the rest of this setup and leaves the later fields null.
     */
    private void initUI() {
        try {
            btnBack = findViewById(R.id.btn_back);
            btnBack.setOnClickListener(this::onClick);

            tvTitle = findViewById(R.id.screen_title);

            ivAvatar = findViewById(R.id.pin_lock_avatar);
            tvAvatarName = findViewById(R.id.pin_lock_name);

            tvStatus = findViewById(R.id.pin_lock_status);

            pinlockDots = findViewById(R.id.pin_lock_dots);
            pinLockView = findViewById(R.id.pin_lock_view);

            // Two-step creation: step 1 stores the entry and step 2 saves it only if it repeats
            // step 1. For example, 1234 then 1234 saves 1234, while 1234 then 4321 returns to step
            // 1, and the next entry replaces tempPassCode.
            mPinLockNewSettingListener = new PinLockListener() {
                @Override
                public void onComplete(String pin) {
                    try {
                        if (currentState == NEW_SETTING) {
                            switch (currentStep) {
                                case 1:
                                    tempPassCode = pin;
                                    tvStatus.setText(getString(R.string.confirm_pass_lock));
                                    currentStep = currentStep + 1;
                                    // Clears the dots so that the confirmation starts from an
                                    // empty entry.
                                    pinLockView.resetPinLockView();
                                    break;

                                case 2:
                                    if (pin.equals(tempPassCode)) {
                                        PrefHelper.setVal(IS_ENABLE_PASS_CODE, true);
                                        currentPassCode = tempPassCode;
                                        PrefHelper.setVal(KEY_PASS_CODE, currentPassCode);
                                        Toast.makeText(SetPassLockActivity.this, getString(R.string.create_pass_code_sucess), Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        // Returns to step 1 so the next entry is taken as a fresh
                                        // first code; wrongEffect clears the dots shortly
                                        // afterwards.
                                        currentStep = 1;
                                        tvStatus.setText(getString(R.string.wrong_pass_lock));
                                        wrongEffect();
                                    }

                                    break;
                            }

                        }

                    } catch (RuntimeException ignored) {

                    }
                }

                @Override
                public void onEmpty() {

                }

                @Override
                public void onPinChange(int pinLength, String intermediatePin) {

                }
            };

            // Used when a valid code is already stored: entering that same code turns the lock
            // back on without changing the code.
            mPinLockReEnableListener = new PinLockListener() {
                @Override
                public void onComplete(String pin) {
                    try {
                        if (currentState == RE_ENABLE) {
                            switch (currentStep) {
                                case 1:

                                    if (pin.equals(currentPassCode)) {
                                        PrefHelper.setVal(IS_ENABLE_PASS_CODE, true);
                                        PrefHelper.setVal(KEY_PASS_CODE, currentPassCode);
                                        Toast.makeText(SetPassLockActivity.this, getString(R.string.create_pass_code_sucess), Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        currentStep = 1;
                                        tvStatus.setText(getString(R.string.wrong_pass_lock));
                                        wrongEffect();
                                    }

                                    break;
                            }

                        }

                    } catch (RuntimeException ignored) {

                    }
                }

                @Override
                public void onEmpty() {

                }

                @Override
                public void onPinChange(int pinLength, String intermediatePin) {

                }
            };

            // Removal requires the current code, and on success both preferences are cleared. This
            // listener does not check currentState, so it works whichever flow was active when the
            // delete option was chosen.
            mPinLockDeleteListener = new PinLockListener() {
                @Override
                public void onComplete(String pin) {
                    try {
                        if (pin.equals(currentPassCode)) {
                            isEnablePassCode = false;
                            currentPassCode = "";
                            PrefHelper.setVal(IS_ENABLE_PASS_CODE, isEnablePassCode);
                            PrefHelper.setVal(KEY_PASS_CODE, currentPassCode);
                            Toast.makeText(SetPassLockActivity.this, getString(R.string.delete_pass_code_success), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // A wrong code leaves the status text unchanged, so the user can retry
                            // at once.
                            wrongEffect();
                        }

                    } catch (RuntimeException ignored) {

                    }
                }

                @Override
                public void onEmpty() {

                }

                @Override
                public void onPinChange(int pinLength, String intermediatePin) {

                }
            };

            // With this length set, the view reports completion after MAX_LENGHT_PASS_CODE digits
            // (4), which is also the length initData requires of a stored code.
            pinLockView.attachIndicatorDots(pinlockDots);
            pinLockView.setPinLength(DLoveApplication.MAX_LENGHT_PASS_CODE);
            pinLockView.resetPinLockView();


            rootOption = findViewById(R.id.root_option);

            tvCreateNewPass = findViewById(R.id.btn_create_new_pass);
            tvCreateNewPass.setOnClickListener(this::onClick);

            tvDeletePass = findViewById(R.id.btn_delete_pass);
            tvDeletePass.setOnClickListener(this::onClick);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // let the layout extend beyond the screen limits
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }


        } catch (RuntimeException ignored) {

        }
    }

    /**
     * Feedback for a rejected entry: shakes the status text, vibrates for 300 ms (using the
     * VibrationEffect API from Android 8.0 and the older call below that), then clears the entered
     * digits.
     */
    private void wrongEffect() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_anim);
        tvStatus.startAnimation(shake);

        Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibe.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //deprecated in API 26
            vibe.vibrate(300);
        }
        // The dots are cleared 120 ms later, so the full entry stays visible briefly while the
        // shake starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pinLockView.resetPinLockView();
                        } catch (RuntimeException ex) {

                        }
                    }
                });
            }
        }, 120);
    }

    /**
     * Chooses the starting flow from the stored preferences and keeps the flag and the code
     * consistent with each other.
     */
    private void initData() {
        try {
            isEnablePassCode = PrefHelper.getBooleanVal(IS_ENABLE_PASS_CODE, DEFAULT_ENABLE_PASS_CODE);
            currentPassCode = PrefHelper.getStringVal(KEY_PASS_CODE, "");

            // Only a stored code of exactly 4 characters counts: "1234" leads to RE_ENABLE with
            // the create and delete options shown, while "" or "123" falls through to the else
            // branch.
            if ((!TextUtils.isEmpty(currentPassCode)) && currentPassCode.length() == DLoveApplication.MAX_LENGHT_PASS_CODE) {
                rootOption.setVisibility(View.VISIBLE);
                pinLockView.setPinLockListener(mPinLockReEnableListener);
                tvStatus.setText(getString(R.string.input_to_enable_pass_lock));
                currentState = RE_ENABLE;
                currentStep = 1;
            } else {
                // An absent or malformed code is wiped from preferences and the flag is turned
                // off, so the user must create a new code.
                isEnablePassCode = false;
                currentPassCode = "";

                PrefHelper.setVal(IS_ENABLE_PASS_CODE, isEnablePassCode);
                PrefHelper.setVal(KEY_PASS_CODE, currentPassCode);

                // INVISIBLE hides the options but keeps their space in the layout.
                rootOption.setVisibility(View.INVISIBLE);
                pinLockView.setPinLockListener(mPinLockNewSettingListener);
                tvStatus.setText(getString(R.string.input_new_pass_lock));
                currentState = NEW_SETTING;
                currentStep = 1;
            }
        } catch (RuntimeException ignored) {

        }
    }

    /**
     * Each option button resets the entry and swaps the attached listener, so the next completed
     * code is handled by the chosen flow.
     */
    @Override
    public void onClick(View v) {

        if (v != null) {
            try {
                switch (v.getId()) {
                    case R.id.btn_back:
                        onBackPressed();
                        break;

                    case R.id.btn_delete_pass:
                        tvStatus.setText(getString(R.string.input_old_pass));
                        pinLockView.resetPinLockView();
                        pinLockView.setPinLockListener(mPinLockDeleteListener);
                        break;

                    // Restarts two-step creation from step 1 even when a code already exists; the
                    // stored code is replaced only after the new one is confirmed.
                    case R.id.btn_create_new_pass:
                        pinLockView.setPinLockListener(mPinLockNewSettingListener);
                        tvStatus.setText(getString(R.string.input_new_pass_lock));
                        currentState = NEW_SETTING;
                        currentStep = 1;
                        pinLockView.resetPinLockView();
                        break;
                }
            } catch (RuntimeException ex) {

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void refreshUI() {

    }
}
