/*
 * Exercises the controls of the dynamic record forms that AppDriver opens at server paths such as
 * "Audits/Form" and "Documents/New": text boxes with formulas, check boxes, date and time pickers,
 * single and multi combos, trees, barcode scans, buttons, attachments, and the menu save. A test
 * acts on views, reads control values back from DynamicActivity.getTabs() through value(), and
 * after saving inspects AppDriver.server.records. Some tests change the server's screen JSON
 * through AppDriver.screenTab before a form is opened, so the app builds from the changed
 * definition. Form rows are reached by adapter position through row(), which scrolls first because
 * rows that are off screen have no view holder.
 */
package com.solrabex.qdmsv2.selectablelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solrabex.qdmsv2.AppDriver;
import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.solrabex.qdmsv2.ui.login.LoginQRCodeActivity;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import droidninja.filepicker.FilePickerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

/**
 * A record form's controls: check box, date-time, a formula, the read-only rule, and the values
 * reaching the stored record.
 */
@RunWith(RobolectricTestRunner.class)
public class FormControlsTest {
    /**
     * A JUnit rule whose address is used to open the forms and is the prefix of the page and file
     * URLs checked below.
     */
    @Rule
    public final AppDriver.StandIn standIn = new AppDriver.StandIn();

    /**
     * Looks up a control by id in the first field group of the first area of tab 0 and returns its
     * value string. It returns null when no control has that id, and also when the control's value
     * is null, as happens after the combo's clear icon.
     */
    private static String value(Activity form, String id) {
        // Only fields.get(0) is searched, so controls in other groups or on later tabs are not
        // found here.
        for (com.solrabex.qdmsv2.restApi.models.qdmsController.Field f : ((DynamicActivity) form).getTabs().get(0).areas.get(0).fields.get(0)) {
            if (f.control.id.equals(id)) {
                return f.control.value;
            }
        }
        return null;
    }

    /**
     * The index counts TxtEditable boxes under the decor view in the order findAll returns them,
     * which covers only rows that are laid out. Index 0 is the Hours box in Audits/Form and the
     * box that feeds the summary in Documents/New.
     */
    private static EditText textBox(Activity form, int index) {
        return AppDriver.findAll(form.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).get(index);
    }

    /**
     * Scrolls the form's recycler to an adapter position, waits until a holder is bound there, and
     * returns the view with the given id inside that row, or null if the row has none. Rows are
     * identified by position, not by screen order.
     */
    private static View row(Activity form, int position, int id) {
        ((UltimateRecyclerView) form.findViewById(R.id.FormTemplate1RV)).mRecyclerView.scrollToPosition(position);
        // scrollToPosition only asks for a layout, so right after it the holder can still be
        // missing; the wait covers that gap.
        AppDriver.waitUntil("row " + position, () -> ((UltimateRecyclerView) form.findViewById(R.id.FormTemplate1RV))
                .mRecyclerView.findViewHolderForAdapterPosition(position) != null);
        return ((UltimateRecyclerView) form.findViewById(R.id.FormTemplate1RV))
                .mRecyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Opens the form screen at the path and waits for its text boxes. */
    private Activity openForm(String path) {
        Activity form = AppDriver.openScreen(standIn.address, path);
        // The form counts as ready once any editable box exists, because its fields arrive after
        // the screen has started.
        AppDriver.waitUntil("the form", () -> !AppDriver.findAll(form.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).isEmpty());
        return form;
    }

    @Test
    public void everyControlsValueReachesTheRecord() {
        Activity form = openForm("Audits/Form");

        // Clicking the first check box panel ticks the box; the control's value becomes the string
        // "true", which the saved record also holds.
        AppDriver.findAll(form.getWindow().getDecorView(), R.id.PnlCheckboxItem, View.class).get(0).performClick();
        AppDriver.waitUntil("the ticked box", () -> "true".equals(value(form, "Done")));

        AppDriver.findAll(form.getWindow().getDecorView(), R.id.PnlDateTimePickerItem, View.class).get(0).performClick();
        // The month is zero-based, as in java.util.Calendar: month 11, day 24 gives "24.12.2026".
        // The date-time control then opens a time picker under the same "Start" tag.
        AppDriver.pickDate(form, "Start", 2026, 11, 24);
        AppDriver.waitUntil("the time picker", () -> form.getFragmentManager().findFragmentByTag("Start") instanceof TimePickerDialog);
        ((DialogFragment) form.getFragmentManager().findFragmentByTag("Start")).getDialog()
                .findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_cancel).performClick();
        // Cancelling the time picker still keeps the date, followed by a two-digit hh:mm time.
        AppDriver.waitUntil("the date kept with a time", () -> value(form, "Start").matches("24\\.12\\.2026 \\d\\d:\\d\\d"));

        // The Hours box takes decimal numbers. The Cost formula gives twice the hours, written
        // with a comma and three decimals: "1,5" gives "3,000", and elsewhere "60" gives
        // "120,000".
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, textBox(form, 0).getInputType());
        textBox(form, 0).setText("1,5");
        AppDriver.waitUntil("the worked-out cost", () -> "3,000".equals(value(form, "Cost")));

