package com.solrabex.qdmsv2.selectablelist2;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class ContentIconFieldSelector implements Selector<Field, Field> {
    public static final ContentIconFieldSelector INSTANCE = new ContentIconFieldSelector();

    private ContentIconFieldSelector() {
    }

    @Override
    public final Field select(Field identity) {
        Field field = identity;
        return MultiSelectBinder.sameField(field);
    }
}
