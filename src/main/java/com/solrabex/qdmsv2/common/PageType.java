/*
 * Names the page kinds, each tied to an integer code from 0 to 2.
 */
package com.solrabex.qdmsv2.common;

public  enum PageType {
    NULL (0),
    ComboboxPage (1),
    FilterPage (2);

    private final Integer value;
    private PageType(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
