package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldLoadSelector2 implements Selector {
    public static final FieldLoadSelector2 INSTANCE = new FieldLoadSelector2();

    private FieldLoadSelector2() {
    }

    /**
     * Returns its argument unchanged.
     */
    @Override
    public final Object select(Object p0) {
        Field field = (Field) p0;
        return field;
    }
}
