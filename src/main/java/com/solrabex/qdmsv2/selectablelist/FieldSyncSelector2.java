package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldSyncSelector2 implements Selector {
    public static final FieldSyncSelector2 INSTANCE = new FieldSyncSelector2();

    private FieldSyncSelector2() {

    }

    /**
     * Runs SubTemplateFragment2.syncField on each Field and returns that same instance. Non-Field
     * input throws ClassCastException.
     */
    @Override
    public final Object select(Object p0) {
        Field field = (Field) p0;
        SubTemplateFragment2.syncField(field);
        return field;
    }
}
