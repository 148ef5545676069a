/*
 * Binds one form field to a date-and-time row stored as "dd.MM.yyyy HH:mm". Tapping an editable
 * row runs two dialogs in sequence: a DatePickerDialog, then a 24-hour TimePickerDialog opened
 * from the date callback. Once the date is chosen, the value is written with the previous time and
 * a DateTimeChangedEvent is posted. Once the time is chosen, the value is written again, another
 * event is posted and the whole adapter is refreshed. Both dialogs are shown through the stored
 * context cast to Activity.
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
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FormDateTimePickerBinder extends DataBinder<FormDateTimePickerBinder.DateTimePickerViewHolder> {

    private List<Field> items;
    private UltimateDifferentViewTypeAdapter adapter;
    private boolean readOnly;
    /**
     * Must be an Activity when the row is tapped; it supplies the time picker's colours and
     * strings and both dialogs' fragment manager.
     */
    private Context context;

    public FormDateTimePickerBinder(UltimateDifferentViewTypeAdapter adapter, List<Field> items, Context context, boolean readOnly) {
        super(adapter);
        this.items = items;
        this.adapter = adapter;
        this.readOnly = readOnly;
        this.context = context;
    }

    /**
     * A hidden field gets height 0 so it keeps its adapter position. The binder's read-only flag
     * is applied after the attribute's, so it wins.
     */
    private void applyAttribute(Attribute attrs, DateTimePickerViewHolder viewHolder) {
        if (!attrs.visibility) {
            ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();
            params.height = 0;
            viewHolder.itemView.setLayoutParams(params);
        }
        viewHolder.descriptionView.setEnabled(!attrs.isReadonly);

        if (readOnly) viewHolder.descriptionView.setEnabled(false);

        if (attrs.isRequired)
            viewHolder.headerView.setTextColor(Color.RED);
    }

    @Override
    public void bindViewHolder(DateTimePickerViewHolder holder, int position) {
        // The field is indexed by the holder's adapter position, so items must follow the
        // adapter's row order.
        Field field = items.get(holder.getAdapterPosition());

        if (holder.getAdapterPosition() % 2 == 0)
            holder.itemPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_0));
        else
            holder.itemPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_1));
        boolean isReadOnly = false;

        // Listeners are set on the panel and never cleared, so the holder is kept out of
        // recycling.
        holder.setIsRecyclable(false);
        final String placeholder = field.control.placeholder();
        holder.headerView.setText(placeholder);
        holder.descriptionView.setText(field.control.value);

        //Apply attributes
        if (field.control.attribute != null) {
            applyAttribute(field.control.attribute, holder);
            isReadOnly = field.control.attribute.isReadonly;
        }

        if (!readOnly) {
            if (!isReadOnly) {
                holder.itemPanel.setOnClickListener(v -> {
                    String date = holder.descriptionView.getText().toString();
                    // A value without the " HH:mm" part fails to parse. Then date_ keeps the
                    // current time, and both dialogs start from now.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                    Calendar date_ = Calendar.getInstance();
                    try {
                        date_.setTime(dateFormat.parse(date));
                    } catch (ParseException e) {
                    }

                    // No listener is passed here; the lambda below chains into the time picker.
                    DatePickerDialog dpd = DatePickerDialog.newInstance(null, date_.get(Calendar.YEAR), date_.get(Calendar.MONTH), date_.get(Calendar.DAY_OF_MONTH));
                    dpd.setOnDateSetListener((view, year, monthOfYear, dayOfMonth) -> {

                        // [0] holds the date part, [1] the time part: the shown time until the
                        // time picker sets another
                        String[] dateTime = new String[2];
                        dateTime[0] = date.split(" ")[0];
                        String monthTb = monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1);
                        String dayTb = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
                        // The chosen day is formatted with monthOfYear shifted by one and both
                        // parts zero-padded, replacing the date part taken from the shown text.
                        dateTime[0] = dayTb + "." + monthTb + "." + year;
                        // Until a time is picked, the time part is the previously parsed hour and
                        // minute, or the current time if parsing failed.
                        dateTime[1] = String.format("%02d:%02d", date_.get(Calendar.HOUR_OF_DAY), date_.get(Calendar.MINUTE));

                        // Written before the time picker opens, so cancelling it keeps the new
                        // date with the old time; the adapter is not notified at this point.
                        field.control.value = dateTime[0] + " " + dateTime[1];
                        EventBus.getDefault().post(new DateTimeChangedEvent(field));
                        // The last argument selects 24-hour mode, and the picker starts at the
                        // previous time.
                        TimePickerDialog timePicker = TimePickerDialog.newInstance(null, date_.get(Calendar.HOUR_OF_DAY), date_.get(Calendar.MINUTE), true);
                        timePicker.setThemeDark(false);
                        timePicker.vibrate(true);
                        timePicker.dismissOnPause(true);
                        timePicker.enableSeconds(false);
                        timePicker.setAccentColor(ContextCompat.getColor(context, R.color.colorPrimary));
                        timePicker.setTitle(placeholder);
                        timePicker.setCancelText(context.getString(R.string.iptal));
                        timePicker.setOkText(context.getString(R.string.tamam));
                        // Hours step by 1, minutes by 5 and seconds by 10, though seconds are
                        // disabled above.
                        timePicker.setTimeInterval(1, 5, 10);
                        timePicker.setOnTimeSetListener((dialogTime, hourOfDay, minute, second) -> {
                            // Zero-pads hour and minute, so hour 9 and minute 5 give "09:05",
                            // joined to the date part as "dd.MM.yyyy 09:05".
                            dateTime[1] = (hourOfDay < 10 ? "0" : "") + hourOfDay + ":" + (minute < 10 ? "0" : "") + minute;
                            field.control.value = dateTime[0] + " " + dateTime[1];

                            EventBus.getDefault().post(new DateTimeChangedEvent(field));
                            // Refreshes every row so this one re-binds and shows the combined date
                            // and time.
                            adapter.notifyDataSetChanged();
                        });
                        // Cancelling only logs; the value keeps the date written after the first
                        // dialog.
                        timePicker.setOnCancelListener(dialogTimeInterface -> {
                            Log.d("TimePicker", "Dialog was cancelled");
                        });
                        timePicker.show(((Activity) context).getFragmentManager(), placeholder);
                    });

                    dpd.setThemeDark(false);
                    dpd.vibrate(true);
                    dpd.dismissOnPause(true);
                    dpd.showYearPickerFirst(false);
                    dpd.setAccentColor(ContextCompat.getColor(v.getContext(), R.color.colorPrimary));
                    dpd.setTitle(placeholder);
                    dpd.setCancelText(v.getContext().getString(R.string.iptal));
                    dpd.setOkText(v.getContext().getString(R.string.tamam));
                    dpd.setYearRange(1950, 2500);

                    // Highlights 13 days, each the same weekday as today, from six weeks back to
                    // six weeks ahead, stored at indexes 0..12.
                    Calendar[] days = new Calendar[13];
                    for (int i = -6; i <= 6; i++) {
                        Calendar day = Calendar.getInstance();
                        day.add(Calendar.WEEK_OF_YEAR, i);
                        days[i + 6] = day;
                    }
                    dpd.setHighlightedDays(days);
                    // The context cast throws if it is not an Activity; the placeholder doubles as
                    // the fragment tag.
                    dpd.show(((Activity) context).getFragmentManager(), placeholder);
                });
            }
        }
    }

    static class DateTimePickerViewHolder extends UltimateRecyclerviewViewHolder {
        TextView descriptionView;
        TextView headerView;
        LinearLayout itemPanel;

        public DateTimePickerViewHolder(View itemView) {
            super(itemView);
            descriptionView = itemView.findViewById(R.id.TxtDescription);
            headerView = itemView.findViewById(R.id.TxtHeader);
            itemPanel = itemView.findViewById(R.id.PnlDateTimePickerItem);

            ImageView imageViewClear = itemView.findViewById(R.id.ImgSpinnerClear);
            ImageView imageViewRight = itemView.findViewById(R.id.ImgSpinnerRight);
        }
    }

    @Override
    public DateTimePickerViewHolder newViewHolder(ViewGroup parent) {
        // Inflates the date-time row layout, whose ids the holder looks up.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_template_1_date_time_picker, parent, false);
        return new DateTimePickerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The binder reports a single row to the multi-view-type adapter.
        return 1;
    }
}
