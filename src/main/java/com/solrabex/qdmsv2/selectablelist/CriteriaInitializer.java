package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Criteria;

/**
 * Returns its argument unchanged.
 */
public final class CriteriaInitializer implements Selector<Criteria, Criteria> {
    public static final CriteriaInitializer INSTANCE = new CriteriaInitializer();

    private CriteriaInitializer() {
    }

    @Override
    public Criteria select(Criteria criteria) {
        return criteria;
    }
}
