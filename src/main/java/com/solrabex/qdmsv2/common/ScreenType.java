/*
 * Names screen kinds, each with an integer code from 0 to 6, with NULL holding code 0.
 */
package com.solrabex.qdmsv2.common;

public enum ScreenType {
    NULL (0),
    Main (1),
    ModalFilterMenu (2),
    MainListLongPressMenu (3),
    SlideMenu (4),
    Dashboard (5),
    AddOrUpdate (6);

    private final Integer value;

    private ScreenType(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
