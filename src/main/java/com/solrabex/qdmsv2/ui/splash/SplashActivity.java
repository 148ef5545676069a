/*
 * Splash screen that waits one second on a background AsyncTask and then, on the UI thread, picks
 * the next screen. If the network is down it only shows a message. Otherwise it checks four cases
 * in order: push-notification data opens the login screen; launch extras carrying a server address
 * are written into SessionManager and followed by an automatic login; a stored logged-in flag
 * opens the dashboard; anything else opens the login screen. autoLogin clears the stored username
 * and password on success and on failure, and it finishes the splash itself.
 */
package com.solrabex.qdmsv2.ui.splash;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.base.BaseActivity;
import com.solrabex.qdmsv2.network.callbacks.ErrorNotifier;
import com.solrabex.qdmsv2.service.PushNotificationStore;
import com.solrabex.qdmsv2.service.SessionManager;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.models.LoginServerItem;
import com.solrabex.qdmsv2.restApi.models.GenericResultModel;
import com.solrabex.qdmsv2.restApi.models.login.UserLoginResult;
import com.solrabex.qdmsv2.ui.dashboard.DashboardActivity;
import com.solrabex.qdmsv2.ui.login.LoginActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

public class SplashActivity extends BaseActivity {
    @SuppressLint("CommitPrefEdits")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0, 0 turns off the enter animation; onPause does the same for the exit
        // animation.
        overridePendingTransition(0, 0);
        setContentView(R.layout.splash_activity);

