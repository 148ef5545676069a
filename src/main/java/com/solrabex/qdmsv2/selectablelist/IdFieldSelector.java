package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Stream selector that calls QuestionItemClickListener.access$2700 on each Field and returns the
 * same instance.
 */
public final class IdFieldSelector implements Selector<Field, Field> {
    public static final IdFieldSelector INSTANCE = new IdFieldSelector();

    private IdFieldSelector() {
    }

    @Override
    public Field select(Field field) {
        QuestionItemClickListener.access$2700(field);
        return field;
    }
}
