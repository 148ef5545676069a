package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Criteria;

/**
 * Calls SubTemplateFragment2.applyCriteria on each Criteria for its effect, then returns the same
 * object.
 */
public final class CriteriaSelector2 implements Selector {
    public static final CriteriaSelector2 INSTANCE = new CriteriaSelector2();

    private CriteriaSelector2() { }

    @Override
    public final Object select(Object o) {
        Criteria it = (Criteria) o;
        SubTemplateFragment2.applyCriteria(it);
        return it;
    }
}
