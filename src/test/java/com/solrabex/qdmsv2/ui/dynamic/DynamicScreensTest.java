package com.solrabex.qdmsv2.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solrabex.qdmsv2.AppDriver;
import com.solrabex.qdmsv2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Server-defined screens: tabs, table lists, record actions, save, approve and filter.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicScreensTest {
    private String address;

    @Before
    public void startServer() {
        address = AppDriver.startServer();
    }

    @After
    public void stopServer() {
        AppDriver.server.stop();
    }

    private static UltimateRecyclerView list(Activity screen) {
        return screen.findViewById(R.id.TableListTemplate1RV);
    }

    @Test
    public void theListPagesToItsLastRecordAndRefreshes() throws Exception {
        for (int i = 3; i <= 14; i++) {
            com.google.gson.JsonObject record = new com.google.gson.JsonObject();
            record.addProperty("Id", i);
            record.addProperty("Title", "Record " + i);
            record.addProperty("State", "Draft");
            AppDriver.server.records("documents").add(record);
        }
        Activity screen = AppDriver.openScreen(address, "Documents/List");
        UltimateRecyclerView list = list(screen);
        AppDriver.waitUntil("the first page", () -> list.getAdapter().getItemCount() >= 10);
        list.mRecyclerView.scrollBy(0, 5000);
        AppDriver.waitUntil("the second page", () -> ((com.marshalchen.ultimaterecyclerview.UltimateViewAdapter) list.getAdapter()).getAdapterItemCount() == 14);

        AppDriver.server.records("documents").remove(13);
        AppDriver.pullToRefresh(list.mSwipeRefreshLayout);
        AppDriver.waitUntil("the refreshed list", () -> ((com.marshalchen.ultimaterecyclerview.UltimateViewAdapter) list.getAdapter()).getAdapterItemCount() == 10);
    }

    @Test
    public void aRowOpensItsRecordWhoseSaveUpdatesTheList() {
        Activity screen = AppDriver.openScreen(address, "Documents/List");
        AppDriver.waitUntil("the rows", () -> AppDriver.visibleTexts(screen).contains("Audit plan"));
        AppDriver.tapRow(list(screen).mRecyclerView, 1, false);
        Activity form = AppDriver.next(screen);
        AppDriver.waitUntil("the record", () -> AppDriver.visibleTexts(form).contains("Audit plan"));
        EditText title = AppDriver.findAll(form.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).get(0);
        title.setText("Audit plan 2027");
        AppDriver.waitUntil("the typed value in the form", () -> "Audit plan 2027".equals(
                ((DynamicActivity) form).getTabs().get(0).areas.get(0).fields.get(0).get(1).control.value));
        shadowOf(form).clickMenuItem(R.id.itemSave);
        AppDriver.waitUntil("the server's message", () -> AppDriver.visibleTexts(form).contains("The document was saved."));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        AppDriver.waitUntil("the form to close", form::isFinishing);
        AppDriver.comeBack(screen);
        AppDriver.waitUntil("the list with the change", () -> AppDriver.visibleTexts(screen).contains("Audit plan 2027"));
    }
}
