/*
 * Hosts a WebView that shows the page at a service path passed in through the fragment arguments,
 * with a save menu unless the page is read-only. onCreate reads the arguments, then onViewReady
 * builds and loads the WebView, and the nested client records each page URL as it starts. Page
 * scripts can call the bridge to open a document, and that call is honoured only while the
 * recorded page shares scheme, host and port with the service path.
 */
package com.solrabex.qdmsv2.selectablelist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.base.BaseFragment;
import com.solrabex.qdmsv2.bottomsheet.CustomAlertDialog;
import com.solrabex.qdmsv2.service.RequestFactory;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;

public class WebViewFragment extends BaseFragment {
    private WebView webView;
    /**
     * The activity this fragment is shown in, taken again whenever its view is ready.
     */
    private DynamicActivity activity;
    private String servicePath = "";
    private boolean readOnly;
    /**
     * Written on page start by the client and read by the bridge, which page scripts call on a
     * different thread, so volatile makes the latest URL visible there.
     */
    private volatile String currentPageUrl;

    /**
     * True only when scheme and host match ignoring case and the ports are equal. Uri.getPort
     * gives -1 when no port is written, so a page with an explicit default port does not match a
     * service path without one. A null URL, a null path, or a path with no scheme or host gives
     * false.
     */
    private boolean isServiceOrigin(String pageUrl) {
        if (pageUrl == null || servicePath == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri service = Uri.parse(servicePath);
        return service.getScheme() != null && service.getScheme().equalsIgnoreCase(page.getScheme())
                && service.getHost() != null && service.getHost().equalsIgnoreCase(page.getHost())
                && service.getPort() == page.getPort();
    }

    /**
     * Arguments go into the Bundle so onCreate can read them back after the fragment is recreated;
     * the activity is set directly on this instance rather than stored in the Bundle.
     */
    public static WebViewFragment newInstance(DynamicActivity ds, int tabPos, String servicePath, boolean isReadonly) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putInt("TabPosition", tabPos);
        args.putString("ServicePath", servicePath);
        args.putBoolean("IsReadonly", isReadonly);
        fragment.setArguments(args);
        fragment.activity = ds;
        return fragment;
    }

    /**
     * Looks up the WebView through getView(), so it must run after the view exists. It loads
     * servicePath as read in onCreate and hides the spinner it showed once loadUrl returns; the
     * client hides it again as resources and pages finish.
     */
    private void initWebView() {
        this.webView = this.getView().findViewById(R.id.WebViewPnl);
        ProgressHelper.getInstance(this.activity).showProgress();
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(false);

        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Remote debugging follows the app's debuggable flag; the setting is static and applies to
        // every WebView in the process.
        WebView.setWebContentsDebuggingEnabled((this.activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        /* webview scrollbar */
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        this.webView.setWebViewClient(new FragmentWebViewClient(this.activity));
        // The bridge is exposed to scripts of every page loaded here, not just the service page,
        // which is why showDocument checks the origin first.
        webView.addJavascriptInterface(
                new DocumentJsBridge(activity), "QdmsAndroid"
        );
        this.webView.loadUrl(servicePath);

        // Downloads are handed to whatever app can view the URL with its MIME type; a launch
        // failure, such as no app for that type, is only printed.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                activity.startActivityForResult(i, 234);
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        });
        ProgressHelper.getInstance(this.activity).hideProgress();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        activity = (DynamicActivity) getActivity();
        initWebView();
    }

    @Override
    public void onFragmentCreated(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            // getString can return null when the key is absent, and isServiceOrigin treats a null
            // path as no match; without arguments servicePath stays empty.
            this.servicePath = args.getString("ServicePath");
            int tabPosition = args.getInt("TabPosition");
            this.readOnly = args.getBoolean("IsReadonly", false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only the save menu, and only for
        // editable pages, remains before the superclass runs.
        menu.clear();
        if (!readOnly) {
            getActivity().getMenuInflater().inflate(R.menu.dynamic_activity_save, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.web_view_fragment, container, false);
    }

    class DocumentJsBridge {
        private Context context;

        public DocumentJsBridge(Context ctx) {
            context = ctx;
        }

        /**
         * Called from page script. When the current page is on the service origin, it shows a
         * warning dialog whose confirm button opens url with ACTION_VIEW under request code 234
         * and whose cancel button only closes it.
         */
        @JavascriptInterface
        public void showDocument(String url) {
            if (!isServiceOrigin(currentPageUrl)) {
                return;
            }
            CustomAlertDialog dialog = RequestFactory.getInstance(context).createRequestWithText(getString(R.string.warning_document),
                    getString(R.string.warning_document_content), CustomAlertDialog.AlertType.WARNING, true, false, true);
            dialog.setPositiveButton(getString(R.string.go_to_document), (d) -> {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                activity.startActivityForResult(i, 234);
                d.dismiss();
            });
            dialog.setNegativeButton(getString(R.string.iptal), (d) -> {
                d.dismiss();
            });
            dialog.show();
        }
    }

    class FragmentWebViewClient extends WebViewClient {

        private final Context context;

        public FragmentWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            ProgressHelper.getInstance(this.context).hideProgress();
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            ProgressHelper.getInstance(this.context).hideProgress();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded here, at the start of each navigation, so a bridge call made by a page from
            // another origin is rejected as soon as that page begins loading.
            currentPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }


    }


}
