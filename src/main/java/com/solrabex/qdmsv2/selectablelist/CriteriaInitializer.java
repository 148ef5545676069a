package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Criteria;

/**
 * Selector for Criteria streams: it calls FieldAccessors.access$3800 on each element and yields
 * the same element.
 */
public final class CriteriaInitializer implements Selector<Criteria, Criteria> {
    public static final CriteriaInitializer INSTANCE = new CriteriaInitializer();

    private CriteriaInitializer() {
    }

    @Override
    public Criteria select(Criteria criteria) {
        FieldAccessors.access$3800(criteria);
        return criteria;
    }
}
