/*
 * Lists the button action types with integer codes 0 to 3 and converts a code back to a constant.
 */
package com.solrabex.qdmsv2.common;

public enum ButtonActionType {
    NULL(0),
    OpenDynamic(1),
    RecordChangeState(2),
    CallBack(3);

    private final Integer value;

    private ButtonActionType(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public static ButtonActionType fromValue(int value) {
        for (ButtonActionType item : ButtonActionType.values())
            if (value == item.getValue())
                return item;
        // Any code outside 0 to 3 yields NULL.
        return ButtonActionType.NULL;
    }
}
