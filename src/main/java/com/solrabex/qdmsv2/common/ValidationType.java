/*
 * Lists input validation kinds by code, 0 to 5, and turns a code back into a kind.
 */
package com.solrabex.qdmsv2.common;

public enum ValidationType {
    None(0),
    NumericInteger(1),
    NumericDouble(2),
    Email(3),
    Phone(4),
    DateTime(5);

    private final Integer value;
    private ValidationType(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }


    public static ValidationType fromValue(int value){
        for (ValidationType item : values())
            if (value == item.getValue())
                return item;
        // Codes outside 0 to 5 resolve to None, the kind with code 0.
        return None;
    }
}
