/*
 * Supplies the identity mapping for Criteria values wherever an androidlinq Selector is required.
 * The private constructor leaves INSTANCE as the one object, shared by every caller.
 */
package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Criteria;

/**
 * Returns its argument unchanged.
 */
public final class IdentityCriteriaSelector implements Selector<Criteria, Criteria> {
    public static final IdentityCriteriaSelector INSTANCE = new IdentityCriteriaSelector();

    private IdentityCriteriaSelector() {
    }

    @Override
    public Criteria select(Criteria criteria) {
        return criteria;
    }
}
