/*
 * Binds a single date-and-time filter row: it shows a field's placeholder and stored value, and
 * lets the user pick a date and then a time, choose a comparison operator, or clear the value.
 * Values are stored as "dd.MM.yyyy HH:mm", and the shown text is parsed back to seed both pickers.
 * Picking a date already writes the date with the seeded time into the control and its criterias,
 * then opens a time picker. Only a confirmed time posts a CriteriaOperatorChangeEvent and calls
 * notifyDataSetChanged on the shared adapter. Operator changes and clearing behave as in the
 * date-only row.
 */
package com.solrabex.qdmsv2.filter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The fields list is indexed by the holder's adapter position, so its order has to match the rows
 * the adapter lays out.
 */
public class DateTimeFieldBinder extends DataBinder<DateTimeFieldBinder.DateTimeViewHolder> {
    private List<Field> fields;
    private UltimateDifferentViewTypeAdapter adapter;
    /**
     * This context is cast to Activity to show both pickers and supplies the time picker's colours
     * and texts, so it has to be an Activity.
     */
    private Context context;

    public DateTimeFieldBinder(UltimateDifferentViewTypeAdapter adapter,List<Field> fields, Context context) {
        super(adapter);
        this.fields=fields;
        this.adapter=adapter;
        this.context=context;

    }

    @Override
    public DateTimeViewHolder newViewHolder(ViewGroup parent) {
        // The layout is inflated with attachToRoot false because the RecyclerView attaches the row
        // view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_template_1_date_time_picker, parent, false);
        return new DateTimeViewHolder(view);

    }

    /**
     * Writes the same combined date-time string into startValue of every criteria; the criterias
     * list must be non-null here.
     */
    private void updateStartValue(Field field,String value){
        for (Criteria criteria: field.control.criterias) {
            criteria.startValue=value;
        }
    }

    /**
     * Finds the operator by its display name, taking the first one whose name is equal, and writes
     * its id into every criteria; if no name matches, nothing changes and no event is posted.
     */
    private void changeOperator(Field field,String selectedText,int position){
        Operator operatorSecilen= Linq.stream(field.control.operators).where(o->o.name.equals(selectedText)).select(o->o).firstOrNull();

        if(operatorSecilen!=null) {
            for (Criteria criteria: field.control.criterias) {
                criteria.operator=operatorSecilen.id;
            }
            EventBus.getDefault().post(new CriteriaOperatorChangeEvent(field,position));
        }
    }

    private void applyAttribute(Attribute attribute,DateTimeViewHolder holder){
        //Gorunurlük
        if(!attribute.visibility) {
            // A hidden field is collapsed to zero height instead of being removed, so it keeps its
            // adapter slot but takes no space on screen.
            ViewGroup.LayoutParams params=holder.itemView.getLayoutParams();
            params.height=0;
            holder.itemView.setLayoutParams(params);


        }

        // A read-only row also shows its value text as disabled.
        holder.description.setEnabled(!attribute.isReadonly);
        // A read-only row takes no taps, so its date can be neither picked nor cleared.
        holder.container.setEnabled(!attribute.isReadonly);
        holder.clearButton.setEnabled(!attribute.isReadonly);
    }

