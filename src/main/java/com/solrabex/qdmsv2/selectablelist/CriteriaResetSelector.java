package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Criteria;

public final class CriteriaResetSelector implements Selector<Criteria, Criteria> {
    public static final CriteriaResetSelector INSTANCE = new CriteriaResetSelector();

    private CriteriaResetSelector() {
    }

    /**
     * Returns its argument unchanged.
     */
    @Override
    public final Criteria select(Criteria obj) {
        Criteria criteria = (Criteria) obj;
        return criteria;
    }
}
