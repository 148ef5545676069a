package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldCommitSelector implements Selector<Field, Field> {
    public static final FieldCommitSelector INSTANCE = new FieldCommitSelector();

    private FieldCommitSelector() {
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
