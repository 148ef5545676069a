/*
 * Renders a tappable button row with a label and an optional icon, and posts ButtonCallbackEvent
 * with the row position and control id when the row is tapped. Two read-only sources apply: the
 * binder-wide flag passed to the constructor and the field attribute's isReadonly. If either is
 * set, no tap listener is attached. The attribute also controls row visibility, the label's
 * enabled state and the icon.
 */
package com.solrabex.qdmsv2.form.binder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.events.ButtonCallbackEvent;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Attribute;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ButtonCallbackBinder extends DataBinder<ButtonCallbackBinder.ButtonCallbackViewHolder> {
    List<Field> fields;
    Activity activity;

    /**
     * Binder-wide read-only switch; when true, no button row bound by this binder gets a tap
     * listener, whatever its attribute says.
     */
    private final boolean readOnly;

    public ButtonCallbackBinder(UltimateDifferentViewTypeAdapter
                                        UltimareDifferentViewTypeAdapter, List<Field> fields, Activity activity, boolean readOnly) {
        super(UltimareDifferentViewTypeAdapter);
        this.fields = fields;
        this.activity = activity;
        this.readOnly = readOnly;
    }

    @Override
    public ButtonCallbackBinder.ButtonCallbackViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_template_1_button_callback, parent, false);
        return new ButtonCallbackViewHolder(view);
    }

    @Override
    public void bindViewHolder(ButtonCallbackBinder.ButtonCallbackViewHolder holder, int position) {

        // The field is looked up by the holder's current adapter position.
        Field field = fields.get(holder.getAdapterPosition());

        holder.setIsRecyclable(false);
        holder.txtLabel.setText(field.control.placeholder());


        // Defaults to editable when the field has no attribute.
        boolean buttonIsReadOnly = false;
        if (field.control.attribute != null) {
            applyAttributeState(field.control.attribute, holder);
            buttonIsReadOnly = field.control.attribute.isReadonly;
            // An empty icon hides the image view. With no attribute at all, the icon view keeps
            // its inflated state.
            if (!TextUtils.isEmpty(field.control.attribute.icon)) {
                ProgressHelper.getInstance(activity).loadImageWithSize(field.control.attribute.icon, holder.imgButtonIcon, ContextCompat.getDrawable(activity, R.drawable.ic_error),
                        R.dimen.tab_icon_width, R.dimen.tab_icon_height);

            } else {
                holder.imgButtonIcon.setVisibility(View.GONE);
            }
        }

        // Both flags must be false. For example, an editable form with a read-only attribute gets
        // no listener, so tapping does nothing.
        if (!readOnly && !buttonIsReadOnly) {
            holder.pnlButtonItem.setOnClickListener(view ->
            {
                // The position captured when the row was bound is sent, together with the control
                // id, so the receiver knows which button fired.
                ButtonCallbackEvent buttonCallbackEvent = new ButtonCallbackEvent(position, field.control.id);
                EventBus.getDefault().post(buttonCallbackEvent);
            });

        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    /**
     * Collapses the row to zero height when the attribute is hidden, and disables the label when
     * it is read-only; clickability is handled separately in bindViewHolder.
     */
    private void applyAttributeState(Attribute attribute, ButtonCallbackViewHolder holder) {
        if (!attribute.visibility) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.height = 0;
            holder.itemView.setLayoutParams(layoutParams);
        }
        holder.txtLabel.setEnabled(!attribute.isReadonly);
    }

    static class ButtonCallbackViewHolder extends UltimateRecyclerviewViewHolder {
        TextView txtLabel;
        LinearLayout pnlButtonItem;
        ImageView imgButtonIcon;

        public ButtonCallbackViewHolder(View itemView) {
            super(itemView);
            txtLabel = itemView.findViewById(R.id.TxtLabel);
            imgButtonIcon = itemView.findViewById(R.id.ImgButtonIcon);
            pnlButtonItem = itemView.findViewById(R.id.PnlButtonItem);
        }
    }

}
