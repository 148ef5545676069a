package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Event;

/**
 * Selector for Event streams: it calls FieldEventHost.access$5100 on each Event and returns the
 * same Event.
 */
public final class EventInitializer implements Selector<Event, Event> {
    public static final EventInitializer INSTANCE = new EventInitializer();

    private EventInitializer() {
    }

    @Override
    public Event select(Event event) {
        FieldEventHost.access$5100(event);
        return event;
    }
}
