/*
 * Binds one free-text filter row. The header comes from the placeholder, the text from the control
 * value, and the keyboard type from the attribute mask. Each edit copies the text into the control
 * value and posts a TextBoxEvent carrying the text, position and control id. Operator choice is
 * delegated to OperatorPickerClickListener, whose dialog reports back through
 * OperatorSelectionCallback to selectOperator here. That method then posts a
 * CriteriaOperatorChangeEvent. Unlike the time row, edits here do not refresh the adapter. context
 * and fields are package-visible so the listener can read the context from its owner.
 */
package com.solrabex.qdmsv2.filter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.zbra.androidlinq.Linq;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.common.ValidationType;
import com.solrabex.qdmsv2.events.CriteriaOperatorChangeEvent;
import com.solrabex.qdmsv2.events.TextBoxEvent;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Attribute;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Criteria;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Operator;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FilterOperatorMutator extends DataBinder<FilterOperatorMutator.TextBoxViewHolder> {
    Context context;
    List<Field> fields;

    public FilterOperatorMutator(Context context, UltimateDifferentViewTypeAdapter adapter, List<Field> fields) {
        super(adapter);
        this.fields = fields;
        this.context = context;
    }

    /**
     * Package-visible so OperatorSelectionCallback can call it. It takes the first operator with
     * the given name, writes its id into every criteria and posts the change event; an unknown
     * name changes nothing.
     */
    final void selectOperator(Field field, String operatorName, int position) {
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
     * Hides the row by setting its height to 0. The mask is mapped through
     * ValidationType.fromValue, and each case returns after setting the input type. A null mask
     * leaves the layout's own input type in place.
     */
    private void applyAttribute(Attribute attribute, TextBoxViewHolder holder) {
        if (!attribute.visibility) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.height = 0;
            holder.itemView.setLayoutParams(params);
        }
        holder.editText.setEnabled(!attribute.isReadonly);

        if (attribute.mask != null) {
            switch (ValidationType.fromValue(attribute.mask)) {
                case None:
                    holder.editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    return;
                case NumericInteger:
                    holder.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                case NumericDouble:
                    // Combines the number class with the decimal flag, so input such as "3.5" is
                    // allowed.
                    holder.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    return;
                case Phone:
                    holder.editText.setInputType(InputType.TYPE_CLASS_PHONE);
                    return;
                case Email:
                    holder.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    return;
                case DateTime:
                    holder.editText.setInputType(InputType.TYPE_CLASS_DATETIME);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void bindViewHolder(TextBoxViewHolder holder, final int position) {
        // The field comes from the adapter position; the position argument is kept only for the
        // events.
        final Field field = fields.get(holder.getAdapterPosition());

        if (holder.getAdapterPosition() % 2 == 0) {
            holder.textBoxPanel.setBackgroundColor(ContextCompat.getColor((holder.getContext()), com.solrabex.qdmsv2.R.color.form_row_bg_0));
        } else {
            holder.textBoxPanel.setBackgroundColor(ContextCompat.getColor((holder.getContext()), com.solrabex.qdmsv2.R.color.form_row_bg_1));
        }
        // Stops the RecyclerView from reusing this holder for another position.
        holder.setIsRecyclable(false);

        holder.headerText.setText(field.control.placeholder());
        // The value is set before the watcher is added, so binding itself posts no TextBoxEvent.
        holder.editText.setText(field.control.value);
        if (field.control.attribute != null) {
            applyAttribute(field.control.attribute, holder);
        }

        // Only onTextChanged acts: every change mirrors the full text into the control value and
        // posts it with this row's position and control id.
        holder.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                field.control.value = s.toString();
                EventBus.getDefault().post(new TextBoxEvent(s.toString(), position, field.control.id));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        holder.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isSearch = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT;
                if (isSearch) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {

                                }
                            }, 500);
                }
                // Returning false leaves the keyboard action to the default handling.
                return false;
            }
        });

        // Builds the operator names in list order. selectedIndex points to the operator whose id
        // equals the first criteria's operator, or stays -1 when none matches. This needs at least
        // one criteria whenever operators exist.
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


            // The listener keeps this binder for its context and for selectOperator, along with
            // the names, index, field and position fixed at this bind.
            holder.operatorsPanel.setOnClickListener(new OperatorPickerClickListener(this, operatorNames, finalSelectedIndex, field, position));


        }
    }

    @Override
    public int getItemCount() {
        // This binder supplies exactly one row to the adapter.
        return 1;
    }


    @Override
    public FilterOperatorMutator.TextBoxViewHolder newViewHolder(ViewGroup parent) {
        // Inflated without attaching, because the adapter adds the view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_template_1_text_box, parent, false);
        return new TextBoxViewHolder(view);
    }


    /**
     * Caches the text-box row's views, found by id once per holder.
     */
    static class TextBoxViewHolder extends UltimateRecyclerviewViewHolder {


        TextView editText;
        TextView headerText;

        LinearLayout operatorsPanel;

        LinearLayout textBoxPanel;

        public TextBoxViewHolder(View itemView) {
            super(itemView);
            editText = itemView.findViewById(R.id.TxtEditable);
            headerText = itemView.findViewById(R.id.TxtHeader);
            operatorsPanel = itemView.findViewById(R.id.PnlOperators);
            textBoxPanel = itemView.findViewById(R.id.PnlTextboxItem);

        }
    }
}
