/*
 * Holds a target row position, tab position and control id, the three comeTo values, in final
 * fields set once by the constructor.
 */
package com.solrabex.qdmsv2.events;

public class ComboBoxBarcodeEvent {
    public final int comeToRowPosition;
    public final int comeToTabPosition;
    public final String comeToControlId;

    public ComboBoxBarcodeEvent(int comeToRowPosition, int comeToTabPosition, String comeToControlId) {
        this.comeToRowPosition = comeToRowPosition;
        this.comeToTabPosition = comeToTabPosition;
        this.comeToControlId = comeToControlId;
    }
}
