/*
 * Carries the clicked item's position as a single final int.
 */
package com.solrabex.qdmsv2.events;

public class ClickItemEvent {
    public final int clickedPosition;

    public ClickItemEvent(int clickedPosition) {
        this.clickedPosition = clickedPosition;
    }
}
