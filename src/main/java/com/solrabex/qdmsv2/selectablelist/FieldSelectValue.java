package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Identity selector for Linq select. It returns the same Field object, using one shared instance.
 */
public final class FieldSelectValue implements Selector<Field, Field> {
    public static final FieldSelectValue INSTANCE = new FieldSelectValue();

    private FieldSelectValue() {
    }

    @Override
    public final Field select(Field obj) {
        Field field = (Field) obj;
        return field;
    }
}
