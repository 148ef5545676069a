package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Returns its argument unchanged.
 */
public final class FieldSelectDisplay implements Selector {
    public static final FieldSelectDisplay INSTANCE = new FieldSelectDisplay();

    private FieldSelectDisplay() {
    }

    @Override
    public final Object select(Object obj) {
        Field field = (Field) obj;
        return field;
    }
}
