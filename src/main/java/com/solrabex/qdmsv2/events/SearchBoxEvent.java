/*
 * Pairs the searched Field with a tab index in mTabIndex; the Field reference is stored, not
 * copied.
 */
package com.solrabex.qdmsv2.events;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public class SearchBoxEvent {
    public final Field searchField;
    public final int mTabIndex;

    public SearchBoxEvent(Field searchField, int mTabIndex) {
        this.searchField = searchField;
        this.mTabIndex = mTabIndex;
    }
}
