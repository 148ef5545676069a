/*
 * Binds one row of a multi-select list and keeps a shared list of selected ContentId values in
 * step with the user's ticks. bindViewHolder fills the texts through bindTextValue and then wires
 * the row. A row with a ServicePath opens a nested SelectableListFragment carrying the current
 * selections. A row without one, and any row whose ContentSelectable is 1, toggles its checkbox
 * through toggleSelection. toggleSelection posts two EventBus events, updates selectedValues and
 * writes their joined form into the selected breadcrumb field's control value, so that field must
 * be set before any tap.
 */
package com.solrabex.qdmsv2.selectablelist2;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import br.com.zbra.androidlinq.Linq;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.events.SelectableListSelectEvent;
import com.solrabex.qdmsv2.events.TreeViewMultiSelectedChangedEvent;
import com.solrabex.qdmsv2.selectablelist.IdentityFieldSelector;
import com.solrabex.qdmsv2.selectablelist.SelectableListFragment;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Each binder instance contributes one adapter item.
 */
public class MultiSelectBinder extends DataBinder<MultiSelectBinder.MultiSelectViewHolder> {
    private final List<List<Field>> rows;
    /**
     * Selected ContentId texts; the constructor stores the caller's list reference, so additions
     * and removals here change that same list.
     */
    private final List<String> selectedValues;
    private final DynamicActivity activity;
    private final int typeId;
    private final String requestTag;
    private final int tabIndex;
    private final String parentKey;
    /**
     * Field whose control value receives the joined selections and which is serialized into nested
     * lists; every tap path dereferences it.
     */
    private final Field selectedField;

    /**
     * viewType is stored as typeId and id as tabIndex, the reverse of DocumentViewBinder's
     * mapping.
     */
    public MultiSelectBinder(UltimateDifferentViewTypeAdapter adapter, List<List<Field>> rows, List<String> selectedValues, String currentViewName, Field breadcrumb, int viewType, int id, String header, DynamicActivity activity) {
        super(adapter);
        this.rows = rows;
        this.selectedValues = selectedValues;
        this.parentKey = currentViewName;
        this.selectedField = breadcrumb;
        this.typeId = viewType;
        this.tabIndex = id;
        this.requestTag = header;
        this.activity = activity;
    }

    /**
     * Called after the checkbox has been flipped, with its new state. The events go out before the
     * list changes, so subscribers run while the list still holds its state from before this tap.
     */
    private void toggleSelection(MultiSelectViewHolder holder, List<Field> field, boolean selectionState, String contentId) {
        EventBus.getDefault().post(new SelectableListSelectEvent(field, selectionState));
        EventBus.getDefault().post(new TreeViewMultiSelectedChangedEvent(contentId, selectionState));

        if (selectionState) {
            // indexOf keeps the same id from being added twice, e.g. selecting A twice leaves one
            // A; remove drops only the first match.
            if (selectedValues.indexOf(contentId) == -1) {
                selectedValues.add(contentId);
            }
        } else {
            selectedValues.remove(contentId);
        }

        // Example: selectedValues ["A", "B"] with separator "," gives the control value "A,B";
        // unticking the last one leaves "".
        String stringToJoin = holder.getContext().getString(R.string.multi_chose_separator);
        selectedField.control.value = TextUtils.join(stringToJoin, selectedValues);
    }

    /**
     * Unlike bindText in DocumentViewBinder, this sets the text even when it is empty and never
     * makes a view visible again. It returns the matching control's text, or null when no field
     * has the id.
     */
    private String bindTextValue(List<Field> documentFields, TextView textView, String controlId) {
        Field field = Linq.stream(documentFields).where(element -> element.control.id.equals(controlId))
                .select(element -> element).firstOrNull();

        if (field != null) {
            textView.setText(field.control.text);
            String documentFieldText = field.control.text;
            if (field.attribute != null) {
                if (!field.attribute.visibility) textView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(field.attribute.textColor))
                    textView.setTextColor(Color.parseColor(field.attribute.textColor));
            }
            return documentFieldText;
        }

