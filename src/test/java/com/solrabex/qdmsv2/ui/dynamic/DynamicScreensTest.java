/*
 * Server-defined screens are opened through AppDriver, driven like a user, and checked against the
 * visible texts and the documents in AppDriver.server. list waits for the table list to exist,
 * state reads a document's state back from the server, record logs in and opens one document's
 * form, and posted reads a filter field's value straight from the form model. Several tests edit
 * the server's data or actions before opening a screen, so that the screen loads the changed
 * behaviour. The last pager test builds its views directly instead of opening a screen.
 */
package com.solrabex.qdmsv2.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.solrabex.qdmsv2.AppDriver;
import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.components.qdms.QdmsViewPager;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Control;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Server-defined screens: tabs, table lists, record actions, save, approve and filter.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicScreensTest {
    /**
     * Each test gets standIn.address from this rule and passes it to the AppDriver calls that open
     * screens.
     */
    @Rule
    public final AppDriver.StandIn standIn = new AppDriver.StandIn();

    private static UltimateRecyclerView list(Activity screen) {
        // The screen creates the list only after loading, so the test waits for the view to exist.
        AppDriver.waitUntil("the list", () -> screen.findViewById(R.id.TableListTemplate1RV) != null);
        return screen.findViewById(R.id.TableListTemplate1RV);
    }

    @Test
    public void theListPagesToItsLastRecordAndRefreshes() throws Exception {
        // Adds records 3 to 14, which makes 14 with the two already there.
        for (int i = 3; i <= 14; i++) {
            JsonObject record = new JsonObject();
            record.addProperty("Id", i);
            record.addProperty("Title", "Record " + i);
            record.addProperty("State", "Draft");
            AppDriver.server.records("documents").add(record);
        }
        Activity screen = AppDriver.openScreen(standIn.address, "Documents/List");
        UltimateRecyclerView list = list(screen);
        AppDriver.waitUntil("the first page", () -> list.getAdapter().getItemCount() >= 10);
        // Scrolling far past the first page of at least 10 rows makes the list fetch the next
        // page.
        list.mRecyclerView.scrollBy(0, 5000);
        AppDriver.waitUntil("the second page", () -> ((UltimateViewAdapter) list.getAdapter()).getAdapterItemCount() == 14);

        // Removing index 13 leaves 13 records; a refresh reloads only the first page, so 10 rows
        // remain.
        AppDriver.server.records("documents").remove(13);
        AppDriver.pullToRefresh(list.mSwipeRefreshLayout);
        AppDriver.waitUntil("the refreshed list", () -> ((UltimateViewAdapter) list.getAdapter()).getAdapterItemCount() == 10);
    }

    @Test
    public void aRowOpensItsRecordWhoseSaveUpdatesTheList() {
        Activity screen = AppDriver.openScreen(standIn.address, "Documents/List");
        AppDriver.waitUntil("the rows", () -> AppDriver.visibleTexts(screen).contains("Audit plan"));
        // Row 1 is Audit plan.
        AppDriver.tapRow(list(screen).mRecyclerView, 1, false);
        Activity form = AppDriver.next(screen);
        AppDriver.waitUntil("the record", () -> AppDriver.visibleTexts(form).contains("Audit plan")
                && !AppDriver.findAll(form.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).isEmpty());
        EditText title = AppDriver.findAll(form.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).get(0);
        title.setText("Audit plan 2027");
        AppDriver.waitUntil("the typed value in the form", () -> "Audit plan 2027".equals(
                ((DynamicActivity) form).getTabs().get(0).areas.get(0).fields.get(0).get(1).control.value));
        shadowOf(form).clickMenuItem(R.id.itemSave);
        AppDriver.waitUntil("the server's message", () -> AppDriver.visibleTexts(form).contains("The document was saved."));
        // The form closes only after the server's message is dismissed.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        AppDriver.waitUntil("the form to close", form::isFinishing);
        // Back on the list, the saved title appears without a manual refresh.
        AppDriver.comeBack(screen);
        AppDriver.waitUntil("the list with the change", () -> AppDriver.visibleTexts(screen).contains("Audit plan 2027"));
    }

    private static String state(int id) {
        for (JsonElement r : AppDriver.server.records("documents")) {
            if (r.getAsJsonObject().get("Id").getAsInt() == id) {
                // Returns "State/ApproveState" when the approval state is set, otherwise the state
                // alone, for example "Draft/5" or "Archived"; null when no document has that id.
                return r.getAsJsonObject().has("ApproveState") ? r.getAsJsonObject().get("State").getAsString() + "/" + r.getAsJsonObject().get("ApproveState").getAsString()
                        : r.getAsJsonObject().get("State").getAsString();
            }
        }
        return null;
    }

    @Test
    public void aLongPressedRowOffersItsActionsAndChangesItsState() {
        Activity screen = AppDriver.openScreen(standIn.address, "Documents/List");
        AppDriver.waitUntil("the rows", () -> AppDriver.visibleTexts(screen).contains("Audit plan"));
        // A long press opens the actions popup as the fragment tagged Alert, and button 1 archives
        // the record.
        AppDriver.tapRow(list(screen).mRecyclerView, 1, true);
        DialogFragment popup = (DialogFragment)
                ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("Alert");
        UltimateRecyclerView buttons = popup.getView().findViewById(R.id.PopupRecycler);
        AppDriver.waitUntil("the buttons", () -> buttons.getAdapter() != null && buttons.getAdapter().getItemCount() >= 2);
        AppDriver.tapRow(buttons.mRecyclerView, 1, false);
        AppDriver.waitUntil("the new state", () -> "Archived".equals(state(2)));
        AppDriver.waitUntil("the server's message", () -> AppDriver.visibleTexts(screen).contains("The state is now Archived."));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        AppDriver.waitUntil("the list with the new state", () -> AppDriver.visibleTexts(screen).contains("Archived"));

        AppDriver.tapRow(list(screen).mRecyclerView, 1, true);
        // The old popup may still sit under the tag, so the wait is for a new instance.
        AppDriver.waitUntil("the popup again", () -> ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("Alert") != popup);
        UltimateRecyclerView again = ((DialogFragment) ((FragmentActivity) screen)
                .getSupportFragmentManager().findFragmentByTag("Alert")).getView().findViewById(R.id.PopupRecycler);
        // The archived row offers at least 3 actions, and the third opens the record's details in
        // a new activity.
        AppDriver.waitUntil("the buttons", () -> again.getAdapter() != null && again.getAdapter().getItemCount() >= 3);
        AppDriver.tapRow(again.mRecyclerView, 2, false);
        Activity details = AppDriver.next(screen);
        AppDriver.waitUntil("the record's details", () -> AppDriver.visibleTexts(details).contains("Audit plan"));
    }

    private Activity record(int id) {
        // Logs in as demo, then opens Documents/Form for the record id and waits until its single
        // tab has loaded.
        Activity dashboard = AppDriver.next(AppDriver.logIn(standIn.address, "demo", "demo123"));
        Intent intent = new Intent(dashboard, DynamicActivity.class)
                .putExtra("ServicePath", "Documents/Form").putExtra("RecordId", id);
        Activity form = AppDriver.launch(DynamicActivity.class, intent);
        AppDriver.waitUntil("the record", () -> ((DynamicActivity) form).getTabs().size() == 1);
        return form;
    }

    @Test
    public void anApprovalFromItsMenuEntrySavesTheApprovalFormsValues() {
        Activity dashboard = AppDriver.tapMenuEntry(standIn.address, "Approvals");
        Activity documents = AppDriver.next(dashboard);
        AppDriver.waitUntil("the documents", () -> AppDriver.visibleTexts(documents).contains("Audit plan"));
        AppDriver.tapRow(list(documents).mRecyclerView, 1, false);
        Activity approval = AppDriver.next(documents);
        AppDriver.waitUntil("the approval form", () -> AppDriver.visibleTexts(approval).contains("Approval state"));
        AppDriver.findAll(approval.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).get(0).setText("Checked twice");
        // Fields 2, 3 and 4 of the first row are the note, the final checkbox and the approver.
        AppDriver.waitUntil("the typed note", () -> "Checked twice".equals(((DynamicActivity) approval).getTabs().get(0).areas.get(0).fields.get(0).get(2).control.value));
        AppDriver.findAll(approval.getWindow().getDecorView(), R.id.PnlCheckboxItem, View.class).get(0).performClick();
        AppDriver.waitUntil("the ticked box", () -> "true".equals(((DynamicActivity) approval).getTabs().get(0).areas.get(0).fields.get(0).get(3).control.value));
        // The combo box opens a picker activity, and its first row sets the approver to u1.
        AppDriver.findAll(approval.getWindow().getDecorView(), R.id.PnlComboBoxItem, View.class).get(0).performClick();
        Activity approvers = AppDriver.next(approval);
        AppDriver.waitUntil("the approvers", () -> AppDriver.visibleTexts(approvers).contains("Ayse Kaya"));
        AppDriver.findAll(approvers.getWindow().getDecorView(), R.id.PnlClick, View.class).get(0).performClick();
        AppDriver.waitUntil("the picked approver", () -> "u1".equals(((DynamicActivity) approval).getTabs().get(0).areas.get(0).fields.get(0).get(4).control.value));
        assertTrue(shadowOf(approval).getOptionsMenu().findItem(R.id.itemApprove).isVisible());
        shadowOf(approval).clickMenuItem(R.id.itemApprove);
        // The approval leaves the state at Draft and sets the approval state to 5.
        AppDriver.waitUntil("the approval stored", () -> "Draft/5".equals(state(2)));
        assertEquals("Checked twice", AppDriver.server.records("documents").get(1).getAsJsonObject().get("ApproveNote").getAsString());
        assertEquals("true", AppDriver.server.records("documents").get(1).getAsJsonObject().get("ApproveFinal").getAsString());
        assertEquals("u1", AppDriver.server.records("documents").get(1).getAsJsonObject().get("Approver").getAsString());
    }

    @Test
    public void aRequiredFieldLeftEmptyIsRefusedBeforeTheCall() {
        Activity form = record(1);
        EditText title = AppDriver.findAll(form.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).get(0);
        // A required field's header is drawn in red.
        assertEquals(Color.RED, ((TextView) ((View) title.getParent()).findViewById(R.id.TxtHeader)).getCurrentTextColor());
        title.setText("");
        AppDriver.waitUntil("the emptied value", () -> "".equals(((DynamicActivity) form).getTabs().get(0).areas.get(0).fields.get(0).get(1).control.value));
        shadowOf(form).clickMenuItem(R.id.itemSave);
        // The text list is searched as a whole string, so the message can sit inside a longer
        // text.
        AppDriver.waitUntil("the refusal", () -> AppDriver.visibleTexts(form).toString().contains("Title is required."));
        // The title on the server is unchanged, so no save call went out.
        assertEquals("Quality manual", AppDriver.server.records("documents").get(0).getAsJsonObject().get("Title").getAsString());
    }

    @Test
    public void aServerRefusalShowsItsMessage() {
        Activity form = record(1);
        // With the server's data unchanged, saving record 1 is refused with its message.
        shadowOf(form).clickMenuItem(R.id.itemSave);
        AppDriver.waitUntil("the server's message", () -> AppDriver.visibleTexts(form).contains("This record is locked."));
    }

    @Test
    public void aServerErrorWithControlErrorsNamesTheControls() {
        // The save action is switched to validating Owner, so the reply names that control in the
        // error.
        JsonObject save = AppDriver.server.data.getAsJsonObject("actions").getAsJsonObject("Documents/Save");
        save.addProperty("Action", "validate");
        save.add("Required", JsonParser.parseString("[\"Owner\"]"));
        Activity form = record(1);
        shadowOf(form).clickMenuItem(R.id.itemSave);
        AppDriver.waitUntil("the control errors", () -> AppDriver.visibleTexts(form).contains("A value is required(Owner)"));
    }

    /** The filter tab's field at the position, as the app posts it with the next filter run. */
    private static Control posted(Activity screen, int position) {
        return ((DynamicActivity) screen).getTabs().get(0).areas.get(0).fields.get(0).get(position).control;
    }

    @Test
    public void theFilterShowsOnlyTheMatchingRecords() {
        // Audit report matches the title but was created on 20.04.2026, so the date picked below
        // excludes it.
        JsonObject report = new JsonObject();
        report.addProperty("Id", 3);
        report.addProperty("Title", "Audit report");
        report.addProperty("Created", "20.04.2026");
        AppDriver.server.records("documents").add(report);
        Activity screen = AppDriver.openScreen(standIn.address, "Documents/Search");
        AppDriver.waitUntil("the filter form", () -> !AppDriver.findAll(screen.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).isEmpty());
        EditText title = AppDriver.findAll(screen.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).get(0);
        title.setText("audit");
        AppDriver.waitUntil("the criterion", () -> "audit".equals(posted(screen, 0).value));

        // A date picked after the title is typed goes out with the title.
        AppDriver.findAll(screen.getWindow().getDecorView(), R.id.PnlDatePickerItem, View.class).get(0).performClick();
        // The month is zero-based, so 2 is March and the date reads 05.03.2026.
        AppDriver.pickDate(screen, "Created", 2026, 2, 5);
        AppDriver.waitUntil("the picked date", () -> AppDriver.visibleTexts(screen).contains("05.03.2026"));
        assertEquals("05.03.2026", posted(screen, 1).value);
        shadowOf(screen).clickMenuItem(R.id.filterItems);
        // Only Audit plan meets both the title and the date criterion.
        AppDriver.waitUntil("the matching record only", () -> AppDriver.visibleTexts(screen).contains("Audit plan")
                && !AppDriver.visibleTexts(screen).contains("Audit report") && !AppDriver.visibleTexts(screen).contains("Quality manual"));
        // Running the filter keeps the typed title in its box.
        assertEquals("audit", AppDriver.findAll(screen.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).get(0).getText().toString());

        // A date cleared after the title changes goes out empty.
        AppDriver.findAll(screen.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).get(0).setText("");
        AppDriver.waitUntil("the cleared title", () -> "".equals(posted(screen, 0).value));
        // The clear icon empties both the field's value and the start value of its first
        // criterion.
        AppDriver.findAll(screen.getWindow().getDecorView(), R.id.PnlDatePickerItem, View.class).get(0).findViewById(R.id.ImgSpinnerClear).performClick();
        assertEquals("", posted(screen, 1).value);
        assertEquals("", posted(screen, 1).criterias.get(0).startValue);
        shadowOf(screen).clickMenuItem(R.id.filterItems);
        AppDriver.waitUntil("every record again", () -> AppDriver.visibleTexts(screen).contains("Quality manual")
                && AppDriver.visibleTexts(screen).contains("Audit report"));
    }

    @Test
    public void aServicePathWithAQueryGoesOutWithIt() {
        // The query part of the path goes out with the request, so only Approved records are
        // listed.
        Activity screen = AppDriver.openScreen(standIn.address, "Documents/List?State=Approved");
        AppDriver.waitUntil("the matching record only", () -> AppDriver.visibleTexts(screen).contains("Quality manual")
                && !AppDriver.visibleTexts(screen).contains("Audit plan"));
    }

    @Test
    public void aFieldWithACallbackShowsTheTabsTheServerReturns() {
        Activity form = AppDriver.openScreen(standIn.address, "Documents/New");
        AppDriver.waitUntil("the form", () -> !AppDriver.findAll(form.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).isEmpty());
        // Typing into a field with a callback sends the form to the server, which answers with
        // tabs that include the worked-out summary.
        AppDriver.findAll(form.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).get(0).setText("Plan");
        AppDriver.waitUntil("the worked-out summary", () -> AppDriver.visibleTexts(form).contains("Plan (Draft)"));
        // Replacing the tabs leaves the pager on the first one.
        assertEquals(0, ((ViewPager) form.findViewById(R.id.QdmsViewPager)).getCurrentItem());
    }

    @Test
    public void leavingAScreenThatAsksForConfirmationAsksFirst() {
        Activity form = AppDriver.openScreen(standIn.address, "Documents/New");
        AppDriver.waitUntil("the form", () -> ((DynamicActivity) form).getTabs().size() == 1);
        // Back on a screen that asks for confirmation shows the question and does not finish the
        // screen.
        form.onBackPressed();
        AppDriver.waitUntil("the question", () -> AppDriver.visibleTexts(form).contains("Leave without saving?"));
        assertTrue(!form.isFinishing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppDriver.waitUntil("the screen to close", form::isFinishing);
    }

    @Test
    public void thePagerSwipesUnlessItsLayoutTurnsSwipingOff() {
        Context context = RuntimeEnvironment.getApplication();
        // The attribute set turns off swiping for the first pager; the second uses the default.
        AttributeSet off = Robolectric.buildAttributeSet().addAttribute(R.attr.qdmsSwipeEnabled, "false").build();
        QdmsViewPager locked = new QdmsViewPager(context, off);
        QdmsViewPager free = new QdmsViewPager(context,
                Robolectric.buildAttributeSet().build());
        for (ViewPager pager : new ViewPager[]{locked, free}) {
            // Each pager gets a two-page adapter, because ViewPager ignores touches when it has no
            // adapter or no pages.
            pager.setAdapter(new PagerAdapter() {
                public int getCount() { return 2; }
                public boolean isViewFromObject(View v, Object o) { return v == o; }
            });
        }
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // The default pager takes the down event, while the locked one neither handles nor
        // intercepts it.
        assertTrue(free.onTouchEvent(down));
        assertTrue(!locked.onTouchEvent(down) && !locked.onInterceptTouchEvent(down));
    }

    @Test
    public void aPopupSaveOffersTheRecordActionsAndRunsOne() {
        Activity reviews = AppDriver.next(AppDriver.tapMenuEntry(standIn.address, "Reviews"));
        AppDriver.waitUntil("the documents", () -> AppDriver.visibleTexts(reviews).contains("Quality manual"));
        AppDriver.tapRow(list(reviews).mRecyclerView, 0, false);
        Activity form = AppDriver.next(reviews);
        AppDriver.waitUntil("the document under review", () -> !((DynamicActivity) form).getTabs().isEmpty() && AppDriver.visibleTexts(form).contains("Quality manual"));
        // On this screen, saving opens the actions popup instead of saving at once.
        shadowOf(form).clickMenuItem(R.id.itemSave);
        AppDriver.waitUntil("the popup", () -> ((FragmentActivity) form).getSupportFragmentManager().findFragmentByTag("Alert") != null);
        UltimateRecyclerView buttons = ((DialogFragment) ((FragmentActivity) form)
                .getSupportFragmentManager().findFragmentByTag("Alert")).getView().findViewById(R.id.PopupRecycler);
        AppDriver.waitUntil("the buttons", () -> buttons.getAdapter() != null && buttons.getAdapter().getItemCount() >= 2);
        // Button 1 archives the document, and the server's message is shown on the form.
        AppDriver.tapRow(buttons.mRecyclerView, 1, false);
        AppDriver.waitUntil("the new state", () -> "Archived".equals(state(1)) && AppDriver.visibleTexts(form).contains("The state is now Archived."));
    }
}
