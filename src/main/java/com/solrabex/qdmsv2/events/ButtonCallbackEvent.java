/*
 * Holds the position and control id of a button callback in two final fields fixed by the
 * constructor.
 */
package com.solrabex.qdmsv2.events;

public class ButtonCallbackEvent {
    public final int changedPosition;
    public final String changedControlId;

    public ButtonCallbackEvent(int changedPosition, String changedControlId) {
        this.changedPosition = changedPosition;
        this.changedControlId = changedControlId;
    }
}
