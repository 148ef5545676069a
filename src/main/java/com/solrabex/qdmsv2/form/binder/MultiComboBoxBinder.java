/*
 * Renders a multi-select form field as a header plus a list of chosen entries, each with a remove
 * button that posts MultiComboboxRemoveItem on the default EventBus. Tapping the header opens
 * DynamicActivity on the attribute's service URL, passing JSON copies of the attribute and field
 * with the tab and row positions and the broadcast id. Entries whose value is a JSON array get a
 * WorkflowComboBoxClickListener that receives this binder, and showSelectionSheet builds an
 * OptionBottomSheet from a service result. A two-second flag throttles header taps.
 */
package com.solrabex.qdmsv2.form.binder;

import android.app.Activity;
import android.content.Context;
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
import com.solrabex.qdmsv2.bottomsheet.OptionBottomSheet;
import com.solrabex.qdmsv2.bottomsheet.SpinnerItem;
import com.solrabex.qdmsv2.events.MultiComboboxRemoveItem;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Attribute;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.restApi.models.results.DataKeyValue;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MultiComboBoxBinder extends DataBinder<MultiComboBoxBinder.MultiComboBoxViewHolder> {

    List<Field> fields;
    /**
     * Passed unchanged to DynamicActivity as LocalBroadcastId.
     */
    String broadcastId;
    /**
     * The default of -1 is always replaced by the constructor; it is sent as ComeToTabPosition.
     */
    Integer tabPosition = -1;
    /**
     * Instance-level throttle flag: a header tap sets it to false, and a Handler resets it two
     * seconds later.
     */
    Boolean clickEnabled = true;
    boolean readOnly;
    /**
     * Used for string lookups and, in showSelectionSheet, as the host of the bottom sheet, where
     * it must be a DynamicActivity.
     */
    Activity activity;

    static class MultiComboBoxViewHolder extends UltimateRecyclerviewViewHolder {
        TextView headerView;
        LinearLayout multiPanel, headerPanel, itemList;
        ImageView addButton;

        public MultiComboBoxViewHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.TxtHeader);
            multiPanel = itemView.findViewById(R.id.PnlComboBoxMulti);
            headerPanel = itemView.findViewById(R.id.PnlHeader);
            itemList = itemView.findViewById(R.id.PnlItemList);
            addButton = itemView.findViewById(R.id.ImgAddButton);
        }
    }

    public MultiComboBoxBinder(UltimateDifferentViewTypeAdapter adapter, List<Field> fds, Integer tabPos, String broadcastId,boolean rOnly, Activity activity) {
        super(adapter);
        fields = fds;
        tabPosition = tabPos;
        this.broadcastId = broadcastId;
        this.readOnly = rOnly;
        this.activity = activity;
    }

    /**
     * Rebuilds the entry list from scratch on every bind; removing the old children first keeps a
     * rebind from duplicating entries. The readOnly parameter is the combined flag from
     * bindViewHolder, while the field-attribute check below also consults the binder-wide flag.
     */
    private void renderSelectedItems(MultiComboBoxViewHolder holder, Field field, boolean readOnly) {
        holder.itemList.removeAllViewsInLayout();
        if(!TextUtils.isEmpty(field.control.value)) {
            // Text and value are parallel lists split on the same separator resource, which
            // String.split treats as a regular expression and which drops trailing empty parts;
            // entries pair up by index.
            List<String> tempTextList = Arrays.asList(field.control.text.split(holder.getContext().getString(R.string.multi_chose_separator)));
            List<String> textList = new LinkedList<>(tempTextList);
            List<String> tempValueList = Arrays.asList(field.control.value.split(holder.getContext().getString(R.string.multi_chose_separator)));
            List<String> valueList = new LinkedList<>(tempValueList);
            LayoutInflater inflater = (LayoutInflater) holder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for(int i=0; i< valueList.size(); i++) {
                final String value = valueList.get(i);
                String text = "";
                // When there are fewer texts than values the label falls back to the value in
                // parentheses, e.g. three values and two texts give a third entry shown as its raw
                // value wrapped in parentheses.
                try { text = textList.get(i); } catch (Exception e) { text = "("+valueList.get(i)+")"; }
                final String textFinal = text;
                View multiItem = inflater.inflate(R.layout.form_template_1_combo_box_multi_item, holder.itemList, false);
                TextView labelView = multiItem.findViewById(R.id.TxtMultiItemName);
                labelView.setText(String.valueOf(textFinal));
                TextView valueView = multiItem.findViewById(R.id.TxtMultiItemId);
                valueView.setText(String.valueOf(value));
                LinearLayout itemRemove = multiItem.findViewById(R.id.PnlMultiItemRemove);
                LinearLayout itemPnl = multiItem.findViewById(R.id.PnlComboBoxMultiItem);
                // Entry shading alternates by index within this field, independent of the row's
                // own shading.
                if((i % 2) == 0){
                    itemPnl.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_0));
                } else {
                    itemPnl.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_1));
                }
                // Values holding a JSON array open a selection sheet on click
                try {
                    // Gson turns a JSON array into an ArrayList; plain or unparsable values either
                    // give another type or throw, and both leave the entry without a click
                    // listener.
                    Object object =  new Gson().fromJson(value, Object.class);
                    if (object instanceof ArrayList<?>)
                    {
                        itemPnl.setOnClickListener(new WorkflowComboBoxClickListener(this,value,field,holder,textFinal));
                    }
                } catch (Exception e) {
                }

                // Remove posts the adapter position at click time together with the control id,
                // the removed value and the field, and leaves the actual removal to whoever
                // handles the event.
                if (!readOnly) {
                    itemRemove.setOnClickListener(v -> EventBus.getDefault().post(new MultiComboboxRemoveItem(holder.getAdapterPosition(), field.control.id, value, field)));
                } else {
                    itemRemove.setVisibility(View.GONE);
                }

                // Reads the field-level attribute rather than the control's; its read-only flag or
                // the binder lock hides the remove button even when a listener was already set.
                if (field.attribute != null) {
                    if (field.attribute.isReadonly || this.readOnly) {
                        itemRemove.setVisibility(View.GONE);
                    }
                }
                holder.itemList.addView(multiItem);
            }
            holder.itemList.setVisibility(View.VISIBLE);
        } else {
            holder.itemList.setVisibility(View.GONE);
        }
    }

    private void applyAttribute(Attribute _attributes, MultiComboBoxViewHolder holder) {
        if (!_attributes.visibility) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.height = 0;
            holder.itemView.setLayoutParams(params);
        }
        if (_attributes.isRequired) {
            holder.headerView.setTextColor(Color.RED);
        }
    }

    @Override
    public void bindViewHolder(MultiComboBoxViewHolder holder, int position) {
        final Field field = fields.get(holder.getAdapterPosition());

        if((holder.getAdapterPosition() % 2) == 0){
            holder.multiPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_0));
        } else {
            holder.multiPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_1));
        }

        holder.headerView.setText(field.control.placeholder());
        // The add icon is always shown, but taps are handled by the whole header panel, not by the
        // icon.
        holder.addButton.setVisibility(View.VISIBLE);

        boolean isReadOnly = false;
        if (field.control.attribute != null) {
            applyAttribute(field.control.attribute, holder);
            isReadOnly = field.control.attribute.isReadonly;
        }

        // The binder lock overrides a writable attribute.
        if (readOnly) {
            isReadOnly = true;
        }

        if (!isReadOnly) {
            holder.headerPanel.setOnClickListener(v -> {
                if (clickEnabled) {
                    // A field without an attribute shows an error toast, and one whose attribute
                    // isn't service-backed does nothing; both still start the two-second block
                    // below.
                    if (field == null || field.control == null || field.control.attribute == null) {
                        Toast.makeText(v.getContext(), activity.getString(R.string.registration_information_could_not_be_retrieved), Toast.LENGTH_LONG).show();
                    } else {
                        if (field.control.attribute.isServiceUsed) {
                            Intent intent = new Intent(v.getContext(), DynamicActivity.class);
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
                                Toast.makeText(v.getContext(), activity.getString(R.string.servicePathisNullorEmpty), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    // Ignore further clicks for two seconds
                    clickEnabled = false;
                    new Handler().postDelayed(() -> clickEnabled = true, 2000);
                }
            });
        }

        renderSelectedItems(holder, field, isReadOnly);
        // Kept out of recycling so the listeners, entries and zero height set for this field stay
        // with its row.
        holder.setIsRecyclable(false);
    }

    /**
     * Parses a service result holding a JSON list of key/value objects into spinner items that
     * display each value and store each key with its selected flag. It then shows a searchable
     * sheet whose title is formatted with the placeholder and whose checks go to
     * WorkflowFieldCallback for this field and holder.
     */
    public void showSelectionSheet(String serviceResult,Field f,MultiComboBoxViewHolder h,String placeholder,View v){
        final Type dataKeyValueList = new DataKeyValueListType().getType();
        final List<DataKeyValue> dkv = new Gson().fromJson(serviceResult, dataKeyValueList);

        final List<SpinnerItem> spinnerList = new ArrayList<>();
        for (final DataKeyValue value : dkv) {
            final SpinnerItem spItem = new SpinnerItem();
            spItem.text = value.value;
            spItem.value = value.key;
            spItem.selected = value.selected;
            spinnerList.add(spItem);
        }
        final OptionBottomSheet optionBottomSheet = new OptionBottomSheet();
        optionBottomSheet.setCheckListener(new WorkflowFieldCallback(f,h));
        optionBottomSheet.setTitle(String.format(activity.getString(R.string.bottom_sheet_header_groups_users), placeholder));
        optionBottomSheet.setShowSearch(true);
        optionBottomSheet.setItems(spinnerList);
        // The cast requires the binder's activity to be a DynamicActivity.
        optionBottomSheet.show(((DynamicActivity) activity).getSupportFragmentManager(), optionBottomSheet.getTag());
    }

    @Override
    public MultiComboBoxViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_template_1_combo_box_multi, parent, false);
        return new MultiComboBoxViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // One row per binder instance; the field still comes from the shared list by adapter
        // position.
        return 1;
    }

}
