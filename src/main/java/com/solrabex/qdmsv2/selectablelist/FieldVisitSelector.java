package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Returns its argument unchanged.
 */
public final class FieldVisitSelector implements Selector {

	public static final FieldVisitSelector instance = new FieldVisitSelector();
	
	private FieldVisitSelector() {
	}

	@Override
	public final Object select(Object obj) {
        Field item = (Field)obj;
        
        
        return item;
	}
}
