/*
 * Binds one record-type row of a selectable list to the shared single-select item layout. The
 * Field list at the holder's adapter position is searched by control id for the texts to show, and
 * taps become TypeSelectEvents on the default EventBus for whoever subscribes.
 */
package com.solrabex.qdmsv2.templates.binders.common;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;
import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.events.TypeSelectEvent;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Binder for one record-type row: shows its Content and SubContent texts and posts a
 * TypeSelectEvent with the whole row when the row is tapped, or with isChildClick set when its
 * ContentSelectable link is tapped.
 */
public class LabelBinder extends DataBinder<LabelBinder.LabelViewHolder> {
    /**
     * Indexed by the holder's adapter position, so its order must match the adapter's positions.
     */
    private final List<List<Field>> rows;

    public LabelBinder(UltimateDifferentViewTypeAdapter adapter, List<List<Field>> rows) {
        super(adapter);
        this.rows = rows;
    }

    static class LabelViewHolder extends UltimateRecyclerviewViewHolder {
        final View rowPanel;
        final TextView contentText;
        final TextView subContentText;
        final TextView idText;
        final LinearLayout clickPanel;
        final LinearLayout subContentClickPanel;

        LabelViewHolder(View itemView) {
            super(itemView);
            rowPanel = itemView.findViewById(R.id.PnlSingleSelectItem);
            contentText = itemView.findViewById(R.id.TxtContent);
            subContentText = itemView.findViewById(R.id.TxtSubContent);
            idText = itemView.findViewById(R.id.TxtContentId);
            clickPanel = itemView.findViewById(R.id.PnlClick);
            subContentClickPanel = itemView.findViewById(R.id.PnlClickSubContent);
            // The shared layout carries a checkbox and an icon that this binder never uses, so
            // they are hidden once, when the holder is created.
            itemView.findViewById(R.id.PnlCheckboxItem).setVisibility(View.GONE);
            itemView.findViewById(R.id.ImgContentIcon).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the text of the first field whose control id matches, or null when none does; fields
     * with a null control are skipped.
     */
    private static String text(List<Field> row, String controlId) {
        for (Field field : row) {
            if (field.control != null && controlId.equals(field.control.id)) {
                return field.control.text;
            }
        }
        return null;
    }

    @Override
    public void bindViewHolder(LabelViewHolder holder, int position) {
        // The adapter position, not the position argument, picks both the row and its background
        // colour.
        List<Field> row = rows.get(holder.getAdapterPosition());
        // Background colours alternate by position: 0 and 2 get form_row_bg_0, 1 and 3 get
        // form_row_bg_1.
        holder.rowPanel.setBackgroundColor(ContextCompat.getColor(holder.getContext(),
                holder.getAdapterPosition() % 2 == 0 ? R.color.form_row_bg_0 : R.color.form_row_bg_1));
        holder.contentText.setText(text(row, "Content"));
        holder.subContentText.setText(text(row, "SubContent"));
        holder.idText.setVisibility(View.GONE);
        holder.clickPanel.setOnClickListener(v -> EventBus.getDefault().post(new TypeSelectEvent(row, false)));
        // TextUtils.isEmpty treats null and "" alike, so a missing ContentSelectable field hides
        // the link. Visibility is set in both branches because a reused holder keeps whatever
        // state the previous row left on it.
        if (TextUtils.isEmpty(text(row, "ContentSelectable"))) {
            holder.subContentClickPanel.setVisibility(View.GONE);
        } else {
            holder.subContentClickPanel.setVisibility(View.VISIBLE);
            holder.subContentClickPanel.setOnClickListener(v -> EventBus.getDefault().post(new TypeSelectEvent(row, true)));
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public LabelViewHolder newViewHolder(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        return new LabelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.selectable_list_template_1_single_select_item, parent, false));
    }
}
