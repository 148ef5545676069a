/*
 * A stateless Selector that returns each Operator unchanged; the private constructor leaves
 * INSTANCE as the only instance.
 */
package com.solrabex.qdmsv2.filter;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Operator;

public final class IdentityOperatorSelector implements Selector<Operator, Operator> {
    public static final IdentityOperatorSelector INSTANCE = new IdentityOperatorSelector();

    private IdentityOperatorSelector() {
    }

    @Override
    public final Operator select(Operator operator) {
        return operator;
    }
}
