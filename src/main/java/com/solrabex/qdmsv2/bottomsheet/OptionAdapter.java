/*
 * Shows an OptionBottomSheet's items as RecyclerView rows and filters them by text. The adapter
 * keeps its own copy of the sheet's items, taken at construction, while rows are bound from the
 * sheet's live items list. Filtering rewrites that live list from the copy, which is why clearing
 * a query brings every item back. Row clicks go from each holder to the listener set through
 * setListener, with the adapter position and the item at that position.
 */
package com.solrabex.qdmsv2.bottomsheet;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrabex.qdmsv2.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> implements Filterable {
    /**
     * Full item list captured at construction; filtering reads it and never changes it.
     */
    private final List<SpinnerItem> items;
    private ItemClickListener listener;
    private final int layoutId;
    private final OptionBottomSheet sheet;

    /**
     * Later changes to sheet.items are not copied here, so the sheet's items must be set before
     * the adapter is built; a null list leaves the copy empty.
     */
    public OptionAdapter(OptionBottomSheet sheet, int layoutId) {
        this.items = new ArrayList<>();
        this.sheet = sheet;
        this.layoutId = layoutId;

        if (sheet.items != null) this.items.addAll(sheet.items);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull final OptionViewHolder holder, final int position) {
        View itemView = holder.itemView;
        // Holders never go back to the recycle pool, so state set on one row's views is not
        // carried to another row. For example, the icon is only ever made visible here.
        holder.setIsRecyclable(false);

        ImageView qmSelectedItem = null;
        // REGULAR has no case, so its rows show only title and icon. The sheet sets listType
        // before it creates the adapter.
        switch (sheet.listType) {
            case SINGLE:
                qmSelectedItem = holder.control;
                // With selectedIndex 2, only the row at position 2 shows the marker; the sheet's
                // -1 matches no row.
                if (sheet.selectedIndex == position)  {
                    qmSelectedItem.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the marker's space, so the row layout does
                    // not shift when selection changes.
                    qmSelectedItem.setVisibility(View.INVISIBLE);
                }
                break;
            case MULTI:
                qmSelectedItem = holder.control;
                if (sheet.selectedIndices.contains(position)) {
                    qmSelectedItem.setVisibility(View.VISIBLE);
                } else {
                    qmSelectedItem.setVisibility(View.INVISIBLE);
                }
                break;
            case CHECKBOX:
                // The checkbox mirrors the item's own selected flag, which the sheet toggles on
                // click.
                holder.check.setChecked(sheet.items.get(position).selected);
                break;
        }

        holder.title.setText(sheet.items.get(position).text);

        if (!TextUtils.isEmpty(sheet.items.get(position).icon)) {
            holder.icon.setVisibility(View.VISIBLE);

            // The icon field is a drawable name, resolved to a resource id in the app's package at
            // each bind.
            int imageResIcon = sheet.getContext().getResources().getIdentifier(sheet.items.get(position).icon, "drawable", sheet.getContext().getPackageName());
            holder.icon.setImageResource(imageResIcon);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only on API 21 and up, and only for a row root with exactly two children: the first
            // of them that is an ImageView loses its background.
            if (((ViewGroup)itemView).getChildCount() == 2) {
                View buttonChild = ((ViewGroup) itemView).getChildAt(0) instanceof ImageView ?
                        ((ViewGroup) itemView).getChildAt(0) : ((ViewGroup) itemView).getChildAt(1) instanceof ImageView ? ((ViewGroup) itemView).getChildAt(1) : null;

                if (buttonChild != null) buttonChild.setBackground(null);
            }
        }
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachment is left to the RecyclerView, hence
        // false.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);

        return new OptionViewHolder(view, this);
    }

    void setListener(ItemClickListener listener) {this.listener = listener;}

    @Override public Filter getFilter() {
        return new Filter() {
            // Holds the latest result between the two callbacks; for an empty query it points at
            // the full copy itself.
            List<SpinnerItem> filtered = new ArrayList<>();

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test on item text against the trimmed
                // query. For example, " AN " becomes "an", which keeps "Banana" and drops "Apple".
                String filter = constraint.toString().toLowerCase().trim();
                if (filter.isEmpty()) {
                    filtered = items;
                }
                else {
                    // A fresh list keeps the full item copy intact, and matching runs over all items.
                    filtered = new ArrayList<>();

                    for (SpinnerItem item : items) {
                        if (item.text.toLowerCase().contains(filter))
                            filtered.add(item);
                    }
                }

                FilterResults result = new FilterResults();
                result.values = filtered;

                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Because the source list is the adapter's copy and not sheet.items, clearing
                // sheet.items first does not empty the results. After this, positions in binding
                // and clicks refer to the filtered list.
                sheet.items.clear();
                sheet.items.addAll((Collection<? extends SpinnerItem>) results.values);
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // A null item list shows as zero rows.
        return sheet.items != null ? sheet.items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    static class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final ImageView control;
        final TextView title;
        final CheckBox check;
        final OptionAdapter adapter;

        /**
         * Bind touches control only for SINGLE and MULTI and check only for CHECKBOX, so a lookup
         * that finds nothing matters only for the type that uses it.
         */
        OptionViewHolder(View itemView, OptionAdapter adapter) {
            super(itemView);
            icon = itemView.findViewById(R.id.bottom_sheet_icon);
            control = itemView.findViewById(R.id.bottom_sheet_control);
            title = itemView.findViewById(R.id.bottom_sheet_title);

            check = itemView.findViewById(R.id.bottom_sheet_check);
            this.adapter = adapter;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder no longer maps to a row, for example while a data
            // change is pending, so such clicks are dropped.
            if (adapter.listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // A position past the end of the current list yields a null item rather than an
                // exception.
                SpinnerItem item = (adapter.sheet.items != null && getAdapterPosition() < adapter.sheet.items.size()) ?
                        adapter.sheet.items.get(getAdapterPosition()) : null;
                // regular is always false from here, so in REGULAR mode the sheet forwards the
                // click to its RegularItemListener.
                adapter.listener.onItemClick(adapter.sheet, v, getAdapterPosition(), item, false);
            }
        }
    }

    interface ItemClickListener {
        /**
         * Returns whether the click was handled; the holder ignores the result.
         */
        boolean onItemClick(OptionBottomSheet dialog, View itemView, int position, SpinnerItem item, boolean regular);
    }
}
