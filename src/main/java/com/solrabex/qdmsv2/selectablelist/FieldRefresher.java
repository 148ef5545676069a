package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Stream selector that hands each Field to FieldFormHost.access$4600, then yields that same Field.
 */
public final class FieldRefresher implements Selector<Field, Field> {
    public static final FieldRefresher INSTANCE = new FieldRefresher();

    private FieldRefresher() {
    }

    @Override
    public Field select(Field field) {
        FieldFormHost.access$4600(field);
        return field;
    }
}
