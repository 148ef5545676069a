package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldSyncSelector2 implements Selector<Field, Field> {
    public static final FieldSyncSelector2 INSTANCE = new FieldSyncSelector2();

    private FieldSyncSelector2() {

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
