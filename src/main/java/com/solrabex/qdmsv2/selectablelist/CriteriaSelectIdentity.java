package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Criteria;

/**
 * Identity selector for Criteria streams. It returns the same Criteria object it receives, using
 * one shared instance.
 */
public final class CriteriaSelectIdentity implements Selector {
    public static final CriteriaSelectIdentity INSTANCE = new CriteriaSelectIdentity();

    private CriteriaSelectIdentity() {
    }

    @Override
    public final Object select(Object obj) {
        Criteria criteria = (Criteria) obj;
        return criteria;
    }
}
