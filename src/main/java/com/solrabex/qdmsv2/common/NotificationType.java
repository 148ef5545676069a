/*
 * Lists notification channels with codes 0 to 2 and maps a code back to its channel.
 */
package com.solrabex.qdmsv2.common;

public enum NotificationType {
	NONE(0),
	SMS(1),
	EMAIL(2);

	private final Integer value;

	private NotificationType(int value) {
		this.value = value;
	}

	public Integer getValue() {
		return value;
	}

	public static NotificationType fromValue(int value) {
		for (NotificationType item : values()) {
			if (value == item.getValue()) {
				return item;
			}
		}

		// Unmatched codes give NONE.
		return NotificationType.NONE;
	}
}
