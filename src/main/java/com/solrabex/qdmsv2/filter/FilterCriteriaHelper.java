/*
 * Binds one time-picker filter row in a multi-view-type recycler adapter. The row shows a field's
 * placeholder as its header and the control's current value. Tapping the row opens a time dialog,
 * and the chosen time is written to the control value and to every criteria's start value. The
 * operator panel opens a single-choice list, and a pick sets every criteria's operator id. Each
 * change posts a CriteriaOperatorChangeEvent with the field and bound position on the default
 * EventBus. Time changes and clears also call notifyDataSetChanged, so the row rebinds and its
 * clear icon reflects the new text.
 */
package com.solrabex.qdmsv2.filter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.zbra.androidlinq.Linq;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.events.CriteriaOperatorChangeEvent;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Attribute;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Criteria;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Operator;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FilterCriteriaHelper extends DataBinder<FilterCriteriaHelper.TimePickerViewHolder> {
    /**
     * Each instance uses the context passed to its own constructor.
     */
    private Context context;
    /**
     * Shared list of fields, indexed by the holder's adapter position in bindViewHolder.
     */
    private List<Field> fields;
    /**
     * Kept so that a picked or cleared time can call notifyDataSetChanged and trigger a rebind.
     */
    private UltimateDifferentViewTypeAdapter adapter;


    public FilterCriteriaHelper(UltimateDifferentViewTypeAdapter adapter, List<Field> fields, Context context) {
        super(adapter);
        this.fields = fields;
        this.adapter = adapter;
        this.context = context;

    }

    /**
     * Overwrites the start value of every criteria on the field with the same string; an empty
     * criteria list leaves nothing changed.
     */
    private void setStartValue(Field field, String value) {

        for (Criteria criteria : field.control.criterias
                ) {
            criteria.startValue = value;
        }
    }

    /**
     * Finds the first operator whose name equals the picked item text and copies its id into every
     * criteria. If no name matches, nothing is changed and no event is posted.
     */
    private void selectOperator(Field field, String operatorName, int position) {
        Operator operator = Linq.stream(field.control.operators)
                .where(x -> x.name.equals(operatorName))
                .select(x -> x)
                .firstOrNull();
        if (operator != null) {

            for (Criteria criteria : field.control.criterias
                    ) {
                criteria.operator = operator.id;

            }
            EventBus.getDefault().post(new CriteriaOperatorChangeEvent(field, position));
        }

    }

    /**
     * Hides the row by shrinking its height to 0, so it stays in the adapter but takes no space.
     */
    private void applyAttribute(Attribute attribute, FilterCriteriaHelper.TimePickerViewHolder holder) {
        if (!attribute.visibility) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.height = 0;
            holder.itemView.setLayoutParams(params);
        }
        holder.descriptionText.setEnabled(!attribute.isReadonly);
        // A read-only row takes no taps, so its time can be neither picked nor cleared.
        holder.timePickerPanel.setEnabled(!attribute.isReadonly);
        holder.clearIcon.setEnabled(!attribute.isReadonly);
    }

    @Override
    public void bindViewHolder(FilterCriteriaHelper.TimePickerViewHolder holder, final int position) {


        // The field is looked up by the holder's adapter position, while the position parameter is
        // captured for the events posted from the listeners.
        final Field field = fields.get(holder.getAdapterPosition());
        // Alternates row colors: even positions get form_row_bg_0 and odd ones form_row_bg_1, so
        // position 3 gets bg_1.
        if (holder.getAdapterPosition() % 2 == 0) {
            holder.timePickerPanel.setBackgroundColor(ContextCompat.getColor((holder.getContext()), com.solrabex.qdmsv2.R.color.form_row_bg_0));
        } else {
            holder.timePickerPanel.setBackgroundColor(ContextCompat.getColor((holder.getContext()), com.solrabex.qdmsv2.R.color.form_row_bg_1));
        }
        // Stops the RecyclerView from reusing this holder for another position.
        holder.setIsRecyclable(false);


        // The placeholder serves as the header text, the dialog title and the dialog's fragment
        // tag.
        final String placeholder = field.control.placeholder();
        holder.headerText.setText(placeholder);
        holder.descriptionText.setText(field.control.value);


        holder.timePickerPanel.setOnClickListener(view ->
        {

            // The pattern switches to "HH:mm:ss" only when the attribute exists and has showSecond
            // set; otherwise seconds are neither shown nor stored.
            String dateFormatPattern = "HH:mm";
            boolean defaultHasSecond = false;
            if (field.control.attribute != null && field.control.attribute.showSecond) {
                dateFormatPattern = "HH:mm:ss";
                defaultHasSecond = true;
            }
            // The current text preloads the picker; an empty text or one that fails to parse
            // leaves defaultTime at the current time.
            String defaultTimeText = holder.descriptionText.getText().toString();


            SimpleDateFormat timeFormat = new SimpleDateFormat(dateFormatPattern);
            Calendar defaultTime = Calendar.getInstance();
            try {
                Date copyForTime = timeFormat.parse(defaultTimeText);
                defaultTime.setTime(copyForTime);
            } catch (ParseException e) {

            }

            boolean finalDefaultHasSecond = defaultHasSecond;
            // Only hour and minute of the default are passed, in 24-hour mode; the time-set
            // listener is attached below instead of here.
            TimePickerDialog tpd = TimePickerDialog.newInstance(
                    null,
                    defaultTime.get(Calendar.HOUR_OF_DAY),
                    defaultTime.get(Calendar.MINUTE),
                    true
            );
            tpd.setThemeDark(false);
            tpd.vibrate(true);
            tpd.dismissOnPause(true);
            tpd.enableSeconds(finalDefaultHasSecond);
            tpd.setAccentColor(ContextCompat.getColor(context, com.solrabex.qdmsv2.R.color.colorPrimary));

            tpd.setTitle(placeholder);
            tpd.setCancelText(context.getString(R.string.iptal));
            tpd.setOkText(context.getString(R.string.tamam));
            // Every hour, minute and second is selectable in steps of one.
            tpd.setTimeInterval(1, 1, 1);

            // Builds a zero-padded string from the picked time, so 9:05:07 becomes "09:05:07" with
            // seconds and "09:05" without.
            tpd.setOnTimeSetListener((view1, hourOfDay, minute, second) ->
            {


                StringBuilder hourOfDayBuilder = new StringBuilder();
                if (hourOfDay < 10)
                    hourOfDayBuilder.append("0");
                else
                    hourOfDayBuilder.append("");
                String hour = hourOfDayBuilder.append(hourOfDay).toString();

                StringBuilder minuteBuilder = new StringBuilder();
                if (minute < 10)
                    minuteBuilder.append("0");
                else
                    minuteBuilder.append("");
                String minuteStr = minuteBuilder.append(minute).toString();

                String value = "";

                if (finalDefaultHasSecond) {
                    StringBuilder secondBuilder = new StringBuilder();
                    if (second < 10)
                        secondBuilder.append("0");
                    else
                        secondBuilder.append("");
                    value = hour + ":" + minuteStr + ":" + secondBuilder.append(second).toString();
                } else {
                    value = hour + ":" + minuteStr;
                }
                // The value goes to the control, then to the criteria, then the event is posted.
                // The adapter refresh comes last, so the rebind reads the new value.
                field.control.value = value;
                setStartValue(field, value);
                EventBus.getDefault().post(new CriteriaOperatorChangeEvent(field, position));
                adapter.notifyDataSetChanged();
            });


            // Cancelling only logs; the field keeps its previous value.
            tpd.setOnCancelListener(dialog1 -> {
                Log.d("TimePicker", "Dialog was cancelled");
            });

            // The context passed to the constructor must be an Activity, because the dialog is
            // shown through its fragment manager.
            tpd.show(((Activity) context).getFragmentManager(), placeholder);

        });


        // Applied after the click listener is set, so a read-only attribute can disable the panel
        // that carries it.
        if (field.control.attribute != null) {
            applyAttribute(field.control.attribute, holder);
        }


        // operatorNames is parallel to operators. selectedIndex is the index whose id equals the
        // first criteria's operator, or -1 so the list opens with nothing preselected. This step
        // needs at least one criteria whenever operators exist.
        if (field.control.operators != null) {
            final String[] operatorNames = new String[field.control.operators.size()];
            int selectedIndex = -1;
            for (int i = 0; i < field.control.operators.size(); i++) {
                Operator operator = field.control.operators.get(i);
                operatorNames[i] = operator.name;


                if (operator.id == field.control.criterias.get(0).operator)
                    selectedIndex = i;
            }
            final int finalSelectedIndex = selectedIndex;


            holder.operatorsPanel.setOnClickListener(view -> {
                new MaterialDialog.Builder(context)
                        .title(R.string.select_operator)
                        .titleColor(ContextCompat.getColor(context, com.solrabex.qdmsv2.R.color.colorPrimaryDark))
                        .items(operatorNames)
                        .itemsCallbackSingleChoice(
                                finalSelectedIndex,
                                (dialog, view1, which, text) -> {
                                    // The chosen item's text is passed back, and selectOperator
                                    // matches it to an operator by name.
                                    selectOperator(field, (String) text, position);

                                    // Returning true accepts the selection in the single-choice
                                    // list.
                                    return true;
                                })
                        .positiveText(R.string.tamam)
                        .choiceWidgetColor(ColorStateList.valueOf(ContextCompat.getColor(context, com.solrabex.qdmsv2.R.color.colorPrimary)))
                        .positiveColor(ContextCompat.getColor(context, com.solrabex.qdmsv2.R.color.colorSecondaryDark))
                        .show();
            });
        }


        // Checked only at bind time: non-empty text swaps the right arrow for a clear icon, which
        // relies on the rebind after each change.
        if (!TextUtils.isEmpty(holder.descriptionText.getText())) {
            holder.rightIcon.setVisibility(View.GONE);
            holder.clearIcon.setVisibility(View.VISIBLE);
            holder.clearIcon.setOnClickListener(view -> {
                // Resets both text and value to the "empty" string resource, then resets the start
                // values only when criteria exist.
                field.control.text = holder.getContext().getString(R.string.empty);
                field.control.value = holder.getContext().getString(R.string.empty);
                List<Criteria> criterias = field.control.criterias;
                if (criterias != null && criterias.size() > 0 ) {
                    setStartValue(field, holder.getContext().getString(R.string.empty));
                }
                EventBus.getDefault().post(new CriteriaOperatorChangeEvent(field, position));
                adapter.notifyDataSetChanged();
            });
        } else {
            holder.rightIcon.setVisibility(View.VISIBLE);
            holder.clearIcon.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        // This binder supplies exactly one row to the adapter.
        return 1;
    }

    @Override
    public FilterCriteriaHelper.TimePickerViewHolder newViewHolder(ViewGroup parent) {
        // Inflated without attaching, because the adapter adds the view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_template_1_time_picker, parent, false);
        return new FilterCriteriaHelper.TimePickerViewHolder(view);
    }

    /**
     * Caches the row's views, found by id once per holder.
     */
    static class TimePickerViewHolder extends UltimateRecyclerviewViewHolder {


        TextView descriptionText;
        TextView headerText;

        LinearLayout timePickerPanel;

        ImageView rightIcon;

        ImageView clearIcon;

        LinearLayout operatorsPanel;

        public TimePickerViewHolder(View itemView) {
            super(itemView);
            descriptionText = itemView.findViewById(R.id.TxtDescription);
            headerText = itemView.findViewById(R.id.TxtHeader);
            timePickerPanel = itemView.findViewById(R.id.PnlTimePickerItem);
            operatorsPanel = itemView.findViewById(R.id.PnlOperators);
            clearIcon = itemView.findViewById(R.id.ImgSpinnerClear);
            rightIcon = itemView.findViewById(R.id.ImgSpinnerRight);
        }
    }
}
