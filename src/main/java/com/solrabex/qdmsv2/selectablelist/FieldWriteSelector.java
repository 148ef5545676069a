package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldWriteSelector implements Selector {
    public static final FieldWriteSelector INSTANCE = new FieldWriteSelector();

    private FieldWriteSelector() {

    }

    /**
     * Runs UploadFragment.FieldSetter.keepFieldA on each Field and returns that same instance. Non-Field input
     * throws ClassCastException.
     */
    @Override
    public final Object select(Object p0) {
        Field field = (Field) p0;
        UploadFragment.FieldSetter.keepFieldA(field);
        return field;
    }
}
