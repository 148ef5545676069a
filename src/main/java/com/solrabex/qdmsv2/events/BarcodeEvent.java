/*
 * Carries one barcode string in a final field, stored exactly as given.
 */
package com.solrabex.qdmsv2.events;

public class BarcodeEvent {
    public final String barcode;

    public BarcodeEvent(String barcode) {
        this.barcode = barcode;
    }
}
