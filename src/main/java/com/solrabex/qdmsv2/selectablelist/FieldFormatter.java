package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Stream selector that calls FieldAccessors.access$5700 on each Field and returns that same Field
 * to the stream.
 */
public final class FieldFormatter implements Selector<Field, Field> {
    public static final FieldFormatter INSTANCE = new FieldFormatter();

    private FieldFormatter() {
    }

    @Override
    public Field select(Field field) {
        FieldAccessors.access$5700(field);
        return field;
    }
}
