/*
 * Lists field actions by integer code, 0 to 6, and resolves a code to its action.
 */
package com.solrabex.qdmsv2.common;

public enum FieldAction {
    None(0),
    SetData(1),
    FilterData(2),
    CalculateBeforeSetData(3),
    SetDataFindOtherTab(4),
    QuestionAction(5),
    FilterDataFindOtherTab(6);


    private final Integer value;
    private FieldAction(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public static FieldAction fromValue(int value){
        for (FieldAction item : values())
            if (value == item.getValue())
                return item;
        // Any code outside 0 to 6, for instance 7, resolves to None.
        return None;
    }
}
