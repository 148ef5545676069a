/*
 * Binds a multi-selection form row made of a header and a list of chosen items. When the attribute
 * uses a service, tapping the header opens DynamicActivity to pick values. The chosen items are
 * built by splitting the control's text and value on a separator string resource and pairing the
 * parts by index. Each item can post MultiComboboxRemoveItem to remove itself. Items whose value
 * is a JSON array open an OptionBottomSheet through ComboBoxItemClickListener and
 * openSelectionSheet, and the changes come back as SelectedItemEvent through
 * ComboBoxFieldCallback.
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

public class TreeViewMultiBinder extends DataBinder<TreeViewMultiBinder.ComboBoxMultiViewHolder> {

    Activity activity;
    List<Field> fields;
    /**
     * Sent to DynamicActivity as LocalBroadcastId so that its result can be routed back to this
     * form.
     */
    String broadcastId;
    boolean readOnly;
    /**
     * Sent to DynamicActivity as ComeToTabPosition, with the row position, so the result can be
     * applied to the right field.
     */
    Integer tabPosition = -1;
    /**
     * Binder-wide debounce flag shared by every header tap; it is cleared on a tap and set again
     * 2000 ms later.
     */
    Boolean clickEnabled = true;

    public TreeViewMultiBinder(UltimateDifferentViewTypeAdapter
                                       UltimareDifferentViewTypeAdapter, List<Field> fields, Integer tabPosition,
                               String broadcastId, boolean readOnly, Activity activity) {
        super(UltimareDifferentViewTypeAdapter);
        this.fields = fields;
        this.tabPosition = tabPosition;
        this.broadcastId = broadcastId;
        this.readOnly = readOnly;
        this.activity = activity;
    }

    @Override
    public TreeViewMultiBinder.ComboBoxMultiViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_template_1_combo_box_multi, parent, false);
        return new ComboBoxMultiViewHolder(view);
    }

    @Override
    public void bindViewHolder(ComboBoxMultiViewHolder holder, int position) {

        Field field = fields.get(holder.getAdapterPosition());

        if (holder.getAdapterPosition() % 2 == 0) {
            holder.pnlComboBoxMulti.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_0));
        } else {
            holder.pnlComboBoxMulti.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_1));
        }

        holder.txtHeader.setText(field.control.placeholder());

        // The per-field read-only flag, combined with the binder's own readOnly field when the
        // header listener is chosen.
        boolean readOnly = false;

        if (field.control.attribute != null) {
            applyAttributeStyle(field.control.attribute, holder);
            readOnly = field.control.attribute.isReadonly;
        }

        // The header becomes clickable only when neither the attribute nor the binder is
        // read-only; otherwise no listener is attached.
        if (!readOnly && !this.readOnly)
            holder.pnlHeader.setOnClickListener(view -> {
                if (clickEnabled) {
                    // The field and its attribute are checked again at tap time, and a toast is
                    // shown if they are missing.
                    if (field == null || field.control == null || field.control.attribute == null)
                        Toast.makeText(view.getContext(), activity.getString(R.string.registration_information_could_not_be_retrieved), Toast.LENGTH_LONG).show();
                    else if (field.control.attribute.isServiceUsed) {
                        Intent intent = new Intent(view.getContext(), DynamicActivity.class);
                        if (!TextUtils.isEmpty(field.control.attribute.serviceMethodUrl)) {
                            // The attribute and the field travel as Gson JSON strings in the
                            // intent extras, along with the tab and row positions that
                            // DynamicActivity needs to report back.
                            String attributeJson = new Gson().toJson(field.control.attribute);
                            String fieldJson = new Gson().toJson(field);
                            intent.putExtra("ServicePath", field.control.attribute.serviceMethodUrl);
                            intent.putExtra("PageHeader", field.control.attribute.placeholder);
                            intent.putExtra("ComeToTabPosition", tabPosition);
                            intent.putExtra("ComeToRowPosition", holder.getAdapterPosition());
                            intent.putExtra("ComeToAttribute", attributeJson);
                            intent.putExtra("ComeToField", fieldJson);
                            intent.putExtra("LocalBroadcastId", this.broadcastId);
                            view.getContext().startActivity(intent);
                        } else {
                            Toast.makeText(view.getContext(), activity.getString(R.string.servicePathisNullorEmpty), Toast.LENGTH_LONG).show();
                        }
                    }
                    // Debounce repeated taps for two seconds
                    clickEnabled = false;
                    new Handler().postDelayed(() -> clickEnabled = true, 2000);
                }
            });

        // The item list is rebuilt from the field on every bind.
        populateMultiItems(holder, field);
        holder.setIsRecyclable(false);
    }

    static class ComboBoxMultiViewHolder extends UltimateRecyclerviewViewHolder {

        TextView txtHeader;
        LinearLayout pnlComboBoxMulti, pnlHeader, pnlItemList;

        public ComboBoxMultiViewHolder(View itemView) {
            super(itemView);
            txtHeader = itemView.findViewById(R.id.TxtHeader);
            pnlComboBoxMulti = itemView.findViewById(R.id.PnlComboBoxMulti);
            pnlHeader = itemView.findViewById(R.id.PnlHeader);
            pnlItemList = itemView.findViewById(R.id.PnlItemList);

            ImageView btnAddImage = itemView.findViewById(R.id.ImgAddButton);
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    private void applyAttributeStyle(Attribute attribute, ComboBoxMultiViewHolder holder) {
        if (!attribute.visibility) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.height = 0;
            holder.itemView.setLayoutParams(layoutParams);
        }
        if (attribute.isRequired) {
            holder.txtHeader.setTextColor(Color.RED);
        }
    }

    private void populateMultiItems(TreeViewMultiBinder.ComboBoxMultiViewHolder holder, Field field) {

        // Clears the item views of the previous bind, so rebinding does not add duplicates.
        holder.pnlItemList.removeAllViewsInLayout();
        // An empty value hides the list, and the text is not read.
        if (!TextUtils.isEmpty(field.control.value)) {
            // String.split treats the separator resource as a regex, and it drops trailing empty
            // parts. Text and value parts pair by index: with "|" as the separator, text "A|B" and
            // value "1|2" give the items (A, 1) and (B, 2).
            List<String> train = Arrays.asList(field.control.text.split(holder.getContext().getString(R.string.multi_chose_separator)));
            List<String> itemList = new LinkedList<>(train);
            List<String> valueTrain = Arrays.asList(field.control.value.split(holder.getContext().getString(R.string.multi_chose_separator)));
            List<String> valueList = new LinkedList<>(valueTrain);

            LayoutInflater inflater = (LayoutInflater) holder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The number of value parts decides how many items are shown.
            for (int i = 0; i < valueList.size(); i++) {
                String value = valueList.get(i);
                String itemId = value;

                String itemName = "-";
                // If the text has fewer parts than the value, the lookup throws and the name stays
                // "-". For example, value "1|2|3" with text "A|B" shows the third item as "-".
                try {
                    itemName = itemList.get(i);
                } catch (Exception x) {
                }

                View layout = inflater.inflate(R.layout.form_template_1_combo_box_multi_item, holder.pnlItemList, false);
                TextView txtItemName = layout.findViewById(R.id.TxtMultiItemName);
                txtItemName.setText(String.valueOf(itemName));
                TextView txtItemId = layout.findViewById(R.id.TxtMultiItemId);
                txtItemId.setText(String.valueOf(itemId));

                LinearLayout btnRemove = layout.findViewById(R.id.PnlMultiItemRemove);

                LinearLayout pnlComboBoxMultiItem = layout.findViewById(R.id.PnlComboBoxMultiItem);

                // Shading alternates by index within this list, independently of the row's adapter
                // position.
                if (i % 2 == 0) {
                    pnlComboBoxMultiItem.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_0));
                } else {
                    pnlComboBoxMultiItem.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_1));
                }

                // Values that hold a JSON array open a selection sheet on tap
                try {

                    // Gson turns a JSON array into an ArrayList. Any other result, or a parse
                    // error, leaves the item with no tap action.
                    var test = new Gson().fromJson(value, Object.class);
                    if (test instanceof ArrayList) {
                        pnlComboBoxMultiItem.setOnClickListener(new ComboBoxItemClickListener(this, value, field, holder, itemName));
                    }

                } catch (Exception ignored) {
                }

                // With no attribute, the remove control keeps its inflated state and gets no
                // listener.
                Attribute attribute = field.control.attribute;
                if (attribute != null) {
                    // Here readOnly is the binder field, so the remove control is hidden when
                    // either the attribute or the whole binder is read-only.
                    if (!attribute.isReadonly && !readOnly) {
                        // Sends the value part as the item id, together with the position, control
                        // id and field, so the receiver can drop that entry.
                        btnRemove.setOnClickListener(view -> EventBus.getDefault().post(new MultiComboboxRemoveItem(holder.getAdapterPosition(), field.control.id, itemId, field)));
                    } else {
                        btnRemove.setVisibility(View.GONE);
                    }
                }

                holder.pnlItemList.addView(layout);
            }

            holder.pnlItemList.setVisibility(View.VISIBLE);

        } else {
            holder.pnlItemList.setVisibility(View.GONE);
        }


    }

    /**
     * Parses the item's JSON into DataKeyValue entries, turns them into SpinnerItems and shows an
     * OptionBottomSheet titled with the group name. Check changes are reported through
     * ComboBoxFieldCallback. The activity must be a DynamicActivity, or the cast for its fragment
     * manager throws ClassCastException.
     */
    public void openSelectionSheet(String value, Field field, ComboBoxMultiViewHolder holder, String groupName, View view) {

        Type listType = new DataKeyValueListType().getType();
        List<DataKeyValue> cdList = new Gson().fromJson(value, listType);
        List<SpinnerItem> items = new ArrayList<>();

        for (DataKeyValue obj : cdList) {
            SpinnerItem item = new SpinnerItem();
            // The DataKeyValue value becomes the displayed text, the key becomes the item's value,
            // and the selected state is carried over.
            item.text = obj.value;
            item.value = obj.key;
            item.selected = obj.selected;
            items.add(item);
        }

        OptionBottomSheet spinnerDialog = new OptionBottomSheet();
        spinnerDialog.setCheckListener(new ComboBoxFieldCallback(field, holder));
        spinnerDialog.setTitle(String.format(activity.getString(R.string.bottom_sheet_header_groups_users), groupName));
        spinnerDialog.setItems(items);
        spinnerDialog.show(((DynamicActivity) activity).getSupportFragmentManager(), spinnerDialog.getTag());
    }

}
