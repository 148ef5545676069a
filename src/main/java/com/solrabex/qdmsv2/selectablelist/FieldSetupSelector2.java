package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Linq selector that returns the same Field it receives; non-Field items throw ClassCastException.
 */
public final class FieldSetupSelector2 implements Selector<Field, Field> {
    public static final FieldSetupSelector2 instance = new FieldSetupSelector2();


    private FieldSetupSelector2() {
    }

    @Override
    public final Field select(Field item) {
        Field field = (Field)item;
        return field;
    }
}
