package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Criteria;

/**
 * Stateless shared selector. It passes each Criteria to FieldHelper.access$5200 and returns the
 * same object unchanged.
 */
public final class CriteriaSelector3 implements Selector<Criteria, Criteria> {

    public static final CriteriaSelector3 INSTANCE = new CriteriaSelector3();

    private CriteriaSelector3() {
    }

    @Override
    public final Criteria select(final Criteria $$criteria) {
        FieldHelper.access$5200($$criteria);
        return $$criteria;
    }
}
