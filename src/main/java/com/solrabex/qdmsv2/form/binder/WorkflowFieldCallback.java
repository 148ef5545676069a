/*
 * Check listener that relays option-sheet changes for a MultiComboBoxBinder row. Each change is
 * posted on the default EventBus as a SelectedItemEvent carrying this field's control id and the
 * row's current adapter position.
 */
package com.solrabex.qdmsv2.form.binder;

import com.solrabex.qdmsv2.bottomsheet.OptionBottomSheet;
import com.solrabex.qdmsv2.bottomsheet.SpinnerItem;
import com.solrabex.qdmsv2.events.SelectedItemEvent;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

import org.greenrobot.eventbus.EventBus;

public final class WorkflowFieldCallback implements OptionBottomSheet.CheckModeListener {
    public final Field field;
    public final MultiComboBoxBinder.MultiComboBoxViewHolder holder;

    public WorkflowFieldCallback(Field field, MultiComboBoxBinder.MultiComboBoxViewHolder holder) {
        this.field = field;
        this.holder = holder;
    }

    /**
     * A tick or untick goes to the form as a SelectedItemEvent for this row's control.
     */
    @Override
    public void onCheckChanged(OptionBottomSheet sheet, SpinnerItem item) {
        // Overwrites the item's id in place with the control id, so the receiver can match the
        // choice to its form control.
        item.id = field.control.id;
        // The position is read when the check changes, so it matches the row's current place in
        // the adapter.
        EventBus.getDefault().post(new SelectedItemEvent(holder.getAdapterPosition(), item));
    }
}
