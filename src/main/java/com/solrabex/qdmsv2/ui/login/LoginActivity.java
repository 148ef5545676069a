/*
 * Runs the login screen. Setup wires the views and buttons, checks that the stored server address
 * is a valid URL, and fills the server spinner from the saved server list. Choosing a server,
 * through SpinnerSelectionListener, stores its address and calls checkService. The reply decides
 * which login route is visible (password panel, Google button or STS button) and sets the captcha
 * and verification fields that the later steps read. The login button and a Google sign-in result
 * both end in login, which either saves the session and opens the dashboard or asks for a
 * verification code that verifySmsCode sends. Failed attempts are counted per server name in
 * SessionManager, and that count decides when the captcha is required.
 */
package com.solrabex.qdmsv2.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zbra.androidlinq.Linq;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.base.BaseActivity;
import com.solrabex.qdmsv2.bottomsheet.CustomAlertDialog;
import com.solrabex.qdmsv2.common.AuthProvider;
import com.solrabex.qdmsv2.common.NotificationType;
import com.solrabex.qdmsv2.components.qdms.QDMSCaptchaImageView;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.network.callbacks.ErrorNotifier;
import com.solrabex.qdmsv2.service.RequestFactory;
import com.solrabex.qdmsv2.service.SessionManager;
import com.solrabex.qdmsv2.models.LoginServerItem;
import com.solrabex.qdmsv2.restApi.models.GenericResultModel;
import com.solrabex.qdmsv2.restApi.models.login.CheckServiceResult;
import com.solrabex.qdmsv2.restApi.models.login.UserLoginResult;
import com.solrabex.qdmsv2.restApi.parameters.CheckSMSParameter;
import com.solrabex.qdmsv2.ui.dashboard.DashboardActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

public class LoginActivity extends BaseActivity {

    private QDMSCaptchaImageView captchaView;
    private EditText captchaInput;
    private EditText userNameInput;
    private EditText passwordInput;

    private ImageView refreshButton;
    private SwitchButton rememberMeSwitch;
    private FancyButton stsLoginButton;
    private FancyButton settingsButton;
    private FancyButton googleLoginButton;
    private FancyButton loginButton;
    private TextView rememberMeLabel;

    private LinearLayout loginPanel, captchaContainer;
    /**
     * Package-visible so SpinnerSelectionListener can read the server list and save the chosen
     * server through the same SessionManager instance, which is obtained with this activity as
     * context when the field is initialized.
     */
    final SessionManager settings = SessionManager.getInstance(this);
    private GoogleSignInAccount googleAccount;
    /**
     * Replaced each time loadServerList finds servers, and set to nothing on the spinner when the
     * list is empty; SpinnerSelectionListener reads entries from it by position to find the chosen
     * server's name.
     */
    ArrayAdapter<String> serverAdapter;
    private Spinner serverSpinner;
    /**
     * In-memory copy of the failure count for the selected server name: loaded in checkService,
     * raised in login's error path only while captchaRequired is true, reset to 0 on success, and
     * saved back each time under the server name as key.
     */
    private int loginAttempts =0;
    private GoogleSignInClient googleSignInClient;
    /**
     * Stays empty until a checkService reply reports the STS route; the STS button passes it to
     * LoginSTSActivity as the "stsserviceloginurl" extra.
     */
    private String stsLoginUrl="";
    /**
     * Both come from the checkService reply. With captchaRequired true and a threshold of 0, a
     * stored count of 0 already meets it, so the captcha is asked for from the first attempt.
     */
    private boolean captchaRequired=false;
    private int captchaThreshold=0;
    /**
     * Starts as NONE; when login gets no token, the code dialog is offered only if this is not
     * NONE.
     */
    private int verificationType = NotificationType.NONE.getValue();
    private int verificationTime=0;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

        setContentView(R.layout.login_activity);

        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();

        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Rebuilds the texts and the spinner when the activity comes back to the front, so that a
        // language or server list saved while another screen was on top is shown here.
        applyLanguage();

        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

