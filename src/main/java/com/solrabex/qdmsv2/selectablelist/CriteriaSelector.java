package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Criteria;

/**
 * Returns its argument unchanged.
 */
public final class CriteriaSelector implements Selector {

    public static final CriteriaSelector INSTANCE = new CriteriaSelector();

    private CriteriaSelector() {
    }

    @Override
    public final Object select(Object obj) {
        Criteria criteria = (Criteria) obj;
        return criteria;
    }
}
