/*
 * Binds one label row of a dynamic form for a multi-view-type UltimateRecyclerView adapter.
 * newViewHolder inflates the label layout, and bindViewHolder fetches the Field at the holder's
 * adapter position and shows the control's placeholder as header and its value as text. Attributes
 * can collapse the row or disable the text. A label that names a file becomes a tap target that
 * posts a ClickItemEvent on the EventBus.
 */
package com.solrabex.qdmsv2.form.binder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.events.ClickItemEvent;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Attribute;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LabelBinder extends DataBinder<LabelBinder.LabelViewHolder> {
    /**
     * Indexed by adapter position, so entry i must be the field shown in row i.
     */
    List<Field> fields;
    public LabelBinder(UltimateDifferentViewTypeAdapter adapter, List<Field> fields) {
        super(adapter);
        this.fields = fields;
    }

    static class LabelViewHolder extends UltimateRecyclerviewViewHolder {
        TextView valueText;
        TextView headerText;
        LinearLayout rowPanel;
        public LabelViewHolder(View itemView) {
            super(itemView);
            valueText = itemView.findViewById(R.id.TxtLabel);
            headerText = itemView.findViewById(R.id.TxtHeader);
            rowPanel = itemView.findViewById(R.id.PnlLabelItem);
        }
    }

    @Override
    public void bindViewHolder(LabelViewHolder holder, int position) {
        // Uses the adapter-wide position, not the position argument, to pick the field.
        Field field = fields.get(holder.getAdapterPosition());
        // to change backgroundColor
        if(holder.getAdapterPosition() % 2 == 0){
            holder.rowPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_0));
        } else {
            holder.rowPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(),  R.color.form_row_bg_1));
        }
        // Keeps the holder from being reused for another row, so a zeroed height or click listener
        // set here stays with this field.
        holder.setIsRecyclable(false);
        holder.headerText.setText(field.control.placeholder());
        holder.valueText.setText(field.control.value);
        //attribute kontrolü
        if(field.control.attribute != null){
            applyAttribute(field.control.attribute, holder);
        }
        // Runs after applyAttribute, so a read-only label with both fileUrl and fileName set is
        // re-enabled and still tappable.
        if(field.control.attribute != null && !TextUtils.isEmpty(field.control.attribute.fileUrl) && !TextUtils.isEmpty(field.control.attribute.fileName)) {
            holder.valueText.setEnabled(true);
            holder.valueText.setFocusable(false);
            holder.valueText.setClickable(true);
            // The event carries the position passed to bindViewHolder.
            holder.valueText.setOnClickListener(v -> EventBus.getDefault().post(new ClickItemEvent(position)));
        }
        //end of attribute kontrolü
    }
    private void applyAttribute(Attribute attribute, LabelViewHolder holder){
        //applying attribute.visibility
        if(!attribute.visibility){
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // Zero height collapses the row while keeping it in the adapter; the item view must
            // already have layout params, which inflating with the parent supplies.
            layoutParams.height = 0;
            holder.itemView.setLayoutParams(layoutParams);
        }
        //end of applying attribute.visibility
        //applying attribute.isReadonly
        holder.valueText.setEnabled(!attribute.isReadonly);
        //end of applying attribute.isReadonly
    }
    @Override
    public LabelViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_template_1_label, parent, false);
        LabelViewHolder holder = new LabelViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        // The binder reports a single item.
        return 1;
    }
}