        if (ProgressHelper.getInstance(this).isTablet()) {
            TextView lblCopyrightText = findViewById(R.id.LblCopyright);
            RelativeLayout.LayoutParams paramsLogin = (RelativeLayout.LayoutParams) lblCopyrightText.getLayoutParams();
            paramsLogin.setMargins(0, 0, 0, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())));
            lblCopyrightText.setLayoutParams(paramsLogin);
        }

        // The delay runs off the main thread, so the splash layout can draw while it waits;
        // onPostExecute later runs back on the UI thread.
        new DelayTask().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    /**
     * Returns false if any step throws. That covers a launch with no extras (requireNonNull
     * throws), a missing address (a null substring call throws) and an empty address
     * (substring(-1) throws), so those launches fall through to the later branches in
     * onPostExecute.
     */
    private boolean applyServerIntentExtras() {
        try {
            String serversAddress = Objects.requireNonNull(getIntent().getExtras()).getString("QDMS_SERVER_ADDRESS");
            boolean isSSLPinning = getIntent().getExtras().getBoolean("QDMS_SSL_CHECK", false);
            String SSLCode = getIntent().getExtras().getString("QDMS_SSL_CODE");
            String language = getIntent().getExtras().getString("QDMS_LANGUAGE");
            String dynamicUrl = getIntent().getExtras().getString("QDMS_SERVICE_PATH");

            if (!serversAddress.substring(serversAddress.length() - 1).equals("/"))
                serversAddress = serversAddress + "/";

            SessionManager sessionManager = SessionManager.getInstance(this);

            // A new server entry is built only for an address not already stored. An existing
            // entry keeps its own language and SSL settings, and the extras do not overwrite them.
            LoginServerItem item = sessionManager.findServer(serversAddress);
            if (item == null) {
                item = new LoginServerItem();
                item.ServerAddress = serversAddress;

                try {
                    URL url = new URL(item.ServerAddress);
                    item.ServerName = url.getHost();

                } catch (MalformedURLException e) {
                    item.ServerName = "RISK";
                }

                item.Language = language;
                item.isSSLPinning = isSSLPinning;
                item.SSLPublicKey = SSLCode;
                sessionManager.saveServer(item, -1);
            }

            // The username, password and token from the extras overwrite the session on every such
            // launch. The logged-in flag is set here before the login has been checked; autoLogin
            // reads these values back and clears the flag if the login fails.
            sessionManager.saveUsername(getIntent().getExtras().getString("QDMS_USER_NAME"));
            sessionManager.savePassword(getIntent().getExtras().getString("QDMS_USER_PASSWORD"));
            sessionManager.saveServerAddress(serversAddress);
            sessionManager.saveToken(getIntent().getExtras().getString("QDMS_TOKEN"));
            sessionManager.setLoggedIn(true);
            sessionManager.saveDynamicRedirectUrl(dynamicUrl);
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    /**
     * Besides answering the question, this stores the payload in PushNotificationStore. It returns
     * true only when the extra holds a non-empty string.
     */
    private boolean hasPushNotification() {
        if (getIntent().getExtras() != null && !TextUtils.isEmpty(getIntent().getExtras().getString("PushNotificationData"))) {
            String pushNotificationData = getIntent().getStringExtra("PushNotificationData");
            PushNotificationStore.getInstance(this).savePushNotificationData(pushNotificationData);

            return true;
        }

        return false;
    }

    public class DelayTask extends AsyncTask<String, Integer, Integer> {
        /**
         * Wait length in milliseconds before the routing in onPostExecute runs.
         */
        protected int delayMillis = 1000;

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // An interrupt just ends the wait early. onPostExecute does not read the returned
                // 0.
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                // do nothing
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // When offline, the splash stays open and shows the message. The delay task is started
            // only from onCreate, so nothing in this class runs the check again.
            if (ProgressHelper.getInstance(SplashActivity.this).isNetworkAvailable()) {
                Intent intent;
                // The order of branches matters. A push launch goes to login even if server extras
                // are present, and extras take priority over a stored session. Each branch first
                // applies the locale of the stored login language.
                if (hasPushNotification()) {
                    PushNotificationStore.getInstance(SplashActivity.this).getPushNotificationData();
                    SessionManager.getInstance(SplashActivity.this).setLocale(SessionManager.getInstance(SplashActivity.this).getLoginLanguage());
                    intent = new Intent(SplashActivity.this, LoginActivity.class);
                } else if (applyServerIntentExtras()) {
                    SessionManager.getInstance(SplashActivity.this).setLocale(SessionManager.getInstance(SplashActivity.this).getLoginLanguage());
                    // autoLogin starts the next screen and finishes the splash from its callback,
                    // so the return skips the startActivity and finish below.
                    autoLogin();
                    return;
                } else if (SessionManager.getInstance(SplashActivity.this).isLoggedIn()) {
                    SessionManager.getInstance(SplashActivity.this).setLocale(SessionManager.getInstance(SplashActivity.this).getLoginLanguage());
                    intent = new Intent(SplashActivity.this, DashboardActivity.class);
                } else {
                    SessionManager.getInstance(SplashActivity.this).setLocale(SessionManager.getInstance(SplashActivity.this).getLoginLanguage());
                    intent = new Intent(SplashActivity.this, LoginActivity.class);
                }
                startActivity(intent);
                finish();
            } else {
                ProgressHelper.getInstance(SplashActivity.this).showMessage(getResources().getString(R.string.baglanti_hatasi_title), getResources().getString(R.string.baglanti_hatasi_description));
            }
        }
    }

    /**
     * Logs in with the address, credentials and login type that applyServerIntentExtras just
     * saved, showing progress until a callback hides it.
     */
    private void autoLogin() {
        ProgressHelper.getInstance(this).showProgress();
        SessionManager sessionManager = SessionManager.getInstance(this);

        sessionManager.login(sessionManager.getServerAddress(), sessionManager.getUsername(), sessionManager.getPassword(), sessionManager.getLoginType(), new ErrorNotifier<UserLoginResult>(this) {
            @Override
            public void onSuccess(UserLoginResult result) {
                // Hiding the progress is posted to the UI thread because the callback may arrive
                // on another thread; the rest of onSuccess runs on the calling thread.
                runOnUiThread(() -> {
                    ProgressHelper.getInstance(SplashActivity.this).hideProgress();
                });

                // Saved credentials are cleared as soon as a result arrives, so they are not kept
                // after this login.
                sessionManager.saveUsername("");
                sessionManager.savePassword("");

                // An empty token starts no screen, so the splash stays open with progress hidden.
                if (!TextUtils.isEmpty(result.token)) {
                    sessionManager.saveUserInfo(result);
                    sessionManager.setLoggedIn(true);
                    sessionManager.saveToken(result.token);
                    sessionManager.saveVersion(result.version);

                    Intent intent = new Intent(SplashActivity.this, DashboardActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                    finish();
                }
            }

            @Override
            public void showError(GenericResultModel model, boolean showDialog) {
                // After the base error handling, the UI-thread block resets the session and sends
                // the user to the login screen.
                super.showError(model, showDialog);

                runOnUiThread(() -> {
                    ProgressHelper.getInstance(SplashActivity.this).hideProgress();

                    sessionManager.saveUsername("");
                    sessionManager.savePassword("");
                    // Clears the logged-in flag set in applyServerIntentExtras, so a later launch
                    // without extras goes to login and not to the dashboard.
                    sessionManager.setLoggedIn(false);

                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                    finish();
                });
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
