/*
 * Enumerates comparison operators by integer code and looks an operator up from its code.
 */
package com.solrabex.qdmsv2.common;

public enum ComparisonOperator {
    None(0),
    Equals(1),
    NotEqual(2),
    BiggerThan(3),
    BiggerThanOrEqual(4),
    LessThan(5),
    LessThanOrEqual(6),
    IsNullOrEmpty(7),
    IsNullOrEmptyNot(8);

    private final Integer value;
    private ComparisonOperator(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public static ComparisonOperator fromValue(int value){
        for (ComparisonOperator item : values())
            if (value == item.getValue())
                return item;
        // A code with no match, for example 9, returns None, so callers get a constant rather than
        // null.
        return None;
    }
}
