package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldSortSelector implements Selector {
    public static final FieldSortSelector INSTANCE = new FieldSortSelector();

    private FieldSortSelector() {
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
