package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Stream selector that calls FieldEventHost.access$4000 on each Field and yields it back.
 */
public final class FieldUpdater implements Selector<Field, Field> {
    public static final FieldUpdater INSTANCE = new FieldUpdater();

    private FieldUpdater() {
    }

    @Override
    public Field select(Field field) {
        FieldEventHost.access$4000(field);
        return field;
    }
}
