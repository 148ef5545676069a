/*
 * Shows one tab of a server-described form as a scrolling list of control rows and keeps that
 * tab's values in step with the hosting DynamicActivity. onViewReady flattens the tab's areas into
 * the shared fields list, and FormAdapter and every binder it registers hold that same list, so a
 * Field changed in one place is seen everywhere. Binders report edits on the EventBus; each
 * handler checks the event against the row it names, updates the Field, runs the field's
 * configured events, queues a callback with storeCallback and writes the list back with
 * refreshFields. Picker selections return as a local broadcast on an action unique to this
 * instance, while file, photo, barcode and asset results return through onActivityResult.
 */
package com.solrabex.qdmsv2.selectablelist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.solrabex.qdmsv2.base.BaseFragment;
import com.solrabex.qdmsv2.bottomsheet.CustomAlertDialog;
import com.solrabex.qdmsv2.bottomsheet.OptionBottomSheet;
import com.solrabex.qdmsv2.bottomsheet.SpinnerItem;
import com.solrabex.qdmsv2.common.ControlType;
import com.solrabex.qdmsv2.common.DataType;
import com.solrabex.qdmsv2.common.FieldAction;
import com.solrabex.qdmsv2.common.PageType;
import com.solrabex.qdmsv2.common.PageViewType;
import com.solrabex.qdmsv2.common.RequestCode;
import com.solrabex.qdmsv2.common.ToolbarAction;
import com.solrabex.qdmsv2.service.ApiService;
import com.solrabex.qdmsv2.service.RequestFactory;
import com.solrabex.qdmsv2.service.SessionManager;
import com.solrabex.qdmsv2.events.AttachmentEvent;
import com.solrabex.qdmsv2.events.BarcodeEvent;
import com.solrabex.qdmsv2.events.ButtonCallbackEvent;
import com.solrabex.qdmsv2.events.CheckBoxEvent;
import com.solrabex.qdmsv2.events.ClickItemEvent;
import com.solrabex.qdmsv2.events.ComboBoxBarcodeEvent;
import com.solrabex.qdmsv2.events.DateTimeChangedEvent;
import com.solrabex.qdmsv2.events.MultiComboboxRemoveItem;
import com.solrabex.qdmsv2.events.OtherTabChangeDataEvent;
import com.solrabex.qdmsv2.events.OtherTabFilterDataEvent;
import com.solrabex.qdmsv2.events.SelectedItemEvent;
import com.solrabex.qdmsv2.events.TextBoxEvent;
import com.solrabex.qdmsv2.form.binder.AttachmentBinder;
import com.solrabex.qdmsv2.form.binder.AuditCounterBinder;
import com.solrabex.qdmsv2.form.binder.ButtonCallbackBinder;
import com.solrabex.qdmsv2.form.binder.ButtonWebViewBinder;
import com.solrabex.qdmsv2.form.binder.CheckBoxBinder;
import com.solrabex.qdmsv2.form.binder.TreeViewBinder;
import com.solrabex.qdmsv2.form.binder.SingleComboBoxBinder;
import com.solrabex.qdmsv2.form.binder.TreeViewMultiBinder;
import com.solrabex.qdmsv2.form.binder.FormComboBoxBinder;
import com.solrabex.qdmsv2.form.binder.FormDatePickerBinder;
import com.solrabex.qdmsv2.form.binder.FormDateTimePickerBinder;
import com.solrabex.qdmsv2.form.binder.LabelBinder;
import com.solrabex.qdmsv2.form.binder.MultiComboBoxBinder;
import com.solrabex.qdmsv2.form.binder.TextBoxBinder;
import com.solrabex.qdmsv2.form.binder.TimePickerBinder;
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
import com.solrabex.qdmsv2.restApi.models.results.DataKeyValue;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.udojava.evalex.Expression;

import droidninja.filepicker.FilePickerBuilder;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lifecycle order matters here: onCreate reads tabPosition, readOnly and servicePath from the
 * arguments, onActivityCreated creates broadcastAction, and onViewReady sets activity, collects
 * fields and builds the adapter. Binders receive activity, readOnly, tabPosition and
 * broadcastAction when registerBinders runs, so these must already hold their values at that
 * point; loadData re-registers the binders to pick up later values.
 */
public class FormTemplateFragment extends BaseFragment {
    /**
     * The one list that backs the form; FormAdapter keeps this same instance, so replaceFields
     * refills it in place instead of swapping it. collectFields appends without clearing, so
     * running it twice would list every row twice.
     */
    private final List<Field> fields = new ArrayList<>();
    public FormAdapter adapter;
    private boolean readOnly;
    private String servicePath;
    private DynamicActivity activity;
    /**
     * Boxed so it can be compared with equals against Event.whichTab and against the tab given to
     * replaceFields; it stays -1 when no arguments were supplied.
     */
    private Integer tabPosition = -1;
    private UltimateRecyclerView recyclerView;
    /**
     * Keeps the sticky header decoration from being added a second time if setupRecyclerView runs
     * again in this instance.
     */
    private boolean firstLayout = true;
    /**
     * Local broadcast action this fragment listens on; binders receive it in registerBinders, and
     * onLocalBroadcast handles whatever arrives on it.
     */
    private String broadcastAction;
    /**
     * Field waiting for a picked file; set by setPendingAttachment and filled by attachFile when
     * the picker result returns.
     */
    private Field pendingField;
    /**
     * Row shared by the attachment and barcode flows: setPendingAttachment and onReadBarcode both
     * overwrite it, and attachFile and searchByBarcode both read it, so the latest of those
     * requests decides which row a result lands in.
     */
    private int rowPosition;
    /**
     * Control id noted by onReadBarcode; searchByBarcode acts only while the field at rowPosition
     * still has this id.
     */
    private String comeToControlId;
    /**
     * Captures the shortest text inside each pair of square brackets: for "[A]-[B]" the groups are
     * "A" and "B", and "[]" gives an empty group that the date loops skip.
     */
    private Pattern dateRegex = Pattern.compile("\\[(.*?)\\]");
    /**
     * Pending service callback: callbackPosition is -1 and callbackUrl empty or null when nothing
     * is pending; storeCallback sets both, and LoadDelayTask clears both after calling the
     * service.
     */
    private int callbackPosition = -1;
    private String callbackUrl;

