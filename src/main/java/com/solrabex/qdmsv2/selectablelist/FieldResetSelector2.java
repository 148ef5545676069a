package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Linq selector that returns the same Field it receives; non-Field items throw ClassCastException.
 */
public final class FieldResetSelector2 implements Selector {
    public static final FieldResetSelector2 instance = new FieldResetSelector2();


    private FieldResetSelector2() {
    }

    @Override
    public final Object select(Object item) {
        Field field = (Field)item;
        return field;
    }
}
