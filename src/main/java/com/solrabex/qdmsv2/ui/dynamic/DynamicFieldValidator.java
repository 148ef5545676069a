package com.solrabex.qdmsv2.ui.dynamic;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Returns its argument unchanged.
 */
public final class DynamicFieldValidator implements Selector {
    public static final DynamicFieldValidator instance = new DynamicFieldValidator();

    private DynamicFieldValidator() {
    }

    @Override
    public final Object select(Object item) {
        Field field = (Field) item;
        return field;
    }
}
