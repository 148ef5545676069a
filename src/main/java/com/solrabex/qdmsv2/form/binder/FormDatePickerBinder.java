/*
 * Binds one form field to a date row that shows field.control.value. Tapping an editable row opens
 * a material DatePickerDialog set to the shown dd.MM.yyyy date. Picking a day writes the new text
 * back into the shared Field, posts a DateTimeChangedEvent and refreshes the whole adapter so the
 * row re-binds with it. The dialog is shown through the fragment manager of the stored context,
 * which is cast to DynamicActivity.
 */
package com.solrabex.qdmsv2.form.binder;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FormDatePickerBinder extends DataBinder<FormDatePickerBinder.DatePickerViewHolder> {

    private final List<Field> items;
    /**
     * Kept so the date listener can call notifyDataSetChanged after changing a field.
     */
    private final UltimateDifferentViewTypeAdapter adapter;
    /**
     * Each binder shows dialogs through its own context, which must be a DynamicActivity when a
     * click happens.
     */
    private Context appContext;
    /**
     * Binder-wide flag: when true the description is disabled and no date picker listener is
     * installed, whatever the attribute says.
     */
    private final boolean readOnly;

    public FormDatePickerBinder(UltimateDifferentViewTypeAdapter adapter,
                                List<Field> items,
                                Context context,
                                boolean readOnly) {
        super(adapter);
        this.items = items;
        this.adapter = adapter;
        this.readOnly = readOnly;
        this.appContext = context;
    }

    /**
     * A hidden field gets height 0 rather than GONE, so it keeps its adapter position. The
     * read-only check runs last so it overrides the attribute's enabled state.
     */
    private void applyAttribute(Attribute attrs, DatePickerViewHolder viewHolder) {
        if (!attrs.visibility) {
            ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();
            params.height = 0;
            viewHolder.itemView.setLayoutParams(params);
        }
        viewHolder.descriptionView.setEnabled(!attrs.isReadonly);

        if (attrs.isRequired)
            viewHolder.headerView.setTextColor(Color.RED);

        if (readOnly) viewHolder.descriptionView.setEnabled(false);
    }


    @Override
    public void bindViewHolder(DatePickerViewHolder holder, int position) {
        // The field is indexed by the holder's adapter position, so items must follow the
        // adapter's row order.
        Field field = items.get(holder.getAdapterPosition());

        if (holder.getAdapterPosition() % 2 == 0)
            holder.itemPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_0));
        else
            holder.itemPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_1));


        boolean isReadOnly = false;

        // Click listeners are set on the panel and never cleared, so the holder is kept out of
        // recycling.
        holder.setIsRecyclable(false);
        final String placeholder = field.control.placeholder();
        holder.headerView.setText(placeholder);
        // The value is shown as stored, which the click handler later parses as dd.MM.yyyy.
        holder.descriptionView.setText(field.control.value);

        //apply attributes
        if (field.control.attribute != null) {
            applyAttribute(field.control.attribute, holder);
            isReadOnly = field.control.attribute.isReadonly;
        }


        //If it is not read only, you will convert the textview to date picker
        if (!readOnly) {
            if (!isReadOnly) {
                holder.itemPanel.setOnClickListener(v -> {
                    // Reads the text on screen, which is the value set at bind time, as the
                    // starting date for the dialog.
                    String date = holder.descriptionView.getText().toString();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                    Calendar date_ = Calendar.getInstance();
                    try {
                        // If the text is empty or not dd.MM.yyyy, the ParseException is only
                        // printed and date_ keeps the current time, so the dialog opens on today.
                        date_.setTime(dateFormat.parse(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // No listener is passed here; the lambda set on the next line handles the
                    // chosen date.
                    DatePickerDialog dpd = DatePickerDialog.newInstance(null, date_.get(Calendar.YEAR), date_.get(Calendar.MONTH), date_.get(Calendar.DAY_OF_MONTH));
                    dpd.setOnDateSetListener((view, year, monthOfYear, dayOfMonth) -> {
                        // monthOfYear is zero-based, so it is shifted by one and both parts are
                        // zero-padded. For example, day 7 with monthOfYear 8 gives "07.09."
                        // followed by the year.
                        String monthTb = monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1);
                        String dayTb = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
                        String dateTimeTb = dayTb + "." + monthTb + "." + year;

                        //Update the field value
                        field.control.value = dateTimeTb;

                        // The Field object is shared with items, so subscribers and the re-bind
                        // after notifyDataSetChanged both see the new value.
                        EventBus.getDefault().post(new DateTimeChangedEvent(field));

                        //Update the textview to show the new dateTime
                        adapter.notifyDataSetChanged();
                    });

                    dpd.setThemeDark(false);
                    dpd.vibrate(true);
                    dpd.dismissOnPause(true);
                    dpd.showYearPickerFirst(false);
                    dpd.setAccentColor(ContextCompat.getColor(v.getContext(), R.color.colorPrimary));
                    dpd.setTitle(placeholder);
                    dpd.setCancelText(v.getContext().getString(R.string.iptal));
                    dpd.setOkText(v.getContext().getString(R.string.tamam));
                    // Limits the selectable years to 1950 through 2500.
                    dpd.setYearRange(1950, 2500);

                    // Highlights 13 days, each the same weekday as today, from six weeks back to
                    // six weeks ahead; i + 6 maps the range -6..6 onto indexes 0..12.
                    Calendar[] days = new Calendar[13];
                    for (int i = -6; i <= 6; i++) {
                        Calendar day = Calendar.getInstance();
                        day.add(Calendar.WEEK_OF_YEAR, i);
                        days[i + 6] = day;
                    }
                    dpd.setHighlightedDays(days);
                    // The stored context must be a DynamicActivity, or this cast throws when the
                    // row is tapped; the dialog takes the framework FragmentManager.
                    FragmentManager fragmentManager = ((DynamicActivity) appContext).getFragmentManager();
                    try {
                        // The tag is the placeholder, or a fixed fallback when it is empty. Any
                        // exception from show is logged, so a failed show leaves the value
                        // unchanged.
                        dpd.show(fragmentManager, !TextUtils.isEmpty(placeholder) ? placeholder : "Tarih Seçin");
                    } catch (Exception ex) {
                        Log.e("DatePickerBinder: ", "bindViewHolder: ", ex);
                    }
                });
            }
        }
    }

    static class DatePickerViewHolder extends UltimateRecyclerviewViewHolder {
        TextView descriptionView;
        TextView headerView;
        LinearLayout itemPanel;

        public DatePickerViewHolder(View itemView) {
            super(itemView);

            descriptionView = itemView.findViewById(R.id.TxtDescription);
            headerView = itemView.findViewById(R.id.TxtHeader);
            itemPanel = itemView.findViewById(R.id.PnlDatePickerItem);

            ImageView imageViewClear = itemView.findViewById(R.id.ImgSpinnerClear);
            ImageView imageViewRight = itemView.findViewById(R.id.ImgSpinnerRight);
        }
    }

    @Override
    public DatePickerViewHolder newViewHolder(ViewGroup parent) {
        // Inflates the date picker row layout, whose ids the holder looks up.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_template_1_date_picker, parent, false);
        return new DatePickerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The binder reports a single row to the multi-view-type adapter.
        return 1;
    }
}
