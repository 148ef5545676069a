/*
 * Binds one boolean form field to a checkbox row. The stored string value sets the initial state,
 * and each change is posted on the default EventBus as a CheckBoxEvent carrying the new state, the
 * bind position and the control id. A binder-wide read-only flag and the field's own read-only
 * attribute both stop the listeners from being attached, which leaves the box inert.
 */
package com.solrabex.qdmsv2.form.binder;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.events.CheckBoxEvent;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Attribute;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CheckBoxBinder extends DataBinder<CheckBoxBinder.CheckBoxViewHolder> {

    List<Field> fields;
    /**
     * Binder-wide lock; when set it disables the label and attaches no listeners, whatever the
     * attribute says.
     */
    boolean readOnly;

    static class CheckBoxViewHolder extends UltimateRecyclerviewViewHolder {
        TextView labelView;
        CheckBox checkBox;
        LinearLayout checkPanel;
        View rowView;

        public CheckBoxViewHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
            labelView = itemView.findViewById(R.id.TxtLabel);
            checkBox = itemView.findViewById(R.id.ChkBxItemSelected);
            checkPanel = itemView.findViewById(R.id.PnlCheckboxItem);
        }
    }

    public CheckBoxBinder(UltimateDifferentViewTypeAdapter adapter, List<Field> fds,boolean rOnly) {
        super(adapter);
        this.fields=fds;
        this.readOnly=rOnly;
    }

    private void applyAttribute(Attribute _attributes, CheckBoxViewHolder holder) {
        if (!_attributes.visibility) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.height = 0;
            holder.itemView.setLayoutParams(params);
        }
        holder.labelView.setEnabled(!_attributes.isReadonly);

        if (readOnly) {
            holder.labelView.setEnabled(false);
        }
    }

    @Override
    public void bindViewHolder(CheckBoxViewHolder holder, int position) {
        final Field field = fields.get(holder.getAdapterPosition());

        // Rows alternate shading by adapter position, e.g. position 4 gets form_row_bg_0 and
        // position 5 gets form_row_bg_1.
        if((holder.getAdapterPosition() % 2) == 0){
            holder.checkPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_0));
        } else {
            holder.checkPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_1));
        }

        boolean isReadOnly = false;
        holder.setIsRecyclable(false);
        holder.labelView.setText(field.control.placeholder());

        // Boolean.valueOf accepts only "true" in any letter case, so any other non-empty value
        // leaves the box unchecked; an empty or null value leaves the inflated state. On a
        // holder's first bind no listener is attached yet, so this posts no event.
        if(!TextUtils.isEmpty(field.control.value)) {
            holder.checkBox.setChecked(Boolean.valueOf(field.control.value));
        }
        if (field.control.attribute != null) {
            applyAttribute(field.control.attribute, holder);
            isReadOnly = field.control.attribute.isReadonly;
        }
        if (!readOnly) {
            if (!isReadOnly) {
                holder.checkBox.setOnCheckedChangeListener((view, isChecked) -> {
                    Log.e("checkboxChange", String.valueOf(isChecked));
                    EventBus.getDefault().post(new CheckBoxEvent(isChecked, position, field.control.id));
                });
                // Tapping anywhere on the row flips the box, which runs the change listener above,
                // so row taps and direct taps post the same event.
                holder.rowView.setOnClickListener(view -> holder.checkBox.setChecked(!holder.checkBox.isChecked()));
            }
        }
    }

    @Override
    public CheckBoxViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_template_1_check_box, parent, false);
        return new CheckBoxViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // One row per binder instance.
        return 1;
    }
}
