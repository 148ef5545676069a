/*
 * Renders one form field as a tappable button row with the control's placeholder as its label and
 * an optional icon from the attribute. A tap opens WebViewActivity on the attribute's service URL.
 * The host activity starts it for a result, so the outcome returns to that activity under the
 * WEB_VIEW_FOR_ASSET_SELECTED request code and not to this binder.
 */
package com.solrabex.qdmsv2.form.binder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.common.RequestCode;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Attribute;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.ui.webView.WebViewActivity;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import java.util.List;

public class ButtonWebViewBinder extends DataBinder<ButtonWebViewBinder.ButtonViewHolder> {

    /**
     * Field list shared by the whole adapter; a field is looked up by the holder's adapter
     * position, so the list must be indexed the same way as the adapter's rows.
     */
    List<Field> fields;
    Activity activity;
    /**
     * When true, no click listener is attached at all, whatever the field's read-only flag says.
     */
    private final boolean skipClick;

    public ButtonWebViewBinder(UltimateDifferentViewTypeAdapter adapter,List<Field> fds,Activity act,boolean skipClick) {
        super(adapter);
        this.fields=fds;
        this.activity=act;
        this.skipClick=skipClick;
    }

    static class ButtonViewHolder extends UltimateRecyclerviewViewHolder {
        TextView labelView;
        ImageView iconView;
        LinearLayout itemPanel;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.TxtLabel);
            iconView = itemView.findViewById(R.id.ImgButtonIcon);
            itemPanel = itemView.findViewById(R.id.PnlButtonItem);
        }

    }

    /**
     * Hides an invisible field by forcing its row height to zero instead of removing it, so
     * adapter positions and the fields index stay aligned. A read-only attribute only disables the
     * label; whether a click is allowed is decided in bindViewHolder.
     */
    private void applyAttribute(Attribute _attributes, ButtonViewHolder holder) {
        if (!_attributes.visibility) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.height = 0;
            holder.itemView.setLayoutParams(params);
        }
        holder.labelView.setEnabled(!_attributes.isReadonly);
    }

    @Override
    public void bindViewHolder(ButtonViewHolder holder, int position) {
        final Field field = fields.get(holder.getAdapterPosition());
        // Kept out of recycling so the zero height, icon and listener set for this field stay with
        // its row.
        holder.setIsRecyclable(false);
        holder.labelView.setText(field.control.placeholder());

        boolean isReadOnly = false;
        if (field.control.attribute != null) {
            applyAttribute(field.control.attribute, holder);
            isReadOnly = field.control.attribute.isReadonly;
            // With an empty icon URL the image view is hidden; with no attribute at all it keeps
            // its inflated state.
            if (!TextUtils.isEmpty(field.control.attribute.icon)) {
                ProgressHelper.getInstance(activity).loadImage(field.control.attribute.icon, holder.iconView, ContextCompat.getDrawable(this.activity, R.drawable.ic_error), R.dimen.tab_icon_width, R.dimen.tab_icon_height);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
        }

        if(!skipClick){
            if (!isReadOnly) {
                // A field without an attribute counts as writable and still gets the listener.
                holder.itemPanel.setOnClickListener(view -> {
                    Intent intent = new Intent(holder.getContext(), WebViewActivity.class);
                    intent.putExtra("url", field.control.attribute != null ? field.control.attribute.serviceMethodUrl : null);
                    intent.putExtra("isMap", false);
                    // If the attribute is null this throws and is swallowed, so the page starts
                    // without a header extra.
                    try{intent.putExtra("PageHeader", field.control.attribute.placeholder);
                    }catch (Exception e){}
                    activity.startActivityForResult(intent, RequestCode.WEB_VIEW_FOR_ASSET_SELECTED.getValue());
                });
            }
        }
    }

    @Override
    public ButtonViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_template_1_button_web_view, parent, false);
        return new ButtonViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Each binder instance stands for exactly one adapter row.
        return 1;
    }
}
