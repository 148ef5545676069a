/*
 * Shows one tab's filter fields as a scrolling list, with each row drawn by a binder chosen from
 * the field's control type, and writes edited values back into the hosting activity's area model.
 * Fields are flattened from the activity's areas into one list. The fragment, the adapter and
 * every binder share that list by reference. Edits arrive as EventBus events or as local
 * broadcasts carrying fields picked on a selection page. Each handler updates the row's control,
 * runs the control's configured events against other rows (copying data, setting filter criteria
 * or calculating formulas), notifies the adapter and then pushes the whole list back to the
 * activity. A barcode scan is linked to a row in two steps: onReadBarcode records the row, and
 * onActivityResult later runs the search whose result is applied to that row.
 */
package com.solrabex.qdmsv2.selectablelist;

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

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zbra.androidlinq.Linq;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.base.BaseFragment;
import com.solrabex.qdmsv2.common.ControlType;
import com.solrabex.qdmsv2.common.FieldAction;
import com.solrabex.qdmsv2.common.PageType;
import com.solrabex.qdmsv2.common.PageViewType;
import com.solrabex.qdmsv2.common.RequestCode;
import com.solrabex.qdmsv2.events.CheckBoxEvent;
import com.solrabex.qdmsv2.events.ComboBoxBarcodeEvent;
import com.solrabex.qdmsv2.events.CriteriaOperatorChangeEvent;
import com.solrabex.qdmsv2.events.TextBoxEvent;
import com.solrabex.qdmsv2.filter.CheckBoxFilterBinder;
import com.solrabex.qdmsv2.filter.ComboBoxBarcodeFilterBinder;
import com.solrabex.qdmsv2.filter.ComboBoxFilterBinder;
import com.solrabex.qdmsv2.filter.DateFieldBinder;
import com.solrabex.qdmsv2.filter.DateTimeFieldBinder;
import com.solrabex.qdmsv2.filter.LabelFieldBinder;
import com.solrabex.qdmsv2.filter.FilterOperatorMutator;
import com.solrabex.qdmsv2.filter.FilterCriteriaHelper;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.helpers.ReflectionHelper;
import com.solrabex.qdmsv2.network.callbacks.ErrorNotifier;
import com.solrabex.qdmsv2.restApi.models.GenericResultModel;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Area;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Control;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Criteria;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Event;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.restApi.models.qdmsController.QDMSController;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Tab;
import com.solrabex.qdmsv2.service.ApiService;
import com.solrabex.qdmsv2.service.SessionManager;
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
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilterTemplate1Fragment extends BaseFragment {

    /**
     * Filled by collectFields and handed to the adapter without copying. Its indexes are adapter
     * positions minus the header offset that FilterAdapter.getField applies.
     */
    private final List<Field> fields = new ArrayList<>();
    /**
     * Built in setupRecyclerView. Every event and broadcast handler dereferences it, so they
     * depend on the view having been set up first.
     */
    public FilterAdapter adapter;
    /**
     * Holds a random UUID, so the receiver registered for it only gets intents aimed at this
     * fragment instance. It is passed to the combobox binders, which can then address their
     * results here.
     */
    private String broadcastAction;
    private DynamicActivity activity;
    private UltimateRecyclerView recyclerView;
    /**
     * Written by onReadBarcode and read when the scan result comes back, which ties the
     * asynchronous scan to the row that started it.
     */
    private int barcodeRowPosition;

    /**
     * Stays -1 until onCreate reads the TabPosition argument.
     */
    private Integer tabPosition = -1;
    /**
     * Of the four values packed into the arguments, only TabPosition is read back in this class
     * (in onCreate).
     */
    public static FilterTemplate1Fragment newInstance(int tabPosition, String serviceUrl, int comeToTabPosition
            , int comeToRowPosition) {
        FilterTemplate1Fragment fragment = new FilterTemplate1Fragment();
        // Send arguments to fragment
        Bundle bundle = new Bundle();
        bundle.putInt("TabPosition", tabPosition);
        bundle.putString("ServicePath", serviceUrl);
        bundle.putInt("ComeToTabPosition", comeToTabPosition);
        bundle.putInt("ComeToRowPosition", comeToRowPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onViewReady(@Nullable Bundle savedInstanceState) {
        // The host must be a DynamicActivity, otherwise this cast throws ClassCastException.
        activity = (DynamicActivity) getActivity();
        activity.closeOptionsMenu();
        // Fields are collected before the adapter is built, so the list starts with every row.
        collectFields();
        setupRecyclerView();
    }

    @Override
    public void onFragmentCreated(@Nullable Bundle savedInstanceState) {

    }

    @Override
    protected void onLocalBroadcast(Intent intent) {
        super.onLocalBroadcast(intent);
        // A TypeToken is used because a plain ArrayList class literal would lose the Field element
        // type to erasure.
        Type listType = new TypeToken<ArrayList<Field>>() {
        }.getType();
        List<Field> newSelectionDatas = new Gson().fromJson(intent.getStringExtra("SelectedField"), listType);
        // If an extra is missing, the row defaults to -1 and isSelected defaults to true.
        int rowPosition = intent.getIntExtra("ComeToRowPosition", -1);
        boolean isSelected = intent.getBooleanExtra("isSelected", true);

        // The selection is applied to the rows first, then the updated list is pushed to the
        // activity.
        applySelectedFields(rowPosition, newSelectionDatas, isSelected);
        refreshDynamicValues();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The action string is created before the receiver is registered with it, and before the
        // adapter's combobox binders receive it.
        broadcastAction = "LOCAL_BROADCAST_QDMS_" + UUID.randomUUID().toString();
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(localReceiver,
                new IntentFilter(broadcastAction));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        RequestCode requestCodeEnum = RequestCode.fromValue(requestCode);
        // fromValue maps the raw request code to the enum. Only barcode results are handled here.
        switch (requestCodeEnum) {
            case BARCODE_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    // The scanned text comes back in the SCAN_RESULT extra. A cancelled scan skips
                    // the search.
                    String scanResult = data.getStringExtra("SCAN_RESULT");
                    Toast.makeText(activity, scanResult, Toast.LENGTH_LONG).show();
                    searchBarcode(scanResult);
                }
                break;
            }
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckBoxChanged(CheckBoxEvent event) {
        // The position may come from a recycled view, so the control id is compared first and
        // stale events are ignored.
        Field selectedField = adapter.getField(event.changedPosition);
        if (event.changedControlId.equals(selectedField.control.id)) {
            // The checkbox state is kept in the control as its string form.
            selectedField.control.value = String.valueOf(event.checkBoxStatu);
            refreshDynamicValues();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, so tabPosition only stays -1 when there are
            // no arguments at all.
            tabPosition = bundle.getInt("TabPosition");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items added by the activity or by other fragments are cleared, so only the filter menu
        // is shown.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.dynamic_activity_filter, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.filter_template_1_fragment, container, false);
        return v;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCriteriaOperatorChangeEvent(CriteriaOperatorChangeEvent event) {
        // The changed field is passed as the payload, so only that row is rebound.
        adapter.notifyItemChanged(event.changedPosition, event.changedField);
        refreshDynamicValues();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadBarcode(ComboBoxBarcodeEvent event) {
        Field selectedField = adapter.getField(event.comeToRowPosition);
        // Only the row is recorded here. The scan result arrives later through onActivityResult.
        if (event.comeToControlId.equals(selectedField.control.id)) {
            Log.e("onReadBarcode", new Gson().toJson(selectedField));
            barcodeRowPosition = event.comeToRowPosition;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscriptions last only while the fragment is started. Events posted while it is stopped
        // are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextBoxChanged(TextBoxEvent event) {
        Field selectedField = adapter.getField(event.changedTextPosition);
        // The id check guards against positions that no longer point to the row that raised the
        // event.
        if (event.changedTextControlId.equals(selectedField.control.id)) {
            selectedField.control.value = event.changedText;
            applyTextChange(event.changedTextPosition, selectedField.control.value, selectedField);
            refreshDynamicValues();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Every criteria of the edited field first takes the typed text as its startValue. After that
     * the control's events run. For CalculateBeforeSetData, each formula key is replaced by the
     * current value of the field with that id, and an empty value counts as "0". The expression is
     * evaluated with 21-digit precision, rounded up to 3 decimals and written with a comma. For
     * example, "A/B" with A=1 and B=3 becomes "1/3", which gives 0.333333… and then "0,334".
     */
    private void applyTextChange(int rowPosition, String value, Field field) {
        for (Criteria criteria : field.control.criterias)
            criteria.startValue = value;

        // With no events, only the criteria update above takes effect.
        if (field.control.events == null || (field.control.events != null && field.control.events.size() <= 0))
            return;

        for (Event droppingEvent : field.control.events) {
            FieldAction eventType = FieldAction.fromValue(droppingEvent.processType);
            switch (eventType) {
                case CalculateBeforeSetData: {
                    String formulaStr = droppingEvent.formula;
                    // The target of the calculation is looked up by control id across all rows.
                    // Its adapter index is used to refresh just that row.
                    Field changedField = Linq.stream(fields).where(u -> u.control.id.equals(droppingEvent.controlId)).select(IdentityFieldSelector.INSTANCE).firstOrNull();
                    int changedFieldIndex = adapter.indexOfField(changedField);
                    for (String formulaKey : droppingEvent.formulaKeys) {
                        Field formulaField = Linq.stream(fields).where(u -> u.control.id.equals(formulaKey)).select(IdentityFieldSelector.INSTANCE).firstOrNull();
                        String formulaValue = "0";
                        if (!TextUtils.isEmpty(formulaField.control.value))
                            formulaValue = formulaField.control.value;
                        // This is a plain text replacement, so every occurrence of the key inside
                        // the formula string is substituted.
                        formulaStr = formulaStr.replace(formulaKey, formulaValue);
                    }
                    Expression expression = new Expression(formulaStr);
                    BigDecimal result = expression.setPrecision(21).eval();
                    // ROUND_UP rounds away from zero. Engineering notation is used only for large
                    // exponents, and the dot is swapped for a comma in the stored value.
                    String finalResult = result.setScale(3, BigDecimal.ROUND_UP).toEngineeringString().replace(".", ",");
                    changedField.control.value = finalResult;
                    adapter.notifyItemChanged(changedFieldIndex, changedField);
                    break;
                }
                case FilterData: {
                    Field changedField = Linq.stream(fields).where(u -> u.control.id.equals(droppingEvent.controlId)).select(IdentityFieldSelector.INSTANCE).firstOrNull();
                    int changedFieldIndex = adapter.indexOfField(changedField);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Applies a selection returned for the row at rowPosition. The row's criteria start values
     * take the text of the selected ContentId field. ContentText's text becomes the row's text,
     * and ContentId's text becomes its value. After that the row's events update other rows.
     */
    private void applySelectedFields(int rowPosition, final List<Field> selectedFields, boolean isSelected) {
        Field firedField = adapter.getField(rowPosition);
        syncStartValues(firedField, selectedFields);
        copyFieldValue(firedField, selectedFields, "ContentText", "text", "text", isSelected);
        copyFieldValue(firedField, selectedFields, "ContentId", "text", "value", isSelected);

        // With no events, only the fired row is refreshed.
        if (firedField.control.events == null || (firedField.control.events != null && firedField.control.events.size() <= 0)) {
            adapter.notifyItemChanged(rowPosition, firedField);
            return;
        }

        for (Event droppingEvent : firedField.control.events) {
            FieldAction eventType = FieldAction.fromValue(droppingEvent.processType);
            switch (eventType) {
                // SetData copies named fields of the selection into the target row. The source
                // text field fills the target's text, and the source value field fills its value.
                // Each copy is skipped when its source id is empty.
                case SetData: {
                    Field changedField = Linq.stream(fields).where(u -> u.control.id.equals(droppingEvent.controlId)).select(IdentityFieldSelector.INSTANCE).firstOrNull();
                    int changedFieldIndex = adapter.indexOfField(changedField);

                    if (!TextUtils.isEmpty(droppingEvent.sourceTextControlId))
                        copyFieldValue(changedField, selectedFields, droppingEvent.sourceTextControlId, "text", "text", isSelected);

                    if (!TextUtils.isEmpty(droppingEvent.sourceValueControlId))
                        copyFieldValue(changedField, selectedFields, droppingEvent.sourceValueControlId, "text", "value", isSelected);
                    adapter.notifyItemChanged(changedFieldIndex, changedField);
                    break;
                }
                // FilterData clears the target row's text and value, so a dependent choice is
                // reset. Each of the event's criteria then takes the selected ContentId text as
                // its start value. If the target already has a criteria with the same
                // propertyName, that criteria is updated. Otherwise the event's own criteria
                // object is added, so later changes to it are seen through both lists.
                case FilterData: {
                    Field changedField = Linq.stream(fields).where(u -> u.control.id.equals(droppingEvent.controlId)).select(IdentityFieldSelector.INSTANCE).firstOrNull();
                    int changedFieldIndex = adapter.indexOfField(changedField);
                    changedField.control.text = "";
                    changedField.control.value = "";
                    for (Criteria criteria : droppingEvent.criterias) {
                        Field sourceKeyField = Linq.stream(selectedFields).where(u -> u.control.id.equals("ContentId")).select(IdentityFieldSelector.INSTANCE).firstOrNull();
                        Criteria foundCriteria = Linq.stream(changedField.control.criterias).where(u -> u.propertyName.equals(criteria.propertyName)).select(IdentityCriteriaSelector.INSTANCE).firstOrNull();
                        if (foundCriteria != null)
                            foundCriteria.startValue = sourceKeyField.control.text;
                        else {
                            criteria.startValue = sourceKeyField.control.text;
                            changedField.control.criterias.add(criteria);
                        }
                        adapter.notifyItemChanged(changedFieldIndex, changedField);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // The fired row is refreshed last, after its dependents.
        adapter.notifyItemChanged(rowPosition, firedField);
    }

    /**
     * Builds a search request for the scanned code. It holds one tab, with one Search area, with
     * one row whose SearchBox field carries the barcode as its value and a single criteria on the
     * property "Code". The request is posted to the recorded row's barcode service URL. In the
     * response, each Select area of the first tab is checked. A non-empty area has its first row
     * applied as a selection to the barcode row, and an empty one shows a toast.
     */
    private void searchBarcode(String barcode) {
        Field firedField = adapter.getField(barcodeRowPosition);

        Criteria criteria = new Criteria();
        criteria.criteriaType = PageType.ComboboxPage.getValue();
        criteria.isExternalParam = false;
        criteria.isSelected = true;
        criteria.operator = 8;
        criteria.propertyName = "Code";

        Field searchField = new Field();
        searchField.control.criterias.add(criteria);
        searchField.control.value = barcode;
        searchField.controlType = ControlType.SearchBox.getValue();

        Area area = new Area();
        area.type = PageViewType.Search.getValue();

        List<Field> rowFieldList = new ArrayList<>();
        rowFieldList.add(searchField);
        area.fields.add(rowFieldList);

        // The progress dialog is dismissed either in showError or after the success handling.
        // onFinish leaves it alone.
        ProgressHelper.getInstance(activity).show();

        QDMSController controller = new QDMSController();
        // No id is set and the first page is requested.
        controller.id = null;
        controller.page = 1;
        controller.token = SessionManager.getInstance(activity).getToken();

        List<Tab> tabList = new ArrayList<>();
        Tab tab = new Tab();
        // The new Tab's area list is cleared so the request carries only the search area.
        tab.areas.clear();
        tab.areas.add(area);
        tabList.add(tab);
        controller.tabs = tabList;

        ApiService.getInstance(activity).getTabs(firedField.control.attribute.serviceMethodUrlForBarcode
                , controller, new ErrorNotifier<List<Tab>>(activity) {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void showError(GenericResultModel genericResultModel, boolean reloadData) {
                        super.showError(genericResultModel, reloadData);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressHelper.getInstance(activity).dismiss();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(List<Tab> tabs) {
                        // The result is handled through runOnUiThread because it touches views and
                        // the adapter.
                        activity.runOnUiThread(() -> {
                            List<Area> areas = tabs.get(0).areas;
                            List<Field> selectedBarcodeFields = new ArrayList<>();
                            for (int i = 0; i < areas.size(); i++) {
                                Area currentArea = areas.get(i);
                                if (currentArea.type.equals(PageViewType.Select.getValue())) {
                                    if (currentArea.fields.size() > 0) {
                                        selectedBarcodeFields = currentArea.fields.get(0);
                                        applySelectedFields(barcodeRowPosition, selectedBarcodeFields, true);
                                        refreshDynamicValues();
                                    } else {
                                        Toast.makeText(activity, "Sonuç Bulunamadı", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            ProgressHelper.getInstance(activity).dismiss();
                        });
                    }
                });

    }

    /**
     * Pushes the edited rows back to the activity. For each area j and each row k of that area, it
     * passes the complete adapter list, not only that row's fields. Nothing happens when the
     * activity is null.
     */
    private void refreshDynamicValues() {
        if (activity != null) {
            List<Area> areas = activity.getAreas(tabPosition);
            for (int j = 0; j < areas.size(); j++) {
                Area area = areas.get(j);
                for (int k = 0; k < area.fields.size(); k++) {
                    activity.updateFields(tabPosition, j, k, adapter.getFields());
                }
            }
        }
    }

    /**
     * Needs getView to be non-null, so it can only run once the view exists. The sticky header
     * decoration reads its header ids from the adapter's generateHeaderId. Swipe-to-refresh is
     * turned off for this list.
     */
    private void setupRecyclerView() {
        recyclerView = getView().findViewById(R.id.FilterTemplate1RV);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.enableDefaultSwipeRefresh(false);
        adapter = new FilterAdapter(fields);
        recyclerView.setAdapter(adapter);
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);

        injectStateView(recyclerView);
    }

    /**
     * Finds the selected field whose control id is searchKey. It reads that control's public field
     * named getValueText through reflection and writes the result into the public field named
     * setValueText on sourceField's control. A missing selected field or missing control makes it
     * return without changes, and an unknown field name only prints a stack trace.
     */
    private void copyFieldValue(Field sourceField, List<Field> selectedFields, String searchKey, String getValueText, String setValueText, boolean isSelected) {
        Field foundSelectedField = Linq.stream(selectedFields).where((u) -> u.control.id.equals(searchKey)).select(IdentityFieldSelector.INSTANCE).firstOrNull();
        try {
            Log.e("searchKey", searchKey);
            Log.e("getValueText", getValueText);
            Log.e("setValueText", setValueText);

            if (foundSelectedField == null || foundSelectedField.control == null)
                return;

            java.lang.reflect.Field sourceMember = Control.class.getField(getValueText);
            String data = (String) ReflectionHelper.getFieldValue(sourceMember, foundSelectedField.control);
            // For multiple selection, the target's current text is split on the separator, with
            // any placeholder removed first. The selected value is then appended or removed, and
            // the list is joined again. For example, with separator S, "aSb" plus c gives "aSbSc",
            // while removing b from "aSb" gives "a".
            if (sourceField.control.attribute.isMultipleSelection) {
                String existingText = (String) ReflectionHelper.getFieldValue(Control.class.getField(setValueText), sourceField.control);
                // When the target is empty, the read value is written as is, whatever isSelected
                // holds.
                if (!TextUtils.isEmpty(existingText)) {
                    List<String> strings = new ArrayList<>();
                    if (sourceField.control.attribute != null
                            && (TextUtils.isEmpty(sourceField.control.attribute.placeholder)
                            || !existingText.equals(sourceField.control.attribute.placeholder))) {
                        // A placeholder is stripped before splitting, so it never becomes an
                        // entry. When the text equals the placeholder, the list starts empty.
                        String[] existingTextArray = (TextUtils.isEmpty(sourceField.control.attribute.placeholder) ? existingText : existingText.replace(sourceField.control.attribute.placeholder, ""))
                                .split(getString(R.string.multi_chose_separator));
                        strings = new LinkedList<String>(Arrays.asList(existingTextArray));
                    }
                    if (isSelected)
                        strings.add(data);
                    else
                        strings.remove(data);
                    data = TextUtils.join(getString(R.string.multi_chose_separator), strings);
                }
            }

            Log.e("finalData", data);
            java.lang.reflect.Field targetMember = Control.class.getField(setValueText);
            ReflectionHelper.setFieldValue(targetMember, sourceField.control, data);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets every criteria start value of the field to the text of the selected field with id
     * "ContentId". This expects the selection to contain such a field.
     */
    private void syncStartValues(Field field, List<Field> selectedFields) {
        final Field contentField = Linq.stream(selectedFields).where(u -> u.control.id.equals("ContentId")).select(u -> u).firstOrNull();
        for (Criteria criteria : field.control.criterias)
            criteria.startValue = contentField.control.text;
    }

    /**
     * Appends the fields area by area and row by row, so a field's position is its running index.
     * For example, area 0 with rows of 2 and 1 fields and area 1 with a row of 3 fields give
     * positions 0 to 5. Calling it twice would add every field again.
     */
    private void collectFields() {
        if (activity != null) {
            List<Area> areas = activity.getAreas(tabPosition);
            for (int j = 0; j < areas.size(); j++) {
                Area area = areas.get(j);
                for (int k = 0; k < area.fields.size(); k++) {
                    List<Field> rowFields = area.fields.get(k);
                    fields.addAll(rowFields);
                }
            }
        }
    }

    /**
     * Chooses a binder per row through getEnumFromPosition. The binders get the same field list,
     * so edits they make are seen by the fragment.
     */
    class FilterAdapter extends UltimateDifferentViewTypeAdapter {

        private final List<Field> fields;

        FilterAdapter(List<Field> fields) {
            this.fields = fields;
            // The binders capture activity, tabPosition and broadcastAction at this point, so
            // those must already be set when the adapter is built.
            putBinder(ControlType.Label, new LabelFieldBinder(this, fields));
            putBinder(ControlType.TextBox, new FilterOperatorMutator(activity, this, fields));
            putBinder(ControlType.Checkbox, new CheckBoxFilterBinder(this, fields));
            putBinder(ControlType.DatePicker, new DateFieldBinder(this, fields, activity));
            putBinder(ControlType.TimePicker, new FilterCriteriaHelper(this, fields, activity));
            putBinder(ControlType.DateTimePicker, new DateTimeFieldBinder(this, fields, activity));
            putBinder(ControlType.Combobox, new ComboBoxFilterBinder(activity, this, fields, tabPosition, broadcastAction));
            putBinder(ControlType.ComboboxWithBarcode, new ComboBoxBarcodeFilterBinder(activity, FilterTemplate1Fragment.this, this, fields, tabPosition, broadcastAction));
        }

        public List<Field> getFields() {
            return fields;
        }

        public Field getField(int position) {
            // When a custom header view is present, position 0 is that header, so one is
            // subtracted. Positions past the end return null.
            int realPosition = customHeaderView != null ? position - 1 : position;
            return realPosition < fields.size() ? fields.get(realPosition) : null;
        }

        public int indexOfField(Field field) {
            return fields.indexOf(field);
        }

        @Override
        public long generateHeaderId(int position) {
            // Rows with a non-empty sectionText are grouped under their sectionIndex. All other
            // rows get -1.
            if (!TextUtils.isEmpty(getField(position).sectionText) && getField(position).sectionText.toLowerCase().length() > 0) {
                return getField(position).sectionIndex;
            } else {
                return -1;
            }
        }

        @Override
        public int getAdapterItemCount() {
            return fields.size();
        }

        @Override
        public Enum getEnumFromOrdinal(int ordinal) {
            // The ordinal maps back to the ControlType used as the binder key in putBinder.
            return ControlType.values()[ordinal];
        }

        @Override
        public Enum getEnumFromPosition(int position) {
            // This indexes the list directly, without the header offset that getField applies.
            Field field = fields.get(position);
            ControlType controlTypeEnum = ControlType.fromValue(field.controlType);
            switch (controlTypeEnum) {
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
                    // Any control type without a binder of its own is drawn with the TextBox
                    // binder.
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
            TextView txtHeader = holder.itemView.findViewById(R.id.TxtHeader);
            // String.valueOf turns a null sectionText into the text "null".
            txtHeader.setText(String.valueOf(getField(position).sectionText));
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
            // This default holder uses the text box layout.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_template_1_text_box, parent, false);
            return new FilterViewHolder(v);
        }


        public class FilterViewHolder extends UltimateRecyclerviewViewHolder {
            public FilterViewHolder(View itemView) {
                super(itemView);
            }
        }


    }

}
