/*
 * Supplies the identity mapping for Event values to androidlinq queries. INSTANCE is the one
 * object, since the constructor is private.
 */
package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Event;

/**
 * Returns its argument unchanged.
 */
public final class IdentityEventSelector implements Selector<Event, Event> {
    public static final IdentityEventSelector INSTANCE = new IdentityEventSelector();

    private IdentityEventSelector() {
    }

    @Override
    public Event select(Event event) {
        return event;
    }
}
