package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldRefreshSelector implements Selector<Field, Field> {
    public static final FieldRefreshSelector INSTANCE = new FieldRefreshSelector();

    private FieldRefreshSelector() {
    }

    /**
     * Returns its argument unchanged.
     */
    @Override
    public final Field select(Field obj) {
        Field field = (Field) obj;
        return field;
    }
}
