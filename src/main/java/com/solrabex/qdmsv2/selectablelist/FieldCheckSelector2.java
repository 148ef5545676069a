package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldCheckSelector2 implements Selector<Field, Field> {
    public static final FieldCheckSelector2 INSTANCE = new FieldCheckSelector2();

    private FieldCheckSelector2() {

    }

    /**
     * Returns its argument unchanged.
     */
    @Override
    public final Field select(Field p0) {
        Field it = (Field) p0;
        return it;
    }
}
