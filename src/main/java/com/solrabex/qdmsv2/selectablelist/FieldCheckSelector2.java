package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldCheckSelector2 implements Selector {
    public static final FieldCheckSelector2 INSTANCE = new FieldCheckSelector2();

    private FieldCheckSelector2() {

    }

    /**
     * Runs FilterTemplate1Fragment.checkField on each Field and returns that same instance.
     * Non-Field input throws ClassCastException.
     */
    @Override
    public final Object select(Object p0) {
        Field it = (Field) p0;
        FilterTemplate1Fragment.checkField(it);
        return it;
    }
}
