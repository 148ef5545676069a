package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldRefreshSelector implements Selector {
    public static final FieldRefreshSelector INSTANCE = new FieldRefreshSelector();

    private FieldRefreshSelector() {
    }

    /**
     * Elements must be Field. QuestionItemClickListener.localFieldA runs for its effect, and the
     * input is returned.
     */
    @Override
    public final Object select(Object obj) {
        Field field = (Field) obj;
        QuestionItemClickListener.localFieldA(field);
        return field;
    }
}
