package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldStateSelector implements Selector {
    public static final FieldStateSelector INSTANCE = new FieldStateSelector();

    private FieldStateSelector() {

    }

    /**
     * Runs UploadFragment.FieldSetter.keepFieldB on each Field and returns that same instance. Non-Field input
     * throws ClassCastException.
     */
    @Override
    public final Object select(Object p0) {
        Field field = (Field) p0;
        UploadFragment.FieldSetter.keepFieldB(field);
        return field;
    }
}