        return null;
    }

    @Override
    public void bindViewHolder(MultiSelectViewHolder holder, int position) {
        List<Field> documentFields = rows.get(holder.getAdapterPosition());

        if (holder.getAdapterPosition() % 2 == 0) {
            holder.multiSelectPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_0));
        } else {
            holder.multiSelectPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(), R.color.form_row_bg_1));
        }

        // The ContentId text is the key stored in selectedValues and compared against it below.
        String contentText = bindTextValue(documentFields, holder.contentIdView, "ContentId");
        bindTextValue(documentFields, holder.contentView, "Content");
        bindTextValue(documentFields, holder.subContentView, "SubContent");

        holder.contentView.setText(holder.contentView.getText());

        Field servicePathField = Linq.stream(documentFields).where(element -> element.control.id.equals("ServicePath"))
                .select(IdentityFieldSelector.INSTANCE).firstOrNull();

        final Field servicePath = servicePathField;
        // A row with a sub-list shows the sub-list icon and opens that list on a row tap instead
        // of toggling.
        if (servicePath != null && !TextUtils.isEmpty(servicePath.control.text)) {
            holder.subListIconView.setVisibility(View.VISIBLE);
            holder.clickPanel.setOnClickListener(v -> {
                String jsonControlAttribute = new Gson().toJson(selectedField.control.attribute);
                String jsonBC = new Gson().toJson(selectedField);

                activity.findViewById(R.id.dynamicFrameLayout).setVisibility(View.VISIBLE);

                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);

                // The last argument is the current selections joined with the
                // multi_chose_separator string. Because tabIndex holds the constructor's id and
                // typeId its viewType, the argument order ends up the same as in
                // DocumentViewBinder.
                SelectableListFragment fragment = SelectableListFragment.newInstance(tabIndex, servicePath.control.text, typeId, jsonBC, jsonControlAttribute, parentKey, requestTag, true, TextUtils.join(holder.getContext().getString(R.string.multi_chose_separator), selectedValues));

                if (activity.findViewById(R.id.dynamicFrameLayout).getVisibility() == View.GONE) {
                    activity.findViewById(R.id.dynamicFrameLayout).setVisibility(View.VISIBLE);
                }
                fragmentTransaction.add(R.id.dynamicFrameLayout, fragment, servicePath.control.text);
                // The fragment is pushed on the back stack under its path, which is the name the
                // breadcrumb panel passes to popBackStack.
                fragmentTransaction.addToBackStack(servicePath.control.text);
                fragmentTransaction.commit();
            });
        } else {
            holder.subListIconView.setVisibility(View.GONE);
            // Flips the box first and passes its new state, so a tap on an unchecked row selects
            // it.
            holder.clickPanel.setOnClickListener(v -> {
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                toggleSelection(holder, documentFields, holder.checkBox.isChecked(), contentText);
            });
        }

        Field contentIcon = Linq.stream(documentFields).where(element -> element.control.id.equals("ContentIcon"))
                .select(IdentityFieldSelector.INSTANCE).firstOrNull();

        if (contentIcon == null || contentIcon.control == null || TextUtils.isEmpty(contentIcon.control.text)) {
            holder.contentIconView.setVisibility(View.GONE);
        } else {
            ProgressHelper.with(holder.getContext()).loadImage(contentIcon.control.text, holder.contentIconView, ContextCompat.getDrawable(holder.getContext(), R.drawable.ic_error));
        }

        Field contentSelectableField = Linq.stream(documentFields).where(element -> element.control.id.equals("ContentSelectable"))
                .select(IdentityFieldSelector.INSTANCE).firstOrNull();

        // Only the exact text 1 makes the checkbox panel clickable; any other value hides the
        // panel.
        if (contentSelectableField != null && contentSelectableField.control != null && !TextUtils.isEmpty(contentSelectableField.control.text) && contentSelectableField.control.text.equals("1")) {
            holder.checkboxPanel.setOnClickListener(v -> {
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                toggleSelection(holder, documentFields, holder.checkBox.isChecked(), contentText);
            });
        } else {
            holder.checkboxPanel.setVisibility(View.GONE);
        }

        // Ticks the box when this row's ContentId is already selected; nothing here unchecks it.
        for (String value : selectedValues) {
            if (contentText.equals(value)) {
                holder.checkBox.setChecked(true);
                break;
            }
        }

        // This binding only ever checks the box and hides views, so keeping the holder out of the
        // recycle pool stops that state from reaching other rows.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public MultiSelectViewHolder newViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selectable_list_template_1_multi_select_item, parent, false);
        return new MultiSelectViewHolder(view);
    }

    /**
     * Holds the views bindViewHolder wires, including the checkbox and the two panels that can
     * toggle it.
     */
    static class MultiSelectViewHolder extends UltimateRecyclerviewViewHolder {
        TextView contentIdView;
        TextView contentView;
        TextView subContentView;
        ImageView contentIconView;
        ImageView subListIconView;
        CheckBox checkBox;
        LinearLayout clickPanel;
        LinearLayout checkboxPanel;
        RelativeLayout multiSelectPanel;

        public MultiSelectViewHolder(View itemView) {
            super(itemView);
            contentIdView = itemView.findViewById(R.id.TxtContentId);
            contentView = itemView.findViewById(R.id.TxtContent);
            subContentView = itemView.findViewById(R.id.TxtSubContent);
            contentIconView = itemView.findViewById(R.id.ImgContentIcon);
            subListIconView = itemView.findViewById(R.id.ImgSubListIcon);
            checkBox = itemView.findViewById(R.id.checkBoxSelectedItem);
            checkboxPanel = itemView.findViewById(R.id.PnlCheckboxItem);
            clickPanel = itemView.findViewById(R.id.PnlClick);
            multiSelectPanel = itemView.findViewById(R.id.PnlMultiSelectItem);
        }
    }
}
