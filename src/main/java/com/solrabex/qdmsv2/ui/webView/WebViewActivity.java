/*
 * Shows the page given in the "url" extra in a WebView with JavaScript and DOM storage on and zoom
 * off. The toolbar is titled from the "PageHeader" extra or the app name. Downloads are passed to
 * whichever app handles ACTION_VIEW. When "isMap" is set, the page gets a QdmsMap JavaScript
 * object whose selectAsset returns the chosen code to the calling screen and closes this one. The
 * back key steps through the WebView history while online.
 */
package com.solrabex.qdmsv2.ui.webView;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.service.SessionManager;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.base.BaseActivity;

import java.util.Locale;

public class WebViewActivity extends BaseActivity {
    private WebView webView;

    /**
     * Stays empty when no "url" extra is given. It is set only in onCreate, so later reloads go
     * back to the starting page.
     */
    private String currentUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);

        if (!TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
            currentUrl = getIntent().getStringExtra("url");
        }

        webView = findViewById(R.id.WebViewPnl);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        if (getIntent().getBooleanExtra("isMap", false)) {
            // The bridge is added before loadUrl so the first page already sees the QdmsMap
            // object.
            webView.addJavascriptInterface(new AssetMapBridge(), "QdmsMap");
        }
        webView.loadUrl(currentUrl);
        webView.setWebChromeClient(new WebChromeClient());
        // The download URL is handed to another app through ACTION_VIEW, not fetched by this
        // WebView.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        overridePendingTransition(0, 0);
        setupToolbar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of back is handled. Returning true stops the default back handling, so
        // an offline user stays on the current page and sees the message.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                if (ProgressHelper.getInstance(this).isNetworkAvailable())
                    webView.goBack();
                else
                    ProgressHelper.getInstance(this).showMessage(getResources().getString(R.string.baglanti_hatasi_title), getResources().getString(R.string.baglanti_hatasi_description));
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the permission request was cancelled
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // A denied permission reloads the starting URL, not the page currently shown.
            webView.loadUrl(currentUrl);
        }
    }

    public void setupToolbar() {
        toolbar = getToolbar();
        String customHeader = getIntent().getStringExtra("PageHeader");

        String pageTitle = customHeader;
        if (TextUtils.isEmpty(customHeader)) {
            pageTitle = getResources().getString(R.string.app_name);
        }

        // With no custom header, the app name is used. Either title is upper-cased in the login
        // language's locale, as on the settings screen.
        getSupportActionBar().setTitle(pageTitle.toUpperCase(new Locale(SessionManager.getInstance(this).getLoginLanguage())));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(v -> {
            ProgressHelper.getInstance(WebViewActivity.this).onNavigateUp();
            finish();
        });
        toolbar.bringToFront();
    }

    /**
     * The map page picks an asset through this bridge; its code goes back to the screen that
     * opened the map.
     */
    class AssetMapBridge {
        /**
         * Called from page JavaScript with the chosen asset code. The opener receives RESULT_OK
         * with the code under "ASSET_CODE" once this activity finishes.
         */
        @JavascriptInterface
        public void selectAsset(String assetCode) {
            setResult(RESULT_OK, new Intent().putExtra("ASSET_CODE", assetCode));
            finish();
        }
    }
}
