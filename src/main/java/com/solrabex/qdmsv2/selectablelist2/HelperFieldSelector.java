package com.solrabex.qdmsv2.selectablelist2;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Stateless Linq selector, so use the shared INSTANCE. It calls MultiSelectBinder.selfField and
 * returns the same Field.
 */
public final class HelperFieldSelector implements Selector<Field, Field> {
    public static final HelperFieldSelector INSTANCE = new HelperFieldSelector();

    private HelperFieldSelector() {
    }

    @Override
    public final Field select(Field obj) {
        // Casts without a check, so a non-Field element throws ClassCastException.
        Field field = (Field) obj;
        MultiSelectBinder.selfField(field);
        return field;
    }
}
