package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldFlagSelector implements Selector<Field, Field> {
    public static final FieldFlagSelector INSTANCE = new FieldFlagSelector();

    private FieldFlagSelector() {

    }

    /**
     * Returns its argument unchanged.
     */
    @Override
    public final Field select(Field p0) {
        Field field = (Field) p0;
        return field;
    }
}
