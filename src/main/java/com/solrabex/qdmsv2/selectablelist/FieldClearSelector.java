package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldClearSelector implements Selector {
    public static final FieldClearSelector INSTANCE = new FieldClearSelector();

    private FieldClearSelector() {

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
