/*
 * Binds a single-choice form field as a row showing the header and the chosen text, with a right
 * icon that either clears the selection or opens the picker. Picking happens in DynamicActivity,
 * which is launched with the attribute's service URL, JSON copies of the attribute and field, the
 * tab and row positions and the broadcast id. Clearing wipes the control's text and value in place
 * and announces the change through DateTimeChangedEvent. Panel and icon taps share one two-second
 * throttle flag.
 */
package com.solrabex.qdmsv2.form.binder;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.events.DateTimeChangedEvent;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Attribute;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SingleComboBoxBinder extends DataBinder<SingleComboBoxBinder.ComboBoxViewHolder> {

    List<Field> fields;
    String broadcastId;
    /**
     * The default of -1 is always replaced by the constructor; it is sent as ComeToTabPosition.
     */
    Integer tabPosition = -1;
    /**
     * Shared by both click listeners, so launching from the icon also blocks the panel for two
     * seconds and vice versa; clearing ignores it.
     */
    Boolean clickEnabled = true;
    /**
     * Binder-wide lock that disables the description and removes both click paths.
     */
    boolean readOnly;

    static class ComboBoxViewHolder extends UltimateRecyclerviewViewHolder {
        TextView headerView, descriptionView;
        LinearLayout comboPanel;
        ImageView rightIcon;

        public ComboBoxViewHolder(View itemView) {
            super(itemView);
            descriptionView = itemView.findViewById(R.id.TxtDescription);
            headerView = itemView.findViewById(R.id.TxtHeader);
            comboPanel = itemView.findViewById(R.id.PnlComboBoxItem);
            ImageView leftIcon = itemView.findViewById(R.id.ImgSpinnerClear);
            rightIcon = itemView.findViewById(R.id.ImgSpinnerRight);
        }
    }

    public SingleComboBoxBinder(UltimateDifferentViewTypeAdapter adapter, List<Field> fds, Integer tabPos, String broadcastId, boolean rOnly) {
        super(adapter);
        fields = fds;
        tabPosition = tabPos;
        this.broadcastId = broadcastId;
        readOnly = rOnly;
    }

    /**
     * Zero height hides an invisible field while keeping its row, so adapter positions stay
     * aligned with the fields list; a required field gets a red header.
     */
    private void applyAttribute(Attribute _attributes, ComboBoxViewHolder holder) {
        if (!_attributes.visibility) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.height = 0;
            holder.itemView.setLayoutParams(params);
        }
        holder.descriptionView.setEnabled(!_attributes.isReadonly);

        if (_attributes.isRequired) {
            holder.headerView.setTextColor(Color.RED);
        }

        if (readOnly) {
            holder.descriptionView.setEnabled(false);
        }
    }

    @Override
    public void bindViewHolder(ComboBoxViewHolder holder, int position) {
        final Field field = fields.get(holder.getAdapterPosition());

        // Shading alternates by adapter position, e.g. row 2 gets form_row_bg_0 and row 3 gets
        // form_row_bg_1.
        if((holder.getAdapterPosition() % 2) == 0){
            holder.comboPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_0));
        } else {
            holder.comboPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_1));
        }

        holder.headerView.setText(field.control.placeholder());
        // The description shows the stored text, not the value.
        holder.descriptionView.setText(field.control.text);

        boolean isReadOnly = false;
        if (field.control.attribute != null) {
            applyAttribute(field.control.attribute, holder);
            isReadOnly = field.control.attribute.isReadonly;
        }
        if (readOnly) {
            isReadOnly = true;
        }

        // A stored value swaps the right icon to the remove drawable; otherwise it keeps its
        // inflated look, so the same icon serves both to clear and to open.
        if(!TextUtils.isEmpty(field.control.value)) {
            holder.rightIcon.setBackground(ContextCompat.getDrawable(holder.getContext(), R.drawable.icon_remove_item));
        }

        // When the field or the binder is read-only neither listener is attached, so the icon may
        // show the remove drawable without acting on taps.
        if (!isReadOnly) {
            holder.rightIcon.setOnClickListener(v -> {
                // The clear branch is chosen by non-empty text, while the icon was chosen by
                // non-empty value; a field with text but no value still clears on tap.
                if(!TextUtils.isEmpty(field.control.text)) {
                    holder.rightIcon.setBackground(ContextCompat.getDrawable(holder.getContext(), R.drawable.ic_three_point));
                    // The form takes the cleared field through the event its date pickers post, so
                    // later readers of fields see the empty value.
                    field.control.text = "";
                    field.control.value = null;
                    holder.descriptionView.setText("");
                    EventBus.getDefault().post(new DateTimeChangedEvent(field));
                } else if (clickEnabled) {
                    // Without an attribute only a fixed error toast appears, and a non-service
                    // attribute launches nothing; both still start the throttle.
                    if (field == null || field.control == null || field.control.attribute == null) {
                        Toast.makeText(v.getContext(), "Kayıt bilgileri alınamadı!\n Tekrar deneyin.", Toast.LENGTH_LONG).show();
                    } else {
                        if (field.control.attribute.isServiceUsed) {
                            Intent intent = new Intent(v.getContext(), DynamicActivity.class);
                            // An empty service URL shows a fixed error toast instead of launching.
                            if (!TextUtils.isEmpty(field.control.attribute.serviceMethodUrl)) {
                                String jsonValue = new Gson().toJson(field.control.attribute);
                                String jsonField = new Gson().toJson(field);
                                intent.putExtra("ServicePath", field.control.attribute.serviceMethodUrl);
                                intent.putExtra("PageHeader", field.control.attribute.placeholder);
                                intent.putExtra("ComeToTabPosition", tabPosition);
                                // Read at click time, so it reflects the row's current adapter
                                // index.
                                intent.putExtra("ComeToRowPosition", holder.getAdapterPosition());
                                intent.putExtra("ComeToAttribute", jsonValue);
                                intent.putExtra("ComeToField", jsonField);
                                intent.putExtra("LocalBroadcastId", broadcastId);
                                v.getContext().startActivity(intent);
                            } else {
                                Toast.makeText(v.getContext(), "Servis Path alınamadı!\n Tekrar deneyin.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    // Ignore further clicks for two seconds
                    clickEnabled = false;
                    new Handler().postDelayed(() -> clickEnabled = true, 2000);
                }
            });
            // Tapping the panel always opens the picker, even when a value is set; only the icon
            // offers clearing.
            holder.comboPanel.setOnClickListener(v -> {
                if (clickEnabled) {
                    if (field == null || field.control == null || field.control.attribute == null) {
                        Toast.makeText(v.getContext(), "Kayıt bilgileri alınamadı!\n Tekrar deneyin.", Toast.LENGTH_LONG).show();
                    } else {
                        if (field.control.attribute.isServiceUsed) {
                            Intent intent = new Intent(v.getContext(), DynamicActivity.class);
                            if (!TextUtils.isEmpty(field.control.attribute.serviceMethodUrl)) {
                                String jsonValue = new Gson().toJson(field.control.attribute);
                                String jsonField = new Gson().toJson(field);
                                intent.putExtra("ServicePath", field.control.attribute.serviceMethodUrl);
                                intent.putExtra("PageHeader", field.control.attribute.placeholder);
                                intent.putExtra("ComeToTabPosition", tabPosition);
                                intent.putExtra("ComeToRowPosition", holder.getAdapterPosition());
                                intent.putExtra("ComeToAttribute", jsonValue);
                                intent.putExtra("ComeToField", jsonField);
                                intent.putExtra("LocalBroadcastId", broadcastId);
                                v.getContext().startActivity(intent);
                            } else {
                                Toast.makeText(v.getContext(), "Servis Path alınamadı!\n Tekrar deneyin.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    clickEnabled = false;
                    new Handler().postDelayed(() -> clickEnabled = true, 2000);
                }
            });
        }
        // Kept out of recycling so the listeners, icon and zero height set for this field stay
        // with its row.
        holder.setIsRecyclable(false);
    }

    @Override
    public ComboBoxViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_template_1_combo_box, parent, false);
        return new ComboBoxViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // One row per binder instance.
        return 1;
    }
}
