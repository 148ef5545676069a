package com.solrabex.qdmsv2.filter;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Operator;

public final class ComboBoxOperatorSelector implements Selector {
    public static final ComboBoxOperatorSelector INSTANCE = new ComboBoxOperatorSelector();

    private ComboBoxOperatorSelector() {
    }

    @Override
    public final Object select(Object obj) {
        Operator operator = (Operator) obj;
        return operator;
    }
}
