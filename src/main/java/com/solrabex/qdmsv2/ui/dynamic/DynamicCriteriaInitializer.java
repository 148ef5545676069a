package com.solrabex.qdmsv2.ui.dynamic;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Criteria;

/**
 * Returns its argument unchanged.
 */
public final class DynamicCriteriaInitializer implements Selector {
    public static final DynamicCriteriaInitializer instance = new DynamicCriteriaInitializer();

    private DynamicCriteriaInitializer() {
    }

    @Override
    public final Object select(Object item) {
        Criteria criteria = (Criteria) item;
        return criteria;
    }
}
