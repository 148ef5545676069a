/*
 * Binds one row of a selectable list into a single-select item view, where the row is a list of
 * Field objects found by their control id. bindViewHolder takes the row at the holder's adapter
 * position and alternates the background colour. It fills the id, content and sub-content texts
 * through bindTextField, shows an icon when a ContentIcon field has text, and wires the click
 * panels. Tapping the main panel or the checkbox panel flips the checkbox and posts a
 * SelectableListSelectEvent with the row on the default EventBus. A non-empty ServicePath field
 * lets the user open a nested SelectableListFragment in the host activity's dynamicFrameLayout,
 * with level, requestCode, formName and pageKey passed on unchanged.
 */
package com.solrabex.qdmsv2.selectablelist2;

import android.graphics.Color;
import android.os.SystemClock;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.zbra.androidlinq.Linq;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.events.SelectableListSelectEvent;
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

public class FieldUtils extends DataBinder<FieldUtils.SingleSelectViewHolder> {

    /**
     * Serialized with Gson on each sub-list click, once whole as attr and once as its
     * control.attribute as ctrlAttr, for the nested fragment.
     */
    private final Field rowField;

    private final String formName;

    private final String pageKey;

    private final int level;

    private final int requestCode;

    /**
     * Indexed by adapter position; each inner list holds one row's fields, matched by control.id,
     * so every field needs a non-null control and id or the lookups throw.
     */
    private final List<List<Field>> rows;

    /**
     * Zero means no accepted click yet. One value serves every row this binder binds, so a tap on
     * one row blocks taps on any other row for the next second.
     */
    private long lastClickTime = 0;

    private final DynamicActivity hostActivity;

    public FieldUtils(UltimateDifferentViewTypeAdapter adapter,
                      List<List<Field>> rows,
                      String formName,
                      Field rowField,
                      int requestCode,
                      int level,
                      String pageKey,
                      DynamicActivity hostActivity) {
        super(adapter);
        this.rows = rows;
        this.formName = formName;
        this.rowField = rowField;
        this.requestCode = requestCode;
        this.level = level;
        this.pageKey = pageKey;
        this.hostActivity = hostActivity;
    }

    static class SingleSelectViewHolder extends UltimateRecyclerviewViewHolder {

        TextView idText;
        TextView contentText;
        TextView subContentText;

        ImageView contentIcon;

        CheckBox checkBox;

        LinearLayout checkboxPanel;
        LinearLayout clickPanel;
        LinearLayout subContentClickPanel;

        RelativeLayout rowPanel;

        public SingleSelectViewHolder(View itemView) {
            super(itemView);
            idText = itemView.findViewById(R.id.TxtContentId);
            contentText = itemView.findViewById(R.id.TxtContent);
            subContentText = itemView.findViewById(R.id.TxtSubContent);
            contentIcon = itemView.findViewById(R.id.ImgContentIcon);
            ImageView subListClickIcon = itemView.findViewById(R.id.ImgSubListIcon);
            checkBox = itemView.findViewById(R.id.checkBoxSelectedItem);
            checkboxPanel = itemView.findViewById(R.id.PnlCheckboxItem);
            clickPanel = itemView.findViewById(R.id.PnlClick);
            subContentClickPanel = itemView.findViewById(R.id.PnlClickSubContent);
            rowPanel = itemView.findViewById(R.id.PnlSingleSelectItem);
        }
    }

