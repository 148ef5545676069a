/*
 * Pairs a filter value with the Event tied to that filtering; both are stored as given in final
 * fields.
 */
package com.solrabex.qdmsv2.events;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Event;

public class OtherTabFilterDataEvent {
    public final String filterDataValue;
    public final Event filterEvent;

    public OtherTabFilterDataEvent(String filterDataValue, Event filterEvent) {
        this.filterDataValue = filterDataValue;
        this.filterEvent = filterEvent;
    }
}
