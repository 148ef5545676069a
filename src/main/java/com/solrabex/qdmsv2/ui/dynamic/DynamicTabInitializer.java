package com.solrabex.qdmsv2.ui.dynamic;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Tab;

/**
 * Selector used for its side effect: each Tab goes to TabsResponseCallback.access$2700, and the
 * same object is returned.
 */
public final class DynamicTabInitializer implements Selector {
    public static final DynamicTabInitializer instance = new DynamicTabInitializer();

    private DynamicTabInitializer() {
    }

    @Override
    public final Object select(Object item) {
        Tab tab = (Tab) item;
        DynamicActivity.TabsResponseCallback.access$2700(tab);
        return tab;
    }
}
