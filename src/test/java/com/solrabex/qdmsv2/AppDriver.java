package com.solrabex.qdmsv2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solrabex.qdmsv2.base.BaseActivity;
import com.solrabex.qdmsv2.crypto.prefs.SecurePrefs;
import com.solrabex.qdmsv2.models.LoginServerItem;
import com.solrabex.qdmsv2.restApi.models.menu.GetMenuResultItem;
import com.solrabex.qdmsv2.service.SessionManager;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.solrabex.qdmsv2.ui.login.LoginActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user would under Robolectric: starts activities, follows the ones they
 * start, waits for the network replies that arrive on other threads, and reads what the screen
 * shows.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /**
     * Starts the stand-in server on a free port of this machine and returns its address.
     */
    public static String startServer() {
        freshApp();
        try {
            server = new StandInServer();
            return server.start(0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static StandInServer server;

    /** The tab at the index of the screen at the path, as the stand-in serves it; a test may change it before the screen opens. */
    public static JsonObject screenTab(String path, int index) {
        return server.data.getAsJsonObject("screens").getAsJsonObject(path).getAsJsonArray("Tabs").get(index).getAsJsonObject();
    }

    /**
     * Runs the stand-in server around each test of a class; its address is the server's base.
     */
    public static class StandIn extends ExternalResource {
        public String address;

        @Override
        protected void before() {
            address = startServer();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /**
     * Robolectric gives each test a new application, but the app's singletons would keep the
     * previous test's state: start them again, as a new process would.
     */
    public static void freshApp() {
        try {
            Field instance = SecurePrefs.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // The event bus and the list of open screens are process-wide too: earlier tests'
            // screens must not receive this test's events.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field screens = BaseActivity.class.getDeclaredField("activities");
            screens.setAccessible(true);
            ((List<?>) screens.get(null)).clear();
            // The file provider keeps each authority's folders, which lie in a test's own data
            // folder.
            Field folders = FileProvider.class.getDeclaredField("sCache");
            folders.setAccessible(true);
            ((Map<?, ?>) folders.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Adds the server to the app's list and selects it, as the settings screen does.
     */
    public static void useServer(String address) {
        SessionManager session =
                SessionManager.getInstance(RuntimeEnvironment.getApplication());
        LoginServerItem item = new LoginServerItem();
        item.ServerName = "Local";
        item.ServerAddress = address;
        item.Language = "English";
        session.saveServer(item, -1);
        session.saveServerAddress(address);
    }

    /**
     * Types the credentials on the login screen of the selected server and taps the login button.
     */
    public static Activity logIn(String address, String user, String password) {
        useServer(address);
        // What earlier screens started is theirs: next() should find only what the login starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Activity login = launch(LoginActivity.class, new Intent());
        ((TextView) login.findViewById(R.id.TxtUserName)).setText(user);
        ((TextView) login.findViewById(R.id.TxtPassword)).setText(password);
        click(login, R.id.ButtonLogin);
        return login;
    }

    /**
     * Logs in as the demo user and opens the screen at the service path, as a menu entry does.
     */
    public static Activity openScreen(String address, String servicePath) {
        Activity dashboard = next(logIn(address, "demo", "demo123"));
        Intent intent = new Intent(dashboard, DynamicActivity.class)
                .putExtra("ServicePath", servicePath).putExtra("PageHeader", servicePath);
        return launch(DynamicActivity.class, intent);
    }

    /**
     * Logs in as the demo user and taps the dashboard's menu entry that shows the header, in its
     * opened section; returns the dashboard.
     */
    public static Activity tapMenuEntry(String address, String header) {
        Activity dashboard = next(logIn(address, "demo", "demo123"));
        ExpandableListView menu = dashboard.findViewById(R.id.expandableView);
        waitUntil("the menu", () -> menu.getExpandableListAdapter() != null && menu.getExpandableListAdapter().getGroupCount() > 0);
        for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < menu.getExpandableListAdapter().getChildrenCount(g); c++) {
                if (header.equals(((GetMenuResultItem) menu.getExpandableListAdapter().getChild(g, c)).header)) {
                    menu.expandGroup(g);
                    waitUntil("the entry " + header, () -> visibleTexts(dashboard).contains(header));
                    menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    return dashboard;
                }
            }
        }
        throw new AssertionError("no menu entry " + header);
    }

    /**
     * Logs in, opens the list of the menu entry and taps its row at the position; returns the
     * record's screen once its tabs have come.
     */
    public static Activity openListRow(String address, String entry, int position) {
        Activity list = next(tapMenuEntry(address, entry));
        waitUntil("the list of " + entry, () -> list.findViewById(R.id.TableListTemplate1RV) != null);
        RecyclerView rows = ((UltimateRecyclerView) list.findViewById(R.id.TableListTemplate1RV)).mRecyclerView;
        waitUntil("the rows of " + entry, () -> rows.getLayoutManager().findViewByPosition(position) != null);
        tapRow(rows, position, false);
        DynamicActivity record = (DynamicActivity) next(list);
        waitUntil("the record of " + entry, () -> !record.getTabs().isEmpty());
        return record;
    }

    /**
     * Taps (or long-presses) the row at the position as a finger would.
     */
    public static void tapRow(RecyclerView list, int position, boolean longPress) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Every view of the given id and type under the root, in layout order.
     */
    public static <T extends View> List<T> findAll(View root, int id, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (root.getId() == id && type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), id, type));
            }
        }
        return found;
    }

    /**
     * Pulls the list down as a finger would, which calls the layout's refresh listener.
     */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * Brings the activity back to the front, as when the user returns to it.
     */
    public static void comeBack(Activity activity) {
        controllers.get(activity).pause().stop().restart().start().resume();
    }

    /**
     * Idles the main looper until the condition holds, for at most twenty seconds.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits for the activity to start another one, then starts that one as the system would.
     */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        waitUntil("an activity started by " + from.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
            return launch(type, started[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The texts a person sees: the visible text views of the activity and of the dialog on top.
     */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Types the key into the list's search box and runs the search, as its keyboard's search key
     * does.
     */
    public static void search(Activity list, String key) {
        EditText search = findAll(list.getWindow().getDecorView(), R.id.EditTxtSearchKey, EditText.class).get(0);
        search.setText(key);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Picks the day in the date picker shown under the tag and taps its OK button.
     */
    public static void pickDate(Activity activity, String tag, int year, int month, int day) {
        waitUntil("the date picker " + tag, () -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        DatePickerDialog date =
                (DatePickerDialog) activity.getFragmentManager().findFragmentByTag(tag);
        date.onDayOfMonthSelected(year, month, day);
        date.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    /**
     * The shown list row, of the given row layout id, whose content view (of the given id) shows the
     * text.
     */
    public static View rowWith(Activity list, int contentId, String text, int rowId) {
        for (TextView content : findAll(list.getWindow().getDecorView(), contentId, TextView.class)) {
            if (content.getText().toString().equals(text) && content.isShown()) {
                View row = content;
                while (row.getId() != rowId) {
                    row = (View) row.getParent();
                }
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
