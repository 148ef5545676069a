package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldFlushSelector implements Selector {
    public static final FieldFlushSelector INSTANCE = new FieldFlushSelector();

    private FieldFlushSelector() {
    }

    /**
     * Cast requires Field elements. FilterTemplate1Fragment.cacheField is called, then the
     * original object is returned.
     */
    @Override
    public final Object select(Object obj) {
        Field field = (Field) obj;
        FilterTemplate1Fragment.cacheField(field);
        return field;
    }
}
