package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Criteria;

public final class CriteriaResetSelector implements Selector {
    public static final CriteriaResetSelector INSTANCE = new CriteriaResetSelector();

    private CriteriaResetSelector() {
    }

    /**
     * Elements must be Criteria. FilterTemplate1Fragment.location runs per element, and the
     * original object is returned unchanged.
     */
    @Override
    public final Object select(Object obj) {
        Criteria criteria = (Criteria) obj;
        FilterTemplate1Fragment.location(criteria);
        return criteria;
    }
}
