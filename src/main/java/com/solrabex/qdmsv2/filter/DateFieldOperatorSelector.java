package com.solrabex.qdmsv2.filter;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Operator;

public final class DateFieldOperatorSelector implements Selector {
    public static final DateFieldOperatorSelector INSTANCE = new DateFieldOperatorSelector();

    private DateFieldOperatorSelector() {
    }

    @Override
    public final Object select(Object obj) {
        Operator operator = (Operator) obj;
        return operator;
    }
}
