/*
 * Copies value, selected and id out of a SpinnerItem at construction, next to the changed
 * position, so the SpinnerItem must be non-null and later changes to it do not alter the event.
 */
package com.solrabex.qdmsv2.events;

import com.solrabex.qdmsv2.bottomsheet.SpinnerItem;

public class SelectedItemEvent {
    public final String key;
    public final boolean selected;
    public final int changedPosition;
    public final String changedControlId;

    public SelectedItemEvent(int changedPosition, SpinnerItem spinnerItem) {
        this.changedPosition = changedPosition;
        this.key = spinnerItem.value;
        this.selected = spinnerItem.selected;
        this.changedControlId = spinnerItem.id;
    }
}
