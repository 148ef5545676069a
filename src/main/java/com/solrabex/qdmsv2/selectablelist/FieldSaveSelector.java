package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldSaveSelector implements Selector {
    public static final FieldSaveSelector INSTANCE = new FieldSaveSelector();

    private FieldSaveSelector() {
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
