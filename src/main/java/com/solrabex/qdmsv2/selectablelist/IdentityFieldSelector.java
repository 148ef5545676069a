package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class IdentityFieldSelector implements Selector {
    public static final IdentityFieldSelector INSTANCE = new IdentityFieldSelector();

    private IdentityFieldSelector() {
    }

    /**
     * Returns each element as is. The cast still throws ClassCastException for any element that is
     * not a Field.
     */
    @Override
    public final Object select(Object obj) {
        Field field = (Field) obj;
        Field sameField = field;
        return field;
    }
}
