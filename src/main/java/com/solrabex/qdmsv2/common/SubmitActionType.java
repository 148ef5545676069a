/*
 * Lists the submit actions with codes 0 to 2 and turns a code back into an action.
 */
package com.solrabex.qdmsv2.common;

public enum SubmitActionType {
    SendForm(0),
    OpenPopup(1),
    Callback(2);

    private final Integer value;


    private SubmitActionType(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public static SubmitActionType fromValue(int value){
        for (SubmitActionType item : values())
            if (value == item.getValue())
                return item;
        // Unmatched codes default to SendForm, the action with code 0.
        return SendForm;
    }
}
