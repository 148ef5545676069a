package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Stream selector that passes each Field to QuestionItemClickListener.selectField and yields the same
 * instance.
 */
public final class FieldInitializer implements Selector<Field, Field> {
    public static final FieldInitializer INSTANCE = new FieldInitializer();

    private FieldInitializer() {
    }

    @Override
    public Field select(Field field) {
        QuestionItemClickListener.selectField(field);
        return field;
    }
}
