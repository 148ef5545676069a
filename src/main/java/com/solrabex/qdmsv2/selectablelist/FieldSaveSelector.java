package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldSaveSelector implements Selector {
    public static final FieldSaveSelector INSTANCE = new FieldSaveSelector();

    private FieldSaveSelector() {
    }

    /**
     * Cast requires Field elements. FieldLinker.isSet is called for its effect only, and the input
     * is returned.
     */
    @Override
    public final Object select(Object obj) {
        Field field = (Field) obj;
        FieldUtils.FieldLinker.isSet(field);
        return field;
    }
}
