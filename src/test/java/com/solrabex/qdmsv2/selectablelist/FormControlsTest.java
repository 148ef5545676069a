package com.solrabex.qdmsv2.selectablelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.solrabex.qdmsv2.AppDriver;
import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A record form's controls: check box, date-time, a formula, the read-only rule, and the values
 * reaching the stored record.
 */
@RunWith(RobolectricTestRunner.class)
public class FormControlsTest {
    @Rule
    public final AppDriver.StandIn standIn = new AppDriver.StandIn();

    private static String value(Activity form, String id) {
        for (com.solrabex.qdmsv2.restApi.models.qdmsController.Field f : ((DynamicActivity) form).getTabs().get(0).areas.get(0).fields.get(0)) {
            if (f.control.id.equals(id)) {
                return f.control.value;
            }
        }
        return null;
    }

    private static EditText textBox(Activity form, int index) {
        return AppDriver.findAll(form.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).get(index);
    }

    @Test
    public void everyControlsValueReachesTheRecord() {
        Activity form = AppDriver.openScreen(standIn.address, "Audits/Form");
        AppDriver.waitUntil("the form", () -> !AppDriver.findAll(form.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).isEmpty());

        AppDriver.findAll(form.getWindow().getDecorView(), R.id.PnlCheckboxItem, android.view.View.class).get(0).performClick();
        AppDriver.waitUntil("the ticked box", () -> "true".equals(value(form, "Done")));

        AppDriver.findAll(form.getWindow().getDecorView(), R.id.PnlDateTimePickerItem, android.view.View.class).get(0).performClick();
        AppDriver.waitUntil("the date picker", () -> form.getFragmentManager().findFragmentByTag("Start") != null);
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog date =
                (com.wdullaer.materialdatetimepicker.date.DatePickerDialog) form.getFragmentManager().findFragmentByTag("Start");
        date.onDayOfMonthSelected(2026, 11, 24);
        date.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        AppDriver.waitUntil("the time picker", () -> form.getFragmentManager().findFragmentByTag("Start") instanceof com.wdullaer.materialdatetimepicker.time.TimePickerDialog);
        ((android.app.DialogFragment) form.getFragmentManager().findFragmentByTag("Start")).getDialog()
                .findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_cancel).performClick();
        AppDriver.waitUntil("the date kept with a time", () -> value(form, "Start").matches("24\\.12\\.2026 \\d\\d:\\d\\d"));

        textBox(form, 0).setText("1,5");
        AppDriver.waitUntil("the worked-out cost", () -> "3,000".equals(value(form, "Cost")));

