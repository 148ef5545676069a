/*
 * Classifies error kinds with integer codes 0 to 4 and turns a code back into a kind.
 */
package com.solrabex.qdmsv2.common;

public enum ErrorType {
    Exception(0),
    Business(1),
    Validation(2),
    Authorization(3),
    InvalidToken(4);

    private final Integer value;
    private ErrorType(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public static ErrorType fromValue(int value){
        for (ErrorType item : values())
            if (value == item.getValue())
                return item;
        // Unmatched codes are reported as Exception, the constant with code 0.
        return Exception;
    }
}
