/*
 * Lists result outcomes by integer code and converts a code back to an outcome.
 */
package com.solrabex.qdmsv2.common;

public enum ResultCode {
    RESULT_NULL (-2000),
    RESULT_SAVED (-1000),
    RESULT_CANCELED (0),
    RESULT_SAVED_AND_GO (1000);

    private final Integer value;
    private ResultCode(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }


    public static ResultCode fromValue(int value){
        for (ResultCode item : values())
            if (value == item.getValue())
                return item;
        // Any other code, for example 1, maps to RESULT_NULL, whose own value is -2000.
        return RESULT_NULL;
    }
}
