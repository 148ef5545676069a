package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class FieldVerifySelector implements Selector {
    public static final FieldVerifySelector INSTANCE = new FieldVerifySelector();

    private FieldVerifySelector() {
    }

    /**
     * Elements must be Field. SubTemplateAdapter.canScroll is called for its effect, and its
     * result is not used.
     */
    @Override
    public final Object select(Object obj) {
        Field field = (Field) obj;
        SubTemplateFragment.SubTemplateAdapter.canScroll(field);
        return field;
    }
}
