package com.solrabex.qdmsv2.filter;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Operator;

public final class OperatorMutatorSelector implements Selector {
    public static final OperatorMutatorSelector INSTANCE = new OperatorMutatorSelector();

    private OperatorMutatorSelector() {
    }

    @Override
    public final Object select(Object obj) {
        Operator operator = (Operator) obj;
        return operator;
    }
}
