package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldSyncSelector implements Selector {
    public static final FieldSyncSelector INSTANCE = new FieldSyncSelector();

    private FieldSyncSelector() {
    }

    /**
     * Elements must be Field. FieldHelper.editFlag runs per element, and the input passes through
     * unchanged.
     */
    @Override
    public final Object select(Object obj) {
        Field field = (Field) obj;
        FieldHelper.editFlag(field);
        return field;
    }
}
