package com.solrabex.qdmsv2.selectablelist2;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class ContentBreadcrumbFieldSelector implements Selector<Field, Field> {
    public static final ContentBreadcrumbFieldSelector INSTANCE = new ContentBreadcrumbFieldSelector();

    private ContentBreadcrumbFieldSelector() {
    }

    @Override
    public final Field select(Field identity) {
        Field field = identity;
        FieldUtils.unchangedField(field);
        return field;
    }
}
