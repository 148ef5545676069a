/*
 * Binds one selector row of a dynamic form whose choice is made in DynamicActivity rather than
 * inline. The row shows the control's text, not its value. Tapping the row or its right-hand icon
 * serializes the field and its attribute to JSON and starts DynamicActivity with the service path,
 * tab and row positions and broadcast id. When the text is non-empty, the icon instead clears text
 * and value and posts a DateTimeChangedEvent. A shared clickEnabled flag throttles launches to one
 * per two seconds across all rows of this binder.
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

public class TreeViewBinder extends DataBinder<TreeViewBinder.ComboBoxViewHolder> {
    /**
     * Indexed by adapter position, so entry i must be the field of row i.
     */
    List<Field> fields;

    boolean readOnly;
    /**
     * The default -1 is replaced by the constructor argument; the value is forwarded as
     * ComeToTabPosition.
     */
    Integer tabPosition= -1;

    /**
     * Forwarded unchanged to DynamicActivity as LocalBroadcastId.
     */
    String broadcastId;
    /**
     * One flag for the whole binder, so a launch from any row blocks taps on every row for two
     * seconds.
     */
    Boolean clickEnabled = Boolean.TRUE;
    public TreeViewBinder(UltimateDifferentViewTypeAdapter adapter, List<Field> fields, Integer tabPosition, String broadcastId, boolean readOnly) {
        super(adapter);
        this.fields = fields;
        this.tabPosition= tabPosition;
        this.broadcastId = broadcastId;
        this.readOnly = readOnly;
    }

    static class ComboBoxViewHolder extends UltimateRecyclerviewViewHolder {
        TextView valueText;
        TextView headerText;
        LinearLayout rowPanel;
        ImageView iconView;
        public ComboBoxViewHolder(View itemView) {
            super(itemView);

            valueText = itemView.findViewById(R.id.TxtDescription);
            headerText = itemView.findViewById(R.id.TxtHeader);
            rowPanel = itemView.findViewById(R.id.PnlComboBoxItem);
            ImageView imgClear = itemView.findViewById(R.id.ImgSpinnerClear);
            iconView = itemView.findViewById(R.id.ImgSpinnerRight);
        }
    }

    @Override
    public void bindViewHolder(ComboBoxViewHolder holder, int position) {
        Field field = fields.get(holder.getAdapterPosition());

        // to change backgroundColor
        if(holder.getAdapterPosition() % 2 == 0){
            holder.rowPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_0));
        } else {
            holder.rowPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(),  R.color.form_row_bg_1));
        }

        holder.headerText.setText(field.control.placeholder());
        // The visible text comes from control.text, while control.value decides the icon below.
        holder.valueText.setText(field.control.text);


        //attribute kontrolü
        boolean isReadonly=false;
        if(field.control.attribute != null){
            applyAttributes(field.control.attribute, holder);
            isReadonly = field.control.attribute.isReadonly;
        }

        if(this.readOnly){
            isReadonly = true;
        }

        //value kontrolü
        if(!TextUtils.isEmpty(field.control.value)){
            holder.iconView.setBackground(ContextCompat.getDrawable(holder.getContext(), R.drawable.icon_remove_item));
        }
        // Read-only rows get no listeners, so neither the clear action nor the launch is
        // available.
        if(!isReadonly) {
            holder.iconView.setOnClickListener(view -> {
                // Clearing depends on text, not value: it resets the icon to ic_three_point,
                // blanks text, nulls value, empties the view and posts the change.
                if(!TextUtils.isEmpty(field.control.text)) {
                    holder.iconView.setBackground(ContextCompat.getDrawable(holder.getContext(), R.drawable.ic_three_point));
                    field.control.text = "";
                    field.control.value = null;
                    holder.valueText.setText("");
                    EventBus.getDefault().post(new DateTimeChangedEvent(field));
                } else  if(clickEnabled) {
                    // Without an attribute nothing can be launched, so a toast is shown instead.
                    if(field==null || field.control == null || field.control.attribute == null){
                        Toast.makeText(view.getContext(), "Kayıt bilgileri alınamadı!\n Tekrar deneyin.", Toast.LENGTH_LONG).show();
                    } else if(field.control.attribute.isServiceUsed) {
                        Intent intent = new Intent(view.getContext(), DynamicActivity.class);
                        if (!TextUtils.isEmpty(field.control.attribute.serviceMethodUrl)) {
                            // The attribute and the whole field are passed as Gson JSON strings;
                            // the row position is read at click time.
                            String comboJson = new Gson().toJson(field.control.attribute);
                            String fieldJson = new Gson().toJson(field);
                            intent.putExtra("ServicePath", field.control.attribute.serviceMethodUrl);
                            intent.putExtra("PageHeader", field.control.attribute.placeholder);
                            intent.putExtra("ComeToTabPosition", tabPosition);
                            intent.putExtra("ComeToRowPosition", holder.getAdapterPosition());
                            intent.putExtra("ComeToAttribute", comboJson);
                            intent.putExtra("ComeToField", fieldJson);
                            intent.putExtra("LocalBroadcastId", broadcastId);
                            view.getContext().startActivity(intent);
                        } else {
                            // A missing service path shows a toast instead of launching.
                            Toast.makeText(view.getContext(), "Servis Path alınamadı!\n Tekrar deneyin.", Toast.LENGTH_LONG).show();
                        }
                    }
                    // Armed after every attempt, successful or not; Handler() binds to the
                    // clicking thread's looper and re-enables taps 2000 ms later.
                    clickEnabled = false;
                    new Handler().postDelayed(() -> clickEnabled = true, 2000);
                }
            });
            // Row taps run the same launch flow as the icon but never clear the selection.
            holder.rowPanel.setOnClickListener(v -> {
                if(clickEnabled) {
                    if(field==null || field.control == null || field.control.attribute == null){
                        Toast.makeText(v.getContext(), "Kayıt bilgileri alınamadı!\n Tekrar deneyin.", Toast.LENGTH_LONG).show();
                    } else if(field.control.attribute.isServiceUsed) {
                        Intent intent = new Intent(v.getContext(), DynamicActivity.class);

                        if (!TextUtils.isEmpty(field.control.attribute.serviceMethodUrl)) {
                            String comboJson = new Gson().toJson(field.control.attribute);
                            String field2 = new Gson().toJson(field);
                            intent.putExtra("ServicePath", field.control.attribute.serviceMethodUrl);
                            intent.putExtra("PageHeader", field.control.attribute.placeholder);
                            intent.putExtra("ComeToTabPosition", tabPosition);
                            intent.putExtra("ComeToRowPosition", holder.getAdapterPosition());
                            intent.putExtra("ComeToAttribute", comboJson);
                            intent.putExtra("ComeToField", field2);
                            intent.putExtra("LocalBroadcastId", broadcastId);
                            v.getContext().startActivity(intent);
                        } else {
                            Toast.makeText(v.getContext(), "Servis Path alınamadı!\n Tekrar deneyin.", Toast.LENGTH_LONG).show();
                        }
                    }
                    clickEnabled = false;
                    new Handler().postDelayed(() -> clickEnabled = true, 2000);
                }
            });
        }
        // Made non-recyclable at the end of binding, so listeners and any collapsed height stay
        // with this row.
        holder.setIsRecyclable(false);
    }

    /**
     * Collapses hidden rows to zero height, disables the text for read-only or binder-wide
     * read-only, and reddens the header of required fields.
     */
    private void applyAttributes(Attribute attribute, TreeViewBinder.ComboBoxViewHolder holder) {
        //applying attribute.visibility

        if(!attribute.visibility){
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.height = 0;
            holder.itemView.setLayoutParams(layoutParams);
        }
        //end of applying attribute.visibility

        //applying attribute.isReadonly
        holder.valueText.setEnabled(!attribute.isReadonly);
        if (attribute.isRequired)
            holder.headerText.setTextColor(Color.RED);
        // Applied after the attribute's own setting so the binder flag wins.
        if (this.readOnly)
            holder.valueText.setEnabled(false);
    }

    @Override
    public TreeViewBinder.ComboBoxViewHolder newViewHolder(ViewGroup parent) {
        // Uses the combo-box layout, whose ids the holder looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_template_1_combo_box, parent, false);
        TreeViewBinder.ComboBoxViewHolder holder = new TreeViewBinder.ComboBoxViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
