package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldCommitSelector implements Selector {
    public static final FieldCommitSelector INSTANCE = new FieldCommitSelector();

    private FieldCommitSelector() {
    }

    /**
     * Stateless singleton. QuestionItemClickListener.editField runs per element, and the same
     * Field instance is returned.
     */
    @Override
    public final Object select(Object obj) {
        Field field = (Field) obj;
        QuestionItemClickListener.editField(field);
        return field;
    }
}
