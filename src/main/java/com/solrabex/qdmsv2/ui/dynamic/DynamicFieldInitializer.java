package com.solrabex.qdmsv2.ui.dynamic;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Returns its argument unchanged.
 */
public final class DynamicFieldInitializer implements Selector {
    public static final DynamicFieldInitializer instance = new DynamicFieldInitializer();

    private DynamicFieldInitializer() {
    }

    @Override
    public final Object select(Object item) {
        Field field = (Field) item;
        return field;
    }
}
