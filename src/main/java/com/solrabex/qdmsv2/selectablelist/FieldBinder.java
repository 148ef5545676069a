package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Stream selector that calls FieldAccessors.access$4400 on each Field and returns the same
 * instance.
 */
public final class FieldBinder implements Selector<Field, Field> {
    public static final FieldBinder INSTANCE = new FieldBinder();

    private FieldBinder() {
    }

    @Override
    public Field select(Field field) {
        FieldAccessors.access$4400(field);
        return field;
    }
}
