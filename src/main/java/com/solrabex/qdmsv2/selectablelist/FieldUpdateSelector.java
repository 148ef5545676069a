package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldUpdateSelector implements Selector {
    public static final FieldUpdateSelector INSTANCE = new FieldUpdateSelector();

    private FieldUpdateSelector() {
    }

    /**
     * Shared stateless instance. FieldAccessors.withFlag runs per element, and the same Field
     * object passes through.
     */
    @Override
    public final Object select(Object obj) {
        Field field = (Field) obj;
        FieldAccessors.withFlag(field);
        return field;
    }
}
