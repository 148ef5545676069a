package com.solrabex.qdmsv2.filter;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Operator;

public final class CriteriaHelperOperatorSelector implements Selector {
    public static final CriteriaHelperOperatorSelector INSTANCE = new CriteriaHelperOperatorSelector();

    private CriteriaHelperOperatorSelector() {
    }

    @Override
    public final Object select(Object obj) {
        Operator operator = (Operator) obj;
        return operator;
    }
}
