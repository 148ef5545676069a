package com.solrabex.qdmsv2.ui.dynamic;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Selector used for its side effect: each Field goes to DynamicActivity.access$4000, and the same
 * object is returned.
 */
public final class DynamicFieldMapper implements Selector {
    public static final DynamicFieldMapper instance = new DynamicFieldMapper();

    private DynamicFieldMapper() {
    }

    @Override
    public final Object select(Object item) {
        Field field = (Field) item;
        DynamicActivity.access$4000(field);
        return field;
    }
}
