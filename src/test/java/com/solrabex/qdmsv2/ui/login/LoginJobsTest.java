package com.solrabex.qdmsv2.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrabex.qdmsv2.AppDriver;
import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.components.qdms.QDMSCaptchaImageView;
import com.solrabex.qdmsv2.service.SessionManager;
import com.solrabex.qdmsv2.ui.dashboard.DashboardActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.stream.IntStream;

/**
 * The ways into a session besides the plain password: two-factor code, captcha, remember me.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    @Rule
    public final AppDriver.StandIn standIn = new AppDriver.StandIn();

    /**
     * Types the code into the dialog's input and presses its positive button; the same dialog
     * object is reused, so a later call after a refusal retries in place.
     */
    private static void answerCode(Dialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.custom_alert_input)).setText(code);
        dialog.findViewById(R.id.positive_button).performClick();
    }

    @Test
    public void twoFactorCodeLetsTheRightCodeIn() {
        Activity login = AppDriver.logIn(standIn.address, "ayse", "ayse123");
        // This account's password login must raise the SMS verification dialog instead of reaching
        // the dashboard.
        AppDriver.waitUntil("the code dialog", () -> AppDriver.visibleTexts(login).contains("SMS verification"));
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        TextView timer = codeDialog.findViewById(R.id.custom_alert_dialog_timer_textView);
        // The timer text is filled in after the dialog shows; parsing it earlier would throw on an
        // empty string.
        AppDriver.waitUntil("the countdown", () -> timer.getText().length() > 0);
        // A value above 90 shows the countdown had only just started when read.
        assertTrue(Integer.parseInt(timer.getText().toString()) > 90);

        // An all-zero code is expected to be wrong, and the refusal appears as a second dialog on
        // top of the code dialog.
        answerCode(codeDialog, "000000");
        AppDriver.waitUntil("the server's refusal", () -> AppDriver.visibleTexts(login).contains("The verification code is wrong."));
        Dialog refusal = ShadowDialog.getLatestDialog();
        // Exactly one of the three buttons may be shown, e.g. positive visible with negative and
        // details hidden gives a count of 1.
        assertEquals(1, IntStream.of(R.id.positive_button, R.id.negative_button, R.id.error_details_button)
                .filter(id -> refusal.findViewById(id).isShown()).count());
        // Dismissing the refusal leaves the code dialog in front for the retry.
        ShadowDialog.getLatestDialog().dismiss();

        answerCode(codeDialog, AppDriver.server.lastSentCode("ayse"));
        assertEquals(DashboardActivity.class, AppDriver.next(login).getClass());
    }

    @Test
    public void captchaShowsAfterFailuresAndAWrongOneIsRefused() {
        // logIn already submits once, so the loop only retypes and clicks for i = 1 and 2, giving
        // three refusals in all.
        Activity login = AppDriver.logIn(standIn.address, "demo", "wrong");
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                ((EditText) login.findViewById(R.id.TxtPassword)).setText("wrong");
                AppDriver.click(login, R.id.ButtonLogin);
            }
            AppDriver.waitUntil("the refusal", () -> AppDriver.visibleTexts(login).contains("The user name or password is wrong."));
            ShadowDialog.getLatestDialog().dismiss();
        }
        // After the third refusal the captcha container is shown.
        assertEquals(View.VISIBLE, login.findViewById(R.id.CaptchaContainer).getVisibility());

        ((EditText) login.findViewById(R.id.TxtPassword)).setText("demo123");
        ((EditText) login.findViewById(R.id.captchaInput)).setText("nope");
        AppDriver.click(login, R.id.ButtonLogin);
        // Checked right after the click without waiting, so the captcha_error text must already be
        // visible.
        assertTrue(AppDriver.visibleTexts(login).contains(login.getString(R.string.captcha_error)));

        ShadowDialog.getLatestDialog().dismiss();

        // A fresh LoginActivity shows the captcha too, so the failure count outlives the screen;
        // the count stored under the key Local is read back as 3 below.
        Activity restarted = AppDriver.launch(LoginActivity.class, new Intent());
        AppDriver.waitUntil("the captcha after a restart", () -> restarted.findViewById(R.id.CaptchaContainer).getVisibility() == View.VISIBLE);
        ((EditText) restarted.findViewById(R.id.TxtUserName)).setText("demo");
        ((EditText) restarted.findViewById(R.id.TxtPassword)).setText("wrong");
        AppDriver.click(restarted, R.id.ButtonLogin);
        // With the captcha field left empty, the click is answered with the captcha_empty text.
        assertTrue(AppDriver.visibleTexts(restarted).contains(restarted.getString(R.string.captcha_empty)));
        assertEquals(3, SessionManager.getInstance(restarted).getInt("Local"));
        ShadowDialog.getLatestDialog().dismiss();

        // The first login screen is still alive; its captcha view exposes the generated code, and
        // entering it with the right password reaches the dashboard.
        String code = ((QDMSCaptchaImageView) login.findViewById(R.id.captchaImageView)).getCaptchaCode();
        ((EditText) login.findViewById(R.id.captchaInput)).setText(code);
        AppDriver.click(login, R.id.ButtonLogin);
        assertEquals(DashboardActivity.class, AppDriver.next(login).getClass());
    }

    @Test
    public void rememberMeKeepsTheUserName() {
        AppDriver.useServer(standIn.address);
        Activity login = AppDriver.launch(LoginActivity.class, new Intent());
        ((com.kyleduo.switchbutton.SwitchButton) login.findViewById(R.id.ChkRememberMe)).setChecked(true);
        ((EditText) login.findViewById(R.id.TxtUserName)).setText("demo");
        ((EditText) login.findViewById(R.id.TxtPassword)).setText("demo123");
        AppDriver.click(login, R.id.ButtonLogin);
        // Lets the login move on before the second launch; which screen opened is not checked
        // here.
        AppDriver.next(login);

        // A new launch reads the remembered user name back into the field.
        Activity again = AppDriver.launch(LoginActivity.class, new Intent());
        assertEquals("demo", ((EditText) again.findViewById(R.id.TxtUserName)).getText().toString());
    }
}
