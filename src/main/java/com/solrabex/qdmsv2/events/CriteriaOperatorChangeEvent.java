/*
 * Pairs the Field whose criteria operator changed with its position; the Field reference is kept,
 * not copied.
 */
package com.solrabex.qdmsv2.events;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public class CriteriaOperatorChangeEvent {
    public final Field changedField;
    public final int changedPosition;

    public CriteriaOperatorChangeEvent(Field changedField, int changedPosition) {
        this.changedField = changedField;
        this.changedPosition = changedPosition;
    }
}
