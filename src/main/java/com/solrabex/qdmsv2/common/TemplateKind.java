/*
 * Names the template kinds with codes 0 and 1 and resolves a code back to a kind.
 */
package com.solrabex.qdmsv2.common;

public enum TemplateKind {
	None(0),
	GeneralTableTemplate(1);

	private final Integer value;

	private TemplateKind(int value) {
		this.value = value;
	}

	public Integer getValue() {
		return value;
	}

	public static TemplateKind fromValue(int value) {
		for (TemplateKind item : values())
			if (value == item.getValue())
				return item;
		// Other codes give None.
		return None;
	}

}
