package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class IdentityFieldSelector2 implements Selector {
    public static final IdentityFieldSelector2 INSTANCE = new IdentityFieldSelector2();

    private IdentityFieldSelector2() {}

    /**
     * Returns each Field unchanged. The cast still throws ClassCastException for any other type.
     */
    @Override
    public final Object select(Object p0) {
        Field field = (Field) p0;
        return field;
    }
}
