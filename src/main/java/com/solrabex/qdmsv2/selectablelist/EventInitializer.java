package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Event;

/**
 * Returns its argument unchanged.
 */
public final class EventInitializer implements Selector<Event, Event> {
    public static final EventInitializer INSTANCE = new EventInitializer();

    private EventInitializer() {
    }

    @Override
    public Event select(Event event) {
        return event;
    }
}
