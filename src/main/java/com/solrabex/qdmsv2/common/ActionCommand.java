/*
 * Enumerates the action commands, each tied to a fixed integer code, and maps a code back to its
 * constant.
 */
package com.solrabex.qdmsv2.common;

public enum ActionCommand {
    None(0),
    Dynamic(1),
    UserSetting(2),
    UserLogout(3),
    ShowMessage(4),
    Navigation(5),
    ShowList(6),
    OpenQRReader(7),
    ShowListFromProcessId(8),
    OpenAssetMap(9);



    private final Integer value;
    private ActionCommand(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public static ActionCommand fromValue(int value){
        for (ActionCommand item : values())
            if (value == item.getValue())
                return item;
        // Codes with no matching constant, such as 10 or -1, fall back to None.
        return None;
    }
}
