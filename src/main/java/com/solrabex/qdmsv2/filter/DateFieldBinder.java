/*
 * Binds a single date filter row: it shows a field's placeholder and stored value, and lets the
 * user pick a date, choose a comparison operator, or clear the value. Every change is written into
 * the field's control and into each of its criterias. A date pick or a clear then posts a
 * CriteriaOperatorChangeEvent and calls notifyDataSetChanged on the shared adapter, so the row is
 * bound again with the new value. An operator change only posts the event. Dates are stored as
 * dd.MM.yyyy strings, and that same text is parsed back to open the picker on the stored day.
 */
package com.solrabex.qdmsv2.filter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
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
public class DateFieldBinder extends DataBinder<DateFieldBinder.DateViewHolder> {
    List<Field> fields;
    /**
     * After a date is picked or cleared, this adapter is told to redraw everything, so the row
     * shows its new value and the matching icon.
     */
    UltimateDifferentViewTypeAdapter adapter;
    /**
     * Each instance opens its dialogs with the context passed to its own constructor.
     */
    private Context context=null;

    /**
     * The context is later cast to Activity to get a fragment manager for the date picker, so it
     * has to be an Activity; any other context fails at that cast when the row is tapped.
     */
    public DateFieldBinder(UltimateDifferentViewTypeAdapter adapter,List<Field> fields,Context context) {
        super(adapter);
        this.fields=fields;
        this.adapter=adapter;
        this.context=context;

    }

    @Override
    public DateViewHolder newViewHolder(ViewGroup parent) {
        // The layout is inflated with attachToRoot false because the RecyclerView attaches the row
        // view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_template_1_date_picker, parent, false);
        return new DateViewHolder(view);

    }

    /**
     * Writes the same value into startValue of every criteria, so all criteria of the field filter
     * from one date; the criterias list must be non-null here.
     */
    private void updateStartValue(Field field,String value){
        for (Criteria criteria: field.control.criterias) {
            criteria.startValue=value;
        }
    }

      /**
       * Finds the operator by its display name, taking the first one whose name is equal, and
       * writes its id into every criteria; if no name matches, nothing changes and no event is
       * posted.
       */
      private void changeOperator(Field field,String selectedText,int position){
        Operator operatorSecilen= Linq.stream(field.control.operators).where(o->o.name.equals(selectedText)).select(o->o).firstOrNull();

        if(operatorSecilen!=null) {
            for (Criteria criteria: field.control.criterias) {
                criteria.operator=operatorSecilen.id;
            }
            // The event is posted only after every criteria holds the new id, so listeners read
            // the updated operator.
            EventBus.getDefault().post(new CriteriaOperatorChangeEvent(field,position));
        }
    }

    private void applyAttribute(Attribute attribute,DateViewHolder holder){
        //Gorunurlük
        if(!attribute.visibility) {
            // A hidden field is collapsed to zero height instead of being removed, so it keeps its
            // adapter slot but takes no space on screen.
            ViewGroup.LayoutParams params=holder.itemView.getLayoutParams();
            params.height=0;
            holder.itemView.setLayoutParams(params);


        }

        holder.description.setEnabled(!attribute.isReadonly);
        // A read-only row takes no taps, so its date can be neither picked nor cleared.
        holder.container.setEnabled(!attribute.isReadonly);
        holder.clearButton.setEnabled(!attribute.isReadonly);
    }

    @Override
    public void bindViewHolder(final DateViewHolder holder,final int fieldPosition) {
        // The field comes from the holder's current adapter position, not from fieldPosition;
        // fieldPosition is only passed on in the events posted below.
        final Field field = fields.get(holder.getAdapterPosition());

        // Even positions get form_row_bg_0 and odd positions get form_row_bg_1, which stripes the
        // rows; for example, position 3 gets form_row_bg_1.
        if(holder.getAdapterPosition()%2==0){
            holder.container.setBackgroundColor(ContextCompat.getColor(holder.getContext(),R.color.form_row_bg_0));
        }else{
            holder.container.setBackgroundColor(ContextCompat.getColor(holder.getContext(),R.color.form_row_bg_1));
        }




        // The holder is never handed to another row, so the listeners set below, which capture
        // this field, stay with it.
        holder.setIsRecyclable(false);

        // The placeholder serves as the row header, the dialog title and, when it is not empty,
        // the dialog's fragment tag.
        final String placeholder = field.control.placeholder();
        holder.header.setText(placeholder);
        // The shown value is read back later, both to seed the picker and to decide whether the
        // clear button appears.
        holder.description.setText(field.control.value);






        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( View v) {

                // The picker is seeded from the text on screen, which bindViewHolder filled from
                // control.value.
                String descriptionText=holder.description.getText().toString();
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd.MM.yyyy");

                Calendar now = Calendar.getInstance();


                // If the text is empty or is not in dd.MM.yyyy form, parse throws, the stack trace
                // is printed, and the picker opens on today's date.
                try {
                     Date descriptionDate=simpleDateFormat.parse(descriptionText);
                     now.setTime(descriptionDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }




                // Calendar.MONTH is zero-based, the same base the picker uses for months, so it is
                // passed without adjustment; the listener is left null here and set just below.
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        null,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );

                dpd.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so 1 is added, and any part below 10 gets a
                        // leading zero; for example, day 5 with monthOfYear 8 gives "05.09."
                        // followed by the year.
                        String value=(dayOfMonth<10?"0"+dayOfMonth:dayOfMonth)+"."+((monthOfYear+1)<10?"0"+(monthOfYear+1):(monthOfYear+1))+"."+year;
                        field.control.value=value;
                        updateStartValue(field,value);
                        EventBus.getDefault().post(new CriteriaOperatorChangeEvent(field,fieldPosition));
                        // Rebinding shows the new text and swaps the arrow for the clear button.
                        adapter.notifyDataSetChanged();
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
                // i runs from -6 to 6 and is shifted by 6 into indexes 0 to 12, which fills all 13
                // slots; index 6 holds today.
                for (int i=-6;i<=6;i++) {
                    Calendar thisweek = Calendar.getInstance();
                    thisweek.add(Calendar.WEEK_OF_YEAR, i);
                    allweektime[i+6]=thisweek;
                }
                dpd.setHighlightedDays(allweektime);

                // When the placeholder is empty, a fixed literal is used as the fragment tag
                // instead.
                dpd.show(((Activity)context).getFragmentManager(),(!TextUtils.isEmpty(placeholder)?placeholder:"Tarih Seçin") );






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
            // operator, or -1 when none matches; reading criterias.get(0) needs at least one
            // criteria whenever operators is non-empty.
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

                                    // The dialog hands back the name shown for the tapped item,
                                    // which is why changeOperator looks operators up by name.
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
     * The views are looked up once, when the holder is created, and are reused on every bind.
     */
    static class DateViewHolder extends UltimateRecyclerviewViewHolder {

        TextView description;
        TextView header;
        LinearLayout container;
        LinearLayout operatorsPanel;
        ImageView clearButton;
        ImageView arrowIcon;

        public DateViewHolder( View itemView) {
            super(itemView);

            description=itemView.findViewById(R.id.TxtDescription);
            header=itemView.findViewById(R.id.TxtHeader);
            container=itemView.findViewById(R.id.PnlDatePickerItem);
            operatorsPanel=itemView.findViewById(R.id.PnlOperators);
            clearButton=itemView.findViewById(R.id.ImgSpinnerClear);
            arrowIcon=itemView.findViewById(R.id.ImgSpinnerRight);
        }
    }


}
