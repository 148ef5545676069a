package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Returns its argument unchanged.
 */
public final class FieldFormatter implements Selector<Field, Field> {
    public static final FieldFormatter INSTANCE = new FieldFormatter();

    private FieldFormatter() {
    }

    @Override
    public Field select(Field field) {
        return field;
    }
}
