package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Selector that calls RecyclerClickListener.echoField on each Field and then returns that same
 * Field object.
 */
public final class FieldSelectDisplay implements Selector {
    public static final FieldSelectDisplay INSTANCE = new FieldSelectDisplay();

    private FieldSelectDisplay() {
    }

    @Override
    public final Object select(Object obj) {
        Field field = (Field) obj;
        RecyclerClickListener.echoField(field);
        return field;
    }
}
