/*
 * Binds one time-picker row of a dynamic form. bindViewHolder shows the Field's placeholder and
 * stored time string. Unless the row is read-only, the row panel opens a 24-hour TimePickerDialog
 * seeded from the text currently shown. Picking a time writes a zero-padded "HH:mm" or "HH:mm:ss"
 * string into the field, posts a DateTimeChangedEvent and refreshes the whole adapter so the new
 * value is redrawn.
 */
package com.solrabex.qdmsv2.form.binder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.events.DateTimeChangedEvent;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Attribute;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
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

public class TimePickerBinder extends DataBinder<TimePickerBinder.TimePickerViewHolder> {
    private List<Field> fields;
    /**
     * Each binder keeps its own context. It must be an Activity because the picker is shown
     * through its fragment manager.
     */
    private Context context;
    private boolean readOnly;
    /**
     * Kept so a picked time can trigger notifyDataSetChanged.
     */
    private UltimateDifferentViewTypeAdapter adapter;

    public TimePickerBinder(UltimateDifferentViewTypeAdapter adapter, List<Field> fields, Context context, boolean readOnly) {
        super(adapter);
        this.fields = fields;
        this.adapter = adapter;
        this.readOnly = readOnly;
        this.context = context;
    }

    static class TimePickerViewHolder extends UltimateRecyclerviewViewHolder {
        TextView valueText;
        TextView headerText;
        LinearLayout rowPanel;

        public TimePickerViewHolder(View itemView) {
            super(itemView);

            valueText = itemView.findViewById(R.id.TxtDescription);
            headerText = itemView.findViewById(R.id.TxtHeader);
            rowPanel = itemView.findViewById(R.id.PnlTimePickerItem);
            ImageView imgClear = itemView.findViewById(R.id.ImgSpinnerClear);
            ImageView imgRight = itemView.findViewById(R.id.ImgSpinnerRight);
        }
    }

    @Override
    public void bindViewHolder(TimePickerViewHolder holder, int position) {
        // Field lookup uses the adapter-wide position; row colours follow the same even/odd rule
        // as the other binders.
        Field field = fields.get(holder.getAdapterPosition());

        // to change backgroundColor
        if(holder.getAdapterPosition() % 2 == 0){
            holder.rowPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_0));
        } else {
            holder.rowPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(),  R.color.form_row_bg_1));
        }
        // Not recyclable, so the click listener and any collapsed height stay with this row.
        holder.setIsRecyclable(false);
        // Reused as header, dialog title and fragment tag.
        final String placeholder = field.control.placeholder();
        holder.headerText.setText(placeholder);
        holder.valueText.setText(field.control.value);
        boolean isReadonly=false;
        //attribute kontrolü
        if(field.control.attribute != null){
            applyAttributes(field.control.attribute, holder);
            isReadonly = field.control.attribute.isReadonly;
        }

        // The binder flag forces read-only even if the attribute allows editing; read-only rows
        // get no click listener at all.
        if(readOnly){
            isReadonly = true;
        }
        // control change works for editable items
        if(!isReadonly){
            holder.rowPanel.setOnClickListener(v -> {
                boolean isSecond;
                String pattern;
                // showSecond decides both the parse pattern and whether the dialog offers seconds.
                if(field.control.attribute != null && field.control.attribute.showSecond) {
                    pattern = "HH:mm:ss";
                    isSecond = true;
                } else {
                    pattern = "HH:mm";
                    isSecond = false;
                }
                // Seeds the dialog from the text view, not from field.control.value.
                String dateInString = holder.valueText.getText().toString();

                // SimpleDateFormat built with the default locale.
                SimpleDateFormat formatter = new SimpleDateFormat(pattern);
                Calendar calendar = Calendar.getInstance();
                // On a parse failure, such as empty text or "08:30" against "HH:mm:ss", the
                // calendar keeps the current time; "08:30" with "HH:mm" seeds hour 8 and minute
                // 30.
                try {
                    Date date = formatter.parse(dateInString);
                    calendar.setTime(date);
                } catch (ParseException e) {

                }
                // The callback is null here and set with setOnTimeSetListener below; only hour and
                // minute are seeded, and the final true selects 24-hour mode.
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                         null,calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),true
                );
                tpd.setThemeDark(false);
                tpd.vibrate(true);
                tpd.dismissOnPause(true);
                tpd.enableSeconds(isSecond);
                tpd.setAccentColor(ContextCompat.getColor(context, R.color.colorPrimary));
                tpd.setTitle(placeholder);
                tpd.setCancelText(context.getString(R.string.iptal));
                tpd.setOkText(context.getString(R.string.tamam));
                // Hour, minute and second each step by 1.
                tpd.setTimeInterval(1,1,1);
                tpd.setOnTimeSetListener((view, hourOfDay, minute, second) -> {
                    // Each part is left-padded to two digits, e.g. 7, 5 and 9 give "07:05:09", or
                    // "07:05" when seconds are off.
                    StringBuilder hourBuilder = new StringBuilder();
                    if (hourOfDay < 10) {
                        hourBuilder.append("0");
                    } else {
                        hourBuilder.append("");
                    }
                    String txtHour = hourBuilder.append(hourOfDay).toString();

                    StringBuilder minuteBuilder = new StringBuilder();
                    if (minute < 10) {
                        minuteBuilder.append("0");
                    } else {
                        minuteBuilder.append("");
                    }
                    String txtMinute = minuteBuilder.append(minute).toString();
                    String time;
                    if (isSecond) {
                        StringBuilder secondBuilder = new StringBuilder();
                        if (second < 10) {
                            secondBuilder.append("0");
                        } else {
                            secondBuilder.append("");
                        }
                        String txtSecond = secondBuilder.append(second).toString();
                        time= txtHour + ":" + txtMinute + ":" + txtSecond;
                    } else {

                        time = txtHour + ":" + txtMinute;
                    }
                    // The new string replaces the field's value in place; notifyDataSetChanged
                    // rebinds every row so the text view shows it.
                    field.control.value = time;
                    EventBus.getDefault().post(new DateTimeChangedEvent(field));
                    adapter.notifyDataSetChanged();
                });
                tpd.setOnCancelListener(dialogInterface -> {
                    Log.d("TimePicker", "Dialog was cancelled");
                });
                // The cast requires the constructor's context to be an Activity, else a
                // ClassCastException is thrown on click; the placeholder serves as the fragment
                // tag.
                tpd.show(((Activity) context).getFragmentManager(), placeholder);
            });

        }
        //end of attribute kontrolü
    }

    /**
     * The binder-wide readOnly flag isn't applied here; in bindViewHolder it only withholds the
     * click listener.
     */
    private void applyAttributes(Attribute attribute, TimePickerViewHolder holder) {
        //region applying attribute.visibility

        if(!attribute.visibility){
            // Zero height collapses the row; the item view must already have layout params.
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.height = 0;
            holder.itemView.setLayoutParams(layoutParams);
        }
        //endregion

        //region applying attribute.isReadonly
        holder.valueText.setEnabled(!attribute.isReadonly);
        if (attribute.isRequired)
            holder.headerText.setTextColor(Color.RED);
        //endregion
    }

    @Override
    public TimePickerViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_template_1_time_picker, parent, false);
        TimePickerViewHolder holder = new TimePickerViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
