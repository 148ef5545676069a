package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Selector that calls FieldLinker.selectIdField on each Field and then returns that same Field
 * object.
 */
public final class FieldSelectSummary implements Selector {
    public static final FieldSelectSummary INSTANCE = new FieldSelectSummary();

    private FieldSelectSummary() {
    }

    @Override
    public final Object select(Object obj) {
        Field field = (Field) obj;
        FieldLinker.selectIdField(field);
        return field;
    }
}
