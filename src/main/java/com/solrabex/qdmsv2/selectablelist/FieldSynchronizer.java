package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Stream selector that calls FieldPanelHost.access$4200 for each Field, then returns that same
 * Field.
 */
public final class FieldSynchronizer implements Selector<Field, Field> {
    public static final FieldSynchronizer INSTANCE = new FieldSynchronizer();

    private FieldSynchronizer() {
    }

    @Override
    public Field select(Field field) {
        FieldPanelHost.access$4200(field);
        return field;
    }
}
