/*
 * Carries a field name and its new value as two final strings.
 */
package com.solrabex.qdmsv2.events;

public class OtherTabChangeDataEvent {
    public final String fieldName;
    public final String newValue;

    public OtherTabChangeDataEvent(String fieldName, String newValue) {
        this.fieldName = fieldName;
        this.newValue = newValue;
    }
}
