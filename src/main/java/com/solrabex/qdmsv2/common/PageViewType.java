/*
 * Enumerates page view types with integer codes and resolves a code back to a type.
 */
package com.solrabex.qdmsv2.common;

public enum PageViewType {
    Null(-1),
    AddOrUpdateMainTable (1),
    AddOrUpdateRelationTable (2),
    List (3),
    Filter (4),
    Select (5),
    Search (6),
    FilterPage (7),
    DetailImage (8),
    DetailInfo (9),
    DetailLocation(10),
    DetailGraph(11),
    Breadcrumb(12);

    private final Integer value;
    private PageViewType(int value){
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public static PageViewType fromValue(int value){
        for (PageViewType item : values())
            if (value == item.getValue())
                return item;
        // Unmatched codes, including 0 and 13, yield Null, whose own code is -1.
        return Null;
    }
}
