package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldFlagSelector implements Selector {
    public static final FieldFlagSelector INSTANCE = new FieldFlagSelector();

    private FieldFlagSelector() {

    }

    /**
     * Runs QuestionItemClickListener.flagField on each Field and returns that same instance.
     * Non-Field input throws ClassCastException.
     */
    @Override
    public final Object select(Object p0) {
        Field field = (Field) p0;
        QuestionItemClickListener.flagField(field);
        return field;
    }
}
