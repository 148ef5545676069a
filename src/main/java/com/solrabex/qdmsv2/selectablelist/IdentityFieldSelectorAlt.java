package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class IdentityFieldSelectorAlt implements Selector {
    public static final IdentityFieldSelectorAlt INSTANCE = new IdentityFieldSelectorAlt();

    private IdentityFieldSelectorAlt() {
    }

    /**
     * Passes each element through untouched. A non-Field element still fails the cast with
     * ClassCastException.
     */
    @Override
    public final Object select(Object obj) {
        Field field = (Field) obj;
        Field sameField = field;
        return field;
    }
}
