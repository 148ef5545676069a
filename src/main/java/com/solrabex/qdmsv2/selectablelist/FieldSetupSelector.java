package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Returns its argument unchanged.
 */
public final class FieldSetupSelector implements Selector {
    public static final FieldSetupSelector INSTANCE = new FieldSetupSelector();

    private FieldSetupSelector() { }

    @Override
    public final Object select(Object o) {
        Field it = (Field) o;
        return it;
    }
}
