package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Linq selector that returns its input Field; keepFieldA only returns its argument unchanged.
 */
public final class FieldTouchSelector implements Selector {
    public static final FieldTouchSelector instance = new FieldTouchSelector();


    private FieldTouchSelector() {
    }

    @Override
    public final Object select(Object item) {
        Field field = (Field)item;
        UploadFragment.FieldSetter.keepFieldA(field);
        return field;
    }
}
