/*
 * A dialog that cannot be cancelled by the user, built by chained setters that only store texts,
 * listeners, flags and a timer length until onCreate shows them. onCreate sizes the window, looks
 * up the views and calls render, which fills in texts, hint and button labels, then lets the
 * AlertType pick the icon and which included section (message, input, progress) is visible.
 * INPUT_TIMER also starts a countdown that fills a progress bar and, at the end, locks the input
 * and hides the positive button. Button taps go to onClick, which calls the matching listener or
 * dismisses the dialog.
 */
package com.solrabex.qdmsv2.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.solrabex.qdmsv2.R;

public class CustomAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * Handed the dialog itself, so a handler can read input through validateInput or dismiss it.
     */
    public interface ClickListener {
        void onClick(CustomAlertDialog customAlertDialog);
    }

    /**
     * Used only by setFallbackTexts to resolve the default header string for the message view.
     */
    private final Context context;
    /**
     * Fixed at construction; a null type skips all type-specific layout in applyType.
     */
    private final CustomAlertDialog.AlertType type;

    /**
     * Texts start empty, and each apply method skips empty strings, so a text that is never set
     * keeps the layout's own text.
     */
    private String titleText = "";
    private String messageText = "";
    private String positiveText = "";
    private String negativeText = "";
    private String errorDetailsText = "";
    private String hintText = "";

    /**
     * These flags can only show a button: false leaves whatever visibility the view already has.
     */
    private boolean positiveVisible;
    private boolean negativeVisible;
    private boolean errorDetailsVisible;

    /**
     * A null listener makes a tap on that button dismiss the dialog instead (see onClick).
     */
    private CustomAlertDialog.ClickListener positiveListener;
    private CustomAlertDialog.ClickListener negativeListener;
    private CustomAlertDialog.ClickListener errorDetailsListener;

    private Button positiveButton;
    private Button negativeButton;

    private Button errorDetailsButton;

    private ImageView iconView;

    /**
     * Ends up pointing at the section applyType showed last; for INPUT_TIMER that is the progress
     * section, not the input one.
     */
    private View messageLayout;

    private TextView titleView;
    private TextView messageView;

    private EditText inputView;
    private TextView timerTextView;
    private ProgressBar progressBar;
    private CountDownTimer countDownTimer;

    /**
     * In the unit chosen by the last setTimerSeconds/setTimerMinutes call; initTimer turns minutes
     * into seconds in place, and minute-mode ticks count it down.
     */
    private int timerCount = 0;
    private boolean timerInMinutes;

    private AnimatedVectorDrawable animatedIcon;
    /**
     * Counted down by seconds-mode ticks; the minute mode never sets it.
     */
    private long remainingSeconds = 0;

    public enum AlertType {
        DANGER("danger"),
        SUCCESS("success"),
        WARNING("warning"),
        INFO("info"),
        DEFAULT("default"),
        VALIDATION("validation"),
        ERROR("error"),
        INPUT("input"),
        INPUT_TIMER("timer"),
        RATING_BAR("rating_bar");

        AlertType(String value) {
        }
    }

    /**
     * The no-title feature must be requested before setContentView, and views must be bound before
     * render uses them; with setCancelable(false), back presses and outside taps do not close the
     * dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.custom_alert_dialog);

        this.setCancelable(false);
        configureWindow();
        bindViews();
        render();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Nothing is inflated here; the views exist only once onCreate runs when the dialog is first
     * shown.
     */
    public CustomAlertDialog(final Context context, final AlertType type) {
        super(context);
        this.context = context;
        this.type = type;
    }

    /**
     * The string is resolved at once through getContext(), so a bad id fails here rather than at
     * show time.
     */
    public CustomAlertDialog setTitleRes(@StringRes int resId) {
        titleText = getContext().getString(resId);
        return this;
    }

    public CustomAlertDialog setTitleText(final String title) {
        titleText = title;
        return this;
    }

    public CustomAlertDialog setMessageRes(@StringRes int resId) {
        messageText = getContext().getString(resId);
        return this;
    }

    public CustomAlertDialog setMessageText(final String message) {
        messageText = message;
        return this;
    }

    public CustomAlertDialog setHintText(final String hint) {
        hintText = hint;
        return this;
    }

    /**
     * The listener may be null; the button then just dismisses the dialog.
     */
    public CustomAlertDialog setPositiveButtonRes(
            @StringRes int positiveButtonTextResId, ClickListener clickListener) {
        positiveListener = clickListener;
        positiveText = getContext().getString(positiveButtonTextResId);
        return this;
    }

    public CustomAlertDialog setPositiveButton(String positiveButtonText, ClickListener clickListener) {
        positiveListener = clickListener;
        positiveText = positiveButtonText;
        return this;
    }

    public CustomAlertDialog setNegativeButton(String negativeButtonText, ClickListener clickListener) {
        negativeListener = clickListener;
        negativeText = negativeButtonText;
        return this;
    }

    public CustomAlertDialog setNegativeButtonRes(
            @StringRes int negativeButtonTextResId,
            ClickListener clickListener) {
        negativeListener = clickListener;
        negativeText = getContext().getString(negativeButtonTextResId);
        return this;
    }

    public CustomAlertDialog setErrorDetailsButtonRes(
            @StringRes int errorButtonTextResId,
            ClickListener clickListener) {
        errorDetailsText = getContext().getString(errorButtonTextResId);
        errorDetailsListener = clickListener;
        return this;
    }

    public CustomAlertDialog setErrorDetailsButton(String errorDetailsText, ClickListener clickListener) {
        this.errorDetailsText = errorDetailsText;
        errorDetailsListener = clickListener;
        return this;
    }

    /**
     * Needs the content view set in onCreate; all three buttons share onClick, which tells them
     * apart by view id.
     */
    private void bindViews() {

        titleView = findViewById(R.id.custom_alert_title);
        messageView = findViewById(R.id.custom_alert_message);

        positiveButton = findViewById(R.id.positive_button);
        negativeButton = findViewById(R.id.negative_button);
        errorDetailsButton = findViewById(R.id.error_details_button);
        iconView = findViewById(R.id.custom_alert_imageView);
        timerTextView = findViewById(R.id.custom_alert_dialog_timer_textView);
        inputView = findViewById(R.id.custom_alert_input);
        RatingBar ratingBar = findViewById(R.id.custom_alert_dialog_ratingBar);

        positiveButton.setOnClickListener(this::onClick);
        negativeButton.setOnClickListener(this::onClick);
        errorDetailsButton.setOnClickListener(this::onClick);
    }

    /**
     * Always shows the message section first; INPUT and INPUT_TIMER then swap it for their own
     * sections. Types with no case (DEFAULT, VALIDATION, RATING_BAR) only hide the error-details
     * button.
     */
    private CustomAlertDialog applyType() {

        if (type != null) {
            this.messageLayout = findViewById(R.id.custom_alert_dialog_layout_message_include);
            this.messageLayout.setVisibility(View.VISIBLE);

            int titleDefaultId = R.string.dialog_header;

            switch (type) {
                case SUCCESS:
                    iconView.setImageResource(R.drawable.success_anim);
                    titleView.setVisibility(View.VISIBLE);
                    // Apply default success title
                    setFallbackTexts(titleText, messageText, titleDefaultId);
                    // If the drawable is not an AnimatedVectorDrawable, the cast throws and the
                    // catch puts a static icon in its place.
                    try {
                        animatedIcon = (AnimatedVectorDrawable) iconView.getDrawable();
                        animatedIcon.start();
                    } catch (Exception e) {
                        iconView.setImageResource(R.drawable.ic_success);
                    }
                    break;
                case DANGER:
                    iconView.setImageResource(R.drawable.ic_alert);
                    break;
                case WARNING:
                    iconView.setImageResource(R.drawable.ic_info);
                    break;
                case INFO:
                    iconView.setImageResource(R.drawable.ic_information);
                    break;
                case INPUT:
                    // Hides the message section and shows the input section instead.
                    this.messageLayout.setVisibility(View.GONE);
                    this.messageLayout = findViewById(R.id.custom_alert_dialog_layout_input_include);
                    iconView.setImageResource(R.drawable.ic_mail);
                    this.messageLayout.setVisibility(View.VISIBLE);
                    break;
                case INPUT_TIMER:
                    // Must come before initTimer, which does nothing while progressBar is null.
                    progressBar = findViewById(R.id.custom_alert_dialog_progress_bar);
                    initTimer();
                    this.messageLayout.setVisibility(View.GONE);
                    this.messageLayout = findViewById(R.id.custom_alert_dialog_layout_input_include);
                    this.messageLayout.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.ic_mail);
                    // The input section stays visible; messageLayout now points at the progress
                    // section, which is shown as well.
                    this.messageLayout = findViewById(R.id.custom_alert_dialog_layout_progress_include);
                    this.messageLayout.setVisibility(View.VISIBLE);
                    break;
                case ERROR:
                    iconView.setImageResource(R.drawable.warning);
                    try {
                        animatedIcon = (AnimatedVectorDrawable) iconView.getDrawable();
                        animatedIcon.start();
                    } catch (Exception e) {
                        iconView.setImageResource(R.drawable.ic_dialog_error);
                    }
                    break;
                default:
                    // Runs before the visibility setters in render, so
                    // setErrorDetailsVisible(true) shows the button again.
                    errorDetailsButton.setVisibility(View.GONE);
            }
        }
        return this;
    }

    /**
     * Runs before applyType, so for SUCCESS setFallbackTexts only fills gaps; the scrolling
     * movement method lets a long message scroll inside its TextView.
     */
    private void applyTexts() {
        if (titleView != null && !TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        if (messageView != null && !TextUtils.isEmpty(messageText)) {
            messageView.setText(messageText);
            messageView.setMovementMethod(new ScrollingMovementMethod());
        }
    }

    private void applyButtonTexts() {
        if (positiveButton != null && !TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        }
        if (negativeButton != null && !TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        }
        if (errorDetailsButton != null && !TextUtils.isEmpty(errorDetailsText)) {
            errorDetailsButton.setText(errorDetailsText);
        }
    }

    private void applyHint() {
        if (!TextUtils.isEmpty(hintText)) {
            inputView.setHint(hintText);
        }
    }

    /**
     * Reached only for SUCCESS. An empty title gets the header string, and an empty message also
     * shows the header string. If both are empty, the message section is hidden. Example: title
     * "Saved" and message "" keep "Saved" as the title and show the header in the message view.
     */
    private void setFallbackTexts(String title, String message, int titleDefaultId) {
        if (TextUtils.isEmpty(title)) {
            titleView.setText(titleDefaultId);
        }
        if (TextUtils.isEmpty(message)) {
            messageView.setText(this.context.getString(titleDefaultId));
        }
        if (TextUtils.isEmpty(message) && TextUtils.isEmpty(title)) {
            titleView.setText(titleDefaultId);
            messageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * New LayoutParams replace the window's attributes: full width, and just tall enough for the
     * content.
     */
    private void configureWindow() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(layoutParams);
    }

    /**
     * Texts come before the type, and the visibility flags last, so a button that is flagged
     * visible shows even if the type hid it.
     */
    public void render() {
        applyTexts();
        applyButtonTexts();
        applyHint();
        applyType();
        setErrorDetailsVisible(errorDetailsVisible);
        setNegativeVisible(negativeVisible);
        setPositiveVisible(positiveVisible);
    }

    /**
     * Works only after onCreate has bound inputView. An empty field gets the error shown on it and
     * returns "", so callers test for "" to tell a failed input from a real one.
     */
    public String validateInput(String errorMessage) {
        if (TextUtils.isEmpty(inputView.getText().toString())) {
            inputView.setError(errorMessage);
            return "";
        } else {
            return inputView.getText().toString();
        }
    }

    /**
     * Before onCreate the button is still null, so only the flag is stored, and render applies it
     * later.
     */
    public CustomAlertDialog setErrorDetailsVisible(boolean visible) {
        errorDetailsVisible = visible;
        if (visible && errorDetailsButton != null) {
            errorDetailsButton.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public CustomAlertDialog setNegativeVisible(boolean visible) {
        negativeVisible = visible;
        if (visible && negativeButton != null) {
            negativeButton.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public CustomAlertDialog setPositiveVisible(boolean visible) {
        positiveVisible = visible;
        if (visible && positiveButton != null) {
            positiveButton.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * This and setTimerMinutes both overwrite the count and the unit, so the last call wins.
     */
    public CustomAlertDialog setTimerSeconds(int seconds) {
        timerCount = seconds;
        timerInMinutes = false;
        return this;
    }

    public CustomAlertDialog setTimerMinutes(int minutes) {
        timerCount = minutes;
        timerInMinutes = true;
        return this;
    }

    /**
     * Called from applyType during onCreate, so the timer must be set before the dialog is shown.
     * Example: setTimerMinutes(2) gives timerCount 120 and millis 120000. setTimerSeconds(30)
     * gives millis 30000 and remainingSeconds 30.
     */
    private CustomAlertDialog initTimer() {
        if (progressBar != null) {
            long millis;
            if (timerInMinutes) {
                timerCount = timerCount * 60;
                millis = timerCount * 1000;
            } else {
                millis = timerCount * 1000L;
                remainingSeconds = millis / 1000;
            }
            startCountdown(millis);
        }
        return this;
    }

    /**
     * Ticks every second. Progress is the elapsed share as a percent: with millis 30000 and 20000
     * left, (10000 / 30000) × 100 gives 33. Each tick shows the count before decrementing it, so
     * the first tick shows the full value.
     */
    private void startCountdown(long millis) {
        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                progressBar.setProgress((int) ((float) (millis - millisUntilFinished) / millis * 100.0));
                if (timerInMinutes) {
                    timerTextView.setText(Integer.toString(timerCount));
                    timerCount--;
                } else {
                    timerTextView.setText(Long.toString(remainingSeconds));
                    remainingSeconds--;
                }
            }
            @Override
            public void onFinish() {
                finishCountdown();
            }
        };
        countDownTimer.start();
    }

    /**
     * Locks the input, hides the positive button and resets the counter, bar and label to 0; the
     * dialog stays open.
     */
    private void finishCountdown() {
        inputView.setEnabled(false);
        positiveButton.setVisibility(View.GONE);
        timerCount = 0;
        progressBar.setProgress(0);
        timerTextView.setText(Integer.toString(timerCount));
    }

    /**
     * When a button has a listener, the listener runs and the dialog stays open unless the
     * listener dismisses it. The three known buttons dismiss when they have no listener, and any
     * other id is ignored.
     */
    @Override
    public void onClick(View v) {
        ClickListener clickListener;

        int id = v.getId();
        if (id != R.id.error_details_button) {
            if (id == R.id.negative_button) {
                clickListener = negativeListener;
                if (clickListener != null) {
                    clickListener.onClick(this);
                    return;
                }
            } else if (id == R.id.positive_button) {
                clickListener = positiveListener;
                if (clickListener != null) {
                    clickListener.onClick(this);
                    return;
                }
            } else {
                return;
            }
        } else {
            clickListener = errorDetailsListener;
            if (clickListener != null) {
                clickListener.onClick(this);
                return;
            }
        }
        dismiss();
    }
}
