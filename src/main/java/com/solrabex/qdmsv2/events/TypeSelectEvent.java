/*
 * Carries a list of Fields and an isChildClick flag; the list is stored by reference, so changes
 * to it remain visible through the event.
 */
package com.solrabex.qdmsv2.events;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

import java.util.List;

public class TypeSelectEvent {
    public final List<Field> selectedField;
    public final boolean isChildClick;

    public TypeSelectEvent(List<Field> selectedField, boolean isChildClick) {
        this.selectedField = selectedField;
        this.isChildClick = isChildClick;
    }
}
