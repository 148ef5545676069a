package com.solrabex.qdmsv2.ui.dynamic;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Event;

/**
 * Selector used for its side effect: each Event goes to DynamicActivity.access$4300, and the same
 * object is returned.
 */
public final class DynamicEventInitializer implements Selector {
    public static final DynamicEventInitializer instance = new DynamicEventInitializer();

    private DynamicEventInitializer() {
    }

    @Override
    public final Object select(Object item) {
        Event event = (Event) item;
        DynamicActivity.access$4300(event);
        return event;
    }
}