    @Override
    public void bindViewHolder(final DateTimeViewHolder holder,int fieldPosition) {
        // The field comes from the holder's current adapter position; fieldPosition is only passed
        // on in the events posted from the listeners.
        final Field field = fields.get(holder.getAdapterPosition());

        // Even positions get form_row_bg_0 and odd positions get form_row_bg_1; for example,
        // position 4 gets form_row_bg_0.
        if(holder.getAdapterPosition()%2==0){
            holder.container.setBackgroundColor(ContextCompat.getColor(holder.getContext(),R.color.form_row_bg_0));
        }else{
            holder.container.setBackgroundColor(ContextCompat.getColor(holder.getContext(),R.color.form_row_bg_1));
        }




        // The holder is never handed to another row, so the listeners set below, which capture
        // this field, stay with it.
        holder.setIsRecyclable(false);

        // The placeholder serves as the row header, as the title of both pickers, and as their
        // fragment tag.
        final String placeholder = field.control.placeholder();
        holder.header.setText(placeholder);
        holder.description.setText(field.control.value);






        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( View v) {

                // descriptionText is captured by the date listener as well, so it holds the text
                // from the moment of the tap.
                String descriptionText=holder.description.getText().toString();
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd.MM.yyyy HH:mm");

                Calendar now = Calendar.getInstance();


                // If the text does not match "dd.MM.yyyy HH:mm", for example a value that has no
                // time part, the exception is ignored and both pickers start from the current date
                // and time.
                try {
                    Date descriptionDate=simpleDateFormat.parse(descriptionText);
                    now.setTime(descriptionDate);
                } catch (ParseException e) {
                }



                // Calendar.MONTH is zero-based, the same base the picker uses for months, so it is
                // passed without adjustment.
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        null,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );

                // After a date is picked, a time picker is opened to complete the value
                dpd.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                                // A final two-slot array lets the time listener below replace the
                                // time part while keeping the chosen date part.
                                final String[] dateTimePart=new String[2];
                                dateTimePart[0]=descriptionText.split(" ")[0];
                                // The date part is built from the picked values: the month is
                                // shifted from zero-based by adding 1, and parts below 10 get a
                                // leading zero, so day 7 with monthOfYear 0 gives "07.01."
                                // followed by the year.
                                dateTimePart[0] =(dayOfMonth<10?"0"+dayOfMonth:dayOfMonth)+"."+((monthOfYear+1)<10?"0"+(monthOfYear+1):(monthOfYear+1))+"."+year;
                                // The time part first takes the seeded hour and minute, so if the
                                // time picker is cancelled, the control keeps the new date with
                                // that time.
                                dateTimePart[1] = String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
                                field.control.value=dateTimePart[0]+" "+dateTimePart[1];
                                // No event is posted and nothing is rebound yet; both happen only
                                // once a time is set.
                                updateStartValue(field,field.control.value);

                                // The last argument puts the picker in 24-hour mode, matching the
                                // HH pattern used for parsing.
                                TimePickerDialog tpd = TimePickerDialog.newInstance(
                                        null,
                                        now.get(Calendar.HOUR_OF_DAY),
                                        now.get(Calendar.MINUTE),
                                        true
                                );
                                tpd.setThemeDark(false);
                                tpd.vibrate(true);
                                tpd.dismissOnPause(true);
                                tpd.enableSeconds(false);
                                tpd.setAccentColor(ContextCompat.getColor(context,R.color.colorPrimary));
                                tpd.setTitle(placeholder);
                                tpd.setCancelText(context.getString(R.string.iptal));
                                tpd.setOkText(context.getString(R.string.tamam));
                                // Hours step by 1, minutes by 5 and seconds by 10; seconds are
                                // turned off above, so only the minute step of 5 has a visible
                                // effect.
                                tpd.setTimeInterval(1, 5, 10);

                                // Hour and minute are padded to two digits, so 9 and 5 become
                                // "09:05", and are joined to the date part kept from the date
                                // listener.
                                tpd.setOnTimeSetListener((timePickerView, hourOfDay, minute, second) -> {
                                        String hour=     new StringBuilder()
                                                .append((hourOfDay < 10) ? "0" : "")
                                                .append(hourOfDay).toString();

                                        String minuteStr=  new StringBuilder()
                                                .append((minute < 10) ? "0" : "")
                                                .append(minute).toString();

                                        dateTimePart[1]=hour+":"+ minuteStr;
                                        field.control.value=dateTimePart[0]+" "+dateTimePart[1];
                                        updateStartValue(field,field.control.value);
                                        EventBus.getDefault().post(new CriteriaOperatorChangeEvent(field,fieldPosition));
                                        // Rebinding shows the full value and swaps the arrow for
                                        // the clear button.
                                        adapter.notifyDataSetChanged();




                                });
                                tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        // Cancelling only logs a message; the date already written
                                        // in onDateSet stays in place.
                                        Log.d("TimePicker", "Dialog was cancelled");
                                    }
                                });
                                // Unlike the date-only row, this tag has no fallback when the
                                // placeholder is empty.
                                tpd.show(((Activity)context).getFragmentManager(),placeholder );

                            }
                        });




                dpd.setThemeDark(false);
                dpd.vibrate(true);
                dpd.dismissOnPause(true);
                dpd.showYearPickerFirst(false);
                dpd.setAccentColor(ContextCompat.getColor(v.getContext(),R.color.colorPrimary));
                dpd.setTitle(placeholder);
                dpd.setCancelText(v.getContext().getString(R.string.iptal));
                dpd.setOkText(v.getContext().getString(R.string.tamam));
                // The picker only offers years from 1950 to 2500.
                dpd.setYearRange(1950, 2500);

                // Highlight today's weekday in the six weeks before and after the current week
                Calendar[] allweektime=new Calendar[13];
                // i runs from -6 to 6 and is shifted by 6 into indexes 0 to 12; index 6 holds
                // today, and each other slot is the same weekday i weeks away.
                for (int i=-6;i<=6;i++) {
                    Calendar thisweek = Calendar.getInstance();
                    thisweek.add(Calendar.WEEK_OF_YEAR, i);
                    allweektime[i+6]=thisweek;
                }
                dpd.setHighlightedDays(allweektime);

                dpd.show(((Activity)context).getFragmentManager(),placeholder );






            }
        });


        //Field Attribute
        Attribute attribute=field.control.attribute;
        if(attribute!=null){
            applyAttribute(attribute,holder);
        }

        //Operators
        List<Operator> operators=field.control.operators;
        // Without an operator list, the operators panel gets no click handler.
        if(operators!=null){

            String[] operatorItems=new String[operators.size()];
            // selected ends as the index of the last operator whose id equals the first criteria's
            // operator, or -1 when none matches; criterias.get(0) needs at least one criteria
            // whenever operators is non-empty.
            int selected=-1;
            for (int i = 0; i < field.control.operators.size(); i++) {
                Operator operator=field.control.operators.get(i);
                operatorItems[i]=operator.name;
                if(operator.id==field.control.criterias.get(0).operator){
                    selected=i;
                }
            }

            // The anonymous listener needs an effectively final copy of selected.
            int finalSelected = selected;
            holder.operatorsPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(context)
                            .title(R.string.select_operator)
                            .titleColor(ContextCompat.getColor(context,R.color.colorPrimaryDark))
                            .items(operatorItems)
                            .itemsCallbackSingleChoice(finalSelected, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                    // The tapped item's shown name is handed on, and
                                    // changeOperator matches on that name.
                                    changeOperator(field,(String) text,fieldPosition);


                                    return true;
                                }
                            })
                            .positiveText(R.string.tamam)
                            .choiceWidgetColor(ColorStateList.valueOf(ContextCompat.getColor(context,R.color.colorPrimary)))
                            .positiveColor(ContextCompat.getColor(context,R.color.colorSecondaryDark))
                            .show();
                }
            });
        }

        // Show the clear button instead of the arrow while a value is set
        if(!TextUtils.isEmpty(holder.description.getText())) {
            holder.arrowIcon.setVisibility(View.GONE);
            holder.clearButton.setVisibility(View.VISIBLE);
            // This handler is attached only while the row shows a value.
            holder.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Text, value and every criteria start value are all set to the same string
                    // resource; the start values are set only when the criteria list exists and
                    // has entries.
                    field.control.text = holder.getContext().getString(R.string.empty);
                    field.control.value = holder.getContext().getString(R.string.empty);

                    List<Criteria> criterias = field.control.criterias;
                    if (criterias != null && criterias.size() > 0) {
                        updateStartValue(field, holder.getContext().getString(R.string.empty));
                    }
                    EventBus.getDefault().post(new CriteriaOperatorChangeEvent(field,fieldPosition));
                    // After rebinding, the arrow or the clear button is chosen again from the new
                    // value.
                    adapter.notifyDataSetChanged();
                }
            });

        }else{
            holder.arrowIcon.setVisibility(View.VISIBLE);
            holder.clearButton.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // The binder reports one item, so each instance backs exactly one row.
        return 1;
    }

    /**
     * The views are looked up once, when the holder is created; container points at the date-time
     * layout's own panel id.
     */
    static class DateTimeViewHolder extends UltimateRecyclerviewViewHolder {

        TextView description;
        TextView header;
        LinearLayout container;
        LinearLayout operatorsPanel;
        ImageView clearButton;
        ImageView arrowIcon;

        public DateTimeViewHolder( View itemView) {
            super(itemView);

            description=itemView.findViewById(R.id.TxtDescription);
            header=itemView.findViewById(R.id.TxtHeader);
            container=itemView.findViewById(R.id.PnlDateTimePickerItem);
            operatorsPanel=itemView.findViewById(R.id.PnlOperators);
            clearButton=itemView.findViewById(R.id.ImgSpinnerClear);
            arrowIcon=itemView.findViewById(R.id.ImgSpinnerRight);
        }
    }


}
