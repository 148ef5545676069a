package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldResetSelector implements Selector {
    public static final FieldResetSelector INSTANCE = new FieldResetSelector();

    private FieldResetSelector() {
    }

    /**
     * Returns its argument unchanged.
     */
    @Override
    public final Object select(Object obj) {
        Field field = (Field) obj;
        return field;
    }
}
