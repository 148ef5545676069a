/*
 * Shows one tab of a dynamic form as a list of field rows, each drawn by a binder chosen by its
 * control type, and runs the rule events attached to fields when their values change. The rows
 * come from the hosting DynamicActivity's areas for this tab. Links between fields are seeded as
 * filter criteria, and after each change the rows are handed back through the activity's
 * updateFields. Changes arrive in three ways: EventBus events (text, check box, date-time,
 * barcode), local broadcasts from pickers on an action unique to this instance, and activity
 * results from the scanner or asset picker. A barcode or asset code is looked up through
 * ApiService, and the first returned row is applied to the row recorded by onReadBarcode, so that
 * event must come before the search. Date-time rules can also post OtherTabChangeDataEvent so that
 * fields on other tabs are set.
 */
package com.solrabex.qdmsv2.selectablelist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zbra.androidlinq.Linq;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.network.callbacks.ErrorNotifier;
import com.solrabex.qdmsv2.base.BaseFragment;
import com.solrabex.qdmsv2.common.ControlType;
import com.solrabex.qdmsv2.common.DataType;
import com.solrabex.qdmsv2.common.FieldAction;
import com.solrabex.qdmsv2.common.PageType;
import com.solrabex.qdmsv2.common.PageViewType;
import com.solrabex.qdmsv2.common.RequestCode;
import com.solrabex.qdmsv2.service.ApiService;
import com.solrabex.qdmsv2.service.SessionManager;
import com.solrabex.qdmsv2.events.BarcodeEvent;
import com.solrabex.qdmsv2.events.CheckBoxEvent;
import com.solrabex.qdmsv2.events.ComboBoxBarcodeEvent;
import com.solrabex.qdmsv2.events.DateTimeChangedEvent;
import com.solrabex.qdmsv2.events.OtherTabChangeDataEvent;
import com.solrabex.qdmsv2.events.TextBoxEvent;
import com.solrabex.qdmsv2.form.binder.CheckBoxBinder;
import com.solrabex.qdmsv2.form.binder.SingleComboBoxBinder;
import com.solrabex.qdmsv2.form.binder.FormComboBoxBinder;
import com.solrabex.qdmsv2.form.binder.FormDatePickerBinder;
import com.solrabex.qdmsv2.form.binder.FormDateTimePickerBinder;
import com.solrabex.qdmsv2.form.binder.LabelBinder;
import com.solrabex.qdmsv2.form.binder.TextBoxBinder;
import com.solrabex.qdmsv2.form.binder.TimePickerBinder;
import com.solrabex.qdmsv2.helpers.ReflectionHelper;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.restApi.models.GenericResultModel;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Area;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Control;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Criteria;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Event;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.restApi.models.qdmsController.QDMSController;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Tab;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.udojava.evalex.Expression;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment for one form tab; it keeps the tab's rows, the adapter that draws them, and the state
 * that ties picker and barcode results back to a row.
 */
public class FormTemplate2Fragment extends BaseFragment {

    /**
     * Flat list of every row of every area of this tab; the adapter holds this same list object,
     * so refilling it here changes what the adapter shows.
     */
    private final List<Field> fields = new ArrayList<>();
    // matches the values written in square brackets inside a formula
    private final Pattern bracketPattern = Pattern.compile("\\[(.*?)\\]");
    /**
     * Built in setupRecyclerView; it is null until then, and every event handler that reads rows
     * goes through it.
     */
    public FieldAdapter adapter;
    /**
     * Stays -1 until onCreate reads the "TabPosition" argument; it selects which of the activity's
     * tabs this fragment loads and writes back.
     */
    private Integer tabPosition = -1;
    private UltimateRecyclerView recyclerView;
    private DynamicActivity activity;
    /**
     * Action name unique to this instance, built in onActivityCreated and passed to the combo box
     * binders so their picker results come back only here.
     */
    private String broadcastAction;
    /**
     * Row that a barcode search fills in; onReadBarcode sets it and searchBarcode reads it.
     */
    private int selectedRowPosition;
    /**
     * Ensures the sticky header decoration is added at most once per fragment instance.
     */
    private boolean firstLoad = true;
    /**
     * From the "IsReadonly" argument; it hides the approve menu and is passed to every binder
     * except the label binder.
     */
    private boolean readonly;

