/*
 * Drives the app under Robolectric along its main path against the server whose address the
 * StandIn rule supplies: the tests save a server entry in the login settings, log in as demo, wait
 * for the dashboard's expandable menu and open a screen from it. Each step goes through AppDriver
 * to launch activities, to take the activity a screen starts next, and to wait on conditions,
 * because data reaches the screens after they start. The menu tests expect four top-level groups.
 * One test swaps the server's "menu" data for an empty array and back to check how the error view
 * comes and goes.
 */
package com.solrabex.qdmsv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.solrabex.qdmsv2.service.SessionManager;
import com.solrabex.qdmsv2.ui.dashboard.DashboardActivity;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.solrabex.qdmsv2.ui.login.LoginSettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The main path against the stand-in server: add a server, log in, see the menu, open a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPathTest {
    /**
     * A JUnit rule, so it wraps each test; the tests here use only its address field.
     */
    @Rule
    public final AppDriver.StandIn standIn = new AppDriver.StandIn();

    @Test
    public void addAServer() {
        // The settings screen is launched with an empty Intent, so it starts with no server
        // selected for editing.
        Activity settings = AppDriver.launch(LoginSettingsActivity.class, new Intent());
        ((EditText) settings.findViewById(R.id.TxtServerAddress)).setText(standIn.address);
        ((EditText) settings.findViewById(R.id.TxtServerNick)).setText("Local");
        AppDriver.click(settings, R.id.ButtonSave);
        // The server list is read through the SessionManager for the application context; the save
        // may finish after the click, so the list is polled rather than read once.
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        AppDriver.waitUntil("the server in the list", () -> session.getServerList().size() == 1);
        // The stored entry must equal the typed address exactly, so the address is expected to be
        // saved unchanged.
        assertEquals(standIn.address, session.getServerList().get(0).ServerAddress);

        // An empty address is asked for, not taken for the stored one.
        Activity another = AppDriver.launch(LoginSettingsActivity.class, new Intent());
        ((EditText) another.findViewById(R.id.TxtServerNick)).setText("Other");
        // The address field is left blank on this second screen while a server is already stored.
        AppDriver.click(another, R.id.ButtonSave);
        // getError() is null when no validation error was set, so this line needs the not_empty
        // message on the field; the next assertion checks that the screen stayed open.
        assertEquals(another.getString(R.string.not_empty), ((EditText) another.findViewById(R.id.TxtServerAddress)).getError().toString());
        assertFalse(another.isFinishing());
    }

    /**
     * Logs in with the demo account and returns the activity the login screen starts, which must
     * be DashboardActivity. It returns only once the menu adapter exists and reports four groups,
     * so callers can expand groups straight away.
     */
    private Activity dashboard() {
        Activity dashboard = AppDriver.next(AppDriver.logIn(standIn.address, "demo", "demo123"));
        assertEquals(DashboardActivity.class, dashboard.getClass());
        ExpandableListView menu = dashboard.findViewById(R.id.expandableView);
        // The adapter is null until the menu has loaded, so it is checked before getGroupCount is
        // called.
        AppDriver.waitUntil("the menu", () -> menu.getExpandableListAdapter() != null && menu.getExpandableListAdapter().getGroupCount() == 4);
        return dashboard;
    }

    @Test
    public void logInShowsTheMenuUnderItsSections() {
        Activity dashboard = dashboard();
        ExpandableListView menu = dashboard.findViewById(R.id.expandableView);
        menu.expandGroup(1);
        // Waiting for "Log out" makes sure the expanded group's children are laid out before their
        // order is read.
        AppDriver.waitUntil("the entries", () -> AppDriver.visibleTexts(dashboard).contains("Log out"));
        List<String> texts = AppDriver.visibleTexts(dashboard);
        // The checks compare positions in visibleTexts, which are in layout order: "Documents"
        // comes before "Account", and "Account" before its entry "User settings".
        assertTrue(texts.indexOf("Documents") < texts.indexOf("Account"));
        assertTrue(texts.indexOf("Account") < texts.indexOf("User settings"));
    }

    @Test
    public void aMenuThatComesAfterEmptyLoadsShowsNoErrorView() throws Exception {
        // The original entries are kept so they can be restored later. An empty "menu" array makes
        // the dashboard show the connection-error text instead of a menu.
        JsonArray entries = AppDriver.server.data.getAsJsonArray("menu");
        AppDriver.server.data.add("menu", new JsonArray());
        Activity dashboard = AppDriver.next(AppDriver.logIn(standIn.address, "demo", "demo123"));
        String error = dashboard.getString(R.string.baglanti_hatasi_description);
        AppDriver.waitUntil("the error view", () -> AppDriver.visibleTexts(dashboard).contains(error));
        SwipeRefreshLayout refresh = dashboard.findViewById(R.id.refreshDashboardLayout);
        FrameLayout frame = dashboard.findViewById(R.id.mainFrameLayout);
        // The last child of the main frame is taken as the first error view. The wait after the
        // refresh passes only when a different view object is last, so a refresh that again finds
        // no menu must add a new error view.
        View firstError = frame.getChildAt(frame.getChildCount() - 1);
        AppDriver.pullToRefresh(refresh);
        AppDriver.waitUntil("the second error view", () -> frame.getChildAt(frame.getChildCount() - 1) != firstError);
        // The entries are restored before the second refresh so that the menu can load with its
        // four groups. The final assertion needs the error text gone, so the error view must be
        // removed and not just covered by the menu.
        AppDriver.server.data.add("menu", entries);
        AppDriver.pullToRefresh(refresh);
        ExpandableListView menu = dashboard.findViewById(R.id.expandableView);
        AppDriver.waitUntil("the menu", () -> menu.getExpandableListAdapter() != null && menu.getExpandableListAdapter().getGroupCount() == 4);
        assertFalse(AppDriver.visibleTexts(dashboard).contains(error));
    }

    @Test
    public void aMenuEntryOpensItsScreenWithItsTabs() {
        Activity dashboard = dashboard();
        ExpandableListView menu = dashboard.findViewById(R.id.expandableView);
        // With group 0 expanded, flat position 0 is the group itself and flat position 1 is its
        // first child, so the click opens that child's screen.
        menu.expandGroup(0);
        menu.performItemClick(null, 1, 0);
        Activity screen = AppDriver.next(dashboard);
        assertEquals(DynamicActivity.class, screen.getClass());
        TabLayout tabs = screen.findViewById(R.id.tabs);
        // The test waits for a row text from the server data before reading the tabs. The first
        // tab uses a custom view whose tab_text must read "Documents".
        AppDriver.waitUntil("the list rows", () -> AppDriver.visibleTexts(screen).contains("Audit plan"));
        assertEquals("Documents", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_text)).getText().toString());
    }
}
