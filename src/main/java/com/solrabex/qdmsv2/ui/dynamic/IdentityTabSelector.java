/*
 * Supplies the identity mapping for Tab values to androidlinq queries, through the single shared
 * INSTANCE.
 */
package com.solrabex.qdmsv2.ui.dynamic;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Tab;

/**
 * Returns its argument unchanged.
 */
public final class IdentityTabSelector implements Selector<Tab, Tab> {
    public static final IdentityTabSelector INSTANCE = new IdentityTabSelector();

    private IdentityTabSelector() {
    }

    @Override
    public final Tab select(Tab tab) {
        return tab;
    }
}