        loadServerList();
    }

    // Sends the app to the home screen instead of leaving the login screen.
    @Override
    public void onBackPressed() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(homeIntent);
    }


    /**
     * Package-visible because SpinnerSelectionListener calls it after saving a server's language.
     * It uses the stored login language when there is one. Otherwise it reads the device language:
     * "en" stays English, and "tr" or any other language becomes "tr", so a device set to "de"
     * gets "tr". The choice is saved, so later calls take the stored branch. It ends in
     * applyTexts, which needs the button fields that setupButtons assigns.
     */
    final void applyLanguage() {

        String language = settings.getLoginLanguage();
        if (language == null) {
            String localLang = Locale.getDefault().getLanguage();
            switch (localLang) {
                case "en":
                    settings.saveLoginLanguage("en");
                    settings.setLocale("en");
                    break;
                case "tr":
                    settings.saveLoginLanguage("tr");
                    settings.setLocale("tr");
                    break;
                // Every device language other than "en" and "tr" lands here and is treated as
                // "tr".
                default:
                    settings.saveLoginLanguage("tr");
                    settings.setLocale("tr");
            }
        } else {
            settings.saveLoginLanguage(language);
            settings.setLocale(language);
        }
        applyTexts();
    }

    /**
     * setupButtons runs before loadServerList because selecting a server leads to checkService,
     * whose reply handler changes the visibility of the Google and STS buttons that setupButtons
     * assigns.
     */
    private void initViews() {

        refreshButton = findViewById(R.id.refreshButton);
        captchaInput = findViewById(R.id.captchaInput);


        captchaView = findViewById(R.id.captchaImageView);
        captchaView.setCaptchaType(3);
        captchaView.setIsDotNeeded(true);
        captchaContainer = findViewById(R.id.CaptchaContainer);

        // Each tap generates a new captcha code, which the login button compares against the typed
        // input.
        refreshButton.setOnClickListener(view -> captchaView.refresh());

        serverSpinner = findViewById(R.id.CmbServers);
        serverSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));

        userNameInput = findViewById(R.id.TxtUserName);
        passwordInput = findViewById(R.id.TxtPassword);
        rememberMeSwitch = findViewById(R.id.ChkRememberMe);

        loginPanel = findViewById(R.id.PnlLogin);

        // When remember-me is off, the stored username and password are cleared at startup so
        // nothing is carried over from an earlier session; when it is on, only the username is
        // filled in.
        boolean isChecked = settings.getRememberMe();

        if (isChecked) {
            userNameInput.setText(settings.getUsername());
        } else {
            settings.saveUsername("");
            settings.savePassword("");
        }

        rememberMeSwitch.setChecked(isChecked);

        setupButtons();

        // With an invalid stored address, setup stops before the server list is loaded, and the
        // dialog's button opens LoginSettingsActivity.
        if (!URLUtil.isValidUrl(settings.getServerAddress())) {

            CustomAlertDialog alertDialog = RequestFactory.getInstance(this).createRequestWithIdAndCode(
                    R.string.sunucu_adresi_uygun_degil,
                    R.string.ayarlar_sayfasina_yonlendiriliyorsunuz,
                    CustomAlertDialog.AlertType.WARNING,
                    false,
                    false,
                    true);

            alertDialog.setPositiveButtonRes(R.string.tamam,
                    com -> {
                        com.dismiss();
                        startActivity(new Intent(LoginActivity.this,
                                LoginSettingsActivity.class));

                    });

            alertDialog.show();
            return;
        }

        loadServerList();
    }

    /**
     * Builds the spinner entries from the saved servers' names in list order, then selects the
     * entry whose address matches the stored server address. When there are no servers, it removes
     * the adapter, hides the login panel and sends the user to ServerListActivity.
     */
    private void loadServerList() {
        List<LoginServerItem> list = settings.getServerList();
        List<String> values = new ArrayList<>();

        for (LoginServerItem item : list) {
            values.add(item.ServerName);
        }

        if (values.size() > 0) {
            serverAdapter = new ArrayAdapter<>(this, R.layout._login_spinner, values);
            serverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            serverSpinner.setAdapter(serverAdapter);
            // runOnUiThread runs the block at once when already on the UI thread, and otherwise
            // posts it to that thread.
            runOnUiThread(() -> {
                // The first server whose address equals the stored one is taken; if none matches,
                // the spinner keeps its default selection.
                LoginServerItem serverItem = Linq.stream(list)
                        .where(predicate -> predicate.ServerAddress.equals(SessionManager.getInstance(LoginActivity.this).getServerAddress()))
                        .select(p -> p)
                        .firstOrNull();

                if (serverItem != null) {
                    // getPosition looks the entry up by name, so when two servers share a name,
                    // the first entry with that name is selected.
                    serverSpinner.setSelection(serverAdapter.getPosition(serverItem.ServerName));
                }
            });
        }else {
            serverSpinner.setAdapter(null);
            loginPanel.setVisibility(View.GONE);

            CustomAlertDialog alertDialog = RequestFactory.getInstance(this).createRequestWithText(getString(R.string.server_list_null),
                    getString(R.string.ayarlar_sayfasina_yonlendiriliyorsunuz),
                    CustomAlertDialog.AlertType.WARNING,
                    false,
                    false,
                    true);

            alertDialog.setPositiveButtonRes(R.string.tamam,
                    dialog -> {
                        dialog.dismiss();
                        startActivity(new Intent(LoginActivity.this,
                                ServerListActivity.class));

                    });

            alertDialog.show();
        }

    }

    /**
     * Reads every label from resources after setLocale, so the visible texts follow the language
     * just applied; the remember-me label is looked up only here.
     */
    private void applyTexts() {
        loginButton.setText(getResources().getString(R.string.giris));
        googleLoginButton.setText(getResources().getString(R.string.sign_in_with_google));
        userNameInput.setHint(getResources().getString(R.string.kullanici_adi));
        passwordInput.setHint(getResources().getString(R.string.sifre));
        rememberMeLabel = findViewById(R.id.LblRememberMe);
        rememberMeLabel.setText(getResources().getString(R.string.beni_hatirla));
        serverSpinner.setPrompt(getResources().getString(R.string.instance_name_seciniz));
    }

    /**
     * Assigns the button fields and their click handlers, and builds the Google sign-in client,
     * which asks for an ID token for the configured server client id and for the email.
     */
    private void setupButtons() {

        loginButton = findViewById(R.id.ButtonLogin);
        // The checks run in order: a server is selected, the username is not empty, the stored
        // address is valid, then the captcha. The first check that fails shows its dialog and
        // returns without logging in; the password field is not checked.
        loginButton.setOnClickListener((View view) -> {

            try {
                String address = settings.getServerAddress();

                if (serverSpinner.getSelectedItem().toString().length() < 1) {

                    CustomAlertDialog alertDialog = RequestFactory.getInstance(this).createRequestWithIdAndCode(
                            R.string.app_name,
                            R.string.sunucu_alani_zorunludur,
                            CustomAlertDialog.AlertType.WARNING,
                            false,
                            false,
                            true);

                    alertDialog.setPositiveButtonRes(R.string.tamam,
                            com -> com.dismiss());

                    alertDialog.show();
                    return;
                }

                if (userNameInput.getText().length() < 1) {

                    CustomAlertDialog alertDialog = RequestFactory.getInstance(this).createRequestWithIdAndCode(
                            R.string.app_name,
                            R.string.kullanici_adi_alani_zorunludur,
                            CustomAlertDialog.AlertType.WARNING,
                            false,
                            false,
                            true);

                    alertDialog.setPositiveButtonRes(R.string.tamam,
                            CustomAlertDialog::dismiss);

                    alertDialog.show();
                    return;
                }

                // The address is checked again at tap time because selecting a server may have
                // stored a different address since setup.
                if (!URLUtil.isValidUrl(address)) {

                    CustomAlertDialog alertDialog = RequestFactory.getInstance(this).createRequestWithIdAndCode(
                            R.string.sunucu_adresi_uygun_degil,
                            R.string.ayarlar_sayfasina_yonlendiriliyorsunuz,
                            CustomAlertDialog.AlertType.WARNING,
                            false,
                            false,
                            true);

                    alertDialog.setPositiveButtonRes(R.string.tamam,
                            com -> {
                                com.dismiss();
                                startActivity(new Intent(LoginActivity.this,
                                        LoginSettingsActivity.class));

                            });

                    alertDialog.show();
                    return;
                }

                 // The gate uses the count stored for the selected server, not loginAttempts.
                 // Example: threshold 3, stored count 3 and captcha required, so the input must be
                 // non-empty and equal to the captcha code, compared case-sensitively with equals.
                 if (SessionManager.getInstance(LoginActivity.this).getInt(serverSpinner.getSelectedItem().toString()) >= captchaThreshold && captchaRequired) {
                     if (TextUtils.isEmpty(captchaInput.getText().toString())){
                         CustomAlertDialog alertDialog = RequestFactory.getInstance(this).createRequestWithIdAndCode(
                                 R.string.hata,
                                 R.string.captcha_empty,
                                 CustomAlertDialog.AlertType.WARNING,
                                 false,
                                 false,
                                 true);

                         alertDialog.setPositiveButtonRes(R.string.tamam,
                                 CustomAlertDialog::dismiss);

                         alertDialog.show();
                         return;
                     }else if (!captchaInput.getText().toString().equals(captchaView.getCaptchaCode())) {

                         CustomAlertDialog alertDialog = RequestFactory.getInstance(this).createRequestWithIdAndCode(
                                 R.string.hata,
                                 R.string.captcha_error,
                                 CustomAlertDialog.AlertType.WARNING,
                                 false,
                                 false,
                                 true);

                         alertDialog.setPositiveButtonRes(R.string.tamam,
                                 CustomAlertDialog::dismiss);

                         alertDialog.show();

                         // After a wrong code, a new captcha is drawn and the input is cleared, so
                         // the next try is checked against the new code.
                         captchaView.refresh();
                         captchaInput.setText("");
                         return;
                     }
                 }

                // The form login always uses the Default provider value; Google sign-in reaches
                // login through handleGoogleSignIn instead.
                login(userNameInput.getText().toString(), passwordInput.getText().toString(), AuthProvider.Default.getValue());
            }catch (Exception ex){
                ProgressHelper.from(this).hide();
                ProgressHelper.from(LoginActivity.this).showAlert(
                        getResources().getString(R.string.baglanti_hatasi_title),
                        ex.getMessage()
                );
            }
        });

        googleLoginButton = findViewById(R.id.ButtonGoogleLogin);
        stsLoginButton = findViewById(R.id.ButtonStsLogin);

        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // STS login happens in LoginSTSActivity; stsLoginUrl is empty unless checkService has
        // reported the STS route.
        stsLoginButton.setOnClickListener(lb->{
            Intent loginPageIntent = new Intent(LoginActivity.this, LoginSTSActivity.class);
            loginPageIntent.putExtra("stsserviceloginurl", stsLoginUrl);
            startActivity(loginPageIntent);
        });

        // Request code 0 is handled in onActivityResult.
        googleLoginButton.setOnClickListener((View view) -> {
            Intent signInIntent = googleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, 0);
        });

        settingsButton = findViewById(R.id.ButtonSetting);
        // Opens the server list screen; when this activity comes back, onRestart reloads the
        // spinner.
        settingsButton.setOnClickListener(view -> startActivity(new Intent(LoginActivity.this,
                ServerListActivity.class)));

    }

    /**
     * Package-visible so SpinnerSelectionListener can call it after each server selection. It asks
     * the stored server address which login route it uses and shows progress until a callback
     * hides it.
     */
    final void checkService() {
        ProgressHelper.from(this).show();

        SessionManager.getInstance(this).checkService(settings.getServerAddress(), new ErrorNotifier<CheckServiceResult>(this) {

            @Override
            public final void onFinish() {

            }

            @Override
            public final void showError(GenericResultModel gm, boolean isResponseNull) {
                // On error, the password panel is shown and the Google button is hidden, while the
                // STS button keeps its current visibility.
                super.showError(gm, isResponseNull);

                LoginActivity.this.runOnUiThread(() -> {
                    googleLoginButton.setVisibility(View.GONE);
                    loginPanel.setVisibility(View.VISIBLE);
                    ProgressHelper.from(LoginActivity.this).hide();
                });
            }

            @Override
            public void onSuccess(CheckServiceResult res) {

                LoginActivity.this.runOnUiThread(() -> {
                    ProgressHelper.from(LoginActivity.this).hide();
                    if (res != null) {
                        // The saved login type is read again when the verification request is
                        // built in login.
                        settings.saveLoginType(res.authenticationType);
                        // Only one route stays visible. Google shows only its button, STS shows
                        // only its button and keeps the login and logout URLs, and any other type
                        // shows the password panel.
                        if (res.authenticationType == AuthProvider.Google.getValue()) {
                            googleLoginButton.setVisibility(View.VISIBLE);
                            stsLoginButton.setVisibility(View.GONE);
                            loginPanel.setVisibility(View.GONE);
                        } else if (res.authenticationType == AuthProvider.STS.getValue()) {
                            stsLoginButton.setVisibility(View.VISIBLE);
                            loginPanel.setVisibility(View.GONE);
                            googleLoginButton.setVisibility(View.GONE);

                            stsLoginUrl = res.stsLoginUrl;
                            SessionManager.getInstance(getApplicationContext()).saveLogoutUrl(res.stsLogoutUrl);
                        } else {
                            googleLoginButton.setVisibility(View.GONE);
                            stsLoginButton.setVisibility(View.GONE);
                            loginPanel.setVisibility(View.VISIBLE);
                        }

                        // Captcha settings change only when the reply includes showCaptcha. The
                        // container is hidden first and shown again only if the stored count
                        // already meets the new threshold.
                        if (res.showCaptcha!=null) {
                            captchaContainer.setVisibility(View.GONE);
                            // Failures already counted for this server carry over to this screen.
                            loginAttempts = SessionManager.getInstance(LoginActivity.this).getInt(serverSpinner.getSelectedItem().toString());
                            captchaRequired = res.showCaptcha;
                            captchaThreshold = res.incorrectLoginAttemp;
                            captchaInput.setHint(getString(R.string.captcha_input_tag));

                            // Example: threshold 2 and a stored count of 2 for this server, so the
                            // captcha is shown and a new code is drawn as soon as the server is
                            // selected.
                            if (SessionManager.getInstance(LoginActivity.this).getInt(serverSpinner.getSelectedItem().toString()) >= captchaThreshold && captchaRequired) {
                                captchaContainer.setVisibility(View.VISIBLE);
                                captchaView.setCaptchaType(3);
                                captchaView.setIsDotNeeded(true);
                                captchaView.refresh();
                            }
                        }

                        // login reads these two fields: verificationType decides whether the code
                        // dialog is offered, and verificationTime becomes the dialog's timer
                        // value.
                        if (res.verificationType!=NotificationType.NONE.getValue()){
                            verificationType=res.verificationType;
                            verificationTime=res.verificationTime;
                        }
                    } else {
                        googleLoginButton.setVisibility(View.GONE);
                        stsLoginButton.setVisibility(View.GONE);
                        loginPanel.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Sends the credentials to the stored server address with the given provider value. username
     * and password are captured by the callback so that the verification request can send them
     * again with the code.
     */
    private void login(String username, String password, int authType) {

        ProgressHelper.from(LoginActivity.this).show();

        settings.login(settings.getServerAddress(), username, password, authType, new ErrorNotifier<UserLoginResult>(this) {

            @Override
            public final void onFinish() {
            }

            @Override
            public final void showError(GenericResultModel gm, boolean isResponseNull) {

                super.showError(gm, isResponseNull);

                // Failures are counted only while captcha is required, and the count is saved
                // under the selected server name, so it survives leaving this screen.
                if (captchaRequired) {
                    loginAttempts++;
                    SessionManager.getInstance(LoginActivity.this).saveInt(serverSpinner.getSelectedItem().toString(), loginAttempts);
                }

                LoginActivity.this.runOnUiThread(() -> {
                    ProgressHelper.from(LoginActivity.this).hide();

                    // Example: threshold 2 and a count of 1 before this failure. The count becomes
                    // 2, 2 >= 2, so the captcha appears, the password is cleared and a new code is
                    // drawn.
                    if (loginAttempts >= captchaThreshold && captchaRequired) {
                        captchaContainer.setVisibility(View.VISIBLE);
                        passwordInput.setText("");
                        captchaView.refresh();
                    }

                    // If the typed captcha matched the current code, it is cleared together with
                    // the password and a new code is drawn, so the next attempt needs a new code.
                    if (!TextUtils.isEmpty(captchaInput.getText().toString()) && captchaInput.getText().toString().equals(captchaView.getCaptchaCode())) {
                        passwordInput.setText("");
                        captchaView.refresh();
                        captchaInput.setText("");
                    }

                });
            }

            @Override
            public void onSuccess(UserLoginResult res) {
                // Success resets both the in-memory count and the stored count for this server
                // name to 0.
                loginAttempts = 0;
                SessionManager.getInstance(LoginActivity.this).saveInt(serverSpinner.getSelectedItem().toString(), loginAttempts);

                LoginActivity.this.runOnUiThread(() -> {
                    ProgressHelper.from(LoginActivity.this).hide();

                    // The remember-me switch decides whether the username and password are kept or
                    // blanked; initViews reads this flag on the next start.
                    if (rememberMeSwitch.isChecked()) {
                        settings.saveUsername(userNameInput.getText().toString());
                        settings.savePassword(passwordInput.getText().toString());
                        settings.saveRememberMe(true);
                    } else {
                        settings.saveUsername("");
                        settings.savePassword("");
                        settings.saveRememberMe(false);
                    }

                    // A non-empty token completes the login: the user info, logged-in flag, token
                    // and version are saved before the dashboard opens and this activity finishes.
                    if (!TextUtils.isEmpty(res.token)) {
                        settings.saveUserInfo(res);
                        settings.setLoggedIn(true);
                        settings.saveToken(res.token);
                        settings.saveVersion(res.version);

                        Intent dashboardActivity = new Intent(LoginActivity.this,
                                DashboardActivity.class);
                        startActivity(dashboardActivity);
                        LoginActivity.this.finish();
                        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                        LoginActivity.this.finish();

                    }else if(verificationType!=NotificationType.NONE.getValue() && res.uuid!=null){

                        // Two-factor verification: ask for the code sent by SMS or e-mail.
                        String message="";
                        String  description="";
                            // Only SMS and EMAIL choose texts; any other type leaves the title and
                            // description empty.
                            switch (NotificationType.fromValue(verificationType)){
                                case SMS:
                                    message=getString(R.string.two_factor_alert_title);
                                    description=getString(R.string.two_factor_alert_description);
                                    break;
                                case EMAIL:
                                    message=getString(R.string.two_factor_alert_title_email);
                                    description=getString(R.string.two_factor_alert_description_email);
                                    break;
                            }

                        // An input dialog with a timer, whose length comes from verificationTime
                        // set by checkService.
                        CustomAlertDialog alertDialog = RequestFactory.getInstance(LoginActivity.this).createRequestWithTextAndFlag(
                                message,
                                CustomAlertDialog.AlertType.INPUT_TIMER,
                                verificationTime,
                                description,
                                true,
                                false,
                                true);
                                alertDialog.setPositiveButtonRes(R.string.send, dialog -> {

                                            // validateInput is given the mandatory-field message;
                                            // when it returns an empty value, nothing is sent.
                                            String inputValue = dialog.validateInput(getString(R.string.mandatory_field));

                                            if (!TextUtils.isEmpty(inputValue)){
                                                CheckSMSParameter smsParameter= new CheckSMSParameter();
                                                // The request combines the stored login type and
                                                // language, the uuid from this login reply, the
                                                // typed code and the credentials captured by login.
                                                smsParameter.authenticationType=SessionManager.getInstance(LoginActivity.this).getLoginType();
                                                smsParameter.lang=SessionManager.getInstance(LoginActivity.this).getLoginLanguage();
                                                smsParameter.mobileType=2;
                                                smsParameter.uuId=res.uuid;
                                                smsParameter.smsCode=inputValue;
                                                smsParameter.username=username;
                                                smsParameter.password=password;
                                                // The dialog is passed along so that verifySmsCode
                                                // can close it once a token arrives.
                                                verifySmsCode(smsParameter,dialog);
                                            }
                                        }

                                );

                                // Cancelling clears the password, so a new login needs it typed
                                // again.
                                alertDialog.setNegativeButtonRes(R.string.iptal,
                                        dialog -> {
                                            passwordInput.setText("");
                                            dialog.dismiss();
                                        });

                            alertDialog.show();
                    }
                });
            }
        });
    }

    /**
     * Sends the verification code. A reply with a token closes the code dialog and saves the
     * session the same way login does before opening the dashboard. An error shows the server's
     * message in a separate alert and does not dismiss the code dialog.
     */
    private void verifySmsCode(CheckSMSParameter smsParameter, Dialog dialog){
        ProgressHelper.from(LoginActivity.this).show();

        settings.verifySms(smsParameter, new ErrorNotifier<UserLoginResult>(this) {

            @Override
            public final void onFinish() {
            }

            @Override
            public final void showError(GenericResultModel gm, boolean isResponseNull) {
                // Unlike the other error handlers, this one does not call super.showError; it
                // shows only its own alert with the server's error message.
                LoginActivity.this.runOnUiThread(() -> {
                    ProgressHelper.from(LoginActivity.this).hide();

                    CustomAlertDialog alertDialog = RequestFactory.getInstance(LoginActivity.this).createRequestWithText(
                            gm.errorMessage,
                            null,
                            CustomAlertDialog.AlertType.ERROR,
                            true,
                            false,
                            false);

                    alertDialog.setNegativeButtonRes(R.string.tamam, CustomAlertDialog::dismiss);

                    alertDialog.show();

                });
            }

            @Override
            public void onSuccess(final UserLoginResult res) {
                LoginActivity.this.runOnUiThread(() -> {
                    ProgressHelper.from(LoginActivity.this).hide();

                    if (!TextUtils.isEmpty(res.token)) {
                        // dialog may be null, so it is dismissed only when one was passed.
                        if (dialog!=null)
                            dialog.dismiss();

                        settings.saveUserInfo(res);
                        settings.setLoggedIn(true);
                        settings.saveToken(res.token);
                        settings.saveVersion(res.version);

                        Intent dashboardActivity = new Intent(LoginActivity.this,
                                DashboardActivity.class);
                        startActivity(dashboardActivity);
                        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                        LoginActivity.this.finish();
                    }
                });
            }
        });

    }

    /**
     * getResult throws ApiException when sign-in did not succeed, and any exception shows a short
     * toast. On success, the account email and ID token are put in the username and password
     * fields and passed to login with the Google provider value, so the usual login callbacks
     * handle the server's answer.
     */
    private void handleGoogleSignIn(Task<GoogleSignInAccount> task) {

        try {

            googleAccount = task
                    .getResult(ApiException.class);

            if (googleAccount != null) {
                userNameInput.setText(googleAccount.getEmail());
                passwordInput.setText(googleAccount.getIdToken());
                login(userNameInput.getText().toString(), passwordInput.getText().toString(),  AuthProvider.Google.getValue());
            }

        } catch (Exception e) {
            Toast.makeText(this, "Google Authentication Failed",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 matches the startActivityForResult call of the Google button in
        // setupButtons.
        if (requestCode == 0) {
            Task<GoogleSignInAccount> task = GoogleSignIn
                    .getSignedInAccountFromIntent(data);
            handleGoogleSignIn(task);
        }
    }
}
