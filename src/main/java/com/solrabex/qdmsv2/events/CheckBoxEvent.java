/*
 * Holds a check box's new checkBoxStatu value with the position and control id it came from, all
 * final and set once.
 */
package com.solrabex.qdmsv2.events;

public class CheckBoxEvent {
    public final boolean checkBoxStatu;
    public final int changedPosition;
    public final String changedControlId;

    public CheckBoxEvent(boolean checkBoxStatu, int changedPosition, String changedControlId) {
        this.checkBoxStatu = checkBoxStatu;
        this.changedPosition = changedPosition;
        this.changedControlId = changedControlId;
    }
}
