package com.solrabex.qdmsv2.ui.dynamic;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Tab;

/**
 * Returns its argument unchanged.
 */
public final class DynamicTabInitializer implements Selector {
    public static final DynamicTabInitializer instance = new DynamicTabInitializer();

    private DynamicTabInitializer() {
    }

    @Override
    public final Object select(Object item) {
        Tab tab = (Tab) item;
        return tab;
    }
}
