package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Stateless selector returning each Field unchanged; a non-Field element throws
 * ClassCastException.
 */
public final class FieldIdentitySelector implements Selector {
    public static final FieldIdentitySelector INSTANCE = new FieldIdentitySelector();

    private FieldIdentitySelector() { }

    @Override
    public final Object select(Object o) {
        Field f = (Field) o;
        return f;
    }
}
