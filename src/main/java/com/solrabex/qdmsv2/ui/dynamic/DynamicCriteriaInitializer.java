package com.solrabex.qdmsv2.ui.dynamic;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Criteria;

/**
 * Selector used for its side effect: each Criteria goes to DynamicActivity.access$4400, and the
 * same object comes back.
 */
public final class DynamicCriteriaInitializer implements Selector {
    public static final DynamicCriteriaInitializer instance = new DynamicCriteriaInitializer();

    private DynamicCriteriaInitializer() {
    }

    @Override
    public final Object select(Object item) {
        Criteria criteria = (Criteria) item;
        DynamicActivity.access$4400(criteria);
        return criteria;
    }
}
