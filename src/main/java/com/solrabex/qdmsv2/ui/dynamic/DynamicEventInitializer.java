package com.solrabex.qdmsv2.ui.dynamic;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Event;

/**
 * Returns its argument unchanged.
 */
public final class DynamicEventInitializer implements Selector {
    public static final DynamicEventInitializer instance = new DynamicEventInitializer();

    private DynamicEventInitializer() {
    }

    @Override
    public final Object select(Object item) {
        Event event = (Event) item;
        return event;
    }
}
