/*
 * Binds one counter row that only displays data: the description comes from the control's
 * placeholder, the count from its value, and the icon from an image source in the control's text.
 * The Field at the holder's adapter position is read on each bind, and an attribute can collapse
 * the row. No listeners are set, so the row does not react to taps.
 */
package com.solrabex.qdmsv2.form.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Attribute;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import java.util.List;

public class AuditCounterBinder extends DataBinder<AuditCounterBinder.AuditCounterViewHolder> {
    List<Field> fields;

    public AuditCounterBinder(UltimateDifferentViewTypeAdapter
                                      UltimareDifferentViewTypeAdapter, List<Field> fields) {
        super(UltimareDifferentViewTypeAdapter);
        this.fields = fields;
    }

    @Override
    public AuditCounterBinder.AuditCounterViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_template_1_audit_counter, parent, false);
        return new AuditCounterViewHolder(view);
    }

    @Override
    public void bindViewHolder(AuditCounterBinder.AuditCounterViewHolder holder, int position) {
        // The field is taken by adapter position, so the list must line up with the adapter's
        // rows.
        Field field = fields.get(holder.getAdapterPosition());
        // Not recyclable, so a bound holder keeps its content and is not reused for other rows.
        holder.setIsRecyclable(false);

        holder.txtDescription.setText(field.control.placeholder());

        // The raw value string is shown as the count, with no formatting.
        holder.txtCount.setText(field.control.value);

        // Without an attribute, the row stays visible at its inflated height.
        if (field.control.attribute != null) {
            applyVisibility(field.control.attribute, holder);
        }

        // The control's text is used as the image source. It is loaded at the tab-icon width and
        // height dimension resources, and ic_error is shown if loading fails.
        ProgressHelper.getInstance(holder.getContext())
                .loadImageWithSize(field.control.text, holder.imgCounterIcon, ContextCompat.getDrawable(holder.getContext(), R.drawable.ic_error),
                        R.dimen.tab_icon_width, R.dimen.tab_icon_height);

    }

    @Override
    public int getItemCount() {
        return 1;
    }

    /**
     * Collapses the row to zero height instead of removing it, so adapter positions stay the same.
     */
    private void applyVisibility(Attribute attribute, AuditCounterBinder.AuditCounterViewHolder holder) {
        if (!attribute.visibility) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.height = 0;
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * ViewHolder class to initiate UI for listView/recylerView
     */
    static class AuditCounterViewHolder extends UltimateRecyclerviewViewHolder {
        TextView txtDescription, txtCount;
        ImageView imgCounterIcon;

        public AuditCounterViewHolder(View itemView) {
            super(itemView);
            txtDescription = itemView.findViewById(R.id.TxtDescription);
            txtCount = itemView.findViewById(R.id.TxtCount);
            imgCounterIcon = itemView.findViewById(R.id.ImgCounterIcon);
            LinearLayout pnlAuditCounterItem = itemView.findViewById(R.id.PnlAuditCounterItem);
        }
    }
}
