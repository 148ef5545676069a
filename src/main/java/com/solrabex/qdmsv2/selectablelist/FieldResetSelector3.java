package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldResetSelector3 implements Selector {
    public static final FieldResetSelector3 INSTANCE = new FieldResetSelector3();

    private FieldResetSelector3() {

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