    /**
     * Packs the constructor data into arguments so it survives fragment recreation; onCreate reads
     * back TabPosition, ServicePath and IsReadonly.
     */
    public static FormTemplateFragment newInstance(int position, String servicePath, int comeToTabPosition, int comeToRowPosition, boolean isReadonly) {
        FormTemplateFragment fragment = new FormTemplateFragment();
        Bundle args = new Bundle();
        args.putInt("TabPosition", position);
        args.putString("ServicePath", servicePath);
        args.putInt("ComeToTabPosition", comeToTabPosition);
        args.putInt("ComeToRowPosition", comeToRowPosition);
        args.putBoolean("IsReadonly", isReadonly);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs the events of a date or time field after its value changed. QuestionAction asks a
     * yes/no question and, on the chosen answer, posts OtherTabChangeDataEvent for actions aimed
     * at another tab; CalculateBeforeSetData in this tab writes the minute difference of two
     * bracketed dates into a target row. Any exception is logged and swallowed. The dialog's
     * answers arrive only after this method and the caller's refreshFields have returned.
     */
    @SuppressLint("ResourceAsColor")
    private void processFieldEvents(Field field) {
        try {
            // Fields without events go straight to storeCallback.
            if (field.control.events != null && field.control.events.size() > 0) {
                for (Event event : field.control.events) {
                    switch (FieldAction.fromValue(event.processType)) {
                        case QuestionAction:
                            // With an empty questionMessage no dialog appears, so neither the yes
                            // nor the no actions run.
                            if (!TextUtils.isEmpty(event.questionMessage))
                                new MaterialDialog.Builder(Objects.requireNonNull(getActivity()))
                                        .title(R.string.app_name)
                                        .content(event.questionMessage)
                                        .positiveText(R.string.evet)
                                        .negativeText(R.string.hayir)
                                        .positiveColor(R.color.colorSecondaryDark)
                                        .negativeColor(R.color.colorSecondaryDark)
                                        .onPositive((dialog, which) ->
                                        {
                                            if (event.yesActionEvent != null && event.yesActionEvent.size() > 0) {
                                                for (Event yesActionEvent : event.yesActionEvent) {
                                                    // Actions with no whichTab, or with whichTab equal
                                                    // to this tab, are skipped here; the rest reach
                                                    // other tabs only through the EventBus.
                                                    if (yesActionEvent.whichTab != null && !tabPosition.equals(yesActionEvent.whichTab))
                                                        switch (FieldAction.fromValue(yesActionEvent.processType)) {
                                                            case CalculateBeforeSetData:
                                                                String formula = yesActionEvent.formula;
                                                                Field event_operator;
                                                                // Plain text substitution of each key by that
                                                                // field's value, empty when unset: with formula
                                                                // "[S]-[E]" and keys "S" and "E" the brackets end up
                                                                // holding the two date strings. A key that also
                                                                // occurs inside another key or in other formula text
                                                                // is replaced there too.
                                                                for (String key : yesActionEvent.formulaKeys) {

                                                                    event_operator = Linq.stream(adapter.fields).where(f -> f.control.id.equals(key)).select(i -> i).firstOrNull();
                                                                    formula = formula.replace(key, event_operator.control.value == null || event_operator.control.value.isEmpty() ? "" : event_operator.control.value);
                                                                }
                                                                ArrayList<Date> dates = new ArrayList<>();
                                                                Matcher matcher = dateRegex.matcher(formula);
                                                                // Only non-empty bracket contents are parsed, so an
                                                                // unset key leaves fewer than two dates and the size
                                                                // checks below keep result empty.
                                                                while (matcher.find()) {
                                                                    if (!TextUtils.isEmpty(matcher.group(1)))
                                                                        dates.add(ProgressHelper.getInstance(activity).parseValue(DataType.DateTime.getValue(), matcher.group(1), Date.class));
                                                                    Log.e("REGEXXXX", matcher.group(1));
                                                                }
                                                                String result = "";
                                                                // Date difference in whole minutes, truncated by
                                                                // integer division: if the first date is 30 minutes
                                                                // and 59 seconds after the second, the gap is
                                                                // 1,859,000 ms and the result is "30". A formula
                                                                // holding both "-" and "+" ends with the "+" result.
                                                                if (formula.contains("-") && dates.size() > 1) {
                                                                    long minutes = (dates.get(0).getTime() - dates.get(1).getTime()) / 60000;
                                                                    result = String.valueOf(minutes);
                                                                }
                                                                if (formula.contains("+") && dates.size() > 1) {
                                                                    long minutes = (dates.get(0).getTime() + dates.get(1).getTime()) / 60000;
                                                                    result = String.valueOf(minutes);
                                                                }
                                                                // An empty result string is posted when the formula
                                                                // has neither operator or a date is still
                                                                // empty.
                                                                EventBus.getDefault().post(new OtherTabChangeDataEvent(yesActionEvent.controlId, result));
                                                                break;
                                                            // Copies this field's current value, not a computed
                                                            // one, to the target control in the other tab.
                                                            case SetDataFindOtherTab:
                                                                EventBus.getDefault().post(new OtherTabChangeDataEvent(yesActionEvent.controlId, field.control.value));
                                                                break;
                                                        }
                                                }
                                            }
                                        })
                                        .onNegative((dialog, which) ->
                                        {
                                            // Every no action aimed at another tab receives this
                                            // field's value, whatever its processType.
                                            if (event.noActionEvent != null && event.noActionEvent.size() > 0) {
                                                for (Event noActionEvent : event.noActionEvent) {
                                                    if (noActionEvent.whichTab != null && !tabPosition.equals(noActionEvent.whichTab))
                                                        EventBus.getDefault().post(new OtherTabChangeDataEvent(noActionEvent.controlId, field.control.value));
                                                }
                                            }
                                        })
                                        .show();
                            break;
                        // Same-tab calculation: the target row is found by event.controlId and its
                        // value becomes the minute difference, as in the yes branch. Here
                        // dates.get(1) needs two parsed dates; with fewer, the exception is caught
                        // at the end of the method and the target keeps its old value.
                        case CalculateBeforeSetData:
                            String formula = event.formula;
                            Field event_operator = Linq.stream(adapter.fields).where(f -> f.control.id.equals(event.controlId)).select(f -> f).firstOrNull();
                            // The position is found by equals on the adapter's list and used
                            // afterwards to redraw only the target row.
                            int operatorRowPosition = adapter.indexOfField(event_operator);
                            for (String key : event.formulaKeys) {
                                Field event_key = Linq.stream(adapter.fields).where(f -> f.control.id.equals(key)).select(f -> f).firstOrNull();
                                formula = formula.replace(key, TextUtils.isEmpty(event_key.control.value) ? "" : event_key.control.value);
                            }
                            ArrayList<Date> dates = new ArrayList<>();
                            Matcher matcher = dateRegex.matcher(formula);
                            while (matcher.find()) {
                                if (!TextUtils.isEmpty(matcher.group(1)))
                                    dates.add(ProgressHelper.getInstance(activity).parseValue(DataType.DateTime.getValue(), matcher.group(1), Date.class));
                            }
                            if (formula.contains("-")) {
// in milliseconds
                                long diff = dates.get(0).getTime() - dates.get(1).getTime();
                                long minutes = diff / 60000;
                                event_operator.control.value = String.valueOf(minutes);
                            }
                            if (formula.contains("+")) {
// in milliseconds
                                long diff = dates.get(0).getTime() + dates.get(1).getTime();
                                long minutes = diff / 60000;
                                event_operator.control.value = String.valueOf(minutes);
                            }
                            adapter.notifyItemChanged(operatorRowPosition, event_operator);
                            break;
                    }
                }
            }
        } catch (Exception exp) {
            Log.e("onDateTimeChanged", exp.getMessage());
        }
        // Runs even when an event failed, so a callback configured on this field is still queued
        // for the caller's refreshFields(true).
        storeCallback(field);
    }

    /**
     * Removes one choice from a multiple combobox whose text and value hold parallel lists joined
     * by the multi_chose_separator string. The index of key among the values also removes the same
     * index from the texts, keeping pairs aligned: with the separator written as ";", text "A;B;C"
     * and value "1;2;3" with key "2" become "A;C" and "1;3". An unknown key leaves both lists as
     * they were, yet the row is still redrawn and written back. String.split treats the separator
     * as a regular expression and drops trailing empty entries.
     */
    private void removeMultiChoiceItem(int multiChoicePosition, String key) {
        Field multiChoiceField = adapter.getFieldAt(multiChoicePosition);
        List<String> choiceTexts = new LinkedList<>(Arrays.asList(multiChoiceField.control.text.split(getString(R.string.multi_chose_separator))));
        List<String> choiceValues = new LinkedList<>(Arrays.asList(multiChoiceField.control.value.split(getString(R.string.multi_chose_separator))));
        Integer foundIndex = choiceValues.indexOf(key);
        if (foundIndex >= 0) {
            // intValue forces List.remove(int), removing by position; passing the Integer itself
            // would call remove(Object) and look for an equal element instead.
            choiceTexts.remove(foundIndex.intValue());
            choiceValues.remove(foundIndex.intValue());
        }
        String newTextList = TextUtils.join(getString(R.string.multi_chose_separator), choiceTexts);
        String newValueList = TextUtils.join(getString(R.string.multi_chose_separator), choiceValues);
        if (newValueList != null)
            multiChoiceField.control.value = newValueList;
        if (newTextList != null)
            multiChoiceField.control.text = newTextList;
        adapter.notifyItemChanged(multiChoicePosition, multiChoiceField);
        // false: values go back to the activity but no pending callback is started.
        refreshFields(false);
    }

    /**
     * Applies a row chosen in a picker or found by barcode to the combobox at comeToRowPosition,
     * then runs that field's events. ContentText's text becomes the row's text and ContentId's
     * text its value; with isSelected false a multiple-selection field has them removed instead.
     * SetData copies named source controls into another row, FilterData narrows another row's
     * criteria, FilterDataFindOtherTab sends the chosen id to another tab, and
     * CalculateBeforeSetData evaluates an arithmetic formula. The row is redrawn last, after
     * storeCallback has noted any callback it carries.
     */
    private void applyFieldData(int comeToRowPosition, List<Field> selectedFields, boolean isSelected) {
        Field commingField = adapter.getFieldAt(comeToRowPosition);
        // Both copies read the selected controls' text member; only the target member differs.
        copyFieldValue(commingField, selectedFields, "ContentText", "text", "text", isSelected);
        copyFieldValue(commingField, selectedFields, "ContentId", "text", "value", isSelected);
        if (commingField.control.events != null && commingField.control.events.size() > 0) {
            for (Event event : commingField.control.events) {
                switch (FieldAction.fromValue(event.processType)) {
                    case SetData:
                        // The local rowPosition shadows the field of the same name, which stays
                        // untouched here.
                        Field event_field = Linq.stream(adapter.fields).where(f -> f.control.id.equals(event.controlId)).select(f -> f).firstOrNull();
                        int rowPosition = adapter.indexOfField(event_field);
                        // Each copy happens only when the event names a source control id.
                        if (!TextUtils.isEmpty(event.sourceTextControlId))
                            copyFieldValue(event_field, selectedFields, event.sourceTextControlId, "text", "text", isSelected);
                        if (!TextUtils.isEmpty(event.sourceValueControlId))
                            copyFieldValue(event_field, selectedFields, event.sourceValueControlId, "text", "value", isSelected);
                        adapter.notifyItemChanged(rowPosition, event_field);
                        break;
                    case FilterData:
                        // The filter value comes from the selected ContentId control's text in
                        // every case.
                        String sourceControlId = "ContentId";
                        Field sourceField = Linq.stream(selectedFields).where(f -> f.control.id.equals(sourceControlId)).select(f -> f).firstOrNull();
                        Field targetField = Linq.stream(adapter.fields).where(f -> f.control.id.equals(event.controlId)).select(f -> f).firstOrNull();
                        if (targetField != null) {
                            int targetRowPosition = adapter.indexOfField(targetField);
                            for (Criteria criteria : event.criterias) {
                                // A criterion with the same propertyName already on the target
                                // gets the new startValue; otherwise the event's own Criteria
                                // object is added, so later selections update that shared object
                                // through the first branch.
                                Criteria criteriaDef = Linq.stream(targetField.control.criterias).where(p -> p.propertyName.equals(criteria.propertyName)).select(p -> p).firstOrNull();
                                if (criteriaDef != null) {
                                    criteriaDef.startValue = sourceField.control.text;
                                } else {
                                    criteria.startValue = sourceField.control.text;
                                    targetField.control.criterias.add(criteria);
                                }
                                // Notified once per criterion, inside the loop.
                                adapter.notifyItemChanged(targetRowPosition, targetField);
                            }
                        }
                        break;
                    case QuestionAction:
                        // Either answer only shows a toast, and show() returns at once, so the
                        // other-tab filter below is posted before the user answers.
                        if (!TextUtils.isEmpty(event.questionMessage))
                            new MaterialDialog.Builder(Objects.requireNonNull(getActivity()))
                                    .title(R.string.app_name)
                                    .content(event.questionMessage)
                                    .positiveText(R.string.evet)
                                    .negativeText(R.string.hayir)
                                    .onPositive((dialog, which) -> Toast.makeText(getActivity(), "Positive", Toast.LENGTH_LONG).show())
                                    .onNegative((dialog, which) -> Toast.makeText(getActivity(), "Negative", Toast.LENGTH_LONG).show())
                                    .show();
                        // falls through: question actions also notify the other tab
                    case FilterDataFindOtherTab:
                        // Posts only when the event targets a different tab, carrying the selected
                        // ContentId text together with the whole event.
                        if (event.whichTab != null && !tabPosition.equals(event.whichTab)) {
                            Field selectedField = Linq.stream(selectedFields).where(f -> f.control.id.equals("ContentId")).select(f -> f).firstOrNull();
                            EventBus.getDefault().post(new OtherTabFilterDataEvent(selectedField.control.text, event));
                        }
                        break;
                    // Unlike the date calculations, unset keys become "0" so the expression stays
                    // valid. Worked case: formula "Qty*Price" with Qty "2" and Price "1,5" gives
                    // "2*1,5", then "2*1.5", evaluates to 3, is scaled to 3.000 and is stored as
                    // "3,000".
                    case CalculateBeforeSetData:
                        String formula = event.formula;
                        Field event_field2 = Linq.stream(adapter.fields).where(f -> f.control.id.equals(event.controlId)).select(f -> f).firstOrNull();
                        int operatorRowPosition = adapter.indexOfField(event_field2);
                        for (String key : event.formulaKeys) {
                            Field event_key = Linq.stream(adapter.fields).where(f -> f.control.id.equals(key)).select(f -> f).firstOrNull();
                            formula = formula.replace(key, TextUtils.isEmpty(event_key.control.value) ? "0" : event_key.control.value);
                        }
                        // EvalEx expects a dot as decimal mark, so commas from the stored values
                        // are turned into dots first; a comma used as an argument separator in the
                        // formula is changed as well.
                        formula = formula.replace(",", ".");
                        // Evaluation works with 21 significant digits before the result is rounded
                        // to three decimals.
                        Expression expression = new Expression(formula).setPrecision(21);
                        BigDecimal result = expression.eval();
                        // ROUND_UP rounds away from zero: 1.2341 gives 1.235 and -1.2341 gives
                        // -1.235.
                        BigDecimal result3 = result.setScale(3, BigDecimal.ROUND_UP);
                        // With the scale fixed at three, the engineering string needs no exponent,
                        // so the result is plain digits with exactly three decimals.
                        formula = result3.toEngineeringString();
                        formula = formula.replace(".", ",");
                        event_field2.control.value = formula;
                        adapter.notifyItemChanged(operatorRowPosition, event_field2);
                        break;
                }
            }
        }
        // The callback is noted from the combobox row itself, and that row is then redrawn with
        // its new text and value.
        storeCallback(commingField);
        adapter.notifyItemChanged(comeToRowPosition, commingField);
    }

    /**
     * Marks key as selected or unselected inside the value of a multiple choice row, where each
     * separator-delimited segment holds a JSON list of DataKeyValue. Every item with that key in
     * each parsable segment is updated and the segment is re-serialised in place; segments that
     * are not such JSON stay as they were because the parse exception is swallowed. Texts are only
     * split and rejoined.
     */
    private void selectChoiceItem(int multiChoicePosition, String key, boolean selected) {
        Field multiChoiceField = adapter.getFieldAt(multiChoicePosition);
        List<String> choiceTexts = new LinkedList<>(Arrays.asList(multiChoiceField.control.text.split(getString(R.string.multi_chose_separator))));
        List<String> choiceValues = new LinkedList<>(Arrays.asList(multiChoiceField.control.value.split(getString(R.string.multi_chose_separator))));
        // LinkedList.set does not change the list's structure, so replacing segments during this
        // for-each loop does not raise ConcurrentModificationException.
        for (String data : choiceValues) {
            try {
                List<DataKeyValue> listData = new Gson().fromJson(data, new TypeToken<List<DataKeyValue>>() {
                }.getType());
                for (DataKeyValue item : listData) {
                    if (item.key.equals(key))
                        item.selected = selected;
                }
                // indexOf finds the first segment equal to data, so identical segments resolve to
                // the first of them.
                Integer foundedIndex = choiceValues.indexOf(data);
                choiceValues.set(foundedIndex, new Gson().toJson(listData));
            } catch (Exception ex) {

            }
        }

        String newTextList = TextUtils.join(getString(R.string.multi_chose_separator), choiceTexts);
        String newValueList = TextUtils.join(getString(R.string.multi_chose_separator), choiceValues);
        if (newValueList != null)
            multiChoiceField.control.value = newValueList;
        if (newTextList != null)
            multiChoiceField.control.text = newTextList;
        adapter.notifyItemChanged(multiChoicePosition, multiChoiceField);
        refreshFields(false);
    }

    /**
     * Applies the effects of typed text to other rows: each CalculateBeforeSetData event
     * recomputes its target from the current field values, with the same steps and number format
     * as in applyFieldData. storeCallback then notes any callback on the edited field.
     */
    private void applyTextEvents(int comeToRowPosition, String text, Field field) {
        if (field.control.events != null && field.control.events.size() > 0) {
            for (Event event : field.control.events) {
                switch (FieldAction.fromValue(event.processType)) {
                    case FilterData:
                        Field sourceField = Linq.stream(adapter.fields).where(f -> f.control.id.equals(event.controlId)).select(f -> f).firstOrNull();
                        adapter.indexOfField(sourceField);
                        break;
                    case CalculateBeforeSetData:
                        String formula = event.formula;
                        Field event_field = Linq.stream(adapter.fields).where(f -> f.control.id.equals(event.controlId)).select(f -> f).firstOrNull();
                        int operatorRowPosition = adapter.indexOfField(event_field);
                        for (String key : event.formulaKeys) {
                            Field event_key = Linq.stream(adapter.fields).where(f -> f.control.id.equals(key)).select(f -> f).firstOrNull();
                            // Unset or empty keys count as "0", so a formula stays valid while
                            // fields are still blank.
                            formula = formula.replace(key, TextUtils.isEmpty(event_key.control.value) ? "0" : event_key.control.value);
                        }
                        // As in applyFieldData, decimal commas become dots before evaluating, and
                        // the result is written with a decimal comma.
                        formula = formula.replace(",", ".");
                        Expression expression = new Expression(formula).setPrecision(21);
                        BigDecimal result = expression.eval();
                        BigDecimal result3 = result.setScale(3, BigDecimal.ROUND_UP);
                        formula = result3.toEngineeringString();
                        formula = formula.replace(".", ",");
                        event_field.control.value = formula;
                        adapter.notifyItemChanged(operatorRowPosition, event_field);
                        break;
                }
            }
        }
        storeCallback(field);
    }

    /**
     * Remembers which row the next picked file belongs to, then asks for storage permission, plus
     * camera permission when isFile is false. attachFile later writes into this field when
     * onActivityResult brings back a path.
     */
    private void setPendingAttachment(int pendingRowPosition, Field pendingField, boolean isFile) {
        this.pendingField = pendingField;
        this.rowPosition = pendingRowPosition;
        if (isFile)
            PermissionHelper.requestStoragePermissions(this);
        else
            PermissionHelper.requestStorageAndCameraPermissions(this);
    }

    /**
     * A URL and a position must both be set; storeCallback sets them together.
     */
    private void runCallbackIfNeeded() {
        if (!TextUtils.isEmpty(callbackUrl) && callbackPosition > -1) {
            new LoadDelayTask().execute();
        }
    }

    /**
     * Delays the pending callback by 200 ms off the main thread: onPreExecute shows progress,
     * doInBackground sleeps, and onPostExecute calls the service on the main thread and clears the
     * pending state. callbackUrl is read when the delay ends, so a storeCallback during the wait
     * changes which URL is called.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadDelayTask extends AsyncTask<Boolean, Integer, Boolean> {
        public LoadDelayTask() {
        }

        @Override
        protected Boolean doInBackground(Boolean... parameter) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {

            }
            // The result is unused; an interrupted sleep just ends the wait early.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean booleanObj) {
            super.onPostExecute(booleanObj);
            activity.callService(callbackUrl, false, null);
            // Clearing here keeps the next refreshFields(true) from calling the same URL again.
            callbackPosition = -1;
            callbackUrl = "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressHelper.getInstance(activity).showProgress();
        }
    }

    /**
     * Looks up a scanned code for the row noted by onReadBarcode. A one-tab request is built whose
     * Search area holds a single SearchBox field with the code as value and a selected Code
     * criterion, and it is sent with the session token to the row's serviceMethodUrlForBarcode. On
     * success the first row of each Select area in the first returned tab is applied to the row
     * through applyFieldData. Without a matching onReadBarcode beforehand the id check fails and
     * nothing is sent.
     */
    private void searchByBarcode(String barcode) {
        final Field field = adapter.getFieldAt(rowPosition);
        // This check also decides which fragment acts, since every registered fragment runs
        // onBarcodeEvent for the same scan.
        if (field != null && field.control != null && field.control.id.equals(comeToControlId)) {
            Criteria codeCriteria = new Criteria();
            codeCriteria.criteriaType = PageType.ComboboxPage.getValue();
            codeCriteria.isExternalParam = false;
            codeCriteria.isSelected = true;
            codeCriteria.operator = 8;
            codeCriteria.propertyName = "Code";
            Field sourceField = new Field();
            sourceField.control.criterias.add(codeCriteria);
            sourceField.control.value = barcode;
            sourceField.controlType = ControlType.SearchBox.getValue();
            Area area = new Area();
            area.type = PageViewType.Search.getValue();
            List<Field> fields = new ArrayList<>();
            fields.add(sourceField);
            area.fields.add(fields);
            ProgressHelper.getInstance(activity).showProgress();
            QDMSController controller = new QDMSController();
            controller.id = null;
            controller.page = 1;
            controller.token = SessionManager.getInstance(activity).getToken();
            List<Tab> tabs = new ArrayList<>();
            Tab tab = new Tab();
            tab.areas.clear();
            tab.areas.add(area);
            tabs.add(tab);
            controller.tabs = tabs;
            // onFinish does nothing, so progress is hidden only in showError and at the end of
            // onSuccess.
            ErrorNotifier<List<Tab>> apiCallback = new ErrorNotifier<List<Tab>>(activity) {
                @Override
                public void onFinish() {

                }

                @Override
                public void showError(GenericResultModel resultObj, boolean showErrorMessage) {
                    super.showError(resultObj, showErrorMessage);
                    activity.runOnUiThread(() -> ProgressHelper.getInstance(activity).hideProgress());
                }

                @Override
                public void onSuccess(List<Tab> data) {
                    // The adapter and toasts are touched on the UI thread whatever thread delivers
                    // the result.
                    activity.runOnUiThread(() -> {
                        // Only the first returned tab is read.
                        List<Area> currentTabAreas = data.get(0).areas;
                        ArrayList<Field> filteredFields = new ArrayList<Field>();
                        for (int p = 0; p < currentTabAreas.size(); p++) {
                            Area a = currentTabAreas.get(p);
                            if (a.type.equals(PageViewType.Select.getValue())) {
                                if (a.fields.size() > 0) {
                                    final List<Field> rowFields = a.fields.get(0);
                                    // rowPosition is read again here, so if it changed while the
                                    // request ran, the result goes to the newer row.
                                    applyFieldData(rowPosition, rowFields, true);
                                    // Runs once per Select area, so each area with rows may start
                                    // the pending callback.
                                    refreshFields(true);
                                } else {
                                    // Shown for a Select area without rows; a response with no
                                    // Select area shows nothing.
                                    Toast.makeText(activity, "Sonuç Bulunamadı", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        // Progress is hidden after all areas have been handled.
                        ProgressHelper.getInstance(activity).hideProgress();
                    });
                }
            };
            ApiService.getInstance(activity).getTabs(field.control.attribute.serviceMethodUrlForBarcode, controller, apiCallback);
        }
    }

    /**
     * Stores a picked file in the pending row: the file name goes to the text and to
     * attribute.fileName, and the output of encodeFile becomes the value. The activity's first
     * area of this tab is then emptied and updated from the flat field list at rowPosition.
     * Without a pending field the path is ignored.
     */
    private void attachFile(String filePath) {
        if (pendingField != null && pendingField.control != null) {
            File file = new File(filePath);
            pendingField.control.text = file.getName();
            pendingField.control.attribute.fileName = file.getName();
            pendingField.control.value = ProgressHelper.getInstance(activity).encodeFile(file);
            adapter.notifyItemChanged(rowPosition, pendingField);
            activity.getTabs().get(tabPosition).areas.get(0).fields.clear();
            activity.updateFields(tabPosition, 0, rowPosition, adapter.fields);
        }
    }

    /**
     * Writes the flat field list back to the activity: updateFields is called once for every row
     * of every area of this tab, each time with the complete list, so two areas of three and two
     * rows give five calls. With reload true a pending callback is then started.
     */
    private void refreshFields(boolean reload) {
        if (activity != null) {
            List<Area> tabAreas = activity.getAreas(tabPosition);
            for (int q = 0; q < tabAreas.size(); q++) {
                Area area = tabAreas.get(q);
                for (int c = 0; c < area.fields.size(); c++) {
                    activity.updateFields(tabPosition, q, c, adapter.getFields());
                }
            }
        }
        if (reload)
            runCallbackIfNeeded();
    }

    /**
     * Needs the inflated view, so it can run only after onCreateView; the adapter wraps the fields
     * list that collectFields filled.
     */
    private void setupRecyclerView() {
        recyclerView = getView().findViewById(R.id.FormTemplate1RV);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.enableDefaultSwipeRefresh(false);
        adapter = new FormAdapter(fields);
        recyclerView.setAdapter(adapter);
        if (firstLayout) {
            StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
            recyclerView.addItemDecoration(headersDecor);
            firstLayout = false;
        }
        // The list is handed to BaseFragment's injectStateView.
        injectStateView(recyclerView);
    }

    /**
     * Queues the field's callback URL when its attribute sets one and enables it; otherwise any
     * callback already pending is kept. A field missing from the list gives position -1, which
     * runCallbackIfNeeded treats as nothing pending.
     */
    private void storeCallback(Field field) {
        if (field != null && field.control != null && field.control.attribute != null && !TextUtils.isEmpty(field.control.attribute.callbackServiceMethodUrl) && field.control.attribute.isCallbackUsed) {
            callbackPosition = adapter.indexOfField(field);
            callbackUrl = field.control.attribute.callbackServiceMethodUrl;
        }
    }

    /**
     * Kaynaktan hedefe veri kopyalama işlemini gerçekleştirir.
     *
     * @param rowField       - Satırı temsil eden field
     * @param selectedFields - Seçilen field lar
     * @param searchId       - Aranan nesnenin id si
     * @param getValueText   - Seçilen field dan okunacak degisken
     * @param setValueText   - Seçilen degerin aktarilacagi degisken
     */
    private void copyFieldValue(Field rowField, List<Field> selectedFields, String searchId, String getValueText, String setValueText, boolean add) {
        // A missing selected control means nothing is copied.
        Field selectedField = Linq.stream(selectedFields).where(f -> f.control.id.equals(searchId)).select(f -> f).firstOrNull();
        try {
            Log.e("searchKey", searchId);
            Log.e("getValueText", getValueText);
            Log.e("setValueText", setValueText);
            if (selectedField != null && selectedField.control != null) {
                // Control members are read and written by name through reflection, so getValueText
                // and setValueText must name public fields of Control; an unknown name prints a
                // NoSuchFieldException and copies nothing.
                final String valueText = (String) ReflectionHelper.getFieldValue(Control.class.getField(getValueText), selectedField.control);
                String finalData = valueText;
                // Multiple selection merges into the stored list instead of overwriting: with the
                // separator written as ";", stored "1;2" and valueText "3", adding gives "1;2;3",
                // adding "3" again changes nothing, and removing "2" gives "1;3". Single selection
                // overwrites with the source value whatever add says.
                if (rowField.control.attribute.isMultipleSelection) {
                    String foundValue = (String) ReflectionHelper.getFieldValue(Control.class.getField(setValueText), rowField.control);
                    List<String> valuesList = new ArrayList<>();
                    if (!TextUtils.isEmpty(foundValue))
                        valuesList = new LinkedList<>(Arrays.asList(foundValue.split(getString(R.string.multi_chose_separator))));
                    if (add) {
                        Integer foundIndex = valuesList.indexOf(valueText);
                        if (foundIndex == -1)
                            valuesList.add(valueText);
                    } else
                        valuesList.remove(valueText);
                    finalData = TextUtils.join(getString(R.string.multi_chose_separator), valuesList);
                }
                // A null source value leaves the target member unchanged.
                if (finalData != null) {
                    Log.e("finalData", finalData);
                    ReflectionHelper.setFieldValue(Control.class.getField(setValueText), rowField.control, finalData);
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens this tab's areas and their rows into fields, area by area and row by row, which
     * gives the adapter its display order. Does nothing until activity is set.
     */
    private void collectFields() {
        if (activity != null) {
            List<Area> mainAreas = activity.getAreas(tabPosition);
            for (int a = 0; a < mainAreas.size(); a++) {
                Area area = mainAreas.get(a);
                for (int f = 0; f < area.fields.size(); f++) {
                    List<Field> rowFields = area.fields.get(f);
                    fields.addAll(rowFields);
                }
            }
        }
    }

    /**
     * Binders capture activity, readOnly, tabPosition and broadcastAction when created, so
     * rebuilding them picks up current values; the adapter must already exist, so this has to
     * follow onViewReady.
     */
    @Override
    public void loadData() {
        adapter.resetBinders();
    }

    /**
     * Registration is checked because onStart registers too; fields are collected before the
     * adapter is made so the list starts filled.
     */
    @Override
    public void onViewReady(Bundle bundle) {
        activity = (DynamicActivity) getActivity();
        activity.closeOptionsMenu();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        collectFields();
        setupRecyclerView();
    }

    @Override
    public void onFragmentCreated(Bundle bundle) {
    }

    /**
     * Handles a selection broadcast on broadcastAction: SelectedField holds the chosen row as a
     * JSON list of Field, ComeToRowPosition names the combobox row, and isSelected defaults to
     * true, meaning add. Values are applied and written back with reload, so a callback on that
     * row fires.
     */
    @Override
    protected void onLocalBroadcast(Intent intent) {
        super.onLocalBroadcast(intent);
        java.lang.reflect.Type selectedFieldListType = new TypeToken<ArrayList<Field>>() {
        }.getType();
        List<Field> selectedFields = new Gson().fromJson(intent.getStringExtra("SelectedField"), selectedFieldListType);
        applyFieldData(intent.getIntExtra("ComeToRowPosition", -1), selectedFields, intent.getBooleanExtra("isSelected", true));
        refreshFields(true);
    }

    /**
     * Opens a single-file document picker; onActivityResult reads its path from SELECTED_DOCS
     * under code 234.
     */
    public void openDocumentPicker() {
        FilePickerBuilder builder = FilePickerBuilder.getInstance();
        builder.setMaxCount(1);
        builder.setActivityTheme(R.style.QDMS_NoActionBar);
        builder.pickFile(this);
    }

    /**
     * Opens a single-photo picker; onActivityResult reads its path from SELECTED_PHOTOS under code
     * 233.
     */
    public void openPhotoPicker() {
        FilePickerBuilder builder = FilePickerBuilder.getInstance();
        builder.setMaxCount(1);
        builder.setActivityTheme(R.style.QDMS_NoActionBar);
        builder.pickPhoto(this);
    }

    /**
     * A random UUID makes the action unique per instance, so two form fragments do not receive
     * each other's selections; the receiver is registered before the base class's own setup runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        broadcastAction = "LOCAL_BROADCAST_QDMS_" + UUID.randomUUID().toString();
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(localReceiver, new IntentFilter(broadcastAction));
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Two switches run for each successful result: the first handles codes 233 for photos and 234
     * for documents, attaching only the first path, and the second maps the code through
     * RequestCode for scans. A scanned barcode and an asset code from the web view both go to
     * searchByBarcode. Cancelled results and null data are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((resultCode == Activity.RESULT_OK) && (data != null)) {
            ArrayList<String> list = new ArrayList<>();
            switch (requestCode) {
                case 233:
                    list = new ArrayList<>();
                    list.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
                    if (list.size() > 0)
                        attachFile(list.get(0));
                    break;
                case 234:
                    list = new ArrayList<>();
                    list.addAll(data.getStringArrayListExtra("SELECTED_DOCS"));
                    if (list.size() > 0)
                        attachFile(list.get(0));
                    break;
            }
            switch (RequestCode.fromValue(requestCode)) {
                case BARCODE_REQUEST_CODE:
                    if (resultCode == Activity.RESULT_OK) {
                        String barcode = data.getStringExtra("SCAN_RESULT");
                        Toast.makeText(activity, barcode, Toast.LENGTH_LONG).show();
                        searchByBarcode(barcode);
                    }
                    break;
                case WEB_VIEW_FOR_ASSET_SELECTED:
                    if (resultCode == Activity.RESULT_OK) {
                        String assetCode = data.getStringExtra("ASSET_CODE");
                        Toast.makeText(activity, assetCode, Toast.LENGTH_LONG).show();
                        searchByBarcode(assetCode);
                    }
                    break;
            }
        }
    }

    /**
     * The id check makes sure the event targets this fragment's row, since every registered form
     * fragment receives it and another tab may hold a different control at the same position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAttachment(AttachmentEvent event) {
        Field field = adapter.getFieldAt(event.changedPosition);
        if (event.changedControlId.equals(field.control.id)) {
            Log.e("onAttachment", new Gson().toJson(field));
            setPendingAttachment(event.changedPosition, field, event.isFile);
        }
    }

    /**
     * Handled by every registered fragment; the check inside searchByBarcode on rowPosition and
     * comeToControlId decides which one acts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBarcodeEvent(BarcodeEvent event) {
        searchByBarcode(event.barcode);
    }

    /**
     * A callback button changes no value; it only queues the field's callback and starts it
     * through refreshFields(true).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onButtonCallbackClick(ButtonCallbackEvent event) {
        Field field = adapter.getFieldAt(event.changedPosition);
        if (event.changedControlId.equals(field.control.id)) {
            Log.e("onButtonCallbackClick", new Gson().toJson(field));
            storeCallback(field);
            refreshFields(true);
        }
    }

    /**
     * Text and value both take the string form of checkBoxStatu before the callback is queued.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckBoxChanged(CheckBoxEvent event) {
        Field field = adapter.getFieldAt(event.changedPosition);
        if (event.changedControlId.equals(field.control.id)) {
            Log.e("onCheckBoxChanged", new Gson().toJson(field));
            field.control.text = String.valueOf(event.checkBoxStatu);
            field.control.value = String.valueOf(event.checkBoxStatu);

            storeCallback(field);
            refreshFields(true);
        }
    }

    /**
     * Lists a row's attached files: fileUrl and fileName hold comma-separated lists paired by
     * position, so "u1,u2" with "a.pdf,b.pdf" gives two items, and fileName needs at least as many
     * entries as fileUrl. Tapping an item opens its URL with ACTION_VIEW; the sheet is skipped
     * when both strings are empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClickItemEvent(ClickItemEvent event) {
        Field field = adapter.getFieldAt(event.clickedPosition);
        if (field != null && field.control.attribute != null) {
            String fileUrl = field.control.attribute.fileUrl;
            String fileName = field.control.attribute.fileName;
            String[] tempPathArray = fileUrl.split(",");
            String[] tempNameArray = fileName.split(",");
            List<SpinnerItem> items = new ArrayList<>();
            for (int j = 0; j < tempPathArray.length; j++) {
                SpinnerItem item = new SpinnerItem();
                item.value = tempPathArray[j];
                item.text = tempNameArray[j];
                item.icon = "ic_file";
                items.add(item);
            }
            if (!TextUtils.isEmpty(fileName) || !TextUtils.isEmpty(fileUrl)) {
                OptionBottomSheet sheet = new OptionBottomSheet();
                sheet.setItems(items);
                sheet.setTitle(activity.getString(R.string.files));
                sheet.setShowCloseButton(true);
                sheet.self();
                sheet.setRegularList(0, (bs, preview, item) -> {
                    String selectedUrl = item.value;
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setData(Uri.parse(selectedUrl));
                    startActivity(viewIntent);
                    return true;
                });
                sheet.show(activity.getSupportFragmentManager(), sheet.getTag());
            }
        }
    }

    /**
     * Missing arguments leave tabPosition at -1, readOnly false and servicePath null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            servicePath = getArguments().getString("ServicePath");
            tabPosition = getArguments().getInt("TabPosition");
            readOnly = getArguments().getBoolean("IsReadonly", false);
        }
    }

    /**
     * Builds the toolbar for this tab: read-only tabs get no items. With a servicePath the tab's
     * tabButtonType picks the save or filter menu, while NULL shows a warning whose OK button
     * closes the activity; without a servicePath the save menu is used. Relies on activity, which
     * onViewReady sets.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        if (!readOnly) {
            Tab selectedTab = activity.getTabs().get(tabPosition);
            if (!TextUtils.isEmpty(servicePath)) {
                switch (ToolbarAction.fromValue(selectedTab.attribute.tabButtonType)) {
                    case NULL:
                        CustomAlertDialog dialog = RequestFactory.getInstance(activity).createRequestWithText(getString(R.string.hata), String.format(getString(R.string.error_system_administrator), "OptionsMenuButton = null"), CustomAlertDialog.AlertType.WARNING, false, false, true);
                        dialog.setPositiveButton(getString(R.string.tamam), dialog2 -> {
                                    getActivity().finish();
                                }
                        );
                        dialog.show();
                        break;
                    case SAVE:
                        getActivity().getMenuInflater().inflate(R.menu.dynamic_activity_save, menu);
                        break;
                    case SEARCH:
                        getActivity().getMenuInflater().inflate(R.menu.dynamic_activity_filter, menu);
                        break;
                }
            } else {
                getActivity().getMenuInflater().inflate(R.menu.dynamic_activity_save, menu);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The layout must contain FormTemplate1RV, which setupRecyclerView looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.form_template_1_fragment, container, false);
        return v;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateTimePickerChanged(DateTimeChangedEvent event) {
        // Every tab's form receives the event; only the tab that holds the field runs its events.
        if (fields.contains(event.changedData)) {
            // contains uses equals, so the event must carry a Field equal to one in this tab's
            // list.
            processFieldEvents(event.changedData);
            refreshFields(true);
        }
    }

    /**
     * Registration happens in onStart and onViewReady but is removed only here, so events keep
     * arriving while the fragment is stopped.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Removes one value from a multiple combobox after checking that the event names this
     * fragment's row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMultiComboboxRemoveItem(MultiComboboxRemoveItem event) {
        Field field = adapter.getFieldAt(event.changedPosition);
        if (field != null && event.changedControlId.equals(field.control.id)) {
            Log.e("onAttachment", new Gson().toJson(field));
            removeMultiChoiceItem(event.changedPosition, event.removeItemValue);
        }
    }

    /**
     * Only notes the target row and control; the scan itself arrives later through
     * onActivityResult or BarcodeEvent, and searchByBarcode uses these values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadBarcode(ComboBoxBarcodeEvent event) {
        Field field = adapter.getFieldAt(event.comeToRowPosition);
        if (event.comeToControlId.equals(field.control.id)) {
            Log.e("onReadBarcode", new Gson().toJson(field));
            rowPosition = event.comeToRowPosition;
            comeToControlId = event.comeToControlId;
        }
    }

    /**
     * Marks one keyed item inside a multiple choice row after the same row check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectedChoiseItem(SelectedItemEvent event) {
        Field field = adapter.getFieldAt(event.changedPosition);
        if (field != null && event.changedControlId.equals(field.control.id)) {
            Log.e("onAttachment", new Gson().toJson(field));
            selectChoiceItem(event.changedPosition, event.key, event.selected);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Text and value both take the typed text, dependent calculations rerun, and
     * refreshFields(true) starts any callback the field carries after each change event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextBoxChanged(TextBoxEvent event) {
        Field field = adapter.getFieldAt(event.changedTextPosition);
        if (event.changedTextControlId.equals(field.control.id)) {
            Log.e("onTextBoxChanged", new Gson().toJson(field));
            field.control.text = event.changedText;
            field.control.value = event.changedText;
            applyTextEvents(event.changedTextPosition, event.changedText, field);
            refreshFields(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Multi-view-type adapter: each row's controlType selects a ControlType, and the binder
     * registered for that type renders the row. It shares the fragment's fields list, so binders
     * and handlers read and write the same Field objects.
     */
    public class FormAdapter extends UltimateDifferentViewTypeAdapter {
        private final List<Field> fields;

        FormAdapter(List<Field> fields) {
            this.fields = fields;
            registerBinders();
        }

        /**
         * Every binder gets the same fields list; the selection controls also get tabPosition and
         * broadcastAction, and the values passed are those current when this runs.
         */
        void registerBinders() {
            putBinder(ControlType.Label, new LabelBinder(this, fields));
            putBinder(ControlType.ButtonWebView, new ButtonWebViewBinder(this, fields, activity, readOnly));
            putBinder(ControlType.ButtonCallBack, new ButtonCallbackBinder(this, fields, activity, readOnly));
            putBinder(ControlType.TextBox, new TextBoxBinder(this, fields, readOnly));
            putBinder(ControlType.Checkbox, new CheckBoxBinder(this, fields, readOnly));
            putBinder(ControlType.DatePicker, new FormDatePickerBinder(this, fields, activity, readOnly));
            putBinder(ControlType.TimePicker, new TimePickerBinder(this, fields, activity, readOnly));
            putBinder(ControlType.DateTimePicker, new FormDateTimePickerBinder(this, fields, activity, readOnly));
            putBinder(ControlType.Combobox, new SingleComboBoxBinder(this, fields, tabPosition, broadcastAction, readOnly));
            putBinder(ControlType.ComboboxMulti, new MultiComboBoxBinder(this, fields, tabPosition, broadcastAction, readOnly, activity));
            putBinder(ControlType.ComboboxWithBarcode, new FormComboBoxBinder<>(activity, FormTemplateFragment.this, this, fields, tabPosition, broadcastAction, readOnly));
            putBinder(ControlType.Attachment, new AttachmentBinder(activity, FormTemplateFragment.this, this, fields));
            putBinder(ControlType.TreeView, new TreeViewBinder(this, fields, tabPosition, broadcastAction, readOnly));
            putBinder(ControlType.TreeViewMulti, new TreeViewMultiBinder(this, fields, tabPosition, broadcastAction, readOnly, activity));
            putBinder(ControlType.AuditCounter, new AuditCounterBinder(this, fields));
        }

        /**
         * Returns the live list, so refreshFields hands the activity the very objects the rows
         * display.
         */
        List<Field> getFields() {
            return fields;
        }


        /**
         * Maps an adapter position to a field, stepping back one when a custom header view takes
         * the first position: with a header, position 1 is fields[0]. Positions past the end give
         * null; a negative result reaches List.get and throws IndexOutOfBoundsException.
         */
        public Field getFieldAt(int rowPosition) {
            if (customHeaderView != null) rowPosition--;
            if (rowPosition < fields.size())
                return fields.get(rowPosition);
            else return null;
        }

        /**
         * Equality-based; -1 when the field is not in this list.
         */
        int indexOfField(Field field) {
            return fields.indexOf(field);
        }

        /**
         * Drops the registered binders and makes new ones from the current fragment state.
         */
        void resetBinders() {
            clearBinderMap();
            registerBinders();
        }

        /**
         * Ignores lists for other tabs; for this tab the contents are replaced in place so the
         * binders keep a valid reference.
         */
        public void replaceFields(final List<Field> fields, int tabPosition_) {
            if (tabPosition.equals(tabPosition_)) {
                this.fields.clear();
                this.fields.addAll(fields);
                notifyDataSetChanged();
            }
        }

        /**
         * Rows with section text are grouped by sectionIndex, so consecutive rows with the same
         * index share one sticky header; -1 marks a row without a section.
         */
        @Override
        public long generateHeaderId(int position) {
            if (!TextUtils.isEmpty(getFieldAt(position).sectionText) && getFieldAt(position).sectionText.toLowerCase().length() > 0) {
                return getFieldAt(position).sectionIndex;
            } else {
                return -1;
            }
        }

        @Override
        public int getAdapterItemCount() {
            return fields.size();
        }

        /**
         * The view type number is read as a ControlType ordinal, not as its getValue code, so
         * reordering the enum changes which number selects which binder.
         */
        @Override
        public Enum getEnumFromOrdinal(int value) {
            return ControlType.values()[value]; // Convert zero based ordinal to enum
        }

        /**
         * Each listed type maps to itself, and any other value falls back to the TextBox binder.
         */
        @Override
        public Enum getEnumFromPosition(int position) {
            Field field = fields.get(position);
            switch (ControlType.fromValue(field.controlType)) {
                case Label:
                    return ControlType.Label;
                case ButtonWebView:
                    return ControlType.ButtonWebView;
                case ButtonCallBack:
                    return ControlType.ButtonCallBack;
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
                case Attachment:
                    return ControlType.Attachment;
                case ComboboxMulti:
                    return ControlType.ComboboxMulti;
                case TreeView:
                    return ControlType.TreeView;
                case TreeViewMulti:
                    return ControlType.TreeViewMulti;
                case AuditCounter:
                    return ControlType.AuditCounter;
                default:
                    return ControlType.TextBox;
            }
        }

        /**
         * Like getAdapterItemCount, counts only field rows.
         */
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


        /**
         * Shows the section text of the row at this position; String.valueOf turns a null text
         * into "null".
         */
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView textView = holder.itemView.findViewById(R.id.TxtHeader);
            textView.setText(String.valueOf(getFieldAt(position).sectionText));
        }

        /**
         * Header rows are a bare holder over form_template_1_header_item, whose TxtHeader view
         * onBindHeaderViewHolder fills.
         */
        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.form_template_1_header_item, parent, false);
            return new RecyclerView.ViewHolder(v) {
            };
        }

        /**
         * Fallback holder built from the text box layout.
         */
        @Override
        public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.form_template_1_text_box, parent, false);
            return new TextBoxViewHolder(itemView);
        }

        public class TextBoxViewHolder extends UltimateRecyclerviewViewHolder {
            public TextBoxViewHolder(View itemView) {
                super(itemView);
            }
        }

    }

}
