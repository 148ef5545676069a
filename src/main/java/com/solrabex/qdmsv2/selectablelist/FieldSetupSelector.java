package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Calls echoFieldL on each Field for its effect, then returns that same Field unchanged.
 */
public final class FieldSetupSelector implements Selector {
    public static final FieldSetupSelector INSTANCE = new FieldSetupSelector();

    private FieldSetupSelector() { }

    @Override
    public final Object select(Object o) {
        Field it = (Field) o;
        FieldTemplateFragment.RecyclerClickListener.echoFieldL(it);
        return it;
    }
}