        // Row 11 is the date-only "Due" control; year 2027, month 0, day 5 is stored as
        // "05.01.2027" with no time part.
        row(form, 11, R.id.PnlDatePickerItem).performClick();
        AppDriver.pickDate(form, "Due", 2027, 0, 5);
        AppDriver.waitUntil("the due date", () -> "05.01.2027".equals(value(form, "Due")));
        // Row 12 is the time-only "Meeting" control. Pressing OK keeps whatever time the picker
        // opened with, so only the hh:mm shape is checked, and the saved value is compared with
        // the form's own value.
        row(form, 12, R.id.PnlTimePickerItem).performClick();
        AppDriver.waitUntil("the time picker", () -> form.getFragmentManager().findFragmentByTag("Meeting") != null);
        ((DialogFragment) form.getFragmentManager().findFragmentByTag("Meeting")).getDialog()
                .findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        AppDriver.waitUntil("the meeting time", () -> value(form, "Meeting").matches("\\d\\d:\\d\\d"));

        // Waiting for exactly one stored audit makes sure the values below come from this save.
        // Hours is stored as the typed text "1,5", not as a parsed number.
        shadowOf(form).clickMenuItem(R.id.itemSave);
        AppDriver.waitUntil("the stored audit", () -> AppDriver.server.records("audits").size() == 1);
        JsonObject audit = AppDriver.server.records("audits").get(0).getAsJsonObject();
        assertEquals("true", audit.get("Done").getAsString());
        assertEquals("1,5", audit.get("Hours").getAsString());
        assertEquals("3,000", audit.get("Cost").getAsString());
        assertTrue(audit.get("Start").getAsString().startsWith("24.12.2026 "));
        assertEquals("05.01.2027", audit.get("Due").getAsString());
        assertEquals(value(form, "Meeting"), audit.get("Meeting").getAsString());
    }

    @Test
    public void controlsSentWithoutAttributesStillShowAndSave() {
        // Removes "Attribute" from every Control in the first area of tab 0 on all three screens
        // before any of them opens, so the forms must build their rows from the control type
        // alone.
        for (String path : new String[]{"Documents/Search", "Documents/New", "Audits/Form"}) {
            // The JSON that screenTab returns is edited in place, and the test depends on the app
            // then receiving the edited definition.
            for (JsonElement group : AppDriver.screenTab(path, 0).getAsJsonArray("Areas").get(0).getAsJsonObject().getAsJsonArray("Fields")) {
                for (JsonElement field : group.getAsJsonArray()) {
                    field.getAsJsonObject().getAsJsonObject("Control").remove("Attribute");
                }
            }
        }
        Activity search = AppDriver.openScreen(standIn.address, "Documents/Search");
        // Even without attributes, the search screen must still show its one date filter row.
        AppDriver.waitUntil("the filter rows", () -> AppDriver.findAll(search.getWindow().getDecorView(), R.id.PnlDatePickerItem, View.class).size() == 1);
        Activity document = openForm("Documents/New");
        // Walking rows 0–8 of Documents/New, and below rows 0–14 of Audits/Form, binds every row
        // in turn. Because row() waits for each holder, a row that cannot be built stops the test
        // here.
        for (int i = 0; i < 9; i++) {
            row(document, i, R.id.TxtEditable);
        }
        Activity form = openForm("Audits/Form");
        for (int i = 0; i < 15; i++) {
            row(form, i, R.id.TxtEditable);
        }
        ((EditText) row(form, 2, R.id.TxtEditable)).setText("2");
        AppDriver.waitUntil("the typed hours", () -> "2".equals(value(form, "Hours")));
        shadowOf(form).clickMenuItem(R.id.itemSave);
        AppDriver.waitUntil("the stored audit", () -> AppDriver.server.records("audits").size() == 1);
        assertEquals("2", AppDriver.server.records("audits").get(0).getAsJsonObject().get("Hours").getAsString());
    }

    @Test
    public void aReadOnlyFormCannotBeEdited() {
        // Logging in first sets up the session that the directly launched screen uses.
        Activity dashboard = AppDriver.next(AppDriver.logIn(standIn.address, "demo", "demo123"));
        // DynamicActivity is started directly with the ServicePath and IsReadonly extras, not from
        // a menu entry.
        Activity form = AppDriver.launch(DynamicActivity.class, new Intent(dashboard, DynamicActivity.class)
                .putExtra("ServicePath", "Audits/Form").putExtra("IsReadonly", true));
        AppDriver.waitUntil("the form", () -> !AppDriver.findAll(form.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).isEmpty());
        // In read-only mode the text box is disabled, and clicking the check box row leaves its
        // box unticked.
        assertFalse(textBox(form, 0).isEnabled());
        CheckBox box = AppDriver.findAll(form.getWindow().getDecorView(), R.id.ChkBxItemSelected, CheckBox.class).get(0);
        AppDriver.findAll(form.getWindow().getDecorView(), R.id.PnlCheckboxItem, View.class).get(0).performClick();
        assertFalse(box.isChecked());
    }

    @Test
    public void aComboPicksItsValueFromTheSearchedSelectableList() {
        Activity form = openForm("Audits/Form");
        // Row 5 is the "Auditor" combo; clicking it starts the selectable-list activity that
        // AppDriver.next returns.
        row(form, 5, R.id.PnlComboBoxItem).performClick();
        Activity list = AppDriver.next(form);
        AppDriver.waitUntil("the choices", () -> AppDriver.visibleTexts(list).contains("Demo User"));
        // Searching "demo" must hide "Ayse Kaya" and keep "Demo User", so the first PnlClick row
        // afterwards is Demo User, whose key is "u2".
        AppDriver.search(list, "demo");
        AppDriver.waitUntil("the matching choice", () -> !AppDriver.visibleTexts(list).contains("Ayse Kaya") && AppDriver.visibleTexts(list).contains("Demo User"));
        AppDriver.findAll(list.getWindow().getDecorView(), R.id.PnlClick, View.class).get(0).performClick();
        AppDriver.waitUntil("the picked value", () -> "u2".equals(value(form, "Auditor")));
        // A single pick finishes the list. The form then shows the chosen name while its value
        // holds the key.
        assertTrue(list.isFinishing());
        AppDriver.waitUntil("the shown choice", () -> AppDriver.visibleTexts(form).contains("Demo User"));

        shadowOf(form).clickMenuItem(R.id.itemSave);
        AppDriver.waitUntil("the stored audit", () -> AppDriver.server.records("audits").size() == 1);
        // Opening the first row of "Audit list" loads the saved record back. Its combo must show
        // the name "Demo User" again, although the loaded value is the key "u2".
        Activity reopened = AppDriver.openListRow(standIn.address, "Audit list", 0);
        AppDriver.waitUntil("the reopened record", () -> "u2".equals(value(reopened, "Auditor")));
        // This scrolls the combo row into view so its text can appear among the visible texts.
        row(reopened, 5, R.id.PnlComboBoxItem);
        AppDriver.waitUntil("the choice shown by its name", () -> AppDriver.visibleTexts(reopened).contains("Demo User"));

        // A new pick that the row's clear icon takes back is saved empty.
        row(reopened, 5, R.id.PnlComboBoxItem).performClick();
        Activity auditors = AppDriver.next(reopened);
        AppDriver.waitUntil("the choices", () -> AppDriver.visibleTexts(auditors).contains("Ayse Kaya"));
        AppDriver.findAll(auditors.getWindow().getDecorView(), R.id.PnlClick, View.class).get(0).performClick();
        AppDriver.waitUntil("the new pick", () -> "u1".equals(value(reopened, "Auditor")));
        // The clear icon makes the form's value null at once, and the save then stores the field
        // as an empty string.
        row(reopened, 5, R.id.ImgSpinnerRight).performClick();
        assertEquals(null, value(reopened, "Auditor"));
        shadowOf(reopened).clickMenuItem(R.id.itemSave);
        AppDriver.waitUntil("the auditor stored empty", () -> AppDriver.server.records("audits").get(0).getAsJsonObject().get("Auditor").getAsString().isEmpty());
    }

    @Test
    public void aMultiComboAddsAndRemovesChips() {
        Activity form = openForm("Audits/Form");
        // Row 6 is the multi combo "Team", and its list stays open between picks. Ticking the
        // first choice gives "u1". Unticking it gives "" rather than null. Ticking both joins the
        // keys with ";" in pick order, giving "u1;u2".
        row(form, 6, R.id.PnlHeader).performClick();
        Activity list = AppDriver.next(form);
        AppDriver.waitUntil("the choices", () -> AppDriver.visibleTexts(list).contains("Demo User"));
        List<View> choices = AppDriver.findAll(list.getWindow().getDecorView(), R.id.PnlClick, View.class);
        choices.get(0).performClick();
        AppDriver.waitUntil("the first pick", () -> "u1".equals(value(form, "Team")));
        choices.get(0).performClick();
        AppDriver.waitUntil("the last untick clearing the value", () -> "".equals(value(form, "Team")));
        choices.get(0).performClick();
        choices.get(1).performClick();
        assertFalse(list.isFinishing());
        AppDriver.waitUntil("both picks", () -> "u1;u2".equals(value(form, "Team")));
        // After the list is finished and comeBack returns to the form, there is one removable chip
        // per key. Removing the first chip drops u1 and its name, leaving "u2".
        list.finish();
        AppDriver.comeBack(form);
        AppDriver.waitUntil("two chips", () -> AppDriver.findAll(form.getWindow().getDecorView(), R.id.PnlMultiItemRemove, View.class).size() == 2);
        AppDriver.findAll(form.getWindow().getDecorView(), R.id.PnlMultiItemRemove, View.class).get(0).performClick();
        AppDriver.waitUntil("one chip left", () -> "u2".equals(value(form, "Team")));
        assertFalse(AppDriver.visibleTexts(form).contains("Ayse Kaya"));

        shadowOf(form).clickMenuItem(R.id.itemSave);
        AppDriver.waitUntil("the stored audit", () -> AppDriver.server.records("audits").size() == 1);
        assertEquals("u2", AppDriver.server.records("audits").get(0).getAsJsonObject().get("Team").getAsString());
    }

    @Test
    public void aScannedCodeFillsTheBarcodeCombo() {
        Activity form = openForm("Audits/Form");
        // Row 7's barcode icon starts LoginQRCodeActivity for a result. Feeding back SCAN_RESULT
        // "u2" sets "Lead" to u2 and shows the matching name "Demo User".
        row(form, 7, R.id.ImgBarcodeReader).performClick();
        Intent scan = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(LoginQRCodeActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "u2"));
        AppDriver.waitUntil("the looked-up auditor", () -> "u2".equals(value(form, "Lead")));
        AppDriver.waitUntil("the shown auditor", () -> AppDriver.visibleTexts(form).contains("Demo User"));
    }

    @Test
    public void aPickSetsAndFiltersOnlyTheFieldsItsEventsNameOnThisTabAndTheNext() {
        Activity form = openForm("Audits/Form");
        row(form, 5, R.id.PnlComboBoxItem).performClick();
        Activity auditors = AppDriver.next(form);
        AppDriver.waitUntil("the choices", () -> AppDriver.visibleTexts(auditors).contains("Demo User"));
        // Picking the second choice (Demo User, u2) fires the combo's events: Lead is set to u2,
        // Rate to "2", and Team is cleared to "".
        AppDriver.findAll(auditors.getWindow().getDecorView(), R.id.PnlClick, View.class).get(1).performClick();
        AppDriver.waitUntil("the lead set from the pick", () -> "u2".equals(value(form, "Lead")));
        assertEquals("", value(form, "Team"));
        assertEquals("2", value(form, "Rate"));

        AppDriver.comeBack(form);
        // Opening Team afterwards lists only the lead's team: "Ayse Kaya" is shown and "Demo User"
        // is not.
        row(form, 6, R.id.PnlHeader).performClick();
        Activity team = AppDriver.next(form);
        AppDriver.waitUntil("the lead's team", () -> AppDriver.visibleTexts(team).contains("Ayse Kaya"));
        assertFalse(AppDriver.visibleTexts(team).contains("Demo User"));

        team.finish();
        AppDriver.comeBack(form);
        ((ViewPager) form.findViewById(R.id.QdmsViewPager)).setCurrentItem(1);
        AppDriver.waitUntil("the findings tab", () -> !AppDriver.findAll(form.getWindow().getDecorView(), R.id.FabSubTemplate1, View.class).isEmpty());
        AppDriver.findAll(form.getWindow().getDecorView(), R.id.FabSubTemplate1, View.class).get(0).performClick();
        Activity finding = AppDriver.next(form);
        AppDriver.waitUntil("the finding form", () -> !AppDriver.findAll(finding.getWindow().getDecorView(), R.id.PnlComboBoxItem, View.class).isEmpty());
        AppDriver.findAll(finding.getWindow().getDecorView(), R.id.PnlComboBoxItem, View.class).get(0).performClick();
        Activity owners = AppDriver.next(finding);
        AppDriver.waitUntil("the lead's team as owners", () -> AppDriver.visibleTexts(owners).contains("Ayse Kaya"));
        assertFalse(AppDriver.visibleTexts(owners).contains("Demo User"));
    }

    @Test
    public void aConditionOnTheWorkedOutCostRefusesTheSave() {
        Activity form = openForm("Audits/Form");
        // 60 hours gives a cost of 120,000, which is above the budget of 100 named in the
        // condition's message. The save is refused with that message, and no audit is stored.
        textBox(form, 0).setText("60");
        AppDriver.waitUntil("the worked-out cost", () -> "120,000".equals(value(form, "Cost")));
        shadowOf(form).clickMenuItem(R.id.itemSave);
        AppDriver.waitUntil("the refusal", () -> AppDriver.visibleTexts(form).toString().contains("The cost is over the budget of 100."));
        assertTrue(AppDriver.server.records("audits").isEmpty());
    }

    @Test
    public void aCallbackSaveRefusedByItsConditionLeavesTheTabsUsable() {
        // Setting ServiceMethodType to 2 on tab 0's Attribute turns the save into a callback save.
        // After the same refusal, selecting tab 1 must still move the ViewPager.
        AppDriver.screenTab("Audits/Form", 0).getAsJsonObject("Attribute").addProperty("ServiceMethodType", 2);
        Activity form = openForm("Audits/Form");
        textBox(form, 0).setText("60");
        AppDriver.waitUntil("the worked-out cost", () -> "120,000".equals(value(form, "Cost")));
        shadowOf(form).clickMenuItem(R.id.itemSave);
        AppDriver.waitUntil("the refusal", () -> AppDriver.visibleTexts(form).toString().contains("The cost is over the budget of 100."));
        ((TabLayout) form.findViewById(R.id.tabs)).getTabAt(1).select();
        assertEquals(1, ((ViewPager) form.findViewById(R.id.QdmsViewPager)).getCurrentItem());
    }

    @Test
    public void aButtonRunsItsCallbackService() {
        Activity form = openForm("Documents/New");
        // Typing "Plan" gives the summary "Plan (Draft)". Changing State to "Review" does not work
        // the summary out again; only the service behind row 3's button turns it into "Plan
        // (Review)".
        textBox(form, 0).setText("Plan");
        AppDriver.waitUntil("the worked-out summary", () -> AppDriver.visibleTexts(form).contains("Plan (Draft)"));
        textBox(form, 1).setText("Review");
        AppDriver.waitUntil("the new state", () -> "Review".equals(value(form, "State")));
        assertEquals("Plan (Draft)", value(form, "Summary"));
        row(form, 3, R.id.PnlButtonItem).performClick();
        AppDriver.waitUntil("the summary worked out again", () -> AppDriver.visibleTexts(form).contains("Plan (Review)"));
    }

    @Test
    public void aCounterShowsItsCountAndALabelsFilesOpenInTheViewer() {
        Activity form = openForm("Documents/New");
        // Row 7's counter reads "3". Clicking row 4's label opens a bottom sheet of files, and
        // choosing "Form" starts an ACTION_VIEW intent on the server address followed by
        // "Pages/form.pdf".
        assertEquals("3", ((TextView) row(form, 7, R.id.TxtCount)).getText().toString());
        row(form, 4, R.id.TxtLabel).performClick();
        AppDriver.waitUntil("the files", () -> AppDriver.visibleTexts(form).contains("Form"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        for (TextView title : AppDriver.findAll(sheet.getWindow().getDecorView(), R.id.bottom_sheet_title, TextView.class)) {
            if (title.getText().toString().equals("Form")) {
                ((View) title.getParent()).performClick();
            }
        }
        Intent viewer = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(standIn.address + "Pages/form.pdf", viewer.getDataString());
    }

    @Test
    public void aWebViewButtonOpensItsPage() {
        Activity form = openForm("Documents/New");
        // Row 5's button starts a web-view activity that loads the server address followed by
        // "Pages/guide".
        row(form, 5, R.id.PnlButtonItem).performClick();
        Activity page = AppDriver.next(form);
        WebView web = page.findViewById(R.id.WebViewPnl);
        assertEquals(standIn.address + "Pages/guide", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aPickedDocumentIsAttachedAndSavedEncoded() throws Exception {
        // A temporary file with known bytes lets the saved Base64 value be decoded and compared
        // with them.
        File scan = File.createTempFile("scan", ".pdf");
        Files.write(scan.toPath(), "%PDF-1.4 scan".getBytes());
        Activity form = openForm("Documents/New");
        // Storage permissions are granted so that the attach button goes on to start the file
        // picker.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        textBox(form, 0).setText("Scanned plan");
        AppDriver.waitUntil("the worked-out summary", () -> AppDriver.visibleTexts(form).contains("Scanned plan (Draft)"));
        row(form, 6, R.id.BtnAddDocument).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // The picker is launched from the intent the form started. It asks the system with
        // ACTION_GET_CONTENT, gets the file's Uri back, and its result is then handed to the form
        // as the form's own activity result.
        Activity picker = AppDriver.launch(FilePickerActivity.class, pick);
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(scan)));
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Once the file is attached, row 6's control text becomes the file name.
        AppDriver.waitUntil("the attached file", () -> scan.getName().equals(((DynamicActivity) form).getTabs().get(0).areas.get(0).fields.get(0).get(6).control.text));
        // Clicking the label toggles the full-screen preview: the first click shows it and the
        // second hides it.
        row(form, 6, R.id.PnlLabelItem).performClick();
        assertEquals(View.VISIBLE, row(form, 6, R.id.fullScreenImageView).getVisibility());
        row(form, 6, R.id.PnlLabelItem).performClick();
        assertEquals(View.GONE, row(form, 6, R.id.fullScreenImageView).getVisibility());

        shadowOf(form).clickMenuItem(R.id.itemSave);
        AppDriver.waitUntil("the stored document", () -> AppDriver.server.records("documents").toString().contains("Scanned plan"));
        // More than one document may be stored, so the loop keeps the record whose JSON contains
        // the typed title; the last match wins. Its Scan field holds the file bytes in Base64,
        // which the MIME decoder reads even if the text has line breaks.
        JsonObject stored = null;
        for (JsonElement record : AppDriver.server.records("documents")) {
            if (record.toString().contains("Scanned plan")) {
                stored = record.getAsJsonObject();
            }
        }
        assertEquals("%PDF-1.4 scan", new String(Base64.getMimeDecoder().decode(stored.get("Scan").getAsString())));
    }

    @Test
    public void aGroupsUsersAreTickedInTheCheckSheetOfAMultiComboAndAMultiTree() {
        Activity form = openForm("Audits/Form");
        // The text both keys produce once they are ticked. The group starts with u1 ticked and u2
        // not, and ticking u2 in the sheet gives this value.
        String ticked = "{\"Key\":\"u1\",\"Value\":\"Ayse Kaya\",\"Selected\":true},{\"Key\":\"u2\",\"Value\":\"Demo User\",\"Selected\":true}";
        for (String id : new String[]{"Approvers", "Reviewers"}) {
            // Approvers is row 9, a multi combo, and Reviewers is row 14, a multi tree; both open
            // their check sheet as a dialog.
            row(form, id.equals("Approvers") ? 9 : 14, R.id.PnlComboBoxMultiItem).performClick();
            AppDriver.waitUntil("the group's users", () -> AppDriver.visibleTexts(form).contains("Demo User"));
            Dialog sheet = ShadowDialog.getLatestDialog();
            List<CheckBox> ticks = AppDriver.findAll(sheet.getWindow().getDecorView(), R.id.bottom_sheet_check, CheckBox.class);
            assertTrue(ticks.get(0).isChecked());
            assertFalse(ticks.get(1).isChecked());
            ((View) ticks.get(1).getParent()).performClick();
            assertTrue(ticks.get(1).isChecked());
            AppDriver.waitUntil("the tick in the value", () -> value(form, id).contains(ticked));
            sheet.dismiss();
        }

        shadowOf(form).clickMenuItem(R.id.itemSave);
        AppDriver.waitUntil("the stored audit", () -> AppDriver.server.records("audits").size() == 1);
        assertTrue(AppDriver.server.records("audits").get(0).getAsJsonObject().get("Approvers").getAsString().contains(ticked));
        assertTrue(AppDriver.server.records("audits").get(0).getAsJsonObject().get("Reviewers").getAsString().contains(ticked));
    }

    /**
     * Finds the single-select row in the list whose TxtContent matches the text.
     */
    private static View rowWith(Activity list, String text) {
        return AppDriver.rowWith(list, R.id.TxtContent, text, R.id.PnlSingleSelectItem);
    }

    @Test
    public void aTreeDrillsDownAndBackByItsBreadcrumbAndPicksALeaf() {
        Activity form = openForm("Audits/Form");
        // Row 10 is the "Unit" tree. PnlClickSubContent on "Production" shows its children, the
        // "Units" breadcrumb goes back to the top level, and PnlClick on a leaf picks it, storing
        // "P2" and finishing the list.
        row(form, 10, R.id.PnlComboBoxItem).performClick();
        Activity units = AppDriver.next(form);
        AppDriver.waitUntil("the top level", () -> AppDriver.visibleTexts(units).contains("Production"));
        rowWith(units, "Production").findViewById(R.id.PnlClickSubContent).performClick();
        AppDriver.waitUntil("the level below", () -> AppDriver.visibleTexts(units).contains("Line 2"));
        for (TextView crumb : AppDriver.findAll(units.getWindow().getDecorView(), R.id.TxtBreadcrumbText, TextView.class)) {
            if (crumb.getText().toString().equals("Units")) {
                ((View) crumb.getParent()).performClick();
            }
        }
        AppDriver.waitUntil("back at the top", () -> !AppDriver.visibleTexts(units).contains("Line 2"));
        rowWith(units, "Production").findViewById(R.id.PnlClickSubContent).performClick();
        AppDriver.waitUntil("the level below again", () -> AppDriver.visibleTexts(units).contains("Line 2"));
        rowWith(units, "Line 2").findViewById(R.id.PnlClick).performClick();
        AppDriver.waitUntil("the picked leaf", () -> "P2".equals(value(form, "Unit")));
        assertTrue(units.isFinishing());
    }

    @Test
    public void aMultiTreeTicksLeavesBelowItsTopLevelAsChips() {
        Activity form = openForm("Audits/Form");
        row(form, 13, R.id.PnlHeader).performClick();
        Activity units = AppDriver.next(form);
        AppDriver.waitUntil("the top level", () -> AppDriver.visibleTexts(units).contains("Production"));
        AppDriver.rowWith(units, R.id.TxtContent, "Production", R.id.PnlMultiSelectItem).findViewById(R.id.PnlClick).performClick();
        AppDriver.waitUntil("the level below", () -> AppDriver.visibleTexts(units).contains("Line 2"));
        AppDriver.rowWith(units, R.id.TxtContent, "Line 1", R.id.PnlMultiSelectItem).findViewById(R.id.PnlClick).performClick();
        AppDriver.rowWith(units, R.id.TxtContent, "Line 2", R.id.PnlMultiSelectItem).findViewById(R.id.PnlClick).performClick();
        AppDriver.waitUntil("both lines", () -> "P1;P2".equals(value(form, "Lines")));
        units.finish();
        AppDriver.comeBack(form);
        // row() returns null when the chip list is not in the bound row, so the null check comes
        // before the count of two chips. Removing the first chip leaves "P2".
        AppDriver.waitUntil("two chips", () -> row(form, 13, R.id.PnlItemList) != null
                && ((ViewGroup) row(form, 13, R.id.PnlItemList)).getChildCount() == 2);
        row(form, 13, R.id.PnlMultiItemRemove).performClick();
        AppDriver.waitUntil("one line left", () -> "P2".equals(value(form, "Lines")));
    }
}
