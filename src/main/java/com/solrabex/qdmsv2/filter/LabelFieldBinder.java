/*
 * Binds a single filter row that only displays a value: a header taken from the field's
 * placeholder and a label with its stored value, on a striped background. An optional attribute
 * can collapse the row or disable the label; this row has no click handlers.
 */
package com.solrabex.qdmsv2.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Attribute;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import java.util.List;

// Listeleme Filtrelerindeki Etiket Alanları için Yazılmış olan DataBinder
public class LabelFieldBinder extends DataBinder<LabelFieldBinder.LabelViewHolder> {
    /**
     * The fields list is indexed by the holder's adapter position, so its order has to match the
     * adapter's rows.
     */
    List<Field> fields;

    public LabelFieldBinder(UltimateDifferentViewTypeAdapter adapter, List<Field> fields) {
        super(adapter);
        this.fields=fields;
    }

    @Override
    public LabelViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_template_1_label, parent, false);
        return new LabelViewHolder(view);
    }

    private void applyAttribute(Attribute attribute,LabelViewHolder holder){
        //Gorunurlük
        if(!attribute.visibility) {
            // A hidden field is collapsed to zero height, so it keeps its adapter slot but takes
            // no space.
            ViewGroup.LayoutParams params=holder.itemView.getLayoutParams();
            params.height=0;
            holder.itemView.setLayoutParams(params);


        }

        // A read-only label is only shown as disabled, since the row has no input.
        holder.labelView.setEnabled(!attribute.isReadonly);
    }

    @Override
    public void bindViewHolder(LabelViewHolder holder, int position) {
        // The field comes from the holder's adapter position; the position argument is not used.
        final Field field = fields.get(holder.getAdapterPosition());


        // Even positions get form_row_bg_0 and odd positions get form_row_bg_1, for example
        // position 2 gets form_row_bg_0.
        if(holder.getAdapterPosition()%2==0){
            holder.container.setBackgroundColor(ContextCompat.getColor(holder.getContext(),R.color.form_row_bg_0));
        }else{
            holder.container.setBackgroundColor(ContextCompat.getColor(holder.getContext(),R.color.form_row_bg_1));
        }




        // The holder is never handed to another row, so each row keeps the views bound to its own
        // field.
        holder.setIsRecyclable(false);

        holder.header.setText(field.control.placeholder());
        holder.labelView.setText(field.control.value);






        //Field Attribute
        Attribute attribute=field.control.attribute;
        if(attribute!=null){
            applyAttribute(attribute,holder);
        }



    }

    @Override
    public int getItemCount() {
        // The binder reports one item, so each instance backs one row.
        return 1;
    }

    static class LabelViewHolder extends UltimateRecyclerviewViewHolder {
        TextView labelView;
        TextView header;
        LinearLayout container;

        public LabelViewHolder(View itemView) {
            super(itemView);

            labelView=itemView.findViewById(R.id.TxtLabel);
            header=itemView.findViewById(R.id.TxtHeader);
            container=itemView.findViewById(R.id.PnlLabelItem);

        }
    }
}
