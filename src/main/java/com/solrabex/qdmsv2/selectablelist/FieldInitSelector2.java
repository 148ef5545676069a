package com.solrabex.qdmsv2.selectablelist;

import br.com.zbra.androidlinq.delegate.Selector;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Returns its argument unchanged.
 */
public final class FieldInitSelector2 implements Selector {

	public static final FieldInitSelector2 instance = new FieldInitSelector2();
	
	private FieldInitSelector2() {
	}

	@Override
	public final Object select(Object obj) {
        Field item = (Field)obj;
        
        
        return item;
	}
}
