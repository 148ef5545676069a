package com.solrabex.qdmsv2.selectablelist2;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Stateless selector shared through INSTANCE. The private constructor keeps it the only instance.
 */
public final class DocumentFieldSelector implements Selector<Field, Field> {
    public static final DocumentFieldSelector INSTANCE = new DocumentFieldSelector();

    private DocumentFieldSelector() {
    }

    @Override
    public final Field select(Field identity) {
        Field field = identity;
        return DocumentViewBinder.contentIconField(field);
    }
}
