package com.solrabex.qdmsv2.selectablelist2;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class BreadcrumbFieldSelector implements Selector<Field, Field> {
    public static final BreadcrumbFieldSelector INSTANCE = new BreadcrumbFieldSelector();

    private BreadcrumbFieldSelector() {
    }

    @Override
    public final Field select(Field identity) {
        Field field = identity;
        FieldUtils.identityField(field);
        return field;
    }
}
