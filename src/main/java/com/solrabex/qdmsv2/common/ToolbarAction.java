package com.solrabex.qdmsv2.common;

public enum ToolbarAction {
	/**
	 * Null değeri
	 */
	NULL(-1),
	/**
	 * Action yok
	 */
	NONE(0),
	/**
	 * Kaydet işlemini yap
	 */
	SAVE(1),
	/**
	 * Ekranda belirtilen arama işlemini yap
	 */
	SEARCH(2);

	/**
	 * Kept as a primitive int, so getValue() never unboxes.
	 */
	private final int value;

	private ToolbarAction(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}


	/**
	 * Değeri ToolbarAction'a çevirir.
	 * @param value Dönüştürülecek değer
	 * @return Dönüştürülmüş değer<br/>
	 * <b>Eğer değer enumda yok ise NONE döner.</b>
	 */
	public static ToolbarAction fromValue(int value) {
		for (ToolbarAction item : values()) {
			if (item.getValue() == value) {
				return item;
			}
		}

		// Only -1 maps to NULL; any other unmatched value, e.g. 5, returns NONE.
		return NONE;
	}
}
