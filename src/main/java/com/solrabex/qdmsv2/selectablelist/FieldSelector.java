package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * A Linq selector that passes each Field to RecyclerClickListener.access$3600 and returns that
 * same object.
 */
public final class FieldSelector implements Selector {

    public static final FieldSelector INSTANCE = new FieldSelector();

    private FieldSelector() {
    }

    @Override
    public final Object select(Object obj) {
        Field field = (Field) obj;
        RecyclerClickListener.access$3600(field);
        return field;
    }
}
