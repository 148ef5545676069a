package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Stream selector that calls FieldEventHost.access$3500 on each Field and returns the same
 * instance.
 */
public final class FieldResolver implements Selector<Field, Field> {
    public static final FieldResolver INSTANCE = new FieldResolver();

    private FieldResolver() {
    }

    @Override
    public Field select(Field field) {
        FieldEventHost.access$3500(field);
        return field;
    }
}
