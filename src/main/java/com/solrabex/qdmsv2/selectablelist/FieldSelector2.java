package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Stateless selector, so one shared instance is enough.
 */
public final class FieldSelector2 implements Selector {

    public static final FieldSelector2 instance = new FieldSelector2();

    private FieldSelector2() {
    }

    /**
     * Items must be Field. The field is prepared in place and returned as the same object.
     */
    @Override
    public final Object select(Object item) {
        Field field = (Field) item;
        return field;
    }
}
