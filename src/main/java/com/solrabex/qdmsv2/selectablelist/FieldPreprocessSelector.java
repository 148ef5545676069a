package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldPreprocessSelector implements Selector {
    public static final FieldPreprocessSelector INSTANCE = new FieldPreprocessSelector();

    private FieldPreprocessSelector() {

    }

    /**
     * Runs FieldAccessors.preprocessField on each Field and returns that same instance. Non-Field
     * input throws ClassCastException.
     */
    @Override
    public final Object select(Object p0) {
        Field field = (Field) p0;
        FieldAccessors.preprocessField(field);
        return field;
    }
}
