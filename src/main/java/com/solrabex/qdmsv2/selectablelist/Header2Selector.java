package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Stream selector that calls QuestionItemClickListener.access$3400 for each Field and yields the
 * same Field.
 */
public final class Header2Selector implements Selector<Field, Field> {
    public static final Header2Selector INSTANCE = new Header2Selector();

    private Header2Selector() {
    }

    @Override
    public Field select(Field field) {
        QuestionItemClickListener.access$3400(field);
        return field;
    }
}
