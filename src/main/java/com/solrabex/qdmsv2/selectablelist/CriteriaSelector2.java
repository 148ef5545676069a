package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Criteria;

/**
 * Returns its argument unchanged.
 */
public final class CriteriaSelector2 implements Selector<Criteria, Criteria> {
    public static final CriteriaSelector2 INSTANCE = new CriteriaSelector2();

    private CriteriaSelector2() { }

    @Override
    public final Criteria select(Criteria o) {
        Criteria it = (Criteria) o;
        return it;
    }
}
