package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Returns its argument unchanged.
 */
public final class FieldSelector3 implements Selector<Field, Field> {

    public static final FieldSelector3 INSTANCE = new FieldSelector3();

    private FieldSelector3() {
    }

    @Override
    public final Field select(final Field $$field) {
        return $$field;
    }
}
