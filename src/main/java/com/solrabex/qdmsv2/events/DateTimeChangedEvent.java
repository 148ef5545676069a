/*
 * Wraps the Field whose date or time changed, keeping the reference passed in.
 */
package com.solrabex.qdmsv2.events;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public class DateTimeChangedEvent {
    public final Field changedData;

    public DateTimeChangedEvent(Field changedData) {
        this.changedData = changedData;
    }
}
