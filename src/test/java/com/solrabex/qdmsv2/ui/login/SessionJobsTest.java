package com.solrabex.qdmsv2.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.solrabex.qdmsv2.AppDriver;
import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.service.SessionManager;
import com.solrabex.qdmsv2.ui.dashboard.DashboardActivity;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.solrabex.qdmsv2.ui.splash.SplashActivity;
import com.solrabex.qdmsv2.ui.userSettings.UserSettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;

/**
 * The other ways in and out of a session, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    @Rule
    public final AppDriver.StandIn standIn = new AppDriver.StandIn();

    private void serverAuthentication(int type) {
        AppDriver.server.data.getAsJsonObject("service").addProperty("AuthenticationType", type);
    }

    @Test
    public void languageChoiceSwitchesTheScreenToTurkish() {
        Activity settings = AppDriver.launch(LoginSettingsActivity.class, new Intent());
        ((Spinner) settings.findViewById(R.id.CmbLanguage)).setSelection(1);
        // The label turns Turkish only after the new locale is applied, so it is polled; entry 1
        // of the spinner is stored as the language code "tr".
        AppDriver.waitUntil("Turkish texts", () -> "Sunucu adresi".equals(((TextView) settings.findViewById(R.id.LblServerAdress)).getText().toString()));
        assertEquals("tr", SessionManager.getInstance(settings).getLoginLanguage());
    }

    @Test
    public void serverListImportsAndExports() {
        Activity list = AppDriver.launch(ServerListActivity.class, new Intent());
        shadowOf(list).clickMenuItem(R.id.serverImport);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String json = "[{\"ServerName\":\"Local\",\"ServerAddress\":\"" + standIn.address + "\",\"isSSLPinning\":false,\"SSLPublicKey\":\"\"}]";
        ((EditText) shadowOf(dialog).getView()).setText(json);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The imported entry shows in the list only after the dialog is confirmed, so its name is
        // polled.
        AppDriver.waitUntil("the imported server", () -> AppDriver.visibleTexts(list).contains("Local"));

        // Export puts the list on the clipboard as text, which must include the imported address.
        shadowOf(list).clickMenuItem(R.id.serverExport);
        ClipboardManager clipboard = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(standIn.address));

        // With the address saved, a new login screen shows its login panel once it has accepted
        // the server.
        SessionManager.getInstance(list).saveServerAddress(standIn.address);
        Activity login = AppDriver.launch(LoginActivity.class, new Intent());
        AppDriver.waitUntil("the login panel", () -> login.findViewById(R.id.PnlLogin).getVisibility() == View.VISIBLE);
    }

    @Test
    public void scannedQrAddressFillsTheForm() {
        Activity settings = AppDriver.launch(LoginSettingsActivity.class, new Intent());
        // The QR button opens LoginQRCodeActivity; the camera is never driven, and
        // CaptureManager.resultIntent builds the intent a real scan of the address would return.
        AppDriver.click(settings, R.id.ButtonQRCode);
        Activity scanner = AppDriver.next(settings);
        assertEquals(LoginQRCodeActivity.class, scanner.getClass());
        Intent scanned = CaptureManager.resultIntent(new BarcodeResult(new Result(standIn.address, null, null, BarcodeFormat.QR_CODE), null), null);
        // The result is delivered to the settings screen under the scanner's own intent, so it is
        // matched to that request and copied into the address field.
        shadowOf(settings).receiveResult(scanner.getIntent(), Activity.RESULT_OK, scanned);
        assertEquals(standIn.address, ((EditText) settings.findViewById(R.id.TxtServerAddress)).getText().toString());
    }

    @Test
    public void googleSignInLogsInWithTheAccountAndLogoutSignsOut() {
        serverAuthentication(1);
        AppDriver.useServer(standIn.address);
        Activity login = AppDriver.launch(LoginActivity.class, new Intent());
        AppDriver.waitUntil("the Google button", () -> login.findViewById(R.id.ButtonGoogleLogin).isShown());
        AppDriver.click(login, R.id.ButtonGoogleLogin);
        // Starting for a result also records the start in the plain started-activity queue;
        // consuming that entry keeps it from being taken as the next screen.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).getNextStartedActivity();
        // Builds a signed-in account and a success status and returns them in the extras the
        // sign-in result is read from, standing in for the Google screen.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1", "id-token", "google.user@example.com", "Google User",
                null, null, null, 0L, "1", new HashSet<>());
        Intent result = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, result);
        Activity dashboard = AppDriver.next(login);
        assertEquals(DashboardActivity.class, dashboard.getClass());
        // The stored login type matches the Google mode set on the server.
        assertEquals(1, SessionManager.getInstance(dashboard).getLoginType());

        ((DashboardActivity) dashboard).logout();
        assertEquals(LoginActivity.class, AppDriver.next(dashboard).getClass());
    }

    @Test
    public void stsLoginReadsTheResultThroughTheBridge() throws Exception {
        serverAuthentication(2);
        AppDriver.useServer(standIn.address);
        Activity login = AppDriver.launch(LoginActivity.class, new Intent());
        AppDriver.waitUntil("the STS button", () -> login.findViewById(R.id.ButtonStsLogin).isShown());
        AppDriver.click(login, R.id.ButtonStsLogin);
        Activity sts = AppDriver.next(login);
        WebView web = sts.findViewById(R.id.stsWebView);
        // The shadowed WebView only records the URL, here the server's Sts/Login page.
        String loginPage = shadowOf(web).getLastLoadedUrl();
        assertEquals(standIn.address + "Sts/Login", loginPage);

        // Since nothing is really loaded, the test posts the credentials to that page itself and
        // reads back the HTML.
        HttpURLConnection connection = (HttpURLConnection) new URL(loginPage).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("UserName=demo&Password=demo123".getBytes(StandardCharsets.UTF_8));
        }
        String page = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Keeps only the text inside the jsonResult div; (?s) lets the dots span newlines, e.g.
        // "<p>a</p><div id=\"jsonResult\">{}</div>" becomes "{}".
        String json = page.replaceAll("(?s).*<div id=\"jsonResult\">(.*)</div>.*", "$1");
        // The page-finished callback runs first, then the HTMLOUT bridge receives the JSON as if
        // the page's script had sent it.
        shadowOf(web).getWebViewClient().onPageFinished(web, loginPage);
        ((LoginSTSActivity.JsLoginBridge) shadowOf(web).getJavascriptInterface("HTMLOUT")).showHTML(json);
        Activity dashboard = AppDriver.next(sts);
        assertEquals(DashboardActivity.class, dashboard.getClass());

        ((DashboardActivity) dashboard).logout();
        // Logging out of an STS session opens a screen whose WebView loads Sts/Logout.
        Activity logoutPage = AppDriver.next(dashboard);
        assertEquals(standIn.address + "Sts/Logout", shadowOf((WebView) logoutPage.findViewById(R.id.stsWebView)).getLastLoadedUrl());
    }

    /**
     * Launches SplashActivity with the given intent and returns whichever activity it starts next.
     */
    private Activity splash(Intent intent) {
        return AppDriver.next(AppDriver.launch(SplashActivity.class, intent));
    }

    @Test
    public void handOffLaunchLogsInAndOpensTheRequestedPage() {
        // The extras carry server, language, credentials and a service path; with valid
        // credentials the splash reaches the dashboard, which then opens DynamicActivity for that
        // path.
        Intent handOff = new Intent(Intent.ACTION_MAIN)
                .putExtra("QDMS_SERVER_ADDRESS", standIn.address)
                .putExtra("QDMS_LANGUAGE", "English")
                .putExtra("QDMS_USER_NAME", "demo")
                .putExtra("QDMS_USER_PASSWORD", "demo123")
                .putExtra("QDMS_SERVICE_PATH", "Documents/List");
        Activity dashboard = splash(handOff);
        assertEquals(DashboardActivity.class, dashboard.getClass());
        assertEquals(DynamicActivity.class, AppDriver.next(dashboard).getClass());

        // The same intent with a wrong password lands on LoginActivity and leaves the session
        // logged out.
        handOff.putExtra("QDMS_USER_PASSWORD", "wrong");
        assertEquals(LoginActivity.class, splash(handOff).getClass());
        assertFalse(SessionManager.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void pushNotificationLaunchStoresItsDataAndOpensLogin() {
        // Push data sends the splash to login and is parsed into PushNotificationStore, where the
        // title reads back as Audit.
        Activity login = splash(new Intent(Intent.ACTION_MAIN).putExtra("PushNotificationData", "{\"NotificationTitle\":\"Audit\"}"));
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("Audit", com.solrabex.qdmsv2.service.PushNotificationStore.getInstance(login).getPushNotificationData().notificationTitle);
    }

    @Test
    public void anUnknownTokenEndsTheSession() {
        AppDriver.useServer(standIn.address);
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        session.setLoggedIn(true);
        session.saveToken("expired");
        Activity dashboard = splash(new Intent(Intent.ACTION_MAIN));
        AppDriver.waitUntil("the warning", () -> AppDriver.visibleTexts(dashboard).contains("Your session has ended."));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(LoginActivity.class, AppDriver.next(dashboard).getClass());
    }

    /**
     * Logs in, waits until the side menu has four groups, then expands group 1 so its children get
     * flat positions that clicks can reach.
     */
    private Activity dashboard() {
        Activity dashboard = AppDriver.next(AppDriver.logIn(standIn.address, "demo", "demo123"));
        ExpandableListView menu = dashboard.findViewById(R.id.expandableView);
        AppDriver.waitUntil("the menu", () -> menu.getExpandableListAdapter() != null && menu.getExpandableListAdapter().getGroupCount() == 4);
        menu.expandGroup(1);
        return dashboard;
    }

    @Test
    public void menuEntriesOpenUserSettingsAndLogOut() {
        Activity dashboard = dashboard();
        ExpandableListView menu = dashboard.findViewById(R.id.expandableView);
        // With group 0 collapsed at flat position 0 and group 1 at 1, position 2 is group 1's
        // first child, the user settings entry.
        menu.performItemClick(null, 2, 0);
        Activity settings = AppDriver.next(dashboard);
        assertEquals(UserSettingsActivity.class, settings.getClass());
        assertEquals("QDMS", ((AppCompatActivity) settings).getSupportActionBar().getTitle().toString());

        // Runs three seconds of posted main-thread work before the next menu click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Position 3 is group 1's second child, which logs out and returns to LoginActivity.
        menu.performItemClick(null, 3, 0);
        assertEquals(LoginActivity.class, AppDriver.next(dashboard).getClass());
        assertTrue(!SessionManager.getInstance(dashboard).isLoggedIn());
    }

    @Test
    public void connectivityLossAndReturnAreAnnounced() {
        Activity screen = AppDriver.launch(ServerListActivity.class, new Intent());
        ConnectivityManager manager = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network plus the CONNECTIVITY_CHANGE broadcast must raise an alert
        // titled with baglanti_hatasi_title.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        screen.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        AppDriver.waitUntil("the alert", () -> AppDriver.visibleTexts(screen).contains(screen.getString(R.string.baglanti_hatasi_title)));

        // Reporting the network as connected again and rebroadcasting must show the
        // baglanti_description snackbar text.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        screen.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        AppDriver.waitUntil("the snackbar", () -> AppDriver.visibleTexts(screen).contains(screen.getString(R.string.baglanti_description)));
    }
}
