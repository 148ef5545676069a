/*
 * Holds, in final fields set once, the position and control id of an attachment change and whether
 * it is a file.
 */
package com.solrabex.qdmsv2.events;

public class AttachmentEvent {
    public final int changedPosition;
    public final String changedControlId;
    public final boolean isFile;

    public AttachmentEvent(int changedPosition, String changedControlId, boolean isFile) {
        this.changedPosition = changedPosition;
        this.changedControlId = changedControlId;
        this.isFile = isFile;
    }
}
