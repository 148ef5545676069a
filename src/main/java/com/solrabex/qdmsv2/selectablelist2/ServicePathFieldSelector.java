package com.solrabex.qdmsv2.selectablelist2;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class ServicePathFieldSelector implements Selector<Field, Field> {
    public static final ServicePathFieldSelector INSTANCE = new ServicePathFieldSelector();

    private ServicePathFieldSelector() {
    }

    @Override
    public final Field select(Field identity) {
        Field field = identity;
        return DocumentViewBinder.identity(field);
    }
}
