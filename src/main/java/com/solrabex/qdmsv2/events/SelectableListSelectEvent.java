/*
 * Carries a list of Fields and a selection flag; the list is kept by reference, so later changes
 * to it show through.
 */
package com.solrabex.qdmsv2.events;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

import java.util.List;

public class SelectableListSelectEvent {
    public final List<Field> selectedField;
    public final boolean isSelected;

    public SelectableListSelectEvent(List<Field> selectedField, boolean isSelected) {
        this.selectedField = selectedField;
        this.isSelected = isSelected;
    }
}
