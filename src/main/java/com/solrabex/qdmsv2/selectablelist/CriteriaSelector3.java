package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Criteria;

/**
 * Returns its argument unchanged.
 */
public final class CriteriaSelector3 implements Selector<Criteria, Criteria> {

    public static final CriteriaSelector3 INSTANCE = new CriteriaSelector3();

    private CriteriaSelector3() {
    }

    @Override
    public final Criteria select(final Criteria $$criteria) {
        return $$criteria;
    }
}
