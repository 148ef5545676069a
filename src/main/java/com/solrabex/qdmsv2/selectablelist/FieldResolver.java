package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Returns its argument unchanged.
 */
public final class FieldResolver implements Selector<Field, Field> {
    public static final FieldResolver INSTANCE = new FieldResolver();

    private FieldResolver() {
    }

    @Override
    public Field select(Field field) {
        return field;
    }
}
