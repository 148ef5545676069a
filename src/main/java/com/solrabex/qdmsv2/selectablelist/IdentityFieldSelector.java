/*
 * A stateless identity Selector for Field. The private constructor leaves the static INSTANCE as
 * the only object, so passing it where a Selector<Field, Field> is required yields each element
 * unchanged.
 */
package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Returns its argument unchanged.
 */
public final class IdentityFieldSelector implements Selector<Field, Field> {
    public static final IdentityFieldSelector INSTANCE = new IdentityFieldSelector();

    private IdentityFieldSelector() {
    }

    @Override
    public Field select(Field field) {
        return field;
    }
}
