package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldFilterSelector implements Selector<Field, Field> {
    public static final FieldFilterSelector INSTANCE = new FieldFilterSelector();

    private FieldFilterSelector() {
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
