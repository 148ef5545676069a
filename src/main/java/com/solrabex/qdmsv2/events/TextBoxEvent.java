/*
 * Holds changed text with the position and control id it came from, all three final and set once
 * by the constructor.
 */
package com.solrabex.qdmsv2.events;

public class TextBoxEvent {
    public final String changedText;
    public final int changedTextPosition;
    public final String changedTextControlId;

    public TextBoxEvent(String changedText, int changedTextPosition, String changedTextControlId) {
        this.changedText = changedText;
        this.changedTextPosition = changedTextPosition;
        this.changedTextControlId = changedTextControlId;
    }
}
