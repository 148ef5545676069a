package com.solrabex.qdmsv2.filter;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Operator;

public final class OperatorHelperSelector implements Selector {
    public static final OperatorHelperSelector INSTANCE = new OperatorHelperSelector();

    private OperatorHelperSelector() {
    }

    @Override
    public final Object select(Object obj) {
        Operator operator = (Operator) obj;
        return operator;
    }
}
