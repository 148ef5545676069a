/*
 * Pairs a content id with whether it is now selected in a multi-select tree view.
 */
package com.solrabex.qdmsv2.events;

public class TreeViewMultiSelectedChangedEvent {
    public final String contentId;
    public final boolean isSelected;

    public TreeViewMultiSelectedChangedEvent(String contentId, boolean isSelected) {
        this.contentId = contentId;
        this.isSelected = isSelected;
    }
}
