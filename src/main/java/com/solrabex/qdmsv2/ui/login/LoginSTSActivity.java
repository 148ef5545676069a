/*
 * Runs a web-based sign-in inside a WebView. It loads the login address from the launching intent,
 * or the logout address when no login address was given, and shows a warning dialog that closes
 * the screen when neither is present. After each page finishes loading, the client injects a
 * script that hands the text of the page element with id jsonResult to the JavaScript bridge. The
 * bridge parses that text as a login result and stores the user, token and version in the session.
 * It then opens the dashboard, closes this screen and hides the progress indicator.
 */
package com.solrabex.qdmsv2.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.bottomsheet.CustomAlertDialog;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.restApi.models.login.UserLoginResult;
import com.solrabex.qdmsv2.service.RequestFactory;
import com.solrabex.qdmsv2.service.SessionManager;
import com.solrabex.qdmsv2.ui.dashboard.DashboardActivity;
import com.google.gson.Gson;

public class LoginSTSActivity extends AppCompatActivity {
    private WebView webView;
    /**
     * Created while the activity is being constructed, so it receives the activity as its context
     * before onCreate has run.
     */
    private final SessionManager settings = SessionManager.getInstance(this);
    private String loginUrl;
    private String logoutUrl;
    // The page last finished loading; only pages from the login address's host may hand in a
    // login result.
    private volatile String pageUrl;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void setupWebView() {
        // When both extras are present, the login address wins and the logout address is never
        // loaded.
        loginUrl = getIntent().getStringExtra("stsserviceloginurl");
        logoutUrl = getIntent().getStringExtra("stsservicelogouturl");
        webView = findViewById(R.id.stsWebView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The name HTMLOUT must match the object the injected script in onPageFinished calls.
        // Methods on this bridge run on a WebView background thread, not the UI thread.
        webView.addJavascriptInterface(new JsLoginBridge(), "HTMLOUT");
        webView.setWebViewClient(new StsWebViewClient(this));
        if (!TextUtils.isEmpty(loginUrl)) {
            // The indicator stays up until the bridge reports back after a page has finished
            // loading.
            ProgressHelper.getInstance(this).showProgress();
            webView.loadUrl(loginUrl);
        } else {
            if (!TextUtils.isEmpty(logoutUrl)) {
                ProgressHelper.getInstance(this).showProgress();
                webView.loadUrl(logoutUrl);
            } else {
                // Without either address there is nothing to load, so the only way out is the
                // dialog's button, which closes the activity.
                CustomAlertDialog alertDialog = RequestFactory.getInstance(this)
                        .createRequestWithIdAndCode(
                                R.string.hata
                                , R.string.web_servis_hatasi
                                , CustomAlertDialog.AlertType.WARNING
                                , false
                                , false
                                , true);
                alertDialog.setPositiveButtonRes(R.string.tamam,
                        click -> {
                            finish();
                        });
                alertDialog.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_s_t_s);
        setupWebView();
    }

    class StsWebViewClient extends WebViewClient {

        public StsWebViewClient(Context context) {

        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Stored before the script is injected, so the bridge can compare the finished page's
            // host with the login address.
            pageUrl = url;
            // The script passes an empty string when the page has no jsonResult element. The
            // bridge then only hides the progress indicator, so intermediate pages of the sign-in
            // flow are ignored.
            view.loadUrl("javascript:window.HTMLOUT.showHTML("
                    + "document.getElementById('jsonResult') === null ? '' : document.getElementById('jsonResult').innerHTML);");
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    class JsLoginBridge {
        @JavascriptInterface
        public void showHTML(String json) {
            try {
                // A result is accepted only when the text is non-empty, a page URL is known, a
                // login address exists and both URIs have the same authority (host, port and user
                // info). A callback page on the same host and port as the login address matches
                // even if its path differs; any other host does not.
                if (!TextUtils.isEmpty(json) && pageUrl != null && !TextUtils.isEmpty(loginUrl) && TextUtils.equals(Uri.parse(pageUrl).getAuthority(), Uri.parse(loginUrl).getAuthority())) {
                    // Malformed JSON throws here and lands in the catch below. A JSON null literal
                    // yields null and skips the session update.
                    UserLoginResult loginResult = new Gson().fromJson(json, UserLoginResult.class);
                    if (loginResult != null) {
                        settings.saveUserInfo(loginResult);
                        settings.setLoggedIn(true);
                        settings.saveToken(loginResult.token);
                        settings.saveVersion(loginResult.version);
                        final Intent activity = new Intent(LoginSTSActivity.this, DashboardActivity.class);
                        startActivity(activity);
                        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                    }
                    // This runs whenever a matching non-empty text arrived, even if parsing gave
                    // null, so the screen closes in either case.
                    finish();
                }
                // Posted to the UI thread because this bridge method is called from a WebView
                // background thread.
                runOnUiThread(() -> ProgressHelper.getInstance(LoginSTSActivity.this).hideProgress());
            } catch (Exception ex) {
                // Parse failures end here. The WebView stays on the current page and only the
                // progress indicator is hidden.
                runOnUiThread(() -> ProgressHelper.getInstance(LoginSTSActivity.this).hideProgress());
            }
        }
    }

}
