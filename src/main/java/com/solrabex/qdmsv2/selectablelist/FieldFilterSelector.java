package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldFilterSelector implements Selector {
    public static final FieldFilterSelector INSTANCE = new FieldFilterSelector();

    private FieldFilterSelector() {
    }

    /**
     * Cast requires Field elements. QuestionItemClickListener.copyField runs, and the original
     * input, not a copy, is returned.
     */
    @Override
    public final Object select(Object obj) {
        Field field = (Field) obj;
        QuestionItemClickListener.copyField(field);
        return field;
    }
}