    /**
     * Shows the view only when a field with this id exists, its text is non-empty and its
     * attribute, if present, has visibility true; otherwise the view is GONE. textColor goes
     * through Color.parseColor, which throws IllegalArgumentException on a string it cannot parse,
     * and a colour set here stays on the view when a later row has none.
     */
    private void bindTextField(List<Field> row, TextView textView, final String idTxtFieldKey) {
        Field field = Linq.stream(row).where(f -> f.control.id.equals(idTxtFieldKey)).select(f -> f).firstOrNull();
        // A recycled holder may have hidden the view for an earlier row.
        textView.setVisibility(View.VISIBLE);
        if (field != null) {
            if (!TextUtils.isEmpty(field.control.text)) {
                textView.setText(field.control.text);
            } else {
                textView.setVisibility(View.GONE);
            }
            if (field.attribute != null) {
                if (!field.attribute.visibility)
                    textView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(field.attribute.textColor))
                    textView.setTextColor(Color.parseColor(field.attribute.textColor));
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindViewHolder(SingleSelectViewHolder holder, int position) {
        // Reads the row by getAdapterPosition, not by the position argument, so the adapter's
        // position must index rows directly.
        List<Field> row = rows.get(holder.getAdapterPosition());
        SingleSelectViewHolder singleHolder = holder;

        // Even positions get form_row_bg_0 and odd ones form_row_bg_1; position 3 gives 3 % 2 = 1,
        // so bg_1.
        if (holder.getAdapterPosition() % 2 == 0) {
            singleHolder.rowPanel.setBackgroundColor(ContextCompat.getColor(singleHolder.getContext(), R.color.form_row_bg_0));
        } else {
            singleHolder.rowPanel.setBackgroundColor(ContextCompat.getColor(singleHolder.getContext(), R.color.form_row_bg_1));
        }

        // Bind text fields
        bindTextField(row, singleHolder.idText, "ContentId");
        bindTextField(row, singleHolder.contentText, "Content");
        bindTextField(row, singleHolder.subContentText, "SubContent");

        // Binding field that opens the sub list
        Field breadcrumbField = Linq.stream(row).where(f -> f.control.id.equals("ServicePath")).select(IdentityFieldSelector.INSTANCE).firstOrNull();        if (breadcrumbField != null && !TextUtils.isEmpty(breadcrumbField.control.text)) {
            singleHolder.subContentClickPanel.setVisibility(View.VISIBLE);
            // The lambda captures this binding's breadcrumbField, so a click opens the path of the
            // row the holder was last bound to.
            singleHolder.subContentClickPanel.setOnClickListener(v -> {
                String ctrlAttr = new Gson().toJson(rowField.control.attribute);
                String attr = new Gson().toJson(rowField);
                hostActivity.findViewById(R.id.dynamicFrameLayout).setVisibility(View.VISIBLE);
                FragmentTransaction ft = hostActivity.getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
                if (hostActivity.findViewById(R.id.dynamicFrameLayout).getVisibility() == View.GONE)
                    hostActivity.findViewById(R.id.dynamicFrameLayout).setVisibility(View.VISIBLE);
                // The ServicePath text is both the list argument here and the fragment tag on the
                // next line.
                Fragment fragment = SelectableListFragment.newInstance(level, breadcrumbField.control.text, requestCode, attr, ctrlAttr, formName, pageKey, true, null);
                // Uses add, not replace, so fragments already in the frame stay beneath the new
                // list.
                ft.add(R.id.dynamicFrameLayout, fragment, breadcrumbField.control.text);

                ft.commit();
            });
        } else {
            singleHolder.subContentClickPanel.setVisibility(View.GONE);
        }

        // A recycled holder starts unchecked, as nothing is picked yet in a single-select list.
        singleHolder.checkBox.setChecked(false);
        // The second toggle path. Unlike the checkbox panel, this one goes through the one-second
        // throttle.
        singleHolder.clickPanel.setOnClickListener(v -> {
            // Taps too soon after the last accepted one are dropped without flipping the box or
            // posting an event.
            if (isClickAllowed()) {
                singleHolder.checkBox.setChecked(!singleHolder.checkBox.isChecked());
                // Posts the same row list reference together with the new checked state, read
                // after the flip.
                EventBus.getDefault().post(new SelectableListSelectEvent(row, singleHolder.checkBox.isChecked()));
            }
        });

        // Binding image field
        Field contentIconField = Linq.stream(row).where(f -> f.control.id.equals("ContentIcon")).select(IdentityFieldSelector.INSTANCE).firstOrNull();
        // Also checks control for null here, though the lookup above has already read control.id
        // for every field.
        if (contentIconField != null && contentIconField.control != null && !TextUtils.isEmpty(contentIconField.control.text)) {
            singleHolder.contentIcon.setVisibility(View.VISIBLE);
            ProgressHelper.getInstance(singleHolder.getContext()).loadImage(contentIconField.control.text, singleHolder.contentIcon, ContextCompat.getDrawable(singleHolder.getContext(), R.drawable.ic_error));
        } else {
            singleHolder.contentIcon.setVisibility(View.GONE);
        }

        Field checkBreadcrumbField = Linq.stream(row).where(f -> f.control.id.equals("ContentSelectable")).select(IdentityFieldSelector.INSTANCE).firstOrNull();
        // The checkbox panel is shown only when ContentSelectable's text is exactly "1"; "0",
        // "true", empty or a missing field all hide it. The early return skips the listener setup,
        // so only selectable rows get a checkbox panel handler in this binding.
        if (checkBreadcrumbField == null || checkBreadcrumbField.control == null || TextUtils.isEmpty(checkBreadcrumbField.control.text) || !checkBreadcrumbField.control.text.equals("1")) {
            singleHolder.checkboxPanel.setVisibility(View.GONE);
            return;
        }

        singleHolder.checkboxPanel.setVisibility(View.VISIBLE);
        // Not throttled: repeated taps here each flip the box and post an event.
        singleHolder.checkboxPanel.setOnClickListener(v -> {
            singleHolder.checkBox.setChecked(!singleHolder.checkBox.isChecked());
            EventBus.getDefault().post(new SelectableListSelectEvent(row, singleHolder.checkBox.isChecked()));
        });
    }

    @Override
    public int getItemCount() {
        // Reports one item to the adapter whatever rows.size() is.
        return 1;
    }

    @Override
    public SingleSelectViewHolder newViewHolder(ViewGroup parent) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.selectable_list_template_1_single_select_item, parent, false);
        return new SingleSelectViewHolder(contentView);
    }

    /**
     * Accepts a tap when none was accepted before or more than 1000 ms have passed, and moves
     * lastClickTime only on acceptance. With a tap accepted at 5000 ms, one at 5800 is dropped
     * (800 is not over 1000) and one at 6100 is accepted (1100).
     */
    private boolean isClickAllowed() {
        if (lastClickTime == 0 || SystemClock.elapsedRealtime() - lastClickTime > 1000) {
            lastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
        return false;
    }

}
