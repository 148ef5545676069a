package com.solrabex.qdmsv2.ui.dynamic;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Selector used for its side effect: each Field goes to DynamicActivity.access$4200, and the same
 * object is returned.
 */
public final class DynamicFieldValidator implements Selector {
    public static final DynamicFieldValidator instance = new DynamicFieldValidator();

    private DynamicFieldValidator() {
    }

    @Override
    public final Object select(Object item) {
        Field field = (Field) item;
        DynamicActivity.access$4200(field);
        return field;
    }
}