        shadowOf(form).clickMenuItem(R.id.itemSave);
        AppDriver.waitUntil("the stored audit", () -> AppDriver.server.records("audits").size() == 1);
        JsonObject audit = AppDriver.server.records("audits").get(0).getAsJsonObject();
        assertEquals("true", audit.get("Done").getAsString());
        assertEquals("1,5", audit.get("Hours").getAsString());
        assertEquals("3,000", audit.get("Cost").getAsString());
        assertTrue(audit.get("Start").getAsString().startsWith("24.12.2026 "));
    }

    @Test
    public void aReadOnlyFormCannotBeEdited() {
        Activity dashboard = AppDriver.next(AppDriver.logIn(standIn.address, "demo", "demo123"));
        Activity form = AppDriver.launch(DynamicActivity.class, new Intent(dashboard, DynamicActivity.class)
                .putExtra("ServicePath", "Audits/Form").putExtra("IsReadonly", true));
        AppDriver.waitUntil("the form", () -> !AppDriver.findAll(form.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).isEmpty());
        assertFalse(textBox(form, 0).isEnabled());
        CheckBox box = AppDriver.findAll(form.getWindow().getDecorView(), R.id.ChkBxItemSelected, CheckBox.class).get(0);
        AppDriver.findAll(form.getWindow().getDecorView(), R.id.PnlCheckboxItem, android.view.View.class).get(0).performClick();
        assertFalse(box.isChecked());
    }

    @Test
    public void aComboPicksItsValueFromTheSelectableList() {
        Activity form = AppDriver.openScreen(standIn.address, "Audits/Form");
        AppDriver.waitUntil("the form", () -> !AppDriver.findAll(form.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).isEmpty());
        ((com.marshalchen.ultimaterecyclerview.UltimateRecyclerView) form.findViewById(R.id.FormTemplate1RV)).mRecyclerView.scrollToPosition(5);
        AppDriver.waitUntil("the combo row", () -> !AppDriver.findAll(form.getWindow().getDecorView(), R.id.PnlComboBoxItem, android.view.View.class).isEmpty());
        AppDriver.findAll(form.getWindow().getDecorView(), R.id.PnlComboBoxItem, android.view.View.class).get(0).performClick();
        Activity list = AppDriver.next(form);
        AppDriver.waitUntil("the choices", () -> AppDriver.visibleTexts(list).contains("Demo User"));
        AppDriver.findAll(list.getWindow().getDecorView(), R.id.PnlClick, android.view.View.class).get(1).performClick();
        AppDriver.waitUntil("the picked value", () -> "u2".equals(value(form, "Auditor")));
        assertTrue(list.isFinishing());
        AppDriver.waitUntil("the shown choice", () -> AppDriver.visibleTexts(form).contains("Demo User"));
    }

    @Test
    public void aMultiComboAddsAndRemovesChips() {
        Activity form = AppDriver.openScreen(standIn.address, "Audits/Form");
        AppDriver.waitUntil("the form", () -> !AppDriver.findAll(form.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).isEmpty());
        ((com.marshalchen.ultimaterecyclerview.UltimateRecyclerView) form.findViewById(R.id.FormTemplate1RV)).mRecyclerView.scrollToPosition(6);
        AppDriver.waitUntil("the multi combo row", () -> !AppDriver.findAll(form.getWindow().getDecorView(), R.id.PnlHeader, android.view.View.class).isEmpty());
        AppDriver.findAll(form.getWindow().getDecorView(), R.id.PnlHeader, android.view.View.class).get(0).performClick();
        Activity list = AppDriver.next(form);
        AppDriver.waitUntil("the choices", () -> AppDriver.visibleTexts(list).contains("Demo User"));
        AppDriver.findAll(list.getWindow().getDecorView(), R.id.PnlClick, android.view.View.class).get(0).performClick();
        AppDriver.findAll(list.getWindow().getDecorView(), R.id.PnlClick, android.view.View.class).get(1).performClick();
        assertFalse(list.isFinishing());
        AppDriver.waitUntil("both picks", () -> "u1,u2".equals(value(form, "Team")));
        list.finish();
        AppDriver.comeBack(form);
        AppDriver.waitUntil("two chips", () -> AppDriver.findAll(form.getWindow().getDecorView(), R.id.PnlMultiItemRemove, android.view.View.class).size() == 2);
        AppDriver.findAll(form.getWindow().getDecorView(), R.id.PnlMultiItemRemove, android.view.View.class).get(0).performClick();
        AppDriver.waitUntil("one chip left", () -> "u2".equals(value(form, "Team")));
        assertFalse(AppDriver.visibleTexts(form).contains("Ayse Kaya"));

        shadowOf(form).clickMenuItem(R.id.itemSave);
        AppDriver.waitUntil("the stored audit", () -> AppDriver.server.records("audits").size() == 1);
        assertEquals("u2", AppDriver.server.records("audits").get(0).getAsJsonObject().get("Team").getAsString());
    }

    @Test
    public void aScannedCodeFillsTheBarcodeCombo() {
        Activity form = AppDriver.openScreen(standIn.address, "Audits/Form");
        AppDriver.waitUntil("the form", () -> !AppDriver.findAll(form.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).isEmpty());
        ((com.marshalchen.ultimaterecyclerview.UltimateRecyclerView) form.findViewById(R.id.FormTemplate1RV)).mRecyclerView.scrollToPosition(7);
        AppDriver.waitUntil("the barcode combo row", () -> !AppDriver.findAll(form.getWindow().getDecorView(), R.id.ImgBarcodeReader, android.view.View.class).isEmpty());
        AppDriver.findAll(form.getWindow().getDecorView(), R.id.ImgBarcodeReader, android.view.View.class).get(0).performClick();
        Intent scan = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(com.solrabex.qdmsv2.ui.login.LoginQRCodeActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "u1"));
        AppDriver.waitUntil("the looked-up auditor", () -> "u1".equals(value(form, "Lead")));
        AppDriver.waitUntil("the shown auditor", () -> AppDriver.visibleTexts(form).contains("Ayse Kaya"));
    }

    @Test
    public void aPickSetsAndFiltersOnlyTheFieldsItsEventsName() {
        Activity form = AppDriver.openScreen(standIn.address, "Audits/Form");
        AppDriver.waitUntil("the form", () -> !AppDriver.findAll(form.getWindow().getDecorView(), R.id.TxtEditable, EditText.class).isEmpty());
        ((com.marshalchen.ultimaterecyclerview.UltimateRecyclerView) form.findViewById(R.id.FormTemplate1RV)).mRecyclerView.scrollToPosition(5);
        AppDriver.waitUntil("the combo row", () -> !AppDriver.findAll(form.getWindow().getDecorView(), R.id.PnlComboBoxItem, android.view.View.class).isEmpty());
        AppDriver.findAll(form.getWindow().getDecorView(), R.id.PnlComboBoxItem, android.view.View.class).get(0).performClick();
        Activity auditors = AppDriver.next(form);
        AppDriver.waitUntil("the choices", () -> AppDriver.visibleTexts(auditors).contains("Demo User"));
        AppDriver.findAll(auditors.getWindow().getDecorView(), R.id.PnlClick, android.view.View.class).get(1).performClick();
        AppDriver.waitUntil("the lead set from the pick", () -> "u2".equals(value(form, "Lead")));
        assertEquals("", value(form, "Team"));
        assertEquals("2", value(form, "Rate"));

        AppDriver.comeBack(form);
        ((com.marshalchen.ultimaterecyclerview.UltimateRecyclerView) form.findViewById(R.id.FormTemplate1RV)).mRecyclerView.scrollToPosition(6);
        AppDriver.waitUntil("the multi combo row", () -> !AppDriver.findAll(form.getWindow().getDecorView(), R.id.PnlHeader, android.view.View.class).isEmpty());
        AppDriver.findAll(form.getWindow().getDecorView(), R.id.PnlHeader, android.view.View.class).get(0).performClick();
        Activity team = AppDriver.next(form);
        AppDriver.waitUntil("the lead's team", () -> AppDriver.visibleTexts(team).contains("Ayse Kaya"));
        assertFalse(AppDriver.visibleTexts(team).contains("Demo User"));
    }
}
