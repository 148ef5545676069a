package com.solrabex.qdmsv2.selectablelist2;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class BreadcrumbItemFieldSelector implements Selector<Field, Field> {
    public static final BreadcrumbItemFieldSelector INSTANCE = new BreadcrumbItemFieldSelector();

    private BreadcrumbItemFieldSelector() {
    }

    @Override
    public final Field select(Field identity) {
        Field field = identity;
        FieldUtils.sameField(field);
        return field;
    }
}
