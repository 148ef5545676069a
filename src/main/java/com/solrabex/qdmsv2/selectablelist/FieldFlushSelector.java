package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldFlushSelector implements Selector<Field, Field> {
    public static final FieldFlushSelector INSTANCE = new FieldFlushSelector();

    private FieldFlushSelector() {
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
