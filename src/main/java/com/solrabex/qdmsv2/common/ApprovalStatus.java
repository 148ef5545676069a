/*
 * Lists approval states with fixed integer codes that run 0 to 7 and then jump to 20 for SendBack.
 */
package com.solrabex.qdmsv2.common;

public enum ApprovalStatus {
    Null(0),
    Ongoing(1),
    Cancelled(2),
    Timeout(3),
    Send(4),
    Approved(5),
    Rejected(6),
    Cancel(7),
    SendBack(20);

    private final Integer value;
    private ApprovalStatus(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