    /**
     * Packs the arguments under fixed keys; onCreate reads back "TabPosition" and "IsReadonly"
     * from the same keys, so these keys and those reads must change together.
     */
    public static FormTemplate2Fragment newInstance(int tabPosition, String servicePath, int comeToTabPosition, int comeToRowPosition, boolean isReadonly) {
        FormTemplate2Fragment fragment = new FormTemplate2Fragment();
        Bundle args = new Bundle();
        args.putInt("TabPosition", tabPosition);
        args.putString("ServicePath", servicePath);
        args.putInt("ComeToTabPosition", comeToTabPosition);
        args.putInt("ComeToRowPosition", comeToRowPosition);
        args.putBoolean("IsReadonly", isReadonly);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs the events of a text box whose value has just changed. For CalculateBeforeSetData it
     * evaluates a numeric formula built from other fields' values and writes the result into the
     * event's target row.
     */
    private void runTextBoxEvents(int position, String changedText, Field field) {
        if (field.control.events != null && field.control.events.size() > 0) {
            for (Event event : field.control.events) {

                // Each event is matched by its process type; actions with no case here are
                // ignored.
                switch (FieldAction.fromValue(event.processType)) {
                    case FilterData:
                        Field field3 = Linq.stream(fields).where(f -> f.control.id.equals(event.controlId)).select(f -> f).firstOrNull();
                        adapter.indexOfField(field3);
                        break;
                    // The formula names fields by control id. Each id is replaced with that
                    // field's value, or with "0" when the value is empty, so a blank field counts
                    // as zero.
                    case CalculateBeforeSetData:
                        String changedText4 = "";
                        String questionText2 = event.formula;
                        Field field2 = Linq.stream(fields).where(f -> f.control.id.equals(event.controlId)).select(f -> f).firstOrNull();
                        int selectedPosition2 = adapter.indexOfField(field2);

                        // This is a plain text replace, so every occurrence of the id text in the
                        // formula is replaced, including occurrences inside a longer id.
                        for (String formulaKey : event.formulaKeys) {
                            Field keyField = Linq.stream(fields).where(f -> f.control.id.equals(formulaKey)).select(f -> f).firstOrNull();
                            changedText4 = TextUtils.isEmpty(keyField.control.value) ? "0" : keyField.control.value;
                            questionText2 = questionText2.replace(formulaKey, changedText4);
                        }
                        // Values use a comma as the decimal mark, which EvalEx does not read, so
                        // commas become dots before parsing. For example, "A*B" with A="2,5" and B
                        // empty becomes "2.5*0".
                        Expression expression = new Expression(questionText2.replace(",", ".")).setPrecision(21);

                        BigDecimal result = expression.eval();
                        // Rounding mode 0 is BigDecimal.ROUND_UP, so the result keeps three
                        // decimals and is rounded away from zero: 1.2341 becomes 1.235.
                        result = result.setScale(3, 0);


                        // The dot goes back to a comma so the result matches how the form shows
                        // numbers; for example, 7.5 is stored as "7,500".
                        field2.control.value = result.toEngineeringString().replace(".", ",");
                        // Passing the field as payload redraws only the target row.
                        adapter.notifyItemChanged(selectedPosition2, field2);


                        break;
                }
            }
        }
    }

    /**
     * Runs the events of a date, time or date-time field after its value changes. QuestionAction
     * asks a yes/no question and pushes values to other tabs. CalculateBeforeSetData computes a
     * minute difference or sum from bracketed dates and writes it into a row of this tab. The try
     * only covers the synchronous part: the dialog callbacks run later, outside it.
     */
    @SuppressLint({"ResourceAsColor"})
    private void runDateTimeEvents(Field field) {
        try {
            if (field.control.events != null && field.control.events.size() > 0) {
                for (Event event : field.control.events) {

                    switch (FieldAction.fromValue(event.processType)) {
                        case QuestionAction:

                            // No dialog is shown when the event has no question text, and then
                            // neither branch runs.
                            if (!TextUtils.isEmpty(event.questionMessage)) {
                                new MaterialDialog.Builder(Objects.requireNonNull(getActivity()))
                                        .title(R.string.app_name)
                                        .content(event.questionMessage)
                                        .positiveText(R.string.evet)
                                        .negativeText(R.string.hayir)
                                        .positiveColor(R.color.colorSecondaryDark)
                                        .negativeColor(R.color.colorSecondaryDark)
                                        .onPositive((dialog1, which) -> {

                                            // The yes branch only acts on follow-up events that
                                            // name a tab other than this one; events with no tab,
                                            // or with this tab, are skipped.
                                            if (event.yesActionEvent != null && event.yesActionEvent.size() > 0) {
                                                for (Event yesEventAction : event.yesActionEvent) {
                                                    if (yesEventAction.whichTab != null && !tabPosition.equals(yesEventAction.whichTab)) {
                                                        switch (FieldAction.fromValue(yesEventAction.processType)) {
                                                            case SetDataFindOtherTab:

                                                                // The receiving tab finds its own control by id and
                                                                // takes this field's current value.
                                                                EventBus.getDefault().post(new OtherTabChangeDataEvent(yesEventAction.controlId, field.control.value));

                                                                break;
                                                            case CalculateBeforeSetData:
                                                                String changedText = "";
                                                                String questionText = yesEventAction.formula;
                                                                // Here an empty key value becomes an empty string,
                                                                // not "0", because the values are dates inside
                                                                // brackets, and an empty bracket pair is skipped
                                                                // below.
                                                                for (String formulaKey : yesEventAction.formulaKeys) {
                                                                    Field field1 = Linq.stream(fields).where(f -> f.control.id.equals(formulaKey)).select(f -> f).firstOrNull();
                                                                    questionText = questionText.replace(formulaKey, TextUtils.isEmpty(field1.control.value) ? "" : field1.control.value);
                                                                }

                                                                List<Date> dateList2 = new ArrayList<>();

                                                                // Collects each non-empty bracketed value in order;
                                                                // only the first two parsed dates are used, so the
                                                                // formula must hold at least two.
                                                                Matcher match = bracketPattern.matcher(questionText);
                                                                while (match.find()) {
                                                                    if (!TextUtils.isEmpty(match.group(1)))
                                                                        dateList2.add(ProgressHelper.getInstance(activity).parseValue(DataType.DateTime.getValue(), match.group(1), Date.class));
                                                                    Log.e("REGEXXXX", match.group(1));
                                                                }
                                                                // result in minutes
                                                                if (questionText.contains("-")) {
                                                                    // The millisecond difference is divided by 60000 and
                                                                    // truncated toward zero, so dates 150 seconds apart
                                                                    // give "2".
                                                                    changedText = String.valueOf((dateList2.get(0).getTime() - dateList2.get(1).getTime()) / (60 * 1000));
                                                                }

                                                                // This check runs after the minus check, so when the
                                                                // text holds both signs the sum overwrites the
                                                                // difference.
                                                                if (questionText.contains("+")) {
                                                                    changedText = String.valueOf((dateList2.get(0).getTime() + dateList2.get(1).getTime()) / (60 * 1000));
                                                                }
                                                                // The computed minutes go to the named control on
                                                                // the other tab.
                                                                EventBus.getDefault().post(new OtherTabChangeDataEvent(yesEventAction.controlId, changedText));

                                                                break;
                                                        }

                                                    }
                                                }
                                            }


                                        })
                                        .onNegative((dialog1, which) -> {
                                            // The no branch sends this field's own value to every
                                            // follow-up event that names another tab, whatever its
                                            // process type.
                                            if (event.noActionEvent != null && event.noActionEvent.size() > 0)
                                                for (Event noEventAction : event.noActionEvent) {
                                                    if (noEventAction.whichTab != null && !tabPosition.equals(noEventAction.whichTab)) {

                                                        EventBus.getDefault().post(new OtherTabChangeDataEvent(noEventAction.controlId, field.control.value));

                                                    }
                                                }
                                        })
                                        .show();
                            }
                            break;

                        // Same date arithmetic as the yes branch, but the result is written into a
                        // row of this tab and that row is redrawn.
                        case CalculateBeforeSetData:
                            String questionText = event.formula;
                            String changedText = "";
                            Field field2 = Linq.stream(fields).where(f -> f.control.id.equals(event.controlId)).select(f -> f).firstOrNull();
                            int selectedPosition2 = adapter.indexOfField(field2);
                            for (String formulaKey : event.formulaKeys) {
                                Field keyField = Linq.stream(fields).where(f -> f.control.id.equals(formulaKey)).select(f -> f).firstOrNull();
                                changedText = TextUtils.isEmpty(keyField.control.value) ? "" : keyField.control.value;
                                questionText = questionText.replace(formulaKey, changedText);
                            }
                            List<Date> dateList = new ArrayList<>();

                            Matcher match = bracketPattern.matcher(questionText);
                            while (match.find()) {
                                if (!TextUtils.isEmpty(match.group(1)))
                                    dateList.add(ProgressHelper.getInstance(activity).parseValue(DataType.DateTime.getValue(), match.group(1), Date.class));
                                Log.e("REGEXXXX", match.group(1));
                            }
                            // result in minutes
                            if (questionText.contains("-")) {
                                // For example, "[a]-[b]" where a is 90 minutes after b stores
                                // "90"; if b is later, the value is negative.
                                field2.control.value = String.valueOf((dateList.get(0).getTime() - dateList.get(1).getTime()) / (60 * 1000));
                            }

                            if (questionText.contains("+")) {
                                field2.control.value = String.valueOf((dateList.get(0).getTime() + dateList.get(1).getTime()) / (60 * 1000));
                            }
                            adapter.notifyItemChanged(selectedPosition2, field2);
                            break;
                    }
                }


            }
        } catch (Exception e) {
            // Any failure, such as a missing key field or fewer than two dates, ends the remaining
            // events and is only logged.
            Log.e("onDateTimeChanged", e.getMessage());
        }
    }

    /**
     * Applies a row chosen in a picker or found by barcode to the row at comeToRowPosition. The
     * chosen row's "ContentText" text becomes the field's text and its "ContentId" text becomes
     * the field's value. When isSelected is false on a multiple-selection field, those entries are
     * removed instead. The field's FilterData and SetData events then update the rows they point
     * at.
     */
    private void applySelectedFields(int comeToRowPosition, List<Field> fields, boolean isSelected) {
        Field field = adapter.getFieldAt(comeToRowPosition);
        copyControlValue(field, fields, "ContentText", "text", "text", isSelected);
        copyControlValue(field, fields, "ContentId", "text", "value", isSelected);

        if (field.control.events != null && field.control.events.size() > 0) {
            for (Event event : field.control.events) {
                switch (FieldAction.fromValue(event.processType)) {
                    case FilterData:

                        // The criteria of the target row are keyed to the chosen row's "ContentId"
                        // text.
                        Field contentId = Linq.stream(fields).where(f -> f.control.id.equals("ContentId")).select(f -> f).firstOrNull();
                        Field search = Linq.stream(this.fields).where(f -> f.control.id.equals(event.controlId)).select(f -> f).firstOrNull();
                        if (search != null) {
                            int position = adapter.indexOfField(search);
                            for (Criteria criteria : event.criterias) {
                                // A criterion already on the target with the same property name
                                // only gets a new start value. Otherwise the event's own Criteria
                                // object is appended, so later selections update that same object.
                                Criteria found = Linq.stream(search.control.criterias).where(f -> f.propertyName.equals(criteria.propertyName)).select(f -> f).firstOrNull();
                                if (found != null) {
                                    found.startValue = contentId.control.text;
                                } else {
                                    criteria.startValue = contentId.control.text;
                                    search.control.criterias.add(criteria);
                                }
                                // This runs once per criterion, so the target row is redrawn as
                                // many times as the event has criteria.
                                adapter.notifyItemChanged(position, search);
                            }
                        }
                        break;
                    case SetData:

                        // Copies into the target row the chosen row's text and value from the
                        // source controls the event names; a source id left empty is skipped.
                        Field setDataControl = Linq.stream(this.fields).where(f -> f.control.id.equals(event.controlId)).select(f -> f).firstOrNull();
                        int position = adapter.indexOfField(setDataControl);
                        if (!TextUtils.isEmpty(event.sourceTextControlId)) {
                            copyControlValue(setDataControl, fields, event.sourceTextControlId, "text", "text", isSelected);
                        }
                        if (!TextUtils.isEmpty(event.sourceValueControlId)) {
                            copyControlValue(setDataControl, fields, event.sourceValueControlId, "text", "value", isSelected);
                        }
                        adapter.notifyItemChanged(position, setDataControl);
                        break;
                }
            }
        }

        // The picked row itself is redrawn last, after any rows its events changed.
        adapter.notifyItemChanged(comeToRowPosition, field);
    }

    /**
     * Looks up a scanned barcode or asset code and applies the result to the row at
     * selectedRowPosition. The request asks for page 1 of a single tab holding one search area,
     * whose only field is a search box with the code as its value and one selected criterion on
     * "Code". It goes to the barcode service address configured on that row's control.
     */
    private void searchBarcode(String barcode) {
        Field field = adapter.getFieldAt(selectedRowPosition);
        Criteria criteria = new Criteria();
        criteria.criteriaType = PageType.ComboboxPage.getValue();
        criteria.isExternalParam = false;
        criteria.isSelected = true;
        criteria.operator = 8;
        criteria.propertyName = "Code";
        Field barcodeField = new Field();
        barcodeField.control.criterias.add(criteria);
        barcodeField.control.value = barcode;
        barcodeField.controlType = ControlType.SearchBox.getValue();
        Area barcodeArea = new Area();
        barcodeArea.type = PageViewType.Search.getValue();
        List<Field> leStateList = new ArrayList<>();
        leStateList.add(barcodeField);
        barcodeArea.fields.add(leStateList);
        // The progress indicator stays visible until either showError or onSuccess hides it.
        ProgressHelper.getInstance(activity).showProgress();
        QDMSController qms = new QDMSController();
        qms.id = null;
        qms.page = 1;
        qms.token = SessionManager.getInstance(activity).getToken();
        List<Tab> selectedTabList = new ArrayList<>();
        Tab selectedTab = new Tab();
        selectedTab.areas.clear();
        selectedTab.areas.add(barcodeArea);
        selectedTabList.add(selectedTab);
        qms.tabs = selectedTabList;
        ApiService.getInstance(activity).getTabs(field.control.attribute.serviceMethodUrlForBarcode, qms, new ErrorNotifier<List<Tab>>(activity) {
            @Override
            public void onFinish() {

            }

            @Override
            public void showError(GenericResultModel errorDescription, boolean hideDialog) {
                // The base notifier handles the error first; the progress indicator is then hidden
                // on the UI thread, because the callback may arrive on another thread.
                super.showError(errorDescription, hideDialog);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressHelper.getInstance(activity).hideProgress();
                    }
                });

            }

            @Override
            public void onSuccess(List<Tab> model) {

                // Rows are changed and redrawn on the UI thread.
                activity.runOnUiThread(() -> {
                    // The reply holds the one tab that was asked for.
                    List<Area> areaList = model.get(0).areas;
                    List<Field> selectedFieldList = new ArrayList<>();
                    for (int j = 0; j < areaList.size(); j++) {
                        Area area = areaList.get(j);
                        // Only Select areas carry results. The first result row is applied as a
                        // selection, and an empty Select area shows a long toast instead.
                        if (area.type.equals(PageViewType.Select.getValue())) {
                            if (area.fields.size() > 0) {

                                selectedFieldList = area.fields.get(0);
                                applySelectedFields(selectedRowPosition, selectedFieldList, true);
                                syncActivityFields();
                            } else
                                Toast.makeText(activity, "Sonuç Bulunamadı", Toast.LENGTH_LONG).show();
                        }
                    }

                    ProgressHelper.getInstance(activity).hideProgress();
                });
            }
        });
    }

    /**
     * Hands the current rows back to the activity. For every row index k of every area j of this
     * tab, updateFields gets the whole adapter list, not just that area's rows. Nothing happens
     * before the activity is set.
     */
    private void syncActivityFields() {
        if (activity != null) {
            List<Area> a = activity.getAreas(tabPosition);
            for (int j = 0; j < a.size(); j++) {
                Area area = a.get(j);

                for (int k = 0; k < area.fields.size(); k++)
                    activity.updateFields(tabPosition, j, k, adapter.getFields());
            }
        }
    }

    /**
     * Needs the inflated view, so it runs from onViewReady. The adapter must be built after
     * activity is set, because the binders take activity in their constructors.
     */
    private void setupRecyclerView() {
        recyclerView = getView().findViewById(R.id.FormTemplate1RV);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Pull-to-refresh is turned off for this list.
        recyclerView.enableDefaultSwipeRefresh(false);

        adapter = new FormTemplate2Fragment.FieldAdapter(fields);
        recyclerView.setAdapter(adapter);
        // The decoration reads header ids and header views from the adapter; firstLoad keeps it
        // from being added again by a later call on this instance.
        if (firstLoad) {
            StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
            recyclerView.addItemDecoration(headersDecoration);
            firstLoad = false;
        }
        // Hands the list to the base fragment's state view handling.
        injectStateView(recyclerView);
    }

    /**
     * Copies one property of a control into another by reflection. It finds in changeListField the
     * row whose control id equals searchField, reads that control's public field named
     * getValueText, and writes the result into the target control's field named setValueText.
     * Class.getField only sees public members, so both names must be public String fields of
     * Control, or the exception is logged and nothing is written. If no row matches, or it has no
     * control, it returns without a change.
     */
    private void copyControlValue(Field selectedRowField, List<Field> changeListField, String searchField, String getValueText, String setValueText, boolean isSelected) {

        String finalData = "";
        Field field = Linq.stream(changeListField).where(f -> f.control.id.equals(searchField)).select(f -> f).firstOrNull();
        try {
            Log.e("searchKey", searchField);
            Log.e("getValueText", getValueText);
            Log.e("setValueText", setValueText);
            if (field == null || field.control == null)
                return;
            java.lang.reflect.Field fieldFrom = Control.class.getField(getValueText);
            String valueFrom = (String) ReflectionHelper.getFieldValue(fieldFrom, field.control);
            finalData = valueFrom;

            // For multiple selection, the target holds a list joined by the multi_chose_separator
            // string. Selecting adds the source value to the end, and deselecting removes its
            // first occurrence. For example, A and B plus C gives A, B, C joined, and then
            // removing B gives A, C.
            if (selectedRowField.control.attribute.isMultipleSelection) {
                java.lang.reflect.Field fieldTo = Control.class.getField(setValueText);
                String valueTo = (String) ReflectionHelper.getFieldValue(fieldTo, selectedRowField.control);

                String[] italianVowelsArray = TextUtils.isEmpty(valueTo) ? new String[0] : valueTo.split(getString(R.string.multi_chose_separator));
                List<String> itemList = new ArrayList<>(Arrays.asList(italianVowelsArray));
                if (isSelected) {
                    // Nothing stops the same value from being added twice.
                    itemList.add(valueFrom);
                } else {
                    itemList.remove(valueFrom);
                }
                finalData = TextUtils.join(getString(R.string.multi_chose_separator), itemList);
            }

            // A null source value is not written, so for a single-selection target the old value
            // stays.
            if (finalData != null) {
                Log.e("finalData", finalData);

                java.lang.reflect.Field fieldTo = Control.class.getField(setValueText);
                ReflectionHelper.setFieldValue(fieldTo, selectedRowField.control, finalData);
            }


        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refills fields with every row of every area of this tab, then seeds filters. When another
     * field has a FilterData event aimed at a field, that field's matching criteria get the other
     * field's current value as start value. Only the first such event per pair counts, and the
     * cost is quadratic in the field count.
     */
    private void loadFieldsAndLinkCriteria() {
        if (activity != null) {
            // A recreated view loads again; the rows of the earlier view are dropped first.
            fields.clear();
            List<Area> a = activity.getAreas(tabPosition);
            for (int j = 0; j < a.size(); j++) {
                Area area = a.get(j);

                for (int k = 0; k < area.fields.size(); k++)
                    fields.addAll(area.fields.get(k));
            }
        }

        // Each field is checked against every field, itself included, for a FilterData event whose
        // controlId names it.
        if (fields != null && fields.size() > 0) {
            for (Field field : fields) {
                for (Field field2 : fields) {
                    if (field2 != null && field2.control != null && field2.control.events != null && field2.control.events.size() > 0) {
                        Event event = Linq.stream(field2.control.events).where(f -> f.processType.equals(FieldAction.FilterData.getValue()) && f.controlId.equals(field.control.id)).select(f -> f).firstOrNull();
                        if (event != null) {
                            for (Criteria criteria : event.criterias) {
                                Criteria found = Linq.stream(field.control.criterias).where(f -> f.propertyName.equals(criteria.propertyName)).select(f -> f).firstOrNull();
                                if (found != null) {
                                    found.startValue = field2.control.value;
                                } else {
                                    criteria.startValue = field2.control.value;
                                    // The event's own Criteria object is appended, so the event
                                    // and the target row share it after this.
                                    field.control.criterias.add(criteria);
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    @Override
    public void loadData() {
        adapter.resetBinders();
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        // The host must be a DynamicActivity; the rows come from it and the binders need it, so it
        // is set before loading rows and before building the adapter.
        activity = (DynamicActivity) getActivity();
        activity.closeOptionsMenu();
        loadFieldsAndLinkCriteria();

        setupRecyclerView();
    }

    @Override
    public void onFragmentCreated(Bundle savedInstanceState) {
    }

    @Override
    protected void onLocalBroadcast(Intent intent) {
        super.onLocalBroadcast(intent);
        Type listType = new TypeToken<ArrayList<Field>>() {
        }.getType();
        List<Field> selectedFieldList = new Gson().fromJson(intent.getStringExtra("SelectedField"), listType);
        applySelectedFields(intent.getIntExtra("ComeToRowPosition", -1), selectedFieldList, intent.getBooleanExtra("isSelected", true));
        // The activity's copy is refreshed after the row change, so other readers of the
        // activity's areas see the new value.
        syncActivityFields();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // A random UUID in the action name keeps broadcasts meant for one tab's fragment from
        // reaching another instance of this fragment.
        broadcastAction = "LOCAL_BROADCAST_QDMS_" + UUID.randomUUID().toString();


        // The receiver is registered before super runs; binders built later read broadcastAction
        // to send their results here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver, new IntentFilter(broadcastAction));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both the scanner result and the asset picker result are searched here, in the fragment
        // that started the scan, and not in every started tab.
        switch (RequestCode.fromValue(requestCode)) {

            case BARCODE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The scanner's code comes from the "SCAN_RESULT" extra; a cancelled scan is
                    // ignored.
                    String barcode = intent.getStringExtra("SCAN_RESULT");
                    Toast.makeText(activity, barcode, Toast.LENGTH_LONG).show();
                    // The code is shown in a long toast and then searched against the row saved in
                    // selectedRowPosition.
                    searchBarcode(barcode);
                }

                break;
            case WEB_VIEW_FOR_ASSET_SELECTED:
                if (resultCode == Activity.RESULT_OK) {
                    // The asset picker returns its code in "ASSET_CODE", which is searched the
                    // same way as a scanned barcode.
                    String barcode = intent.getStringExtra("ASSET_CODE");
                    Toast.makeText(activity, barcode, Toast.LENGTH_LONG).show();
                    searchBarcode(barcode);
                }
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBarcodeEvent(BarcodeEvent barcodeEvent) {
        searchBarcode(barcodeEvent.barcode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Options-menu callbacks are enabled here, so onCreateOptionsMenu runs for this fragment.
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        // Without arguments, tabPosition keeps -1 and readonly keeps false.
        if (bundle != null) {
            tabPosition = bundle.getInt("TabPosition");
            readonly = bundle.getBoolean("IsReadonly", false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so items from another tab do not stay; the approve menu is
        // added only when the form is editable.
        menu.clear();
        if (!readonly)
            getActivity().getMenuInflater().inflate(R.menu.dynamic_activity_approve, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(
                R.layout.form_template_1_fragment, container, false);

        return view;
    }

    /**
     * A tick from this form's check box binder becomes the field's text and value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckBoxChanged(CheckBoxEvent checkBoxEvent) {
        Field field = adapter.getFieldAt(checkBoxEvent.changedPosition);
        // Any form can receive this event, so the control id check makes sure the row at that
        // position is the one that changed. A checked box, for example, stores "true" as both text
        // and value.
        if (checkBoxEvent.changedControlId.equals(field.control.id)) {
            field.control.text = String.valueOf(checkBoxEvent.checkBoxStatu);
            field.control.value = String.valueOf(checkBoxEvent.checkBoxStatu);
            syncActivityFields();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateTimePickerChanged(DateTimeChangedEvent changedEvent) {
        // Every tab's form receives the event; only the tab that holds the field runs its events.
        if (fields.contains(changedEvent.changedData)) {
            runDateTimeEvents(changedEvent.changedData);
            syncActivityFields();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadBarcode(ComboBoxBarcodeEvent comboBoxBarcodeEvent) {


        Field field = adapter.getFieldAt(comboBoxBarcodeEvent.comeToRowPosition);

        Log.e("onReadBarcode", new Gson().toJson(field));

        if (comboBoxBarcodeEvent.comeToControlId.equals(field.control.id)) {
            selectedRowPosition = comboBoxBarcodeEvent.comeToRowPosition;
            int comeToTabPosition = comboBoxBarcodeEvent.comeToTabPosition;


        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // EventBus refuses to register the same subscriber twice, so the check makes a repeated
        // onStart harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onStop() {
        // While stopped, this fragment gets no EventBus events, so changes on a hidden tab are not
        // handled here.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextBoxChanged(TextBoxEvent textBoxEvent) {
        // getFieldAt returns null for a position past the list end, which the next check covers.
        Field field = adapter.getFieldAt(textBoxEvent.changedTextPosition);
        Log.e("degisen", new Gson().toJson(field));
        // Every tab's form receives the event, so only the control that changed takes the text.
        if (field != null && textBoxEvent.changedTextControlId.equals(field.control.id)) {
            field.control.value = textBoxEvent.changedText;
            // The value is stored first so that formulas reading this field in runTextBoxEvents
            // see the new text.
            runTextBoxEvents(textBoxEvent.changedTextPosition, field.control.value, field);
            syncActivityFields();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Adapter that draws each field through the binder registered for its control type and groups
     * rows under sticky section headers.
     */
    class FieldAdapter extends UltimateDifferentViewTypeAdapter {

        private final List<Field> fields;

        /**
         * The list is kept by reference, not copied, so the fragment and its binders see the same
         * rows.
         */
        FieldAdapter(List<Field> fields) {
            this.fields = fields;
            registerBinders();
        }

        /**
         * Registers one binder per supported control type. Both combo box binders get the tab
         * position and broadcast action, so their picker results return to this fragment's
         * receiver.
         */
        void registerBinders() {
            putBinder(ControlType.Label, new LabelBinder(this, fields));
            putBinder(ControlType.TextBox, new TextBoxBinder(this, fields, readonly));
            putBinder(ControlType.Checkbox, new CheckBoxBinder(this, fields, readonly));
            putBinder(ControlType.DatePicker, new FormDatePickerBinder(this, fields, activity, readonly));
            putBinder(ControlType.TimePicker, new TimePickerBinder(this, fields, activity, readonly));
            putBinder(ControlType.DateTimePicker, new FormDateTimePickerBinder(this, fields, activity, readonly));
            putBinder(ControlType.Combobox, new SingleComboBoxBinder(this, fields, tabPosition, broadcastAction, readonly));
            putBinder(ControlType.ComboboxWithBarcode, new FormComboBoxBinder<>(activity, FormTemplate2Fragment.this, this, fields, tabPosition, broadcastAction, readonly));

        }

        public List<Field> getFields() {
            return fields;
        }

        /**
         * When a custom header view exists, it takes adapter position 0, so positions shift down
         * by one: with a header, position 3 is list index 2.
         */
        public Field getFieldAt(int position) {
            // the custom header takes the first position
            int pos = customHeaderView != null ? position - 1 : position;
            if (pos < fields.size()) {
                return fields.get(pos);
            } else {
                return null;
            }
        }

        public int indexOfField(Field field) {
            return fields.indexOf(field);
        }

        void resetBinders() {
            clearBinderMap();
            registerBinders();
        }

        @Override
        public long generateHeaderId(int position) {

            // A row with blank section text gets -1, so no header is drawn for it; rows with the
            // same sectionIndex share one sticky header.
            if (TextUtils.isEmpty(getFieldAt(position).sectionText) ||
                    getFieldAt(position).sectionText.toLowerCase().length() <= 0)
                return -1;
            else {
                return getFieldAt(position).sectionIndex;
            }

        }

        @Override
        public int getAdapterItemCount() {
            return fields.size();
        }

        @Override
        public Enum getEnumFromOrdinal(int position) {


            return ControlType.values()[position];
        }

        @Override
        public Enum getEnumFromPosition(int position) {


            Field field = fields.get(position);

            switch (ControlType.fromValue(field.controlType)) {

                case Label:
                    return ControlType.Label;
                case TextBox:

                    return ControlType.TextBox;
                case Checkbox:
                    return ControlType.Checkbox;
                case Combobox:
                    return ControlType.Combobox;
                case DatePicker:
                    return ControlType.DatePicker;
                case TimePicker:
                    return ControlType.TimePicker;
                case DateTimePicker:
                    return ControlType.DateTimePicker;
                case ComboboxWithBarcode:
                    return ControlType.ComboboxWithBarcode;
                default:


                    return ControlType.TextBox;
            }
        }

        @Override
        public int getItemCount() {
            return fields.size();
        }

        @Override
        public RecyclerView.ViewHolder newFooterHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder newHeaderHolder(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView textView = holder.itemView.findViewById(R.id.TxtHeader);

            textView.setText((String.valueOf(getFieldAt(position).sectionText)));

        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.form_template_1_header_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
            View textBoxView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.form_template_1_text_box, parent, false);


            return new FieldViewHolder(textBoxView);
        }

        public class FieldViewHolder extends UltimateRecyclerviewViewHolder {
            public FieldViewHolder(View itemView) {
                super(itemView);
            }
        }

    }
}
