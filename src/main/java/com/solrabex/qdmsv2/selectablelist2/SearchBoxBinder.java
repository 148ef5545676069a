/*
 * Binds a search box item whose settings come from the first field of the row at the holder's
 * position: initial text, an optional character filter and optional search criteria. Pressing the
 * keyboard's search action copies the typed text into that field's control.value and posts a
 * SearchBoxEvent with searchEventCode on the default EventBus. When the control attribute sets
 * isSearchCriteria, tapping the option icon opens a multi-choice dialog of criteria names. Its
 * callback rewrites each criterion's isSelected flag through applySelectedCriteria. The holder is
 * marked non-recyclable, so its EditText and listeners are not reused for another item.
 */
package com.solrabex.qdmsv2.selectablelist2;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.events.SearchBoxEvent;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Criteria;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.marshalchen.ultimaterecyclerview.UltimateDifferentViewTypeAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.multiViewTypes.DataBinder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchBoxBinder extends DataBinder<SearchBoxBinder.SearchBoxViewHolder> {

    // region Properties

    List<List<Field>> rows;
    /**
     * Minus one means no box holds focus; otherwise it is the position whose box gained focus.
     */
    private int focusedPosition = -1;
    String searchText;
    /**
     * Stays 0 when the three-argument constructor is used.
     */
    private int searchEventCode;

    // endregion

    public SearchBoxBinder(UltimateDifferentViewTypeAdapter adapter, List<List<Field>> rows, String searchText) {
        super(adapter);
        this.rows = rows;
        this.searchText = searchText;
    }
    public SearchBoxBinder(UltimateDifferentViewTypeAdapter adapter, List<List<Field>> rows, String searchText, int searchEventCode) {
        super(adapter);
        this.rows = rows;
        this.searchText = searchText;
        this.searchEventCode = searchEventCode;
    }
    //region Search Box View Holder
    static class SearchBoxViewHolder extends UltimateRecyclerviewViewHolder {

        View rootView;
        EditText searchKeyEdit;
        ImageView searchOptionIcon;

        public SearchBoxViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            searchKeyEdit = itemView.findViewById(R.id.EditTxtSearchKey);
            searchOptionIcon = itemView.findViewById(R.id.ImgSearchOption);
        }
    }
    //endregion

    @Override
    public void bindViewHolder(SearchBoxViewHolder holder, int position) {
        List<Field> row = rows.get(holder.getAdapterPosition());
        // The row must hold at least one field; only index 0 is read.
        final Field searchField = row.get(0);
        SearchBoxViewHolder searchViewHolder = holder;

        // Keeps this holder out of the recycle pool, so typed text and listeners never carry over
        // to another item.
        holder.setIsRecyclable(false);

        // control.value is applied first and searchText second, so searchText wins when both are
        // set: value "abc" and searchText "xy" show "xy".
        if (!TextUtils.isEmpty(searchField.control.value)) {
            searchViewHolder.searchKeyEdit.setText(searchField.control.value);
        }
        if (!TextUtils.isEmpty(searchText)) {
            searchViewHolder.searchKeyEdit.setText(searchText);
        }

        searchViewHolder.searchKeyEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The typed text is written into the shared Field before posting, so subscribers
                // read it from the event's field; returning true marks the action as handled.
                searchField.control.value = searchViewHolder.searchKeyEdit.getText().toString();
                EventBus.getDefault().post(new SearchBoxEvent(searchField, searchEventCode));
                return true;
            }
            return false;
        });

        searchViewHolder.searchKeyEdit.setOnFocusChangeListener((view, b) -> {
            if (b) {
                // Focus is taken only when no position is recorded or it is this one; the cursor
                // then moves to the end, so "hello" puts it at 5. Losing focus resets the record
                // to -1.
                if (focusedPosition == -1 || focusedPosition == position) {
                    focusedPosition = position;
                    searchViewHolder.searchKeyEdit.requestFocus();
                    searchViewHolder.searchKeyEdit.setSelection(searchViewHolder.searchKeyEdit.getText().toString().length());
                }
            } else {
                focusedPosition = -1;
            }
        });

        if (searchField.control.attribute != null && !TextUtils.isEmpty(searchField.control.attribute.regex)) {
            searchViewHolder.searchKeyEdit.setFilters(new InputFilter[] { (source, start, end, dest, dstart, dend) -> {
                if (source != null && searchField.control.attribute.regex.contains("" + source))
                    return "";
                return null;
            }
            });
        }

        // A tap anywhere on the item moves focus into the text box.
        searchViewHolder.rootView.setOnClickListener(v -> searchViewHolder.searchKeyEdit.requestFocus());

        if (searchField.control.attribute != null && searchField.control.attribute.isSearchCriteria) {
            searchViewHolder.searchOptionIcon.setOnClickListener((v) -> {
                List<CharSequence> criteriaNames = new ArrayList<>();
                ArrayList<Integer> selectedIndexes = new ArrayList<>();

                // Pre-checked indexes come from indexOf on the name, so duplicate names map to the
                // first one: with [A, B, A] and only the third selected, index 0 is checked.
                for (Criteria criteria : searchField.control.criterias) {
                    criteriaNames.add(criteria.friendlyPropertyName);
                    if (criteria.isSelected) {
                        selectedIndexes.add(criteriaNames.indexOf(criteria.friendlyPropertyName));
                    }
                }

                // With no criteria, no dialog opens.
                if (criteriaNames.size() > 0) {
                    MaterialDialog criteriasDialog = new MaterialDialog.Builder(searchViewHolder.getContext())
                            .title(R.string.search_criteria)
                            .items(criteriaNames)
                            .itemsCallbackMultiChoice(selectedIndexes.toArray(new Integer[selectedIndexes.size()]), (dialog, which, items) -> {
                                applySelectedCriteria(searchField,items);
                                return true;
                            })
                            .widgetColor(ContextCompat.getColor(searchViewHolder.getContext(), R.color.colorPrimary))
                            .positiveText(R.string.tamam)
                            .positiveColor(ContextCompat.getColor(searchViewHolder.getContext(), R.color.colorPrimary))
                            .negativeColor(ContextCompat.getColor(searchViewHolder.getContext(), R.color.colorPrimary))
                            .negativeText(R.string.iptal)
                            .show();
                }
            });
        }
    }

    /**
     * First clears every isSelected, then sets it where the friendly name equals any chosen item's
     * text, so criteria sharing a chosen name all become selected. Criteria [Name, Code] with
     * items [Code] end as Name false and Code true.
     */
    private void applySelectedCriteria(Field searchField, CharSequence[] items) {
        for (int i = 0; i < searchField.control.criterias.size(); i++) {
            Criteria searchCrit = searchField.control.criterias.get(i);
            searchCrit.isSelected = false;
            for (CharSequence item : items) {
                if (searchCrit.friendlyPropertyName.contentEquals(item)) {
                    searchCrit.isSelected = true;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reports one item to the adapter whatever rows holds.
        return 1;
    }

    @Override
    public SearchBoxViewHolder newViewHolder(ViewGroup parent) {
        // Inflates with attachToRoot false; the RecyclerView attaches the view itself.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.selectable_list_template_1_search_box, parent, false);
        return new SearchBoxViewHolder(view);
    }
}
