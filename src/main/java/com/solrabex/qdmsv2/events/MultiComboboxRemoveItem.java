/*
 * Describes removal of one value from a multi combo box: position, control id, the removed value
 * and the main Field reference, all final and set once.
 */
package com.solrabex.qdmsv2.events;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public class MultiComboboxRemoveItem {
    public final int changedPosition;
    public final String changedControlId;
    public final String removeItemValue;
    public final Field mainData;

    public MultiComboboxRemoveItem(int changedPosition, String changedControlId, String removeItemValue, Field mainData) {
        this.changedPosition = changedPosition;
        this.changedControlId = changedControlId;
        this.removeItemValue = removeItemValue;
        this.mainData = mainData;
    }
}
