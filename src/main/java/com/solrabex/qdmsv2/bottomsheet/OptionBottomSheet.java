/*
 * Presents a list of SpinnerItems in a bottom sheet dialog and reports picks through whichever
 * listener the caller set. The setters configure the fragment and return it for chaining, and they
 * must run before onCreateView, which reads them. onCreateView shows the optional close button,
 * search box and header, then calls createAdapter and bindRecyclerView in that order.
 * createAdapter picks the list mode from the listeners that are set, checking single, then multi,
 * then checkbox, then regular. Row clicks come back through onItemClick, which updates
 * selectedIndex, selectedIndices or an item's selected flag according to the mode.
 */
package com.solrabex.qdmsv2.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zbra.androidlinq.Linq;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.components.qdms.QdmsLocalizationTextView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener, OptionAdapter.ItemClickListener {

    public interface RegularItemListener {
        boolean onRegularClick(OptionBottomSheet sheet, View itemView, SpinnerItem item);
    }

    public interface SingleSelectListener {
        boolean onSingleSelect(OptionBottomSheet sheet, View itemView, int index, SpinnerItem item);
    }

    public interface MultiSelectListener {
        boolean validateSelection(OptionBottomSheet sheet, Integer[] selectedIndices, SpinnerItem[] selectedItems);
    }

    public interface CheckModeListener {
        void onCheckChanged(OptionBottomSheet sheet, SpinnerItem item);
    }

    /**
     * The list mode, derived from which listener is set; it decides the row layout and how
     * onItemClick treats a tap.
     */
    enum ListType {
        REGULAR,
        SINGLE,
        CHECKBOX,
        MULTI;

        /**
         * Maps SINGLE, REGULAR and CHECKBOX to their row layouts; any other type reaches the
         * default branch and throws IllegalArgumentException.
         */
        public static int getLayoutResId(ListType type) {
            switch (type) {
                case SINGLE:
                    return R.layout._bottom_sheet_singlechoice;
                case REGULAR:
                    return R.layout._bottom_sheet_listitem;
                case CHECKBOX:
                    return R.layout._bottom_sheet_checkbox;
                default:
                    throw new IllegalArgumentException("Not a valid list type");
            }
        }
    }

    private RegularItemListener itemListener;
    private SingleSelectListener singleListener;
    private MultiSelectListener multiListener;
    private CheckModeListener checkListener;

    /**
     * -1 means no row is selected; setRegularList can seed it with a position.
     */
    public int selectedIndex = -1;

    public ListType listType;
    /**
     * The displayed list. The search filter clears and refills it in place, so positions here
     * follow the current filter.
     */
    public List<SpinnerItem> items;
    /**
     * Positions of picked rows in MULTI mode, held as boxed Integers so that removal goes by
     * value.
     */
    public List<Integer> selectedIndices;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private OptionAdapter adapter;

    private boolean showCloseButton = false;
    private String title = null;
    private boolean showSearch = false;

    /**
     * Item ids to mark as selected when the MULTI adapter is built; cleared once applied.
     */
    private String[] preselected = null;
    /**
     * When true, each MULTI toggle is sent to the listener at once and undone if the listener
     * returns false.
     */
    private boolean validateOnChange = false;

    /**
     * Passes the sorted selected indices and their items to the multi
     * selection listener and returns its result.
     */
    private boolean confirmMultiSelection() {
        if (multiListener == null) {
            return false;
        }

        // Sorting in place gives item order rather than click order: clicks on rows 3 then 1 send
        // [1, 3] with the items at those positions.
        Collections.sort(selectedIndices);

        List<SpinnerItem> fromIndices = new ArrayList<>();
        for (Integer i : selectedIndices) {
            // Each index must lie inside items, since get throws otherwise.
            fromIndices.add(items.get(i));
        }

        return multiListener.validateSelection(this,
                selectedIndices.toArray(new Integer[selectedIndices.size()]),
                fromIndices.toArray(new SpinnerItem[fromIndices.size()]));
    }

    private boolean dispatchSingleSelection(View itemView) {
        if (singleListener == null) {
            return false;
        }

        SpinnerItem positionItem = null;
        // An index outside the list, including the initial -1, is reported with a null item.
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            positionItem = null;
        } else {
            positionItem = items.get(selectedIndex);
        }

        return singleListener.onSingleSelect(this, itemView, selectedIndex, positionItem);
    }

    private void createAdapter() {
        // This runs on every call, even when the adapter already exists, and starts the multi
        // selection empty.
        if (this.multiListener != null) this.selectedIndices = new ArrayList<>();

        // The adapter is built only once, and only after onCreateView has found the RecyclerView.
        if (recyclerView != null && adapter == null) {
            if (singleListener != null) this.listType = ListType.SINGLE;
            else if (multiListener != null) {
                this.listType = ListType.MULTI;
                if (this.preselected != null ) {
                    for (String id : this.preselected) {
                        // Each id is matched to the first item with an equal id, and ids with no
                        // match are skipped. For example, preselected {"b"} over items a, b, c
                        // adds index 1.
                        SpinnerItem qmSelectedItem = Linq.stream(this.items)
                                .where(option -> option.id.equals(id))
                                .firstOrNull();

                        if (qmSelectedItem != null) selectedIndices.add(items.indexOf(qmSelectedItem));
                    }

                    // Clearing keeps the ids from being applied a second time.
                    this.preselected = null;
                }
            }
            else this.listType = checkListener != null ? ListType.CHECKBOX : ListType.REGULAR;

            // The layout comes from the chosen mode, so the listener set decides which row views
            // exist.
            this.adapter = new OptionAdapter(this, ListType.getLayoutResId(this.listType));
        }
    }

    @Override
    public boolean onItemClick(OptionBottomSheet dialog, View itemView, int position, SpinnerItem item, boolean regular) {
        // Taps on disabled rows change nothing and report not handled.
        if (!itemView.isEnabled()) {
            return false;
        }

        if (listType != null && listType != ListType.REGULAR) {
            switch (listType) {
                case SINGLE:
                    // The marker's visibility stands for the current choice, so tapping the
                    // already chosen row does nothing and returns false.
                    ImageView imageView = itemView.findViewById(R.id.bottom_sheet_control);
                    if (imageView.getVisibility() == View.VISIBLE) {
                        return false;
                    }

                    // The sheet closes before selectedIndex changes and before the listener runs.
                    dismiss();

                    selectedIndex = position;
                    dispatchSingleSelection(itemView);
                    break;
                case MULTI:
                    imageView = itemView.findViewById(R.id.bottom_sheet_control);
                    // Integer.valueOf makes contains and remove work by value; remove(int) would
                    // instead drop the entry at that list position.
                    if (!selectedIndices.contains(Integer.valueOf(position))) {
                        selectedIndices.add(position);
                        // The change is made first so that the listener sees the new set. If it
                        // answers false, the change is undone and the marker is left as it was.
                        // With no multi listener, confirmMultiSelection returns false, so every
                        // change is undone.
                        if (this.validateOnChange) {
                            if (!confirmMultiSelection()) {
                                selectedIndices.remove(Integer.valueOf(position));
                                return true;
                            }
                        }
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        // Deselection follows the same pattern: remove, validate, and re-add if
                        // the listener rejects it.
                        selectedIndices.remove(Integer.valueOf(position));
                        if (this.validateOnChange) {
                            if (!confirmMultiSelection()) {
                                selectedIndices.add(Integer.valueOf(position));
                                return true;
                            }
                        }
                        imageView.setVisibility(View.INVISIBLE);
                    }
                    break;
                case CHECKBOX:
                    // setItems copies only the list, so this SpinnerItem is the caller's own
                    // object and the flipped flag is visible to the caller.
                    SpinnerItem checked = items.get(position);
                    checked.selected = !checked.selected;
                    ((CheckBox) itemView.findViewById(R.id.bottom_sheet_check)).setChecked(checked.selected);
                    // checkListener is non-null here, because CHECKBOX mode is chosen only when it
                    // is set.
                    checkListener.onCheckChanged(this, checked);
                    break;
            }
        } else {
            // REGULAR mode, or no mode yet: close first, then report the tapped item.
            dismiss();
            if (!regular && itemListener != null) {
                itemListener.onRegularClick(this, itemView, items.get(position));
            }
        }

        return true;
    }

    public OptionBottomSheet self() {
        return this;
    }

    /* package */ final void bindRecyclerView() {
        // Nothing is bound until onCreateView has found the RecyclerView.
        if (recyclerView == null) return;

        // With no items and no adapter there is nothing to show.
        if (items == null || items.size() == 0) {
            if (adapter == null) {
                return;
            }
        }

        // One layout manager is created and reused, and it is set only if the RecyclerView has
        // none.
        if (layoutManager == null) layoutManager = new LinearLayoutManager(getContext());
        if (recyclerView.getLayoutManager() == null) recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
        // listType is set together with the adapter, so a null listType means no adapter to take
        // clicks from.
        if (listType != null) adapter.setListener(this);
    }

    public OptionBottomSheet setRegularList(int position, RegularItemListener listener)
    {
        // Clearing the single and multi listeners makes createAdapter fall through to CHECKBOX or
        // REGULAR; position seeds selectedIndex.
        this.selectedIndex = position;
        this.singleListener = null;
        this.multiListener = null;

        this.itemListener = listener;

        return this;
    }

    public OptionBottomSheet setCheckListener(CheckModeListener listener)
    {
        // This takes effect only when no single or multi listener is set, since createAdapter
        // checks those first.
        this.checkListener = listener;

        return this;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View result = inflater.inflate(R.layout._view_bottom_sheet_fragment, container, false);
        // createAdapter and bindRecyclerView below both need this view, so it is looked up before
        // them.
        this.recyclerView = result.findViewById(R.id.contentRecyclerView);

        FrameLayout frameLayout = result.findViewById(R.id.contentListViewFrame);

        QdmsLocalizationTextView qmTextView = result.findViewById(R.id.txtHeaderText);

        if (this.showCloseButton) {
            View layout = result.findViewById(R.id.pnlClose);
            layout.setVisibility(View.VISIBLE);

            View closeIcon = result.findViewById(R.id.closeIcon);
            // The close icon in the header panel and the one in the search panel both just dismiss
            // the sheet.
            closeIcon.setOnClickListener(v -> this.dismiss());
        }

        if (this.showSearch) {
            View layout = result.findViewById(R.id.pnlSearchBox);
            layout.setVisibility(View.VISIBLE);

            View closeIcon = result.findViewById(R.id.closeIcon2);
            closeIcon.setOnClickListener(v -> this.dismiss());

            SearchView qmSearchView =result.findViewById(R.id.pnlSearchBoxFilterText);
            // The keyboard shows a Done action; a submit is not handled here, because
            // onQueryTextSubmit returns false.
            qmSearchView.setImeOptions(EditorInfo.IME_ACTION_DONE);

            qmSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {

                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {

                    // Each keystroke builds a new Filter. Filtering runs off the main thread and
                    // publishResults runs on it, then refills items.
                    adapter.getFilter().filter(newText);
                    return false;
                }
            });
        }

        if (this.title != null) {
            View layout = result.findViewById(R.id.pnlHeader);
            layout.setVisibility(View.VISIBLE);

            qmTextView.setText(this.title);
        }

        // createAdapter must run before bindRecyclerView, which sets the adapter it built.
        this.createAdapter();
        this.bindRecyclerView();

        return result;
    }

    public OptionBottomSheet setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public OptionBottomSheet setItems(List<SpinnerItem> items) {
        // A fresh list, so the filter can clear and refill it without touching the caller's list;
        // items must not be null.
        this.items = new ArrayList<>();
        this.items.addAll(items);

        return this;
    }

    public OptionBottomSheet setShowCloseButton(boolean show)
    {
        this.showCloseButton = show;

        return this;
    }

    public OptionBottomSheet setShowSearch(boolean show)
    {
        this.showSearch = show;
        return this;
    }

}
