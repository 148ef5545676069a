/*
 * Names the value data types with codes 0 to 6 and converts a code back to a type.
 */
package com.solrabex.qdmsv2.common;

public enum DataType {
    String(0),
    Integer(1),
    Double(2),
    Date(3),
    Time(4),
    DateTime(5),
    Bool(6);

    private final Integer value;
    private DataType(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public static DataType fromValue(int value){
        for (DataType item : values())
            if (value == item.getValue())
                return item;
        // In this expression String names the constant with code 0, not java.lang.String; unknown
        // codes fall back to it.
        return String;
    }
}
